// Stand-in for the Google Mobile Ads SDK: no ad server here, so no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

// A banner. Nothing is ever loaded into it, so it stays empty and shows nothing.
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    // Nothing was loaded, so there is nothing to release.
    public void destroy() {
    }
}
