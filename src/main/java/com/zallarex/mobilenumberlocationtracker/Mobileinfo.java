/*
 * Shows device and SIM details as formatted HTML text, and offers a share action whose text links
 * to the app's store page. onCreate gathers everything in one pass: display metrics, memory
 * figures, TelephonyManager values and the TelephonyInfo SIM state. It then builds a single
 * Spanned string for the text view. Values that need the phone-state permission are read only when
 * Utils reports it granted; otherwise they appear as the text null. The options menu attaches the
 * share intent once, when the menu is created.
 */
package com.zallarex.mobilenumberlocationtracker;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.zallarex.mobilenumberlocationtracker.extras.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Mobileinfo extends AppCompatActivity {

    TelephonyManager tm;
    DisplayMetrics metrics;
    TextView tv, accountlength;

    Spanned txt;
    private Toolbar toolbar;
    private ShareActionProvider shareProvider;
    private InterstitialAd interstitialAd = null;

    /**
     * The subject is the app name and the body is a store link built from this package name;
     * onCreateOptionsMenu calls this each time it builds the menu.
     */
    private Intent createShareIntent() {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareBody = "";

        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        shareBody = "Caller ID : https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        return shareIntent;

    }

    /**
     * Set from TelephonyInfo in onCreate, one flag per SIM slot; nothing else in this class
     * changes them.
     */
    boolean isSim1Ready;
    boolean isSim2Ready;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.infomobile);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Mobile Information");
            toolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Integer division by 1048576 gives whole mebibytes, truncating, so 1610612736 bytes
        // becomes 1536.
        long availableMegs = mi.availMem / 1048576L;

        // getDeviceId, getLine1Number and getSimSerialNumber need the phone-state permission on
        // newer API levels and throw SecurityException without it, so they are read only with it.
        tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        boolean canReadPhoneState = Utils.hasPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE});
        Log.d(getClass().getName(), "telephon manager========="	+ (canReadPhoneState ? tm.getDeviceId() : null));
        Log.d(getClass().getName(), "line number======== " + (canReadPhoneState ? tm.getLine1Number() : null));
        Log.d(getClass().getName(), "sim iso country===="	+ tm.getSimCountryIso());
        Log.d(getClass().getName(), "sim operator===-===" + tm.getSimOperator());
        Log.d(getClass().getName(), ""+tm.getSimState());
        Runtime info = Runtime.getRuntime();
        long freeSize = info.freeMemory();
        long totalSize = info.totalMemory();
        // Heap in use is total minus free, converted the same way, while maxMemory gives the heap
        // ceiling the runtime will try to use.
        long usedSize = totalSize - freeSize;
        long ava=usedSize/1048576L;
        long m2 = info.maxMemory();
        long ma=m2/1048576L;


        TelephonyInfo telephonyInfo=TelephonyInfo.getInstance(this);
        String imeiSIM1= telephonyInfo.getDeviceId();
        String imeiSIM2= telephonyInfo.getDeviceId2();

        isSim1Ready=telephonyInfo.isSimReady();
        isSim2Ready=telephonyInfo.isSimReady2();
        boolean isDualSIM= telephonyInfo.isDualSim();

        tv = (TextView) findViewById(R.id.textView2);
        accountlength = (TextView) findViewById(R.id.accTxt);
        tv.setText("test");
        // Each value follows a bold label, with blank lines between entries; a value withheld by
        // the permission check prints as null.
        txt = Html.fromHtml("<br>" +
                "<b> Serial Number :</b> " + (canReadPhoneState ? tm.getSimSerialNumber() : null)
                + "<br><br>" + "<b> device id : </b>" + (canReadPhoneState ? tm.getDeviceId() : null)
                + "<br><br>" + "<b> sim country : </b>" + tm.getSimCountryIso()
                + "<br><br>" + "<b> sim operator name : </b>" + tm.getSimOperatorName()
                + "<br><br>"+ "<b>Os Time:</b> "+new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(new Date(Build.TIME))
                + "<br><br>"+"<b> Brand: </b>"+Build.BRAND
                + "<br><br>"+"<b> Build release</b> "+Build.VERSION.RELEASE
                + "<br><br>"+"<b> Model:</b> "+Build.MODEL);

        tv.setText(txt);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.my, menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.menu_share);

        // Fetch and store ShareActionProvider
        shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        // Return true to display menu

        shareProvider.setShareIntent(createShareIntent());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        super.onOptionsItemSelected(item);
        // Only the up arrow is handled, by closing the screen; other items report not handled,
        // whatever super returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return false;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        interstitialAd = null;
        Log.e("on destroy", "on null ");

    }

    @Override
    protected void onPause() {

        super.onPause();
        // The interstitial reference is dropped on both pause and destroy.
        interstitialAd = null;
        Log.e("on destroy", "on null ");
    }
}
