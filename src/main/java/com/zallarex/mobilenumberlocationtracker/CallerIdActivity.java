/*
 * Looks up a phone number that the user types, receives prefilled through the fromniti extra, or
 * picks from contacts, then shows a place or name alongside the number. searchNumber rebuilds the
 * international number from the stored country settings. Numbers containing +91 go to the local
 * NumberLookup database, and all others go to an HTTP service through HttpHelper. The country
 * fields, the database and hasPrefilledNumber are static, so they outlive a single instance. While
 * a prefilled number is shown, the state and country code views stay hidden; whichever lookup
 * finishes restores them, clears the input and resets the flag.
 */
package com.zallarex.mobilenumberlocationtracker;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zallarex.mobilenumberlocationtracker.adapter.NumberLookup;
import com.zallarex.mobilenumberlocationtracker.extras.AppPreferences;
import com.zallarex.mobilenumberlocationtracker.model.CountryModel;
import com.zallarex.mobilenumberlocationtracker.model.NumberModel;
import com.zallarex.mobilenumberlocationtracker.model.ResultModel;
import com.zallarex.mobilenumberlocationtracker.network.HttpHelper;

import cz.msebera.android.httpclient.Header;

public class CallerIdActivity extends AdActivity {

    /**
     * These mirror the stored country preferences; onCreate and each search reload them, so they
     * always hold the values from the latest reload.
     */
    public static int countryIndex = 0;
    String sourceExtra;
    public static String phoneCode;
    public static String countryName;
    public static String countryCode;
    public static String fullNumber;
    public static NumberLookup database;
    public CountryModel countryModel;
    TextView stateView, numberView, countryCodeView;
    Button searchButton;
    ImageView contactPicker;
    EditText phoneInput;
    /**
     * Static, so a value set by one instance is what the next instance or a pending HTTP callback
     * sees, until onCreate sets it again.
     */
    private static boolean hasPrefilledNumber;
    private Toolbar toolbar;

    int counter = 0;
    private InterstitialAd interstitialAd2 = null;

    private String allowedChars = "+-_' '~#^|$%&*!";
    /**
     * The filter drops an insertion whose whole text occurs in allowedChars as a substring, such
     * as a typed "+", "#" or the pair "+-". Any other text, including digits or "-+", is kept,
     * because returning null leaves the source unchanged.
     */
    private InputFilter charFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            if (source != null && allowedChars.contains(("" + source))) {
                return "";
            }
            return null;
        }
    };
    /**
     * Country prefs are read again on every search so that a country changed elsewhere takes
     * effect. A prefilled number is used as given; a typed one gets "+" and the phone code
     * prepended, after a leading trunk prefix 0 is dropped. For example, code "44" with
     * "7700900123" or "07700900123" gives "+447700900123".
     */
    private void searchNumber(String number) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
        // Every branch of both lookups ends with dismissProgress, including the error paths, so
        // this progress message never stays up.
        showProgress("Please Wait Fetching From Server...");
        countryIndex = AppPreferences.getInt(CallerIdActivity.this, "user_country_index", 0);
        phoneCode = AppPreferences.getString(CallerIdActivity.this, "user_country_phone_code");
        countryName = AppPreferences.getString(CallerIdActivity.this, "user_country_name");
        countryCode = AppPreferences.getString(CallerIdActivity.this, "user_country_code");

        if (hasPrefilledNumber) {
            fullNumber = number;
        } else {
            fullNumber = "+" + phoneCode + number.replaceFirst("^0", "");
        }

        // The local database is chosen only by +91. A prefilled number is used verbatim, so one
        // without +91 always goes to the web lookup; typed "9876543210" with code "91" becomes
        // "+919876543210" and goes local.
        if (fullNumber.contains("+91")) {
            lookupLocalDb(fullNumber);
        } else {
            lookupOpenCnam(fullNumber);
        }
    }

    /*lookup OpenCnam for number lookup*/
    private void lookupOpenCnam(final String number) {
        Log.e("OtherCountry", "getNumberFromCnam: method came" + number);
        // These two strings are preference keys; what is sent is the value stored under each.
        String acc_id = "xxxxxAA";
        String auth_token = "AAAZY";
        RequestParams params = new RequestParams();
        //adding or passing parameters in the params
        params.put("account_sid", AppPreferences.getString(this, acc_id));
        params.put("auth_token", AppPreferences.getString(this, auth_token));
        String formater = "?format=json&mobile=location&geo=rate";
        String base_api = HttpHelper.openCnamUrl();
        // The number goes into the URL path with the query string after it, as base +
        // "+447700900123" + the format string, while the account_sid and auth_token values travel
        // as request params.
        HttpHelper.get(base_api + number + formater, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Successfully got a response
                dismissProgress();
                // This callback runs after the request has completed, so the prefilled state is
                // undone here rather than in searchNumber.
                if (hasPrefilledNumber) {
                    hasPrefilledNumber = false;
                    stateView.setVisibility(View.VISIBLE);
                    countryCodeView.setVisibility(View.VISIBLE);
                    phoneInput.setText("");
                }
                Log.e("OtherCountry", "onSuccess: statusCode " + statusCode);
                // The body is decoded with the platform default charset.
                String str = new String(response);

                // A null parse result, or a body that is not JSON, shows "Unknown" with the
                // searched number.
                ResultModel location = null;
                try {
                    location = new Gson().fromJson(str, ResultModel.class);
                } catch (JsonParseException e) {
                    Log.e("OtherCountry", "onSuccess: not JSON " + e);
                }
                if (location != null) {
                    // Appending "" turns a null name or number into the text null instead of
                    // throwing.
                    stateView.setText(location.getName() + "");
                    numberView.setText(location.getNumber() + "");

                } else {
                    stateView.setText("Unknown");
                    numberView.setText("" + number);
                }

                Log.e("OtherCountry", "onSuccess: " + str);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Response failed :(
                dismissProgress();
                Log.e("OtherCountry", "onFailure: statusCode " + statusCode);
                Log.e("OtherCountry", "onFailure: error " + e);

                if (hasPrefilledNumber) {
                    hasPrefilledNumber = false;
                    stateView.setVisibility(View.VISIBLE);
                    countryCodeView.setVisibility(View.VISIBLE);
                    phoneInput.setText("");
                }
                // Any HTTP error or network failure shows Unknown with the searched number, the
                // same as a body that cannot be parsed.
                stateView.setText("Unknown");
                numberView.setText("" + number);

                e.printStackTrace();
            }
        });

    }


    /**
     * Looks up a number in the internal DB
     *
     * @param number Number to be searched
     */
    private void lookupLocalDb(String number) {
        Log.e("OtherCountry", "getNumberFromLocalDb: method came" + phoneInput.getText().toString());

        try {
            // Drops the first three characters, which for a number starting with +91 removes that
            // prefix: "+919876543210" becomes "9876543210". The query then runs synchronously on
            // the calling thread.
            String phone = number.substring(3, number.length());
            if (hasPrefilledNumber) {
                hasPrefilledNumber = false;
                stateView.setVisibility(View.VISIBLE);
                countryCodeView.setVisibility(View.VISIBLE);
                phoneInput.setText("");
            }
            // The country argument is always the lowercase string india.
            NumberModel numModel = database.getNumberDetails(phone, "India".toLowerCase());
            dismissProgress();
            if (numModel != null) {

                Log.e("OtherCountry", "getNumberFromLocalDb: " + numModel);
                stateView.setText(numModel.getStatename());
                // The operator follows the state in parentheses, giving text of the form
                // "State,(Operator)".
                stateView.append(",(" + numModel.getOperatorname() + ")");
                numberView.setText("" + number);

            } else {
                stateView.setText("Unknown");
                numberView.setText("" + number);
                Log.e("OtherCountry", "getNumberFromLocalDb: is null " + numModel);
            }


        } catch (Exception e) {
            // The view reset is repeated here because substring can throw before the try block
            // reached its own reset.
            if (hasPrefilledNumber) {
                hasPrefilledNumber = false;
                stateView.setVisibility(View.VISIBLE);
                countryCodeView.setVisibility(View.VISIBLE);
                phoneInput.setText("");
            }
            dismissProgress();
            e.printStackTrace();
            Log.e("OtherCountry", "doInBackground: numModel db exception" + e);

            stateView.setText("Unknown");
            numberView.setText("" + number);
        }
    }


    @Override
    public void onPermissionGranted(int requestCode, String permissionName) {
        // The request code is ignored; a contacts grant opens the picker with request code 1, the
        // code that onActivityResult handles.
        if (permissionName.equals("android.permission.READ_CONTACTS")) {
            Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(i, 1);
            Log.e("Hello Robin", "onPermissionGranted: checkreadcnts");

        }
    }

    @Override
    public void onPermissionDenied(int requestCode, String permissionName) {
        super.onPermissionDenied(requestCode, permissionName);
        // A denied fine-location request is asked again with code 100; other denials are left to
        // the parent.
        if (permissionName.equals("android.permission.ACCESS_FINE_LOCATION")) {
            requestPermission(100, permissionName);
        }
    }

    /**
     * The calling code is countryModel's first one, or the stored one when the screen was opened
     * without a model, as from the missed-call notification. Each number of the picked contact
     * overwrites the input, so the last one wins.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK) {
                String callingCode = countryModel != null ? countryModel.getCallingCodes().get(0) : phoneCode;
                Uri contactData = data.getData();
                ContentResolver cr = getContentResolver();
                // managedQuery returns a cursor whose lifecycle the activity manages, so only
                // phoneCursor is closed here.
                Cursor c = managedQuery(contactData, null, null, null, null);
                while (c.moveToNext()) {
                    String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                    //this is the name
                    String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    // HAS_PHONE_NUMBER is read as text and parsed; a contact with 0 skips the
                    // phone query.
                    if (Integer.parseInt(c.getString(c.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER ))) > 0) {
                        // Query and loop for every phone number of the contact
                        Cursor phoneCursor = cr.query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{ contactId }, null);
                        while (phoneCursor.moveToNext()) {
                            String contactnumber = phoneCursor.getString(phoneCursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER ));
                            // Spaces, parentheses and hyphens are stripped one after another, so
                            // "+44 (0) 7700-900123" becomes "+4407700900123".
                            String replacewithspace = contactnumber.replace(" ", "");
                            String trimSpaces = replacewithspace.trim();
                            String num = trimSpaces.replace("(", "");
                            String trimfstobrace = num.trim();
                            String closebrace = trimfstobrace.replace(")", "");
                            String trimcloseBrace = closebrace.trim();
                            String hyphen = trimcloseBrace.replace("-", "");
                            Log.e("contact number", contactnumber);
                            // replace removes every occurrence of "+" plus the code, so
                            // "+4407700900123" with code 44 becomes "07700900123".
                            String phone = hyphen.trim().replace("+" + callingCode, "");
                            Log.e("OtherCountry", "onActivityResult: phone " + phone);


                            // A leading trunk 0 is dropped, so "07700900123" becomes "7700900123".
                            // A number stored without "+" but starting with the code, such as
                            // "447700900123", loses the code instead; any other number goes in as
                            // it is.
                            if (phone.startsWith("0")) {
                                String withoutZero = phone.substring(1, phone.length());
                                Log.e("OtherCountry", "onActivityResult:start with phone " + phone);
                                phoneInput.setText(withoutZero);
                            } else if (phone.startsWith(callingCode)) {
                                Log.e("OtherCountry", "onActivityResult:start with countryModel phone " + phone);
                                phone = phone.substring(callingCode.length(), phone.length());
                                phoneInput.setText(phone);
                            } else {
                                Log.e("OtherCountry", "onActivityResult:start with normal phone " + phone);
                                phoneInput.setText(phone);
                            }
                        }
                        phoneCursor.close();
                    }
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The interstitial reference is cleared on back press, pause and destroy alike.
        interstitialAd2 = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caller_id);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Number Locator");
            toolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // Database failures are only logged; later local lookups then end in the catch branch and
        // show "Unknown". The one of an earlier screen is closed, and the application context
        // keeps the static field from holding on to a destroyed screen.
        try {
            if (database != null) {
                database.close();
            }
            // Fresh setup runs on every onCreate, so the static database always belongs to the
            // newest screen.
            database = new NumberLookup(getApplicationContext());
            database.createDatabase();
            database.openDatabase();
        } catch (Exception e) {
            Log.e("OtherCountry", "onCreate:Exception Unable to create database ");
        }



        // When present, this number is later searched exactly as given, without the stored country
        // code being added.
        sourceExtra = getIntent().getStringExtra("fromniti");
        //adding banner and interstitial ad
        showBanner(R.id.rootViewGroup, AdSize.BANNER);
        loadInterstitial(false);
        showLoadingFor(5000L);

        // Loaded here so countryCodeView can show the stored code before any search has run.
        countryIndex = AppPreferences.getInt(CallerIdActivity.this, "user_country_index", 0);
        phoneCode = AppPreferences.getString(CallerIdActivity.this, "user_country_phone_code");
        countryName = AppPreferences.getString(CallerIdActivity.this, "user_country_name");
        countryCode = AppPreferences.getString(CallerIdActivity.this, "user_country_code");
        contactPicker = (ImageView) findViewById(R.id.contactpickerinother);
        searchButton = (Button) findViewById(R.id.Searchbtinother);
        phoneInput = (EditText) findViewById(R.id.editTextinothercall);
        stateView = (TextView) findViewById(R.id.wid);
        numberView = (TextView) findViewById(R.id.name);
        countryCodeView = (TextView) findViewById(R.id.cc);

        if (getIntent() != null) {
            // countryModel stays null when the extra is absent, and onActivityResult then uses
            // phoneCode instead.
            countryModel = ((CountryModel) getIntent().getSerializableExtra("key_country_model"));
        }

        if (sourceExtra != null) {
            phoneInput.setText(sourceExtra);
            hasPrefilledNumber = true;
            // A prefilled number is searched as given, so the code view does not apply and stays
            // hidden until a lookup restores it.
            stateView.setVisibility(View.INVISIBLE);
            countryCodeView.setVisibility(View.INVISIBLE);
        } else {
            hasPrefilledNumber = false;
            stateView.setVisibility(View.VISIBLE);
            countryCodeView.setVisibility(View.VISIBLE);
        }

        countryCodeView.setText("+" + phoneCode);

        contactPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // From API 23, contacts access is a runtime permission. Without it,
                    // requestPermission asks for it, and a grant arrives in onPermissionGranted,
                    // which opens the same picker.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        int permissions = checkSelfPermission(Manifest.permission.READ_CONTACTS);
                        if(permissions == PackageManager.PERMISSION_GRANTED) {
                            Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            startActivityForResult(i, 1);
                        } else {
                            requestPermission(100, Manifest.permission.READ_CONTACTS);
                        }
                    }else {
                        Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(i, 1);

                    }


                } catch (ActivityNotFoundException e) {
                    // No activity available to pick a contact.
                    Log.e("OtherCountry", "onClick:pick contact " + e);
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // More than two characters are required. A number containing "+" is accepted only
                // when prefilled, because searchNumber adds "+" and the code to typed input;
                // "+447700900123" typed with code 44 would become "+44+447700900123".
                if ((phoneInput.getText() != null) && (phoneInput.getText().toString().length() > 2)) {
                    if (!phoneInput.getText().toString().contains("+")) {
                        searchNumber(phoneInput.getText().toString());
                    } else if (hasPrefilledNumber) {
                        searchNumber(phoneInput.getText().toString());
                    } else {
                        showToast("Error,Try again with removing countrycode, beacause already country code is selected");
                    }

                } else {
                    showToast("Please Enter Proper Mobile Number");
                }
            }
        });
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        interstitialAd2 = null;
        Log.e("on destroy", "on null ");

    }

    @Override
    public void onPause() {

        super.onPause();
        // Clearing the reference here as well means no pause leaves it set, even if the screen
        // later resumes.
        interstitialAd2 = null;
        Log.e("on onPause", "on null ");

    }
}
