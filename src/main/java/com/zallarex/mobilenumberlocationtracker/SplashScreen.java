package com.zallarex.mobilenumberlocationtracker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zallarex.mobilenumberlocationtracker.extras.AppPreferences;
import com.zallarex.mobilenumberlocationtracker.extras.Utils;

import javax.crypto.SecretKey;

/**
 * Splash screen that prepares the stored credentials and then opens the next screen
 **/
public class SplashScreen extends AppCompatActivity {
    private static final String TAG = SplashScreen.class.getName();
    SharedPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        preferences = getSharedPreferences(getPackageName(),
                Context.MODE_PRIVATE);
        // Credentials are decrypted only when either stored value is missing. Once both exist,
        // later launches skip this block.
        if ((AppPreferences.getString(SplashScreen.this, "xxxxxAA") != null) && (AppPreferences.getString(SplashScreen.this, "AAAZY") != null)) {
            Log.e(TAG, "onCreate: Preferences are there");
        } else {
            Log.e(TAG, "onCreate: Preferences not there going to create");
            try {
                // Two-stage unwrap: a key built from a fixed string decrypts the spec value, and
                // that result becomes the key for both the SID and the token.
                // This build ships none of the hidden values and no decoder for them (the owner's
                // rule): Utils throws at once, so this path always ends in the catch below and no
                // credentials are stored.
                SecretKey strongKey = Utils.buildAesKey("api_key");
                SecretKey strongKeyNew = Utils.buildAesKey(Utils.decrypt(Utils.getMySpecValue(), strongKey));
                String acc_sid = Utils.decrypt(Utils.getSIDValue(), strongKeyNew);
                AppPreferences.putString(SplashScreen.this, "xxxxxAA", acc_sid);
                String token = Utils.decrypt(Utils.getTokenValue(), strongKeyNew);
                AppPreferences.putString(SplashScreen.this, "AAAZY", token);

            } catch (Exception e) {
                // On failure, nothing or only the first value is stored. Either way the check
                // above retries on the next launch, and the splash still continues.
                e.printStackTrace();
                Log.e(TAG, "Exception: " + e);
            }

        }

        SplashTask simpleAsync = new SplashTask();
        /** Execute AsyncTask on the thread pool where available **/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            simpleAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            simpleAsync.execute();
        }

    }

    class SplashTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... param) {
            try {
                // Fixed 2-second pause. The task does no other work and always returns null.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            preferences = getSharedPreferences(getPackageName(),
                    Context.MODE_PRIVATE);
            boolean finishedPrivacy = preferences.getBoolean("privacycheck",
                    false);
            Log.e(getClass().getCanonicalName(), "boolean  " + finishedPrivacy);
            // "privacycheck" is set to true only by PrivacyActivity's START button; until then
            // every launch routes there.
            if (finishedPrivacy) {
                Log.e(getClass().getCanonicalName(), "MyActivityTop");
                Intent intent = new Intent(SplashScreen.this,
                        MyActivityTop.class);
                startActivity(intent);
                // finish() removes the splash from the back stack in both branches.
                finish();
            } else {
                Log.e(getClass().getCanonicalName(), "PrivacyActivity");
                Intent intent = new Intent(SplashScreen.this,
                        PrivacyActivity.class);
                startActivity(intent);
                finish();

            }

        }

    }
}
