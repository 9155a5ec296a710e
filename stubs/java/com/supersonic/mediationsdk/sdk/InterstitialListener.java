// Stand-in for Supersonic's interstitial listener (the ad SDK is not served by any registry).
package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.logger.SupersonicError;

public interface InterstitialListener {

    void onInterstitialInitSuccess();

    void onInterstitialInitFail(SupersonicError error);

    void onInterstitialShowSuccess();

    void onInterstitialShowFail(SupersonicError error);

    void onInterstitialAdClicked();

    void onInterstitialAvailability(boolean available);

    void onInterstitialAdClosed();
}
