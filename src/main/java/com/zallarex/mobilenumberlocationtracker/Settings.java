/*
 * Lets the user turn incoming and outgoing call handling on or off, storing each choice in
 * AppPreferences under "key_incoming" and "key_outgoing" as soon as a box changes. It also places
 * a smart banner through the AdActivity base, offers a share action in the toolbar menu and closes
 * on the Up button.
 */
package com.zallarex.mobilenumberlocationtracker;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.zallarex.mobilenumberlocationtracker.extras.AppPreferences;

public class Settings extends AdActivity {

    CheckBox incomingCheck;
    CheckBox outgoingCheck;
    TextView mobileInfo;

    private Toolbar toolbar;
    private InterstitialAd interstitialAd2 = null;

    private ShareActionProvider shareProvider;

    /**
     * Builds a plain-text send intent whose subject is the app name and whose body is a store link
     * built from the package name at run time.
     */
    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                getResources().getString(R.string.app_name));
        String message = "Caller ID : https://play.google.com/store/apps/details?id="
                + getApplicationContext().getPackageName();


        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        return shareIntent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Settings");
            toolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);
            // Get a support ActionBar corresponding to this toolbar
            ActionBar ab = getSupportActionBar();

            // Enable the Up button
            ab.setDisplayHomeAsUpEnabled(true);
        }

        showBanner(R.id.rootViewGroup, AdSize.SMART_BANNER);

        incomingCheck = (CheckBox) findViewById(R.id.incomcheck);
        outgoingCheck = (CheckBox) findViewById(R.id.outcheck);
        mobileInfo = (TextView) findViewById(R.id.mobileinfo);
        // The info line is hidden, so the click listener below only opens Mobileinfo once the view
        // is made visible again.
        mobileInfo.setVisibility(View.GONE);

        // Both options default to true, so they start enabled until a box is cleared.
        boolean incomingCallB = AppPreferences.getBoolean(this, "key_incoming", true);
        boolean outgoingCallB = AppPreferences.getBoolean(this, "key_outgoing", true);
        // The saved states are applied before the listeners are attached, so loading them does not
        // trigger a write back to preferences.
        incomingCheck.setChecked(incomingCallB);
        outgoingCheck.setChecked(outgoingCallB);

        mobileInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Settings.this, Mobileinfo.class);
                startActivity(intent);

            }
        });

        incomingCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                AppPreferences.putBoolean(Settings.this, "key_incoming", arg1);
            }
        });

        outgoingCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                AppPreferences.putBoolean(Settings.this, "key_outgoing", arg1);
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my, menu);
        MenuItem item = menu.findItem(R.id.menu_share);
        shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        // The share intent is fixed when the menu is created, and nothing in this class replaces
        // it later.
        shareProvider.setShareIntent(createShareIntent());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        super.onOptionsItemSelected(menuItem);

        // Only the Up button is consumed, by finishing this screen. Any other item returns false
        // after the base handler has run, so it is reported as unhandled.
        switch (menuItem.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;


        }
        return false;
    }


}
