// Stand-in for AdMob's interstitial (the ad SDK is not served by any registry), from a test network
// that always fills: a load reports to the listener later on the main looper (without an ad unit id
// it fails), and a shown ad is then closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class InterstitialAd {

    private AdListener adListener;
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                adListener.onAdFailedToLoad(1); // an invalid request
            } else {
                loaded = true;
                adListener.onAdLoaded();
            }
        });
    }

    /**
     * Closes even when no ad was loaded; AdMob's show does nothing then.
     */
    public void show() {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> adListener.onAdClosed());
    }
}
