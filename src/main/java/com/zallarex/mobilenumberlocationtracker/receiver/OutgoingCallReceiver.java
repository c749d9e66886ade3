/*
 * Handles an outgoing-call broadcast by reading the dialled number and, when no contact name is
 * found for it, turning it into international "+" form and passing it to CallerIdDisplayer while
 * the key_outgoing setting, default true, is on. Numbers already starting with "+" or "00" go on
 * directly. Other numbers get the first calling code of the SIM's country, taken from a country
 * list that Gson decodes from the country_list preference. A failure in that path is caught and
 * logged, and the number is then not looked up.
 */
package com.zallarex.mobilenumberlocationtracker.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.zallarex.mobilenumberlocationtracker.CallerIdDisplayer;
import com.zallarex.mobilenumberlocationtracker.extras.AppPreferences;
import com.zallarex.mobilenumberlocationtracker.extras.Utils;
import com.zallarex.mobilenumberlocationtracker.model.CountryList;
import com.zallarex.mobilenumberlocationtracker.model.CountryModel;

public class OutgoingCallReceiver extends BroadcastReceiver {
	Context context;
    /**
     * Stays null unless a country in the list matches the SIM's country, and nothing is sent when
     * it stays null.
     */
    String callingCode;
    AlertDialog dialog = null;
    String contactName;
    CountryList countryList;

    boolean outgoingActive = true;
    public static String logTag = "OutgoingCallReceiver";
	@Override
	public void onReceive(final Context ctx, Intent intent) {

		final String phnumber =  intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

        Log.e(logTag, "onReceive: Alex "+phnumber);

        outgoingActive = true;
        context = ctx;

        contactName = Utils.getContactName(ctx, phnumber);

        if (contactName == null) {
            Log.e(logTag, "onReceive: Name String is Null");

            // A number that already starts with "+" is sent as dialled; the international exit
            // prefix "00" stands for that "+", so "00447700900123" gives "+447700900123".
            if (phnumber.startsWith("+") || phnumber.startsWith("00")) {

                Log.e(logTag, "onReceive: number starts with countrycode+ sign " + phnumber);
                if (AppPreferences.getBoolean(ctx, "key_outgoing", true)) {
                    Log.e(logTag, "onReceive: outGoing Preferences true");
                    CallerIdDisplayer.getInstance().processRequest(ctx, phnumber.replaceFirst("^00", "+"));
                }

            } else {

                Log.e(logTag, "onReceive: number not starts with country code " + phnumber);
                try {
                    TelephonyManager tMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                    // Read only for logging; if reading it throws, for example a
                    // SecurityException, the catch below ends the lookup.
                    String mPhoneNumber = tMgr.getLine1Number();
                    // Returns a lowercase ISO code such as "gb", which is why the match below uses
                    // equalsIgnoreCase against codes like "GB".
                    String countryCodeValue = tMgr.getSimCountryIso();

                    Log.d("PhoneNumber :", String.valueOf(mPhoneNumber));
                    Log.d("country :", countryCodeValue);

                    Gson gson = new Gson();

                    // When fromJson returns null, countryList stays null, the search is skipped
                    // and callingCode stays null.
                    countryList = gson.fromJson(
                            AppPreferences.getString(ctx, "country_list"), CountryList.class);

                    // Find the calling code of the SIM's country to prefix the dialled number
                    if (countryList != null) {

                        for (CountryModel modelCountry : countryList.getCountries()) {
                            // Uses the first calling code of the matching country. For example,
                            // code "44" and dialled "7700900123" give "+447700900123"; a leading
                            // trunk prefix 0 is dropped, so "07700900123" gives the same.
                            if (modelCountry.getAlpha2Code().equalsIgnoreCase(countryCodeValue) && modelCountry.getCallingCodes() != null && modelCountry.getCallingCodes().size() > 0) {
                                callingCode = modelCountry.getCallingCodes().get(0);
                                Log.e(logTag, "forLoop Suuccess:" + callingCode);
                                break;
                            }
                        }

                    }
                    if (callingCode != null) {

                        if (AppPreferences.getBoolean(ctx, "key_outgoing", true)) {

                            Log.e(logTag, "onReceive: outGoing Preferences true");

                            Log.e(logTag, "onReceive: callingCode not null+" + callingCode + phnumber);
                            // replaceFirst with "^0" drops only one leading zero, so "007..."
                            // never reaches here because the "00" branch above takes it first.
                            CallerIdDisplayer.getInstance().processRequest(ctx,"+"+callingCode+ phnumber.replaceFirst("^0", ""));
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(logTag, "onReceive: exception" + e);

                }
            }

        } else {
            Log.e(logTag, "onReceive: Name String is Not Null "+contactName);

        }

	}
	



}
