// Stand-in for Supersonic's mediation agent (the ad SDK is not served by any registry), a test
// network that always fills: init reports to the listener later on the main looper, then that an
// ad is available, as it stays; with an empty app key init fails. A shown interstitial is then
// closed; a shown rewarded video starts, ends, grants its reward and is closed.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

public class Supersonic {

    private static final int INIT_FAILED = 1;

    private InterstitialListener interstitialListener;
    private RewardedVideoListener rewardedVideoListener;
    private boolean interstitialAvailable;
    private boolean rewardedVideoAvailable;

    Supersonic() {
    }

    public void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public void initInterstitial(Activity activity, final String appKey, String userId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appKey.isEmpty()) {
                interstitialListener.onInterstitialInitFail(new SupersonicError(INIT_FAILED, "empty app key"));
                return;
            }
            interstitialListener.onInterstitialInitSuccess();
            interstitialAvailable = true;
            interstitialListener.onInterstitialAvailability(true);
        });
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public void initRewardedVideo(Activity activity, final String appKey, String userId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appKey.isEmpty()) {
                rewardedVideoListener.onRewardedVideoInitFail(new SupersonicError(INIT_FAILED, "empty app key"));
                return;
            }
            rewardedVideoListener.onRewardedVideoInitSuccess();
            rewardedVideoAvailable = true;
            rewardedVideoListener.onVideoAvailabilityChanged(true);
        });
    }

    public boolean isInterstitialAdAvailable() {
        return interstitialAvailable;
    }

    public boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public void showInterstitial() {
        new Handler(Looper.getMainLooper()).post(() -> {
            interstitialListener.onInterstitialShowSuccess();
            interstitialListener.onInterstitialAdClosed();
        });
    }

    public void showRewardedVideo() {
        new Handler(Looper.getMainLooper()).post(() -> {
            rewardedVideoListener.onRewardedVideoAdOpened();
            rewardedVideoListener.onVideoStart();
            rewardedVideoListener.onVideoEnd();
            rewardedVideoListener.onRewardedVideoAdRewarded(new Placement("reward", 1));
            rewardedVideoListener.onRewardedVideoAdClosed();
        });
    }

    /**
     * This does nothing here, unlike Supersonic, which passes the activity's lifecycle on to its
     * ad networks.
     */
    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }
}
