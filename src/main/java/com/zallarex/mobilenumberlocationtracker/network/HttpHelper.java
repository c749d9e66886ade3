package com.zallarex.mobilenumberlocationtracker.network;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

public class HttpHelper {
    /**
     * Both clients are shared by every caller in the process.
     */
    private static SyncHttpClient syncClient = new SyncHttpClient();
    private static AsyncHttpClient asyncClient = new AsyncHttpClient();

    // Threads without a Looper cannot receive async callbacks, so they use the synchronous client
    private static AsyncHttpClient getClient() {
        if (Looper.myLooper() == null)
            return syncClient;
        return asyncClient;
    }

    /**
     * On a thread with no Looper this call blocks until the response is handled. Otherwise it
     * returns at once.
     */
    public static void post(String url, RequestParams params,
                            AsyncHttpResponseHandler responseHandler) {
        getClient().post(url, params, responseHandler);
    }

    /** OpenCNAM's phone lookup address; the system property "opencnam.url" points it elsewhere. */
    public static String openCnamUrl() {
        return System.getProperty("opencnam.url", "https://api.opencnam.com/v3/phone/+");
    }

    public static void get(String url, RequestParams params,
                           AsyncHttpResponseHandler responseHandler) {
        getClient().get(url, params, responseHandler);
    }


}
