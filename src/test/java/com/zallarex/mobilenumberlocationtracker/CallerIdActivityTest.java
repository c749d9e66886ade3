/*
 * Drives CallerIdActivity under Robolectric: each test builds the screen from an Intent and stored
 * preferences, types a number and presses search. It then checks the text views, toasts, dialogs
 * and started activities. Indian numbers are answered at once from the bundled database; other
 * numbers only after an asynchronous online lookup, which waitForResult polls for. Contact picking
 * is followed from the permission request to the cleaned-up number.
 */
package com.zallarex.mobilenumberlocationtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zallarex.mobilenumberlocationtracker.extras.AppPreferences;
import com.zallarex.mobilenumberlocationtracker.model.CountryModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.Manifest.permission.READ_CONTACTS;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallerIdActivityTest {

    /**
     * Robolectric's application for the running test; preferences are written and permissions
     * granted on it so the activity sees them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs once before any test in the class, so the online lookups triggered below get what
     * TestSupport sets up.
     */
    @BeforeClass
    public static void useStandIn() throws Exception {
        TestSupport.useOpenCnamStandIn();
    }

    /** Opens the screen as MyActivityTop does, with that country chosen. */
    private CallerIdActivity open(String countryJson, String callingCode) {
        // Stored before building, since setup() takes the activity through onCreate, onStart and
        // onResume at once; the parsed CountryModel travels as a Serializable extra.
        AppPreferences.putString(app, "user_country_phone_code", callingCode);
        CountryModel country = new Gson().fromJson(countryJson, CountryModel.class);
        return Robolectric.buildActivity(CallerIdActivity.class,
                new Intent(app, CallerIdActivity.class).putExtra("key_country_model", country)).setup().get();
    }

    private CallerIdActivity openUnitedKingdom() {
        return open("{\"name\":\"United Kingdom\",\"alpha2Code\":\"GB\",\"callingCodes\":[\"44\"]}", "44");
    }

    private static void search(Activity screen, String typed) {
        ((EditText) screen.findViewById(R.id.editTextinothercall)).setText(typed);
        screen.findViewById(R.id.Searchbtinother).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void waitForResult(final Activity screen, final String state) throws Exception {
        // Online answers arrive after the click has returned, so this polls the result view until
        // it shows the expected text; state doubles as the wait's description.
        TestSupport.waitFor(state, () -> text(screen, R.id.wid).equals(state));
    }

    @Test
    public void indianNumbersAreLookedUpInTheBundledDatabase() {
        CallerIdActivity screen = open("{\"name\":\"India\",\"alpha2Code\":\"IN\",\"callingCodes\":[\"91\"]}", "91");
        assertEquals("+91", text(screen, R.id.cc));

        // With or without a leading 0 the same series is found, and the name view shows the number
        // in +91 form with the 0 dropped.
        for (String typed : new String[]{"9810012345", "09810012345"}) {
            search(screen, typed);
            assertEquals(typed, "Delhi,(Airtel)", text(screen, R.id.wid));
            assertEquals(typed, "+919810012345", text(screen, R.id.name));
        }

        // A series missing from the database gives Unknown, yet the number is still shown with its
        // code.
        search(screen, "7000012345");
        assertEquals("Unknown", text(screen, R.id.wid));
        assertEquals("+917000012345", text(screen, R.id.name));
    }

    @Test
    public void otherNumbersGetTheCallingCodeAndAreAnsweredOnline() throws Exception {
        CallerIdActivity screen = openUnitedKingdom();

        // The online answer is not immediate, so the test waits; the name view gets +44 in front
        // of the typed digits.
        search(screen, "7700900123");
        waitForResult(screen, "Jane Harper");
        assertEquals("+447700900123", text(screen, R.id.name));

        search(screen, "7700900999");
        waitForResult(screen, "Unknown");
        assertEquals("+447700900999", text(screen, R.id.name));
    }

    @Test
    public void shortInputsAndTypedCallingCodesAreRefused() {
        CallerIdActivity screen = openUnitedKingdom();
        search(screen, "12");
        assertEquals("Please Enter Proper Mobile Number", ShadowToast.getTextOfLatestToast());
        // Typing the calling code while a country is already chosen is refused too.
        search(screen, "+447700900123");
        assertEquals("Error,Try again with removing countrycode, beacause already country code is selected",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPrefilledNumberIsSearchedAsGiven() throws Exception {
        // The fromniti extra prefills the box with a full international number, and the result
        // view stays hidden until a search.
        CallerIdActivity screen = Robolectric.buildActivity(CallerIdActivity.class,
                new Intent(app, CallerIdActivity.class).putExtra("fromniti", "+447700900123")).setup().get();
        assertEquals("+447700900123", text(screen, R.id.editTextinothercall));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.wid).getVisibility());

        screen.findViewById(R.id.Searchbtinother).performClick();
        waitForResult(screen, "Jane Harper");
        // After the search the box is emptied and both the result and code views become visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wid).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cc).getVisibility());
        assertEquals("", text(screen, R.id.editTextinothercall));
    }

    @Test
    public void thePickerAsksForContactsThenPointsToSettingsOnceRefused() {
        CallerIdActivity screen = openUnitedKingdom();
        View picker = screen.findViewById(R.id.contactpickerinother);
        picker.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(READ_CONTACTS, asked.requestedPermissions[0]);
        // The first click asked for READ_CONTACTS; the denial is fed back with request code 100.
        screen.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        picker.performClick();
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission Required", shadowOf(settings).getTitle().toString());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the button click run before the started
        // activity is checked.
        shadowOf(screen.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).peekNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(READ_CONTACTS);
        // Once the permission is granted and reported, the contact picker is launched.
        screen.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void thePickedContactsNumberIsCleanedUp() {
        shadowOf(app).grantPermissions(READ_CONTACTS);
        // Registers TestSupport.Contacts for the contacts authority, filled with rows of contact
        // id, name and number; contact 4 has two rows.
        Robolectric.setupContentProvider(TestSupport.Contacts.class, ContactsContract.AUTHORITY)
                .add(1, "Jane", "+44 (7700) 900-123")
                .add(2, "Sam", "447700900124")
                .add(3, "Alex", "07700-900125")
                .add(4, "Lena", "0 7700 900126")
                .add(4, "Lena", "7700 900127");
        CallerIdActivity screen = openUnitedKingdom();
        // Expected box text for contacts 1 to 4: spaces, brackets and dashes go, as do a leading
        // +44, 44 or 0; for contact 4 the number from its second row is expected.
        String[] cleaned = {"7700900123", "7700900124", "7700900125", "7700900127"};
        for (int contact = 1; contact <= cleaned.length; contact++) {
            screen.findViewById(R.id.contactpickerinother).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact)));
            assertEquals(cleaned[contact - 1], text(screen, R.id.editTextinothercall));
        }

        // Opened from the missed-call notification, with no country model: the stored code is used.
        screen = Robolectric.buildActivity(CallerIdActivity.class,
                new Intent(app, CallerIdActivity.class).putExtra("fromniti", "+447700900999")).setup().get();
        // READ_CONTACTS was granted at the start, so the click goes straight to the picker; the
        // stored 44 comes from openUnitedKingdom earlier in this test.
        screen.findViewById(R.id.contactpickerinother).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1)));
        assertEquals("7700900123", text(screen, R.id.editTextinothercall));
    }
}
