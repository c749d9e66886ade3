/*
 * Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: only the members this app
 * calls, and no ad is ever requested, loaded or shown.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
