// Stand-in for the Google Mobile Ads SDK: no ad server here, so no ad ever loads.
package com.google.android.gms.ads;

public final class AdSize {

    // A banner as wide as the screen.
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
