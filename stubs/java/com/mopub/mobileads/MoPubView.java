// Stand-in for MoPub's banner view (the ad SDK is not served by any registry): a placeholder, a
// solid box with the word "Ad", from a test network that always fills. A load reports to the
// listener later on the main looper; with an empty ad unit id it fails.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class MoPubView extends TextView {

    public interface BannerAdListener {

        void onBannerClicked(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerLoaded(MoPubView banner);
    }

    private BannerAdListener listener;
    private String adUnitId;

    public MoPubView(Context context) {
        super(context);
        setText("Ad");
        setBackgroundColor(Color.YELLOW);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** The test network's banner never changes, so there is nothing to refresh. */
    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // A null ad unit id or unset listener throws here, unlike MoPub, which checks both.
            if (adUnitId.isEmpty()) {
                listener.onBannerFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
            } else {
                listener.onBannerLoaded(this);
            }
        });
    }

    /** Nothing is held to release. */
    public void destroy() {
    }
}
