/*
 * Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: only the members this app
 * calls, and no ad is ever requested, loaded or shown.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
