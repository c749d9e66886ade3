/*
 * Shows a welcome line and a notice linking to the privacy policy, then waits for the start
 * button. Pressing it stores a true "privacycheck" flag in the preferences file named after the
 * package, which is the flag SplashScreen reads to skip this screen on later launches. It then
 * replaces this screen with MyActivityTop.
 */
package com.zallarex.mobilenumberlocationtracker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Activity asking the user to accept the Privacy Policy
 **/
public class PrivacyActivity extends AppCompatActivity {
    /**
     * Define all view components
     **/
    TextView welcomeText;
    ImageView image;
    TextView privacyText;
    Button startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        /** To load all the components of view **/
        privacyText = (TextView) findViewById(R.id.myprivacytext);
        welcomeText = (TextView) findViewById(R.id.plaintext);
        startButton = (Button) findViewById(R.id.getstart);

        Typeface tf = Typeface.createFromAsset(getAssets(),
                "Roboto-Light.ttf");
        welcomeText.setTypeface(tf);
        welcomeText.setText(Html
                .fromHtml("<h5>" + "Welcome to " + "<b>"
                        + getResources().getString(R.string.app_name)
                        + "</b></h5>" + "Track numbers, and identify caller's name."));
        privacyText.setClickable(true);
        // Without a link movement method, the anchor built below would show as styled text, but a
        // tap would not open the policy URL.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        String text = "By clicking \"START\" I agree to the " + "<a href='"
                + getResources().getString(R.string.privacy_url) + "'> Privacy Policy" + "</a>";
        privacyText.setText(Html.fromHtml(text));

        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences(getPackageName(),
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor preferenceEdit = preferences.edit();
                preferenceEdit.putBoolean("privacycheck", true);
                // commit writes synchronously, so the flag is stored before this activity goes
                // away.
                preferenceEdit.commit();
                // Finishing before starting the next screen takes this one off the back stack, so
                // Back from MyActivityTop does not return to the consent page.
                finish();
                Intent intent = new Intent(PrivacyActivity.this, MyActivityTop.class);
                startActivity(intent);

            }
        });

        image = (ImageView) findViewById(R.id.myimage);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The settings item is consumed with no action, and every other item goes to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
