/*
 * Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: only the members this app
 * calls, and no ad is ever requested, loaded or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Would load an ad; none is served. */
    public void loadAd(AdRequest request) {
    }

    /** Never: no ad is loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** Would show the loaded ad. */
    public void show() {
    }
}
