// Stand-in for the Chartboost SDK (the ad SDK is not served by any registry), a test network that
// always fills: caching and showing report to the delegate later on the main looper; before a
// start with a non-empty app id and signature, or for an empty location, the load fails. A shown
// interstitial or more-apps page is then closed; a rewarded video plays for VIDEO_MS, then
// completes with its reward and is dismissed, unless the back key closes it first.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public final class Chartboost {

    private static final long VIDEO_MS = 15000;
    private static final int REWARD = 1;

    private static boolean started;
    private static ChartboostDelegate delegate;
    private static final Set<String> interstitials = new HashSet<>();
    private static final Set<String> rewardedVideos = new HashSet<>();
    /** The location of the rewarded video on screen, and a count of the videos shown. */
    private static String playing;
    private static int videos;

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        started = !appId.isEmpty() && !appSignature.isEmpty();
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    /** The session ends: what was cached and the delegate go with it. */
    public static void onDestroy(Activity activity) {
        started = false;
        delegate = null;
        interstitials.clear();
        rewardedVideos.clear();
        playing = null;
    }

    /** Closes the rewarded video on screen, unrewarded; false when there is none. */
    public static boolean onBackPressed() {
        final String location = playing;
        if (location == null) {
            return false;
        }
        playing = null;
        report(0, d -> d.didDismissRewardedVideo(location));
        return true;
    }

    public static void setShouldDisplayLoadingViewForMoreApps(boolean shouldDisplay) {
    }

    public static void setShouldPauseClickForConfirmation(boolean shouldPause) {
    }

    public static void setShouldHideSystemUI(boolean shouldHide) {
    }

    /**
     * Unlike Chartboost, which asks shouldRequestInterstitial before caching, this stub never asks
     * the delegate.
     */
    public static void cacheInterstitial(final String location) {
        final CBImpressionError error = refusal(location);
        report(0, d -> {
            if (error != null) {
                d.didFailToLoadInterstitial(location, error);
            } else {
                interstitials.add(location);
                d.didCacheInterstitial(location);
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    /**
     * Chartboost asks shouldDisplayInterstitial and reports didDisplayInterstitial before the
     * dismissal; this stub reports only the dismissal.
     */
    public static void showInterstitial(final String location) {
        final CBImpressionError error = refusal(location);
        interstitials.remove(location);
        report(0, d -> {
            if (error != null) {
                d.didFailToLoadInterstitial(location, error);
            } else {
                d.didDismissInterstitial(location);
            }
        });
    }

    public static void cacheRewardedVideo(final String location) {
        final CBImpressionError error = refusal(location);
        report(0, d -> {
            if (error != null) {
                d.didFailToLoadRewardedVideo(location, error);
            } else {
                rewardedVideos.add(location);
                d.didCacheRewardedVideo(location);
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void showRewardedVideo(final String location) {
        final CBImpressionError error = refusal(location);
        if (error != null) {
            report(0, d -> d.didFailToLoadRewardedVideo(location, error));
            return;
        }
        rewardedVideos.remove(location);
        playing = location;
        final int video = ++videos;
        report(0, d -> d.willDisplayVideo(location));
        report(VIDEO_MS, d -> {
            if (video == videos && location.equals(playing)) {
                playing = null;
                d.didCompleteRewardedVideo(location, REWARD);
                d.didDismissRewardedVideo(location);
            }
        });
    }

    public static void cacheMoreApps(final String location) {
        final CBImpressionError error = refusal(location);
        report(0, d -> {
            if (error != null) {
                d.didFailToLoadMoreApps(location, error);
            } else {
                d.didCacheMoreApps(location);
            }
        });
    }

    /**
     * shouldDisplayMoreApps and didDisplayMoreApps are never called in this stub, unlike
     * Chartboost.
     */
    public static void showMoreApps(final String location) {
        final CBImpressionError error = refusal(location);
        report(0, d -> {
            if (error != null) {
                d.didFailToLoadMoreApps(location, error);
            } else {
                d.didDismissMoreApps(location);
            }
        });
    }

    /** Why the SDK refuses a request for the location, or null when it does not. */
    private static CBImpressionError refusal(String location) {
        return !started ? CBImpressionError.SESSION_NOT_STARTED
                : location.isEmpty() ? CBImpressionError.INVALID_LOCATION : null;
    }

    /** Reports the event after delayMs on the main looper, to the delegate set by then, if any. */
    private static void report(long delayMs, final Consumer<ChartboostDelegate> event) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (delegate != null) {
                event.accept(delegate);
            }
        }, delayMs);
    }
}
