/*
 * Drives the app's call handling under Robolectric and checks what the user would see. Each test
 * sends phone-state or outgoing-call broadcasts, sets the shadow TelephonyManager's call state,
 * and then inspects the overlay window the app adds to the WindowManager, the missed-call
 * notification, or the lookup screen that notification opens. Before each test the receiver's
 * static listener and number are cleared and the phone permissions are granted. After each test,
 * close is clicked on any overlay still shown, so the next test starts with none. Lookups finish
 * off the main thread, so the tests wait for them through TestSupport.waitFor, which keeps pumping
 * the main looper.
 */
package com.zallarex.mobilenumberlocationtracker;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zallarex.mobilenumberlocationtracker.extras.AppPreferences;
import com.zallarex.mobilenumberlocationtracker.extras.Utils;
import com.zallarex.mobilenumberlocationtracker.receiver.MyCallReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.PROCESS_OUTGOING_CALLS;
import static android.Manifest.permission.READ_CALL_LOG;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Call states are set on this instance, which comes from the application of the current test.
     */
    private final TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

    @BeforeClass
    public static void useStandIn() throws Exception {
        // Runs once for the class, so the caller-name lookups of every test go to the local server
        // that answers from the numbers CSV.
        TestSupport.useOpenCnamStandIn();
    }

    @Before
    public void startLikeANewProcess() {
        // The receiver's statics outlive a test; each test has a new TelephonyManager.
        MyCallReceiver.phoneListener = null;
        MyCallReceiver.incomingNumber = null;
        // Granted before any broadcast is sent, so every test starts with calls, the call log and
        // contacts readable; tests that need a feature off change preferences instead.
        shadowOf(app).grantPermissions(READ_PHONE_STATE, READ_CALL_LOG, READ_CONTACTS, PROCESS_OUTGOING_CALLS);
    }

    @After
    public void closeTheOverlay() {
        // Clicking close removes the window from the window manager
        // (theOverlayFollowsTheFingerAndCloses checks this), so no overlay leaks into a later
        // test.
        for (View overlay : overlays()) {
            overlay.findViewById(R.id.close).performClick();
        }
    }

    /**
     * The ringing broadcast carries no number; it is delivered first so the receiver runs, and
     * only then does the shadow call state change to RINGING with the number. Swapping the two
     * steps would change the state before the receiver has handled the broadcast.
     */
    private void ring(String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(app.getMainLooper()).idle();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
    }

    /**
     * Outgoing calls carry the number in the broadcast itself, so one broadcast and a looper idle
     * are enough and no call state is set.
     */
    private void dial(String number) {
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        shadowOf(app.getMainLooper()).idle();
    }

    private List<View> overlays() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> overlays = new ArrayList<>();
        for (View window : windows.getViews()) {
            // A window counts as an overlay only if it holds a view with the close id; any other
            // window in the window manager is skipped.
            if (window.findViewById(R.id.close) != null) {
                overlays.add(window);
            }
        }
        return overlays;
    }

    private View overlay() throws Exception {
        // Waits for the background lookup to add a window, then requires exactly one, so a
        // duplicate overlay fails the test.
        TestSupport.waitFor("the overlay", () -> !overlays().isEmpty());
        assertEquals(1, overlays().size());
        return overlays().get(0);
    }

    private static String text(View overlay, int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    @Test
    public void unknownIndianCallerShowsStateAndOperator() throws Exception {
        ring("+919810012345");
        View overlay = overlay();
        // The test expects a place name as the caller line and the operator as the second line for
        // an Indian number that is not in contacts.
        assertEquals("Delhi Calling...", text(overlay, R.id.nameText));
        assertEquals("Airtel", text(overlay, R.id.numberText));
    }

    @Test
    public void theLastCallIsShownWhenTheCallLogHasTheNumber() throws Exception {
        // Three calls: the ringing number 259,200,000 ms (3 days) ago and 300,000 ms (5 minutes)
        // ago, plus a different number 1 minute ago. The expected "5 minutes ago" proves that the
        // number filter and the newest-first choice both work.
        Robolectric.setupContentProvider(TestSupport.CallLog.class, CallLog.AUTHORITY)
                .addCall("+919810012345", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L)
                .addCall("+919810012345", System.currentTimeMillis() - 5 * 60 * 1000L)
                .addCall("+919820012345", System.currentTimeMillis() - 60 * 1000L);
        ring("+919810012345");
        assertEquals("Airtel\n\nLast call 5 minutes ago", text(overlay(), R.id.numberText));
    }

    @Test
    public void unknownCallerElsewhereShowsTheServiceName() throws Exception {
        // A number outside India takes its caller name from the local server and shows the number
        // itself as the second line.
        ring("+447700900123");
        View overlay = overlay();
        assertEquals("Jane Harper Calling...", text(overlay, R.id.nameText));
        assertEquals("+447700900123", text(overlay, R.id.numberText));
    }

    @Test
    public void contactsAndSwitchedOffIncomingLookupShowNothing() {
        // A contact with the exact ringing number means no overlay. After that, turning
        // key_incoming off also hides the overlay for a number that is not in contacts.
        Robolectric.setupContentProvider(TestSupport.Contacts.class, ContactsContract.AUTHORITY)
                .add(1, "Mum", "+919810012345");
        ring("+919810012345");
        assertTrue(overlays().isEmpty());

        AppPreferences.putBoolean(app, "key_incoming", false);
        ring("+919820012345");
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void aMissedCallNotifiesAndItsIntentOpensTheLookupPrefilled() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ring("+919810012345");
        // RINGING, then OFFHOOK, then IDLE is an answered call, so no notification may appear
        // under that id.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertNull(shadowOf(notifications).getNotification(12345));

        ring("+919820012345");
        // RINGING straight to IDLE is a missed call; the notification's title and text are then
        // read from its extras.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        Notification missed = shadowOf(notifications).getNotification(12345);
        assertEquals("Missed call", missed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("+919820012345", missed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The intent saved in the notification's PendingIntent is launched as CallerIdActivity to
        // check that the number arrives prefilled in the lookup field.
        Intent open = shadowOf(missed.contentIntent).getSavedIntent();
        CallerIdActivity screen = Robolectric.buildActivity(CallerIdActivity.class, open).setup().get();
        assertEquals("+919820012345", ((TextView) screen.findViewById(R.id.editTextinothercall)).getText().toString());
    }

    @Test
    public void anOutgoingNumberGetsTheSimCountrysCodeAndIsLookedUp() throws Exception {
        // The country list from the assets lets the app find a calling code for the SIM's ISO
        // code.
        AppPreferences.putString(app, "country_list", Utils.readAssetFile(app.getAssets(), "country.json"));
        shadowOf(telephony).setSimCountryIso("gb");
        // As dialled: without the trunk prefix, with it, and with the international exit prefix.
        for (String dialled : new String[]{"7700900123", "07700900123", "00447700900123"}) {
            // All three dialled forms must come out as the same international number,
            // +447700900123.
            dial(dialled);
            View overlay = overlay();
            assertEquals(dialled, "Jane Harper Calling...", text(overlay, R.id.nameText));
            assertEquals(dialled, "+447700900123", text(overlay, R.id.numberText));
            // Closed inside the loop because overlay() requires exactly one window on the next
            // pass.
            overlay.findViewById(R.id.close).performClick();
        }
    }

    @Test
    public void outgoingNumbersAreLookedUpOnlyWithACodeAndTheSettingOn() throws Exception {
        AppPreferences.putString(app, "country_list", Utils.readAssetFile(app.getAssets(), "country.json"));
        // With an ISO code that has no calling code in the list, a local number gets no lookup.
        shadowOf(telephony).setSimCountryIso("zz");
        dial("9810012345");
        assertTrue(overlays().isEmpty());

        shadowOf(telephony).setSimCountryIso("in");
        // With key_outgoing off, neither a local nor a full international number gets a lookup.
        AppPreferences.putBoolean(app, "key_outgoing", false);
        dial("9810012345");
        dial("+919810012345");
        assertTrue(overlays().isEmpty());

        // Turning the setting back on is enough for a number that already has its code.
        AppPreferences.putBoolean(app, "key_outgoing", true);
        dial("+919820012345");
        assertEquals("Mumbai Calling...", text(overlay(), R.id.nameText));
    }

    @Test
    public void theOverlayFollowsTheFingerAndCloses() throws Exception {
        ring("+919810012345");
        View overlay = overlay();
        // A down event and then a move 30 px right and 80 px down; the window's layout params must
        // follow the finger to the position asserted below.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 120, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 200, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(30, params.x);
        assertEquals(180, params.y);

        overlay.findViewById(R.id.close).performClick();
        assertTrue(overlays().isEmpty());
    }
}
