// Stand-in for MobileCore's callback for a shown ad unit (the ad SDK is not served by any
// registry): how the ad was left.
package com.ironsource.mobilcore;

public interface CallbackResponse {

    enum TYPE {
        INTERSTITIAL_CLOSE, INTERSTITIAL_BACK
    }

    void onConfirmation(MobileCore.AD_UNIT_TRIGGER trigger, TYPE type);
}
