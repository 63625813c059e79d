// Stand-in for the Google Mobile Ads SDK: no ad server here, so no ad ever loads.
package com.google.android.gms.ads;

import android.os.Bundle;

// What an ad load asks for. No server reads it here, so the builder keeps nothing.
public class AdRequest {

    // The code a load reports to its AdListener: with no ad server every load fails.
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;

    private AdRequest() {
    }

    public static class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
