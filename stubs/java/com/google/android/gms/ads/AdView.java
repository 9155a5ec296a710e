// Stand-in for AdMob's banner view (the ad SDK is not served by any registry): a placeholder, a
// solid box with the word "Ad", from a test network that always fills. Loads report to the
// listener later on the main looper, a load without an ad unit id fails, and a click opens the ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

public class AdView extends TextView {

    private AdListener adListener;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setBackgroundColor(Color.YELLOW);
        setOnClickListener(view -> new Handler(Looper.getMainLooper()).post(() -> adListener.onAdOpened()));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The size the caller lays the view out in is the size shown. */
    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Without an ad unit id this stub reports a failed load; AdMob's AdView throws
            // IllegalStateException instead.
            if (TextUtils.isEmpty(adUnitId)) {
                adListener.onAdFailedToLoad(1); // an invalid request
            } else {
                adListener.onAdLoaded();
            }
        });
    }

    /** Nothing is held to release. */
    public void destroy() {
    }
}
