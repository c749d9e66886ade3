/*
 * Shows a fixed HTML summary of the app's data practices in a WebView under a "Privacy Policy"
 * toolbar. Like Settings, it puts a share action for the app's store link in the menu and closes
 * on the Up button.
 */
package com.zallarex.mobilenumberlocationtracker;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

public class WebviewData extends AppCompatActivity {

    private Toolbar toolbar;

    WebView webView;

    private ShareActionProvider shareProvider;

    /**
     * Same intent as in Settings: plain text, the app name as subject and a store link built from
     * the package name.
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
        setContentView(R.layout.activity_webview_data);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The Up button is enabled only when the layout provides a toolbar; otherwise no support
        // action bar is set.
        if (toolbar != null) {
            toolbar.setTitle("Privacy Policy");
            toolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);
            // Get a support ActionBar corresponding to this toolbar
            ActionBar ab = getSupportActionBar();

            // Enable the Up button
            ab.setDisplayHomeAsUpEnabled(true);
        }


        webView = (WebView) findViewById(R.id.webView1);
        String summary = "<b><h2>Welcome to CallerID & Number Tracker!</h2></b> This app work like aperture, allowing a person to receive a phone call to see who is calling before answering the phone.<br>The caller's telephone number and/or name is displayed on your phone.<br><br><b>Note the following points</b><br><br>1. This app would access phone number for analysing the traffic and providing better user experience with unknown caller's name.<br><br>2. We will collect data (Number) for the purpose of displaying caller ID(or name).<br><br>3. This app might use your ip address to identify your country region. <br><br>4. We use an api to display callerID . We won't provide any user data to third party or misuse it.<br><br>5. At any point of time if you do not want to use our service then please uninstall our product.";
        // The page comes from the inline string, so nothing is fetched from the network, and
        // changing the policy text means editing this string.
        webView.loadData(summary, "text/html", "UTF-8");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my, menu);
        MenuItem item = menu.findItem(R.id.menu_share);
        shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        // The share provider gets its intent once, when the menu is inflated.
        shareProvider.setShareIntent(createShareIntent());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        super.onOptionsItemSelected(menuItem);

        // Only Up is handled, by finishing. Every other item returns false even after the base
        // handler has run.
        switch (menuItem.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;


        }
        return false;
    }


}
