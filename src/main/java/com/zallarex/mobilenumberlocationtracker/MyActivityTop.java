/*
 * Main screen of the app: it sets up the toolbar, navigation drawer and ads, lets the user pick a
 * country, and opens CallerIdActivity with that country. The country list is parsed once from the
 * bundled country.json, sorted, and cached as JSON in AppPreferences under "country_list".
 * restoreSelectedCountry rebuilds countryList and countryAdapter from that cache and finds the
 * stored country by its alpha-2 code. The permission flow asks for contacts and call-log access
 * first, loads countries, and then asks for the overlay permission. The picker dialog,
 * restoreSelectedCountry and the publish button all read and write selectedCountryIndex,
 * selectedCallingCode, countryAdapter and the "user_country_*" preference keys, so a change to one
 * path affects the others.
 */
package com.zallarex.mobilenumberlocationtracker;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.zallarex.mobilenumberlocationtracker.adapter.CountryAdapter;
import com.zallarex.mobilenumberlocationtracker.adapter.DrawerAdapter;
import com.zallarex.mobilenumberlocationtracker.adapter.DrawerItem;
import com.zallarex.mobilenumberlocationtracker.adapter.GridAdapter;
import com.zallarex.mobilenumberlocationtracker.extras.AppPreferences;
import com.zallarex.mobilenumberlocationtracker.extras.Utils;
import com.zallarex.mobilenumberlocationtracker.model.CountryList;
import com.zallarex.mobilenumberlocationtracker.model.CountryModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class MyActivityTop extends AdActivity {
    /**
     * Column list for a ContactsContract.Contacts query, kept as a package-level static constant.
     */
    static final String[] contactProjection = new String[]{
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.STARRED,
            ContactsContract.Contacts.TIMES_CONTACTED,
            ContactsContract.Contacts.CONTACT_PRESENCE,
            ContactsContract.Contacts.PHOTO_ID,
            ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.Contacts.HAS_PHONE_NUMBER,
    };
    public static int clickCount = 0;
    /**
     * onRequestPermissionsResult uses this as a case label, which compiles only because it is a
     * final field with a constant initializer.
     */
    private final int contactsRequestCode = 123;
    /**
     * Passed to startActivityForResult in showAlert, then matched in onActivityResult.
     */
    private final int overlayRequestCode = 786;
    private String[] navTitles;
    private ArrayList<DrawerItem> navItems;
    private DrawerLayout drawerLayout;
    private ListView navListView;
    private ActionBarDrawerToggle drawerToggle;
    private String[] menuItems = new String[]{
            "Black List", "White List", "Find Isd Codes", "Find Std Codes", "Settings", "Rate Us", "More Apps"};
    int limit = 30;
    int counter = 0;
    /**
     * Counts every drawer tap, including Rate and Privacy. The interstitial check in
     * setupNavDrawer reads it before incrementing it.
     */
    int navClickCount = 0;
    private Toolbar toolbar;
    private ShareActionProvider shareProvider;
    private ArrayList<String> pendingNames = new ArrayList<String>();
    Button countriesButton;
    Button publishButton;
    boolean enabled = true;
    ListView countryListView;
    /**
     * Index into the list held by countryAdapter. restoreSelectedCountry, selectCountry and the
     * picker set it, and the publish button reads it to get the chosen country.
     */
    int selectedCountryIndex;
    CountryAdapter countryAdapter;
    CountryList countryList;
    EditText searchEditText;
    /**
     * The two permissions are always requested as a pair with contactsRequestCode, both from
     * checkPermissions and from the publish button.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG
    };

    DrawerAdapter drawerAdapter;
    /**
     * The first calling code of the selected country. It becomes an empty string when
     * restoreSelectedCountry finds no country matching the stored code.
     */
    private String selectedCallingCode;
    int index = 0;
    Dialog crossPromoDialog;
    /**
     * crossPromoTitles, crossPromoIcons and crossPromoPackages are parallel arrays. The grid shows
     * titles and icons, and a tap uses the same position to index crossPromoPackages, so all three
     * must keep the same length and order.
     */
    String[] crossPromoTitles = new String[]{
            "Mobile Number Tracker",
            "Live Cricket Score & News",
            "Family & Friends Locator",
            "GPS Safe Driving Tracker",
            "My Name \nRingtone maker",
            "Location \nTracker",
    };
    int[] crossPromoIcons = new int[]{
            R.drawable.maincall,
            R.drawable.cricket,
            R.drawable.family_locator,
            R.drawable.speed,
            R.drawable.ringtone,
            R.drawable.snake,
    };
    String[] crossPromoPackages = new String[]{
            "com.tracker.mobilelocationnumbertracker",
            "com.cricketscore.livecricketmatch",
            "com.family.friendslocationTracker",
            "com.sampledev.gpssafedrivingtracker",
            "com.mynametone.mynameringtone",
            "com.location.mobilelocationtracker",
    };
    private InterstitialAd interstitialAd2 = null;

    /**
     * Called when a row in the picker is tapped. The position goes straight to
     * countryAdapter.getCountry. The method stores the country's calling code, index, name and
     * alpha-2 code in preferences, updates the button label, and closes the dialog.
     */
    private void selectCountry(int position, Dialog countryAlertDialog) {
        try {

            // Hides the keyboard opened by the search field so it does not stay on screen after
            // the dialog closes.
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);


            CountryModel cm = countryAdapter.getCountry(position);
            // Only the first calling code is kept. If the list is empty, get(0) throws before the
            // index is taken or stored, the catch shows the toast, and the dialog stays open.
            AppPreferences.putString(MyActivityTop.this, "user_country_phone_code", cm.getCallingCodes().get(0));
            // The stored index is the tapped row position, and the publish button later reads
            // countryAdapter at this same index.
            selectedCountryIndex = position;
            AppPreferences.putInt(MyActivityTop.this, "user_country_index", selectedCountryIndex);
            AppPreferences.putString(MyActivityTop.this, "user_country_name", cm.getName());
            AppPreferences.putString(MyActivityTop.this, "user_country_code", cm.getAlpha2Code());
            selectedCallingCode = cm.getCallingCodes().get(0);

            // For example, a country named "India" with code "IN" gives the label "India, (IN)".
            countriesButton.setText(cm.getName() + ", (" + cm.getAlpha2Code() + ")");
            countryAlertDialog.cancel();
        } catch (Exception e) {
            Log.e("MyActivityTop", "Ok buttoun onClick: Exception " + e);
            Toast.makeText(MyActivityTop.this, "Please Select the Country...", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns false at the first entry that is not PERMISSION_GRANTED. For example, {GRANTED,
     * DENIED} fails on the second entry. An empty array returns true.
     */
    public static boolean allGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void describeCountry(CountryModel country) {
        String uniqueIndicator = country.getAlpha2Code() + "(" + country.getCallingCodes() + ")";

        String countryName = country.getName();


    }

    /**
     * If the "countries_loaded" flag is set, the method goes straight to restoreSelectedCountry.
     * Otherwise it runs an AsyncTask that shows progress, fills the JSON cache off the UI thread,
     * and then stores a default country and restores.
     */
    private void loadCountries() {
        boolean isCountryLoaded = AppPreferences.getBoolean(MyActivityTop.this, "countries_loaded", false);

        if (isCountryLoaded) {
            restoreSelectedCountry();
        } else {
            new AsyncTask<Void, Void, CountryModel>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    showProgress("Loading...");
                }

                @Override
                protected CountryModel doInBackground(Void... voids) {
                    CountryModel cm = null;

                    try {
                        String countriesList = AppPreferences.getString(MyActivityTop.this, "country_list");
                        // The asset is parsed only when no cached list exists. Collections.sort
                        // needs CountryModel to be Comparable. The sorted order is what every
                        // stored user_country_index refers to.
                        if (countriesList == null) {
                            countriesList = Utils.readAssetFile(MyActivityTop.this.getAssets(), "country.json");
                            Gson gson = new Gson();
                            CountryList cl = gson.fromJson(countriesList, CountryList.class);
                            Collections.sort(cl.getCountries());
                            // Writes the sorted list back as JSON, so restoreSelectedCountry can
                            // read it and later runs skip the asset read.
                            AppPreferences.putString(MyActivityTop.this, "country_list", new Gson().toJson(cl));
                            Log.e("MyActivityTop", "Countries:" + cl.toString());


                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("MyActivityTop", " loadCountriesInSpinner  doInBackground:Exception " + e);
                    }

                    return cm;
                }

                @Override
                protected void onPostExecute(CountryModel cm) {
                    super.onPostExecute(cm);

                    Log.e("MyActivityTop", "Jordan onPostExecute: " + cm);
                    dismissProgress();
                    // The task returns the local cm from doInBackground, and that method does not
                    // assign it after setting it to null.
                    if (cm != null) {
                        if (cm.isSuccess()) {
                            AppPreferences.putString(MyActivityTop.this, "user_country_name", cm.getCountry());
                            AppPreferences.putString(MyActivityTop.this, "user_country_code", cm.getCountryCode());
                            AppPreferences.putBoolean(MyActivityTop.this, "countries_loaded", true);

                            restoreSelectedCountry();
                        }
                    } else {
                        // With a null result, the default country name "INDIA" and code "IN" are
                        // stored and the loaded flag is set, so later launches go straight to
                        // restoreSelectedCountry.
                        AppPreferences.putBoolean(MyActivityTop.this, "countries_loaded", true);
                        AppPreferences.putString(MyActivityTop.this, "user_country_name", "INDIA");
                        AppPreferences.putString(MyActivityTop.this, "user_country_code", "IN");
                        restoreSelectedCountry();
                    }
                }
            }.execute();
        }


    }

    /**
     * Opens the system app-details page for this package, where the user can grant permissions by
     * hand. The "Go to Settings" button in showPermissionDialog uses it.
     */
    private void openAppSettings() {
        startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())).addCategory(Intent.CATEGORY_DEFAULT).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }


    /**
     * Parses the cached list again, builds a new adapter, and searches for the first country whose
     * alpha-2 code matches the stored user_country_code, ignoring case, and that has at least one
     * calling code. It then stores the found index and first calling code and updates the button
     * label.
     */
    private void restoreSelectedCountry() {
        Gson gson = new Gson();
        // Gson returns null for null input, so countryList is null when nothing is cached, and the
        // adapter is built only when parsing produced a list.
        countryList = gson.fromJson(AppPreferences.getString(MyActivityTop.this, "country_list"), CountryList.class);
        if (countryList != null)
            countryAdapter = new CountryAdapter(MyActivityTop.this, R.layout.single_choice_items, countryList.getCountries());
        selectedCountryIndex = AppPreferences.getInt(MyActivityTop.this, "user_country_index", 0);

        String countryCode = AppPreferences.getString(MyActivityTop.this, "user_country_code");


        int currentSelect = 0;

        String countryPhoneCode = "";
        // For example, a stored code of "in" matches a country coded "IN" at sorted position 100.
        // The index becomes 100 and the phone code becomes that country's first calling code. If
        // nothing matches, the index keeps its stored value (default 0) and the phone code is
        // stored as "".
        for (CountryModel country : countryList.getCountries()) {
            if (country.getAlpha2Code().equalsIgnoreCase(countryCode) && country.getCallingCodes() != null && country.getCallingCodes().size() > 0) {


                countryPhoneCode = country.getCallingCodes().get(0);
                selectedCountryIndex = currentSelect;

                break;
            }

            currentSelect++;
        }


        AppPreferences.putInt(MyActivityTop.this, "user_country_index", selectedCountryIndex);
        AppPreferences.putString(MyActivityTop.this, "user_country_phone_code", countryPhoneCode);
        selectedCallingCode = countryPhoneCode;
        // runOnUiThread runs the block at once when the caller is already on the UI thread, as in
        // onPostExecute, the click handler and onCreate. Otherwise it posts the block.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CountryModel cm = countryAdapter.getCountry(selectedCountryIndex);
                Log.e("MyActivityTop", "run:cm " + cm);
                countriesButton.setText(cm.getName() + ", (" + cm.getAlpha2Code() + ")");
            }
        });

    }


    /**
     * Assigns navListView, toolbar and drawerLayout, which onCreate and setupDrawerToggle use
     * afterwards. The five entries are added in the order the click switch expects: 0 ISD codes, 1
     * STD codes, 2 Settings, 3 Play Store rating, 4 privacy URL.
     */
    private void setupNavDrawer() {
        navListView = (ListView) findViewById(R.id.left_drawer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        navTitles = getResources().getStringArray(R.array.nav_drawer_items);
        navItems = new ArrayList<>();


        navItems.add(new DrawerItem(navTitles[0], R.drawable.isd_call));
        navItems.add(new DrawerItem(navTitles[1], R.drawable.stdcall));
        navItems.add(new DrawerItem(navTitles[2], R.drawable.setting));
        navItems.add(new DrawerItem(navTitles[3], R.drawable.rateus));
        navItems.add(new DrawerItem(navTitles[4], R.drawable.privacy));

        drawerAdapter = new DrawerAdapter(MyActivityTop.this, navItems);
        navListView.setAdapter(drawerAdapter);

        // Drawer Item click listeners
        navListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                // An ad appears only when the count before the tap is a multiple of 3 and the
                // target is one of the three activities. For example, tapping ISD first (count 0)
                // shows an ad, the next two taps do not, and the fourth tap (count 3) shows one
                // again if it opens an activity.
                if ((navClickCount % 3) == 0 && (position == 0 || position == 1 || position == 2)) {
                    Log.e("MyActivityTop", "onItemClick: Condition Satisfied");
                    showInterstitial();
                    loadInterstitial(true);
                } else {
                    Log.e("MyActivityTop", "onItemClick: Condition not Satisfied");
                }
                navClickCount++;
                switch (position) {
                    case 0:
                        startActivity(new Intent(MyActivityTop.this, ISDcode.class));
                        break;
                    case 1:
                        startActivity(new Intent(MyActivityTop.this, StdCodeAct.class));

                        break;

                    case 2:
                        startActivity(new Intent(MyActivityTop.this, Settings.class));
                        break;

                    case 3:
                        openPlayStore(getPackageName());
                        break;

                    case 4:
                        String url = getResources().getString(R.string.privacy_url);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(url));
                        startActivity(browserIntent);

                        break;

                    default:
                        break;
                }

            }
        });


    }

    /**
     * Needs drawerLayout and toolbar from setupNavDrawer, so it must run after that method.
     * onConfigurationChanged, onOptionsItemSelected and onPostCreate all use drawerToggle without
     * a null check.
     */
    private void setupDrawerToggle() {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.drawer_open, R.string.drawer_close) {
            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Builds a plain-text share with the app name as the subject and a Play Store link built from
     * this app's package name.
     */
    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Caller ID : https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        return shareIntent;
    }

    /**
     * Shown from onRequestPermissionsResult when any permission in the pair is denied. It cannot
     * be cancelled by tapping outside, so the user must choose a button.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permissions Required");
        builder.setCancelable(false);
        builder.setMessage("Please grant required permissions in Application Settings under Permissions");
        builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
                openAppSettings();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onPermissionGranted(int requestCode, String permission) {
        if (permission.equals(Manifest.permission.READ_CONTACTS)) {
            requestPermission(100, Manifest.permission.READ_CALL_LOG);
        } else if (permission.equals(Manifest.permission.READ_CALL_LOG)) {

        }
    }

    /**
     * putExtra with a CountryModel compiles only if the model is Serializable or Parcelable.
     * CallerIdActivity reads it under "key_country_model".
     */
    public void openCallerId(CountryModel country) {
        startActivity(new Intent(MyActivityTop.this, CallerIdActivity.class).putExtra("key_country_model", country));
    }

    /**
     * Tries the market: URI first. If startActivity throws, for example when no app handles that
     * scheme, it opens the same listing over https.
     */
    public void openPlayStore(String packageName) {
        try {
            String url = "market://details?id=" + packageName;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            startActivity(browserIntent);
        } catch (Exception e) {
            String url = "https://play.google.com/store/apps/details?id=" + packageName;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            startActivity(browserIntent);
        }

    }

    /**
     * Only "Proceed" leads to the overlay-permission settings. "No" just closes the alert.
     * Lollipop and later use the material light alert theme.
     */
    public void showAlert(String title, String msg) {
        AlertDialog.Builder alertDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new AlertDialog.Builder(MyActivityTop.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            alertDialog = new AlertDialog.Builder(MyActivityTop.this);

        }
        alertDialog.setCancelable(false);
        alertDialog.setMessage(msg);
        alertDialog.setTitle(title);
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alertDialog.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent serviceIntent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                // overlayRequestCode is the code onActivityResult checks. While the overlay
                // permission is still missing, it shows this alert again, so the prompt repeats
                // until granted or dismissed with No.
                startActivityForResult(serviceIntent, overlayRequestCode);
            }
        });
        alertDialog.show();
    }

    /**
     * When the pair is missing, it requests both, and onRequestPermissionsResult loads the
     * countries. When both are held, it prompts for overlay access if needed and loads the
     * countries directly, so loadCountries runs on both paths.
     */
    public void checkPermissions() {
        if (!Utils.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(MyActivityTop.this, permissions, contactsRequestCode);
        } else {
            if (!Utils.hasOverlayPermission(this)) {
                showAlert("Permission Requested!", getResources().getString(R.string.permission_desc));
            }
            loadCountries();
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, String permission) {
        super.onPermissionDenied(requestCode, permission);
        if (permission.equals(Manifest.permission.READ_CONTACTS)) {
            requestPermission(100, permission);
            loadCountries();
        } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
            requestPermission(100, permission);
        }

    }

    /**
     * Reads this activity's own private preferences file rather than AppPreferences. A missing key
     * reads as false.
     */
    public boolean getPrefBoolean(String key) {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }

    /**
     * Builds a new dialog on each back press. "Exit" finishes the activity, "Cancel" closes the
     * dialog, and "rateme" opens this app's store listing.
     */
    public void showExitPromo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            crossPromoDialog = new Dialog(MyActivityTop.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            crossPromoDialog = new Dialog(MyActivityTop.this);
        }

        // The window feature must be requested before setContentView, and the feature drawable is
        // set only after show.
        crossPromoDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        crossPromoDialog.setContentView(R.layout.cross_promo);
        crossPromoDialog.setTitle("Rate us before exit!");
        GridView gridView = (GridView) crossPromoDialog.findViewById(R.id.grid);
        GridAdapter gridAdapter = new GridAdapter(this, crossPromoTitles, crossPromoIcons);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPlayStore(crossPromoPackages[position]);
            }
        });
        gridView.setAdapter(gridAdapter);
        Button exitButton = (Button) crossPromoDialog.findViewById(R.id.exitBtn);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                crossPromoDialog.dismiss();
                MyActivityTop.this.finish();

            }
        });
        ((Button) crossPromoDialog.findViewById(R.id.cancelBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                crossPromoDialog.dismiss();
            }
        });
        ((Button) crossPromoDialog.findViewById(R.id.rateme)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayStore(getPackageName());
                crossPromoDialog.dismiss();
            }
        });


        crossPromoDialog.show();
        crossPromoDialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.mipmap.ic_launcher);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == overlayRequestCode) {

            if (!Utils.hasOverlayPermission(this)) {
                showAlert("Permission Requested!", getResources().getString(R.string.permission_desc));
            }
        }
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called, so Back never closes the screen by itself. Only the
        // promo's Exit button finishes it.
        showExitPromo();


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        setupNavDrawer();
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.app_name));
            toolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        showBanner(R.id.rootViewGroup, AdSize.SMART_BANNER);
        loadInterstitial(true);
        countriesButton = (Button) findViewById(R.id.countries);
        publishButton = (Button) findViewById(R.id.publishBtn);
        setupDrawerToggle();
        if (getPrefBoolean("privacycheck")) {
        }
        checkPermissions();
        countriesButton.setOnClickListener(new View.OnClickListener() {
            boolean isOpen = false;
            Dialog dialog;

            @Override
            public void onClick(View view) {

                // Empties the old list and lets restoreSelectedCountry parse a fresh copy from the
                // cache, so search filtering from an earlier dialog does not carry over.
                if (countryList != null)
                    countryList.getCountries().clear();
                restoreSelectedCountry();

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        dialog = new Dialog(MyActivityTop.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                    } else {
                        dialog = new Dialog(MyActivityTop.this);
                    }

                    dialog.setContentView(R.layout.langugae_list);
                    dialog.setTitle("Select Country");
                    countryListView = (ListView) dialog.findViewById(R.id.list);
                    searchEditText = (EditText) dialog.findViewById(R.id.edt_search_country);
                    if (countryList != null) {
                        // Replaces the adapter built in restoreSelectedCountry with one bound to
                        // this dialog's ListView. Later getCountry calls go through this adapter.
                        countryAdapter = new CountryAdapter(MyActivityTop.this, R.layout.single_choice_items, countryList.getCountries());
                        countryListView.setAdapter(countryAdapter);
                    }

                    searchEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Lower-cases the whole field with the default locale on every change
                            // and hands it to the adapter's filter.
                            String text = searchEditText.getText().toString().toLowerCase(Locale.getDefault());

                            countryAdapter.filter(text);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });


                    selectedCountryIndex = AppPreferences.getInt(MyActivityTop.this, "user_country_index", 0);
                    // Scrolls to the stored index before the check below, so for a stored 0 the
                    // list opens at the top even if the search then moves the index.
                    countryListView.setSelection(selectedCountryIndex);
                    // A stored index of 0 triggers the same code lookup as restoreSelectedCountry.
                    // For example, with code "IN", the index found and that country's first
                    // calling code are written back.
                    if (selectedCountryIndex == 0) {
                        String countryCode = AppPreferences.getString(MyActivityTop.this, "user_country_code");


                        int currentSelect = 0;

                        String countryPhoneCode = "";
                        for (CountryModel country : countryList.getCountries()) {
                            if (country.getAlpha2Code().equalsIgnoreCase(countryCode) && country.getCallingCodes() != null && country.getCallingCodes().size() > 0) {


                                countryPhoneCode = country.getCallingCodes().get(0);
                                selectedCountryIndex = currentSelect;

                                break;
                            }

                            currentSelect++;
                        }


                        AppPreferences.putInt(MyActivityTop.this, "user_country_index", selectedCountryIndex);
                        AppPreferences.putString(MyActivityTop.this, "user_country_phone_code", countryPhoneCode);
                        selectedCallingCode = countryPhoneCode;
                    }


                    countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Passes this dialog so selectCountry can close it after a successful
                            // pick.
                            selectCountry(position, dialog);
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                }


            }
        });
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for the permission pair again if it is missing. Otherwise it needs an
                // adapter and a button label other than "Select Country" before it uses
                // selectedCountryIndex.
                if (!Utils.hasPermissions(MyActivityTop.this, permissions)) {
                    ActivityCompat.requestPermissions(MyActivityTop.this, permissions, contactsRequestCode);
                } else {

                    if (countryAdapter != null && !countriesButton.getText().toString().trim().equalsIgnoreCase("Select Country")) {
                        final CountryModel country = countryAdapter.getCountry(selectedCountryIndex);
                        AppPreferences.putInt(MyActivityTop.this, "user_country_index", selectedCountryIndex);
                        // Writes all four country keys again from the adapter entry, so
                        // CallerIdActivity and the preferences agree on the country.
                        AppPreferences.putString(MyActivityTop.this, "user_country_phone_code", country.getCallingCodes().get(0));
                        AppPreferences.putString(MyActivityTop.this, "user_country_name", country.getName());
                        AppPreferences.putString(MyActivityTop.this, "user_country_code", country.getAlpha2Code());

                        openCallerId(country);
                        describeCountry(country);
                    } else {
                        Toast.makeText(MyActivityTop.this, "Please Select the Country...", Toast.LENGTH_SHORT).show();
                    }


                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my, menu);
        MenuItem shareItem = menu.findItem(R.id.menu_share);
        // Attaches the share intent to the toolbar's share action.
        shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        shareProvider.setShareIntent(createShareIntent());

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toggle handles taps on the drawer icon in the toolbar. Other items go to the
        // superclass.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case contactsRequestCode:

                Log.e("Grant Permission", allGranted(grantResults) + "");
                if (!allGranted(grantResults)) {
                    showPermissionDialog();
                    loadCountries();
                } else {
                    loadCountries();
                    if (!Utils.hasOverlayPermission(this)) {
                        showAlert("Permission Requested!", getResources().getString(R.string.permission_desc));
                    }
                }

                break;


        }


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
