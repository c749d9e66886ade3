package com.zallarex.mobilenumberlocationtracker.extras;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;

import com.google.android.gms.ads.AdRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

/**
 * Helpers shared by the screens and the call receivers.
 */
public class Utils {

    private static final String NO_CREDENTIALS = "The lookup credentials and their decoder are not part of this build";

    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static void showSettingsDialog(Activity activity, String title, String message,
                                          DialogInterface.OnClickListener positiveListener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Go to Settings", positiveListener)
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static void openAppSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static String readAssetFile(AssetManager assets, String name) throws IOException {
        InputStream in = assets.open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Drawing over other apps needs the user's consent from Android 6 on. */
    public static boolean hasOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Returns the display name of the contact that has this number, or null when none has. */
    public static String getContactName(Context context, String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        return firstValue(context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null));
    }

    /**
     * Returns the time in ms, as text, of the newest call-log entry whose number ends with the
     * given one (so a number without its calling code matches too), or null when there is none.
     */
    public static String getLastCallDate(Context context, String number) {
        return firstValue(context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.DATE}, CallLog.Calls.NUMBER + " LIKE ?",
                new String[]{"%" + number}, CallLog.Calls.DATE + " DESC"));
    }

    /** The first row's first column, or null when there is no row or no provider answered. */
    private static String firstValue(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** For example "5 minutes ago" or "2 days ago". */
    public static String formatRelativeTime(long timeMillis) {
        return DateUtils.getRelativeTimeSpanString(timeMillis, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    // By the owner's rule the hidden credential values, and any decoder for them, are not shipped:
    // each of these calls throws, so SplashScreen stores no credentials.

    public static SecretKey buildAesKey(String seed) throws GeneralSecurityException {
        throw new GeneralSecurityException(NO_CREDENTIALS);
    }

    public static String decrypt(String value, SecretKey key) throws GeneralSecurityException {
        throw new GeneralSecurityException(NO_CREDENTIALS);
    }

    public static String getMySpecValue() throws GeneralSecurityException {
        throw new GeneralSecurityException(NO_CREDENTIALS);
    }

    public static String getSIDValue() throws GeneralSecurityException {
        throw new GeneralSecurityException(NO_CREDENTIALS);
    }

    public static String getTokenValue() throws GeneralSecurityException {
        throw new GeneralSecurityException(NO_CREDENTIALS);
    }
}
