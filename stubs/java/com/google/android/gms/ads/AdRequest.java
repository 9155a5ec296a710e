// Stand-in for AdMob's ad request (the ad SDK is not served by any registry): the test network
// needs nothing from a request.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        /**
         * Ignored here; AdMob's builder sends this flag with the request.
         */
        public Builder tagForChildDirectedTreatment(boolean tagForChildDirectedTreatment) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
