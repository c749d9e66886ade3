/*
 * Reacts to phone-state broadcasts by registering, once per process, a PhoneStateListener that
 * follows each call through ringing, off-hook and idle. Static fields such as incomingNumber,
 * callState, wasRinging and phoneListener carry call state from one callback to the next. On
 * ringing from a number with no contact name, the number goes to CallerIdDisplayer while the
 * key_incoming setting allows it. When the phone goes idle straight after ringing, a missed-call
 * notification is posted that opens CallerIdActivity. The listener is an inner class, so it reads
 * context, callerName, lastState and smsEnabled from the receiver instance that created it, and
 * onReceive must run before any callback because it sets that context.
 */
package com.zallarex.mobilenumberlocationtracker.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.v7.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zallarex.mobilenumberlocationtracker.CallerIdActivity;
import com.zallarex.mobilenumberlocationtracker.CallerIdDisplayer;
import com.zallarex.mobilenumberlocationtracker.R;
import com.zallarex.mobilenumberlocationtracker.extras.AppPreferences;
import com.zallarex.mobilenumberlocationtracker.extras.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyCallReceiver extends BroadcastReceiver {

    /**
     * Set to RINGING or OFFHOOK by the listener so that the idle branch can tell an answered call
     * from one that only rang; the idle branch resets it to IDLE.
     */
    private int lastState;
    boolean smsEnabled = true;
    /**
     * Holds the last non-empty number seen and is never cleared, so after the first call every
     * later state change passes the null check in the listener.
     */
    public static String incomingNumber;
    static boolean wasOffHook = false;
    static boolean ringingStarted = false;

    /**
     * Starts at 0, which equals CALL_STATE_IDLE, so the first idle event cannot report a missed
     * call.
     */
    static int callState;
    /**
     * Stays non-null once the first broadcast has set it, which keeps later broadcasts from
     * registering a second listener.
     */
    public static CallStateListener phoneListener;
    public static boolean wasRinging;
    static String lastNumber;
    SharedPreferences myPrefs,newPrefs,whitePrefs;
    Context context;
    String callerName;


    /**
     * Uses the context field, so it needs onReceive to have run first. The fixed notification id
     * 12345 makes each new missed call replace the previous notification instead of stacking.
     * Tapping the notification opens CallerIdActivity with the number in the fromniti extra.
     */
    public void showMissedCallNotification(String phnumber) {

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);

        mBuilder.setSmallIcon(R.mipmap.ic_launcher);

        Intent intent = new Intent(context,
                CallerIdActivity.class).putExtra("fromniti", phnumber);

        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0,
                intent, Intent.FLAG_ACTIVITY_NEW_TASK));

        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher));

        mBuilder.setContentTitle("Missed call");
        mBuilder.setContentText(phnumber);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService
                        (Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(12345, mBuilder.build());
    }

    List<String> incomingNumbers;
    List<String> outgoingNumbers;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The missed-call notification and the listener's contact lookup both read this stored
        // context.
        this.context = context;
        // Both lists are recreated empty on each broadcast.
        incomingNumbers = new ArrayList<>();
        outgoingNumbers = new ArrayList<>();
        intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        // Register a single call state listener for the whole process
        if (phoneListener == null) {
            phoneListener = new CallStateListener();
            TelephonyManager telephony = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            telephony.listen(phoneListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        }

        smsEnabled = true;

        myPrefs = context.getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);

        newPrefs = context.getSharedPreferences("New",
                Context.MODE_PRIVATE);

        whitePrefs = context.getSharedPreferences("White",
                Context.MODE_PRIVATE);


    }

    public class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incoming_number) {
            // Records the raw argument, including null or empty values, before the null filter
            // below.
            lastNumber = incoming_number;
            try {
                // Off-hook and idle usually come without a number, so the ringing number is kept.
                if (incoming_number != null && incoming_number.length() > 0)
                    incomingNumber = incoming_number;

                // Until a number has been seen, the state change is ignored entirely and
                // callState keeps its old value.
                if (incomingNumber != null) {

                    // Example: ringing sets callState and lastState to RINGING, and a following
                    // idle posts the notification and sets both to IDLE. Ringing, then off-hook,
                    // then idle leaves callState at OFFHOOK, so no notification is posted and the
                    // answered-call branch runs instead.
                    switch (state) {
                        case TelephonyManager.CALL_STATE_RINGING:
                            ringingStarted = true;
                            lastNumber = incoming_number;
                            Log.d("CPSL", "CALL_STATE_RINGING");
                            lastState = state;
                            wasRinging = true;
                            // A null name is taken below to mean a caller who is not among the
                            // contacts.
                            callerName = Utils.getContactName(context, incomingNumber);

                            Log.e("CPSL", "Alex onCallStateChanged: " + callerName);
                            // callState follows ringing and off-hook, and goes back to idle once a
                            // missed call has been reported.
                            callState = TelephonyManager.CALL_STATE_RINGING;
                            Log.e("call state", "Ringing" + callState);

                            if (incomingNumber != null) {
                                Log.e("CPSL", "run: incoming_nr " + incomingNumber);
                                // Unknown caller: look the number up if enabled
                                if (callerName == null) {
                                    Log.e("CPSL", "Alex onCallStateChanged: Name is not null");
                                    // Only unknown callers are looked up, and only while
                                    // key_incoming, which defaults to true, is on.
                                    if (AppPreferences.getBoolean(context, "key_incoming", true)) {
                                        CallerIdDisplayer.getInstance().processRequest(context, incomingNumber);
                                    }else {

                                        Log.e("CPSL", "Alex onCallStateChanged: Name is null");
                                    }



                                }
                            } else {
                                Log.e("CPSL", "On Timer Thread run: Incoming number null ");

                            }


                            smsEnabled = true;

                            break;
                        // Setting callState to OFFHOOK here means the next idle does not report a
                        // missed call; this covers answered incoming calls and outgoing calls
                        // alike.
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            wasOffHook = true;
                            lastNumber = incoming_number;
                            callState = TelephonyManager.CALL_STATE_OFFHOOK;
                            Log.e("call state", "off hook" + callState);
                            Log.d("CPSL", "CALL_STATE_OFFHO");
                            if (!wasRinging) {
                                Log.d(this.getClass().getName(), "call disconnected!!!!!! received");
                            } else {
                                Log.d(this.getClass().getName(), "call disconnected!!!!!!");
                            }
                            // Set true even when no ringing came first, and nothing in this class
                            // clears it, so after any call it stays true.
                            wasRinging = true;
                            lastState = state;

                            break;
                        case TelephonyManager.CALL_STATE_IDLE:
                            Log.e("call state", "Idle" + callState);
                            // If the phone goes idle while callState is still RINGING, it was never
                            // followed by off-hook, so the call counts as missed. The reset to IDLE
                            // stops a second idle event from notifying again.
                            if (callState == TelephonyManager.CALL_STATE_RINGING) {
                                Log.e("call state", "Missed" + incomingNumber);
                                showMissedCallNotification(incomingNumber);
                                callState = TelephonyManager.CALL_STATE_IDLE;
                                Log.e("call state idel if 1", "flag  0");
                            }
                            if (wasRinging)
                                Log.e("sssssssssssssssss", "was rining true");
                            Log.d("CPSL", "STATE_IDLE==>" + incomingNumber);

                            // Resetting lastState to IDLE here means the RINGING check below
                            // cannot also match, so at most one of the two blocks runs per idle
                            // event.
                            if (lastState == TelephonyManager.CALL_STATE_OFFHOOK) {
                                lastState = state;
                                Log.d(this.getClass().getName(), "Answered Call which is ended");
                                Log.e("in call reject name", callerName+"");
                                // Both branches only write log lines; smsEnabled is true here,
                                // because every assignment to it in this class sets true.
                                if (callerName != "no") {
                                    Log.e("in call reject name if", callerName+"");
                                } else {
                                    Log.e("in call  else", callerName+"");
                                    if (smsEnabled ) {
                                        Log.e("in call  textto"+ smsEnabled, callerName+"");
                                        Log.d(this.getClass().getName(), "Rejected or Missed call");
                                    }
                                }
                            }
                            // Reached when ringing was followed by idle with no off-hook in
                            // between, meaning a rejected or missed call.
                            if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                                lastState = state;
                                if (callerName != "no") {
                                    Log.e("in name  if", callerName+"");
                                } else {
                                    Log.e("in  reject name else", callerName+"");

                                    if (smsEnabled ) {
                                        Log.d(this.getClass().getName(), "Rejected or Missed call");
                                    }
                                }
                            }

                            break;
                    }
                }
            } catch (Exception e) {
                Log.e("CPSL", "onCallStateChanged: Exception Occured" + e);
            }
        }
    }
}
