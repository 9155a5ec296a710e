// Stand-in for the MoPub SDK's lifecycle and rewarded video calls (the ad SDK is not served by any
// registry), a test network that always fills: loading and showing report to the rewarded video
// listener later on the main looper; a load with an empty ad unit id fails, and showing a video
// that is not loaded is a playback error. A shown video starts, completes with its reward and is
// closed.
package com.mopub.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class MoPub {

    private static MoPubRewardedVideoListener rewardedVideoListener;
    private static final Set<String> loaded = new HashSet<>();

    private MoPub() {
    }

    public static void initializeRewardedVideo(Activity activity) {
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    /** The app ends: loaded videos and the listener go with it. */
    public static void onDestroy(Activity activity) {
        rewardedVideoListener = null;
        loaded.clear();
    }

    public static void loadRewardedVideo(final String adUnitId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId.isEmpty()) {
                rewardedVideoListener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.MISSING_AD_UNIT_ID);
            } else {
                loaded.add(adUnitId);
                rewardedVideoListener.onRewardedVideoLoadSuccess(adUnitId);
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        final boolean ready = loaded.remove(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ready) {
                rewardedVideoListener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                return;
            }
            rewardedVideoListener.onRewardedVideoStarted(adUnitId);
            rewardedVideoListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
            rewardedVideoListener.onRewardedVideoClosed(adUnitId);
        });
    }
}
