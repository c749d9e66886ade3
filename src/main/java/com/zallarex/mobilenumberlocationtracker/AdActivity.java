/*
 * Gives activities that extend it banner and interstitial ads, a loading dialog, toasts and a
 * runtime-permission flow. showBanner binds a LinearLayout, and loadBanner keeps it hidden until a
 * banner arrives. loadInterstitial either shows the interstitial as soon as it loads or, when
 * keepAds is true, holds it for the next back press. requestPermission stores its request code and
 * permission in fields so that onRequestPermissionsResult can pass them to the onPermissionGranted
 * and onPermissionDenied hooks, which are empty here. One progressDialog field is shared by
 * showProgress, showLoadingFor, ad closing and onDestroy.
 */
package com.zallarex.mobilenumberlocationtracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zallarex.mobilenumberlocationtracker.extras.AppPreferences;
import com.zallarex.mobilenumberlocationtracker.extras.Utils;

public class AdActivity extends AppCompatActivity {

    /**
     * Set to null on pause or back press unless keepAds is true; showInterstitial then does
     * nothing.
     */
    public InterstitialAd interstitialAd;
    private AdView adView;
    /**
     * Kept together with permission because the system callback only reports the fixed code 100,
     * not the caller's code.
     */
    private int requestCode;
    private String permission;
    private LinearLayout adContainer;
    private ProgressDialog progressDialog;
    private long delayMillis;
    /**
     * False means the interstitial is shown as soon as it loads; true means it is held until
     * onBackPressed.
     */
    private boolean keepAds = false;

    private void loadBanner(AdSize size) {
        // Hidden first so the container takes no space unless the banner loads; onAdLoaded makes
        // it visible.
        adContainer.setVisibility(View.GONE);
        adView = new AdView(getActivity());
        adView.setAdSize(size);
        adView.setAdUnitId(getResources().getString(R.string.ad_banner));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        adView.loadAd(Utils.buildAdRequest());
        adContainer.addView(adView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first, so a held interstitial is shown as the activity is
        // leaving.
        if (!keepAds) {
            interstitialAd = null;
        } else {
            showInterstitial();
        }
    }

    /**
     * container is the id of a LinearLayout in the current layout, so call this after
     * setContentView; otherwise findViewById returns null and loadBanner fails on it.
     */
    public void showBanner(int container, AdSize size) {
        adContainer = (LinearLayout) findViewById(container);
        loadBanner(size);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Closes any loading dialog before the activity is torn down.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is consumed: it finishes the activity and returns true. Every
        // other item returns false.
        super.onOptionsItemSelected(item);
        boolean sel = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                try {
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                sel = true;
                break;
        }
        return sel;
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        // Dropping the reference here means an interstitial that finishes loading later is not
        // shown, because showInterstitial checks for null.
        if (!keepAds) {
            interstitialAd = null;
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 is the code requestPermission always uses. Only the first result is read because a
        // single permission is requested.
        switch (requestCode) {
            case 100:
                // An interrupted request delivers no results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(this.requestCode, this.permission);
                } else {
                    onPermissionDenied(this.requestCode, this.permission);
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    public void onPermissionDenied(int requestCode, String permission) {

    }

    public void onPermissionGranted(int requestCode, String permission) {

    }

    /**
     * Shows an indeterminate dialog that cannot be cancelled, then dismisses it after delayMillis.
     * For example, 3000 closes it after three seconds unless an ad close dismisses it earlier. new
     * Handler() binds to the calling thread's Looper, so call this from the main thread.
     */
    public void showLoadingFor(long delayMillis) {
        progressDialog = ProgressDialog.show(AdActivity.this, "", "Loading Please wait...", true, false);
        this.delayMillis = delayMillis;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        }, this.delayMillis);
    }

    public void loadInterstitial(boolean keepAds) {
        this.keepAds = keepAds;
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstitial));
        interstitialAd.loadAd(Utils.buildAdRequest());
        // The listener is attached after loadAd is called. A failed load only reaches super, so
        // nothing is shown and any dialog stays up until its own timer runs out.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (!AdActivity.this.keepAds) {
                    showInterstitial();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing the ad also ends any loading dialog that is still showing.
                dismissProgress();
            }
        });
    }

    /**
     * If the permission is already granted, onPermissionGranted runs at once. Otherwise a stored
     * preference flag, keyed by the permission name, records whether it was asked before. If it
     * was asked before and no rationale is due, the denial is treated as permanent and a dialog
     * offers the app settings. In every other case, the flag is set and the system prompt is shown
     * with code 100.
     */
    protected void requestPermission(int requestCode, String permission) {
        AdActivity.this.permission = permission;
        this.requestCode = requestCode;
        if (ContextCompat.checkSelfPermission(AdActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(AdActivity.this, permission)
                    && AppPreferences.getBoolean(this, permission, false)) {
                Utils.showSettingsDialog(AdActivity.this, "Permission Required", "Please grant required permissions in Application Settings under Permissions", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Utils.openAppSettings(AdActivity.this);
                    }
                });
            } else {
                AppPreferences.putBoolean(this, permission, true);
                ActivityCompat.requestPermissions(AdActivity.this, new String[]{permission}, 100);
            }
        } else {
            onPermissionGranted(this.requestCode, this.permission);
        }
    }

    protected void showToast(String msg) {
        Toast.makeText(AdActivity.this, msg, Toast.LENGTH_LONG).show();
    }

    protected void dismissProgress() {
        try {
            // Any exception from dismiss is ignored. The method may be called when no dialog was
            // ever created.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
        }
    }

    protected void showProgress(String msg) {
        // Replaces the field, so a dialog that is still showing is no longer the one that
        // dismissProgress closes.
        progressDialog = ProgressDialog.show(AdActivity.this, "", msg, true, false);
    }

    public void showInterstitial() {
        try {
            if (interstitialAd != null) {
                // Shows only an ad that has finished loading; calling this earlier does nothing.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lets anonymous listeners, such as the one in loadBanner, get the activity as a Context.
     */
    public Activity getActivity() {
        return AdActivity.this;
    }
}
