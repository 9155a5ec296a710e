// Stand-in for StartApp's interstitial (the ad SDK is not served by any registry), from a test
// network that always fills: a load reports to its listener later on the main looper (before
// StartAppSDK.init with an app id it fails), and a shown ad is then hidden.
package com.startapp.android.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class StartAppAd extends Ad {

    private AdState state = AdState.EMPTY;

    public StartAppAd(Context context) {
    }

    public AdState getState() {
        return state;
    }

    public void loadAd(final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(StartAppSDK.appId)) {
                listener.onFailedToReceiveAd(this);
            } else {
                state = AdState.READY;
                listener.onReceiveAd(this);
            }
        });
    }

    /**
     * This reports a display even when no ad is loaded, unlike StartApp, which calls
     * adNotDisplayed then.
     */
    public void showAd(final AdDisplayListener listener) {
        state = AdState.EMPTY;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.adDisplayed(this);
            listener.adHidden(this);
        });
    }
}
