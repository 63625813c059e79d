// Stand-in for the Google Mobile Ads SDK: no ad server here, so no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    // There is no ad service to start, so the app id is not used.
    public static void initialize(Context context, String appId) {
    }
}
