// Stand-in for the Google Mobile Ads SDK: no ad server here, so no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

// A full-screen ad. It never loads: isLoaded() is always false and show() shows nothing, so
// callers take their "no ad" path. The listener is never called.
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
