// Stand-in for the Google Mobile Ads SDK: no ad server here, so no ad ever loads.
package com.google.android.gms.ads;

// Callbacks of an ad load; the app overrides the ones it needs.
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
