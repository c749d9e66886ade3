package com.zallarex.mobilenumberlocationtracker;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zallarex.mobilenumberlocationtracker.adapter.NumberLookup;
import com.zallarex.mobilenumberlocationtracker.extras.AppPreferences;
import com.zallarex.mobilenumberlocationtracker.extras.Utils;
import com.zallarex.mobilenumberlocationtracker.model.NumberModel;
import com.zallarex.mobilenumberlocationtracker.model.ResultModel;
import com.zallarex.mobilenumberlocationtracker.network.HttpHelper;

import cz.msebera.android.httpclient.Header;

/**
 * Class to show caller details, looked up locally or online, in an overlay
 **/
public class CallerIdDisplayer implements View.OnClickListener, View.OnTouchListener {

    private TextView nameText;
    private TextView numberText;
    private TextView closeButton;
    private View overlayView;

    WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    private int touchStartX;
    private int touchStartY;
    private float touchStartRawX;
    private float touchStartRawY;
    /**
     * Created on the first getInstance call. release() clears it, so the next call builds a fresh
     * object with no overlay state.
     */
    private static volatile CallerIdDisplayer instance;
    /**
     * Replaced with a new NumberLookup on every +91 request in processRequest, which closes the
     * previous one first.
     */
    private static NumberLookup database;


    /** Method to fetch the window manager **/
    private WindowManager getWindowManager(Context context) {
        // Using the application context keeps the WindowManager from holding on to whichever
        // Context called in.
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /** Method to fetch a CallerIdDisplayer object**/
    public static CallerIdDisplayer getInstance() {
        if (instance == null) {
            instance = new CallerIdDisplayer();
        }
        return instance;
    }

    /** Method to lookup into local db**/
    private void lookupLocalDb(String number, final Context context) {
        Log.e("CallerIdDisplayer", "getNumberFromLocalDb: method came" + number);
        try {

            // The country is always "india". When no row matches, numModel is null and no overlay
            // is shown.
            NumberModel numModel = database.getNumberDetails(number, "India".toLowerCase());
            if (numModel != null) {
                // A non-null value must parse as a long. Otherwise the catch below swallows the
                // error and no overlay appears.
                String lastCallTime = Utils.getLastCallDate(context, number);
                Log.e("CallerIdDisplayer", "getNumberFromLocalDb: " + numModel);
                if (lastCallTime != null) {
                    Log.e("CallerIdDisplayer", "getNumberFromLocalDb: last call time is not" + lastCallTime);

                    showOverlay(context, numModel.getStatename(), numModel.getOperatorname() + "\n\nLast call " + Utils.formatRelativeTime(Long.parseLong(lastCallTime)));
                } else {
                    Log.e("CallerIdDisplayer", "getNumberFromLocalDb: last call time is null");
                    showOverlay(context, numModel.getStatename(), numModel.getOperatorname());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("CallerIdDisplayer", "doInBackground: numModel db exception" + ex);
        }
    }


    /** Method to create the overlay view **/
    private View createView(Context context, String name, String number) {
        // Each call inflates a new view and repoints the fields to it. This is why showOverlay
        // removes the old overlay first.
        overlayView = android.view.View.inflate(context, R.layout.activity_alert_dialog, null);
        closeButton = (TextView) overlayView.findViewById(R.id.close);
        nameText = (TextView) overlayView.findViewById(R.id.nameText);
        numberText = (TextView) overlayView.findViewById(R.id.numberText);
        Log.e("CallerIdDisplayer", "getViews: " + number);

        // Example: a name of "Delhi" is shown as "Delhi Calling...".
        nameText.setText(name + " Calling...");
        numberText.setText(number);
        closeButton.setOnClickListener(this);
        overlayView.setOnTouchListener(this);

        return overlayView;
    }

    /** Method to lookup the caller id online and then show in overlay**/
    private void lookupOnline(final String number, final Context context) {
        // These are the values SplashScreen stored under "xxxxxAA" and "AAAZY".
        RequestParams params = new RequestParams();
        params.put("account_sid", AppPreferences.getString(context,"xxxxxAA"));
        params.put("auth_token", AppPreferences.getString(context,"AAAZY"));

        // A "+" is prefixed to the number. Example: "15551234567" gives
        // ".../phone/+15551234567?format=json&mobile=location&geo=rate".
        HttpHelper.post(HttpHelper.openCnamUrl() + number
                        + "?format=json&mobile=location&geo=rate",
                params, new AsyncHttpResponseHandler() {

                    /********* Override method when the response is successfully
                     * fetched from the web api *************/
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] thisResponse) {
                        Log.e("CallerIdDisplayer", "onSuccess: statusCode " + statusCode);
                        // Only status 200 leads to an overlay; any other success code is just
                        // logged.
                        if (statusCode == 200) {
                            String lastCallTime = Utils.getLastCallDate(context, number);
                            Log.e("CallerIdDisplayer", "onReceive: lastCallTime" + lastCallTime);
                            ResultModel resultModel;
                            // Converting byte[] to String
                            String s1 = new String(thisResponse);
                            // Parsing the JSON
                            Gson gson = new Gson();
                            // Gson returns null for an empty body, and a body that is not JSON
                            // counts as no result, which is why the null check follows.
                            try {
                                resultModel = gson.fromJson(s1, ResultModel.class);
                            } catch (JsonParseException e) {
                                resultModel = null;
                            }
                            // after getting model check for the model null condition
                            if (resultModel != null) {
                                if (lastCallTime != null) {
                                    // The online result puts one newline before "Last call"; the
                                    // local lookup uses two.
                                    showOverlay(context, resultModel.getName(), resultModel.getNumber() + "\nLast call " + Utils.formatRelativeTime(Long.parseLong(lastCallTime)));


                                } else {
                                   showOverlay(context, resultModel.getName(), resultModel.getNumber());


                                }


                            }
                            if (resultModel != null) {
                                Log.e("CallerIdDisplayer", "onSuccess: " + resultModel.getNumber());
                            }
                        }
                    }

                    /*********** Override method to handle the error response from the
                     *              web api ****************/
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // Failures are only logged, and no overlay is shown.
                        Log.e("CallerIdDisplayer", "onFailure: statusCode " + statusCode);

                        Log.e("CallerIdDisplayer", "onFailure: error " + e);
                        e.printStackTrace();

                    }


                });

    }

    /** Method to setup the layout parameters of the overlay**/
    private WindowManager.LayoutParams createLayoutParams() {
        // TYPE_SYSTEM_ERROR draws above other apps, including the call screen, and needs the
        // overlay permission. FLAG_NOT_FOCUSABLE leaves key input to the window below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // x and y are measured from the top-left corner, so the overlay starts at the left edge,
        // 100 px down.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 100;

        return params;
    }

    /** Looks up the given number, locally for Indian numbers, online otherwise**/
    public void processRequest(final Context context, final String number) {

        // Any number containing "+91" anywhere takes this branch. substring(3) drops the first
        // three characters, so only a "+91" prefix yields the bare number, e.g. "+919812345678"
        // becomes "9812345678".
        if (number.contains("+91")) {

            try {
                if (database != null) {
                    database.close();
                }
                database = new NumberLookup(context);
                // The database is set up anew for each +91 request. A failure here skips the
                // lookup and does not fall back to the online path.
                database.createDatabase();
                database.openDatabase();
                lookupLocalDb(number.substring(3, number.length()), context);

            } catch (Exception e) {
                Log.e("CallerIdDisplayer", "onCreate:Exception Unable to create database ");
                e.printStackTrace();
            }


        } else {
            lookupOnline(number, context);
        }
        Log.e("CallerIdDisplayer", "processRequest: came " + number);


    }

    /** Method to show the overlay**/
    public void showOverlay(Context context, String name, String number) {
        Log.e("CallerIdDisplayer", "onLock: " + number);
        // Removing the previous overlay first keeps at most one overlay from this object on
        // screen.
        hideOverlay();
        windowManager = getWindowManager(context);
        layoutParams = createLayoutParams();
        overlayView = createView(context, name, number);

        windowManager.addView(overlayView, layoutParams);
    }

    /** Method to hide the overlay**/
    public void hideOverlay() {
        // On the first call windowManager is null, and the resulting exception is swallowed. The
        // same happens when the view is already detached.
        try {

            windowManager.removeView(overlayView);
            overlayView = null;
        } catch (Exception e) {
        }
    }

    /** Method to remove the overlay and drop the shared instance**/
    public void release() {
        try {
            windowManager.removeView(overlayView);
            // instance is cleared only if removeView succeeds.
            instance = null;
            overlayView = null;
        } catch (Exception e) {

        }
    }

    /** To respond to click events from different views**/
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                release();
                break;
            default:
                break;
        }
    }

    /**
     * To handle events on touching the overlay, here touch listener is used to move the
     * overlay on the screen of the phone
     **/
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records the window position and the finger position at touch-down; each move
                // adds the finger's travel. Example: window (0,100), finger moving from (50,120)
                // to (80,200) places the window at (30,180).
                touchStartX = layoutParams.x;
                touchStartY = layoutParams.y;
                touchStartRawX = motionEvent.getRawX();
                touchStartRawY = motionEvent.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                layoutParams.x = touchStartX + (int) (motionEvent.getRawX() - touchStartRawX);
                layoutParams.y = touchStartY + (int) (motionEvent.getRawY() - touchStartRawY);
                windowManager.updateViewLayout(overlayView, layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                // Other actions return false and are not consumed. Down, move and up are consumed;
                // the close button receives taps through its own listener.
                return false;
        }
        return true;
    }
}
