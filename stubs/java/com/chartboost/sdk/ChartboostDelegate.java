// Stand-in for Chartboost's delegate (the ad SDK is not served by any registry): what the SDK asks
// and reports about interstitials, rewarded videos and the more-apps page, by location.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public interface ChartboostDelegate {

    boolean shouldRequestMoreApps(String location);

    boolean shouldRequestInterstitial(String location);

    boolean shouldDisplayMoreApps(String location);

    boolean shouldDisplayInterstitial(String location);

    void didFailToRecordClick(String location, CBError.CBClickError error);

    void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error);

    void didFailToLoadMoreApps(String location, CBError.CBImpressionError error);

    void didFailToLoadInterstitial(String location, CBError.CBImpressionError error);

    void didDismissRewardedVideo(String location);

    void didDismissMoreApps(String location);

    void didDismissInterstitial(String location);

    void willDisplayVideo(String location);

    void didDisplayMoreApps(String location);

    void didDisplayInterstitial(String location);

    void didCompleteRewardedVideo(String location, int reward);

    void didCacheRewardedVideo(String location);

    void didCacheMoreApps(String location);

    void didCacheInterstitial(String location);
}
