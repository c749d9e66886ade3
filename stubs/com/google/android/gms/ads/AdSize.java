/*
 * Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: only the members this app
 * calls, and no ad is ever requested, loaded or shown.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    /** Full screen width; -1 and -2 stand for "match the width" and "fit the height". */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
