/*
 * Exercises the app's screens under Robolectric: the splash and privacy gate; the main screen's
 * country loading, picker, permission prompts, drawer and exit dialog; and the settings,
 * device-info, share, web, ISD and STD screens. Tests build each activity, act on views found by
 * id, then check what it started through its shadow or what it wrote to preferences. Work that
 * finishes off the main thread is awaited with TestSupport.waitFor. Dialogs are read from
 * ShadowDialog's record of shown dialogs. Stored values are read back under their raw keys, so the
 * tests pin the exact keys the app writes.
 */
package com.zallarex.mobilenumberlocationtracker;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings.Secure;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarex.mobilenumberlocationtracker.extras.AppPreferences;
import com.zallarex.mobilenumberlocationtracker.model.CountryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static android.Manifest.permission.READ_CALL_LOG;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * This name is both the SharedPreferences file that holds the privacy flag and the id in the
     * store links.
     */
    private static final String PACKAGE = "com.zallarex.mobilenumberlocationtracker";
    private final Application app = RuntimeEnvironment.getApplication();

    private String screenAfterSplash() throws Exception {
        // The splash may start its next screen only after a delay, so the wait uses peek, which
        // leaves the intent in place for getNextStartedActivity to take and return its class name.
        final SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        TestSupport.waitFor("the splash to end", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    private MyActivityTop mainScreen(boolean permissionsGranted) {
        // Permissions are granted before setup so onCreate already sees them; with false, the
        // activity asks for them instead.
        if (permissionsGranted) {
            shadowOf(app).grantPermissions(READ_CONTACTS, READ_CALL_LOG);
        }
        return Robolectric.setupActivity(MyActivityTop.class);
    }

    private static void waitForCountry(MyActivityTop main, final String label) throws Exception {
        final Button countries = main.findViewById(R.id.countries);
        // The countries button shows a label only once the country list has loaded, so this polls
        // until the label matches.
        TestSupport.waitFor("the country " + label, () -> countries.getText().toString().equals(label));
    }

    /** The loading dialog may come after an alert, so alerts are found by their titles. */
    private static AlertDialog shownAlert(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Titles are compared as strings; dialogs that are not AlertDialogs are skipped, and
            // if nothing matches the method throws an AssertionError.
            if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        throw new AssertionError("no alert titled " + title);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void splashOpensPrivacyUntilAcceptedThenTheMainScreen() throws Exception {
        assertEquals(PrivacyActivity.class.getName(), screenAfterSplash());
        // The splash must not set this key before the privacy terms are accepted.
        assertNull(AppPreferences.getString(app, "xxxxxAA"));

        // Written with commit, so the flag is stored synchronously before the second splash reads
        // it.
        app.getSharedPreferences(PACKAGE, Context.MODE_PRIVATE).edit().putBoolean("privacycheck", true).commit();
        assertEquals(MyActivityTop.class.getName(), screenAfterSplash());
    }

    @Test
    public void privacyStartStoresTheAcceptanceAndOpensTheMainScreen() {
        PrivacyActivity privacy = Robolectric.setupActivity(PrivacyActivity.class);
        assertTrue(text(privacy.getWindow().getDecorView(), R.id.plaintext).startsWith("Welcome to Number Locator"));

        // Get started must store privacycheck as true in the package-named preferences, finish the
        // privacy screen and open the main screen.
        privacy.findViewById(R.id.getstart).performClick();

        assertTrue(app.getSharedPreferences(PACKAGE, Context.MODE_PRIVATE).getBoolean("privacycheck", false));
        assertTrue(privacy.isFinishing());
        assertEquals(MyActivityTop.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenLoadsIndiaThenStoresThePickedCountryAndOpensTheLookup() throws Exception {
        MyActivityTop main = mainScreen(true);
        waitForCountry(main, "India, (IN)");

        main.findViewById(R.id.countries).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.list);
        // The picker lists 9 countries; typing "united" leaves 3, and position 1 of the filtered
        // list must be the United Kingdom. This only works if a click on the filtered list maps
        // back to the right country.
        assertEquals(9, list.getAdapter().getCount());
        ((EditText) picker.findViewById(R.id.edt_search_country)).setText("united");
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);

        assertFalse(picker.isShowing());
        assertEquals("United Kingdom, (GB)", text(main.getWindow().getDecorView(), R.id.countries));
        // The choice is stored twice: as the calling code without a plus and as the alpha-2 code.
        assertEquals("44", AppPreferences.getString(main, "user_country_phone_code"));
        assertEquals("GB", AppPreferences.getString(main, "user_country_code"));

        // publishBtn must start CallerIdActivity with the chosen country as a serializable
        // CountryModel extra.
        main.findViewById(R.id.publishBtn).performClick();
        Intent lookup = shadowOf(main).getNextStartedActivity();
        assertEquals(CallerIdActivity.class.getName(), lookup.getComponent().getClassName());
        assertEquals("GB", ((CountryModel) lookup.getSerializableExtra("key_country_model")).getAlpha2Code());
    }

    @Test
    public void aCountryWithoutACallingCodeIsRefusedAndTheEarlierChoiceStays() throws Exception {
        // Replaces the asset list through the country_list preference with two countries, the
        // first of which has an empty callingCodes array.
        AppPreferences.putString(app, "country_list", "{\"countries\":["
                + "{\"name\":\"Antarctica\",\"alpha2Code\":\"AQ\",\"callingCodes\":[]},"
                + "{\"name\":\"India\",\"alpha2Code\":\"IN\",\"callingCodes\":[\"91\"]}]}");
        MyActivityTop main = mainScreen(true);
        waitForCountry(main, "India, (IN)");

        main.findViewById(R.id.countries).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((ListView) picker.findViewById(R.id.list)).performItemClick(null, 0, 0);
        assertEquals("Please Select the Country...", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());
        assertEquals(1, AppPreferences.getInt(main, "user_country_index", -1));

        main.findViewById(R.id.publishBtn).performClick();
        Intent lookup = shadowOf(main).getNextStartedActivity();
        assertEquals("IN", ((CountryModel) lookup.getSerializableExtra("key_country_model")).getAlpha2Code());
    }

    @Test
    public void deniedPermissionsPointToSettingsAndTheCountriesStillLoad() throws Exception {
        MyActivityTop main = mainScreen(false);
        // With nothing granted, the main screen asks for contacts and then the call log, in that
        // order.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{READ_CONTACTS, READ_CALL_LOG}, asked);

        // Denying both must show the Permissions Required alert, and the country list must still
        // load.
        main.onRequestPermissionsResult(123, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertTrue(shownAlert("Permissions Required").isShowing());
        waitForCountry(main, "India, (IN)");
    }

    @Test
    public void grantedPermissionsWithoutOverlayPermissionPromptForIt() {
        MyActivityTop main = mainScreen(true);
        // With contacts and the call log granted, the main screen asks for the overlay permission
        // next.
        AlertDialog prompt = shownAlert("Permission Requested!");

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A button click on an AlertDialog is handled through a message on the main looper, so the
        // looper is idled before reading the started activity.
        shadowOf(main.getMainLooper()).idle();

        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MyActivityTop main = mainScreen(true);
        ListView drawer = main.findViewById(R.id.left_drawer);
        String[] titles = {"ISD Codes", "STD Codes", "Settings", "Rate Us", "Privacy Policy"};
        // The first three rows open activities and the last two open URIs. The check below
        // therefore compares the component's class when there is one and the data string
        // otherwise.
        String[] opened = {ISDcode.class.getName(), StdCodeAct.class.getName(), Settings.class.getName(),
                "market://details?id=" + PACKAGE, main.getString(R.string.privacy_url)};
        for (int i = 0; i < titles.length; i++) {
            // Each row is built through the adapter to read its title, then clicked by its
            // position.
            View row = drawer.getAdapter().getView(i, null, drawer);
            assertEquals(titles[i], text(row, R.id.title));
            drawer.performItemClick(row, i, i);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(opened[i], started.getComponent() != null ? started.getComponent().getClassName() : started.getDataString());
        }
    }

    @Test
    public void backShowsTheExitPromoWhoseButtonsWork() {
        MyActivityTop main = mainScreen(true);
        // Back shows a dialog instead of finishing. Item 1 of its 6-item grid opens another app's
        // store page, cancel dismisses the dialog without finishing, rate opens this app's page
        // and dismisses, and exit finishes the activity. Each back press shows a new dialog, so
        // the latest one is read each time.
        main.onBackPressed();
        Dialog promo = ShadowDialog.getLatestDialog();
        GridView grid = promo.findViewById(R.id.grid);
        assertEquals(6, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        assertEquals("market://details?id=com.cricketscore.livecricketmatch", shadowOf(main).getNextStartedActivity().getDataString());
        promo.findViewById(R.id.cancelBtn).performClick();
        assertFalse(promo.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        promo = ShadowDialog.getLatestDialog();
        promo.findViewById(R.id.rateme).performClick();
        assertEquals("market://details?id=" + PACKAGE, shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(promo.isShowing());

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitBtn).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsTogglesAreStored() {
        Settings settings = Robolectric.setupActivity(Settings.class);
        CheckBox incoming = settings.findViewById(R.id.incomcheck);
        CheckBox outgoing = settings.findViewById(R.id.outcheck);
        // Both toggles start checked when nothing is stored yet.
        assertTrue(incoming.isChecked());
        assertTrue(outgoing.isChecked());

        incoming.performClick();
        outgoing.performClick();

        // The default is true, so reading false proves each click wrote its key; a new Settings
        // screen then has to show the stored off state.
        assertFalse(AppPreferences.getBoolean(app, "key_incoming", true));
        assertFalse(AppPreferences.getBoolean(app, "key_outgoing", true));
        Settings reopened = Robolectric.setupActivity(Settings.class);
        assertFalse(((CheckBox) reopened.findViewById(R.id.incomcheck)).isChecked());
    }

    @Test
    public void mobileInfoShowsTheDeviceDetailsAndTheDeviceIdOnceAllowed() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("in");
        shadowOf(telephony).setDeviceId("356938035643809");
        // As on Android 6 and later before the user allows it: reading the ids throws.
        shadowOf(telephony).setReadPhoneStatePermission(false);
        // TelephonyInfo is filled once per process: start as a new process does.
        Field cached = TelephonyInfo.class.getDeclaredField("telephonyInfo");
        cached.setAccessible(true);
        // Clears the static telephonyInfo through reflection so the first screen builds it under
        // the denied state; the screen must then show the device id as null.
        cached.set(null, null);

        Mobileinfo info = Robolectric.setupActivity(Mobileinfo.class);
        String details = text(info.getWindow().getDecorView(), R.id.textView2);
        assertTrue(details, details.contains("sim country : in"));
        assertTrue(details, details.contains("device id : null"));
        assertTrue(details, details.contains("Model: " + Build.MODEL));

        // Only after both the app permission and the shadow's phone-state permission are allowed
        // must a new screen show the id.
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        shadowOf(telephony).setReadPhoneStatePermission(true);
        info = Robolectric.setupActivity(Mobileinfo.class);
        details = text(info.getWindow().getDecorView(), R.id.textView2);
        assertTrue(details, details.contains("device id : 356938035643809"));
    }

    @Test
    public void shareActionSharesTheStoreLink() throws Exception {
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        Mobileinfo info = Robolectric.setupActivity(Mobileinfo.class);
        // Idled so the toolbar menu has been built before its share item is read.
        shadowOf(info.getMainLooper()).idle();
        Toolbar toolbar = info.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_share).isVisible());

        // ShareActionProvider hands its intent to its package-private chooser model.
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Method get = model.getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Method getIntent = model.getMethod("getIntent");
        getIntent.setAccessible(true);
        // Reflection reaches ActivityChooserModel.get for the default share history file, the
        // model the ShareActionProvider uses, and reads the intent held there.
        Intent shared = (Intent) getIntent.invoke(get.invoke(null, info, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Caller ID : https://play.google.com/store/apps/details?id=" + PACKAGE, shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void webviewShowsThePrivacySummary() {
        WebviewData web = Robolectric.setupActivity(WebviewData.class);
        // getLastLoadData returns what the activity passed to loadData, without rendering it.
        String page = shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadData().data;
        assertTrue(page.contains("Welcome to CallerID"));
    }

    @Test
    public void isdCodesFilterAsTheUserTypes() {
        ISDcode isd = Robolectric.setupActivity(ISDcode.class);
        ListView list = isd.findViewById(R.id.list);
        // Nine entries unfiltered; "IND" leaves 2, and India comes first, shown as name, code and
        // calling code.
        assertEquals(9, list.getAdapter().getCount());
        ((EditText) isd.findViewById(R.id.edt_search_country)).setText("IND");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("India,IN(+91)", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
    }

    @Test
    public void stdCodesFilterAsTheUserTypes() throws Exception {
        StdCodeAct std = Robolectric.setupActivity(StdCodeAct.class);
        final ListView list = std.findViewById(R.id.list);
        assertEquals(10, list.getAdapter().getCount());
        ((EditText) std.findViewById(R.id.edt_search_country)).setText("mum");
        // Unlike the ISD list, this filter result has to be awaited, so the test polls until
        // exactly one city remains.
        TestSupport.waitFor("the filtered cities", () -> list.getAdapter().getCount() == 1);
        assertEquals("Mumbai (022)", list.getAdapter().getItem(0));
    }
}
