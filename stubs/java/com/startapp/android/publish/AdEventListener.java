// Stand-in for StartApp's load listener (the ad SDK is not served by any registry).
package com.startapp.android.publish;

public interface AdEventListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
