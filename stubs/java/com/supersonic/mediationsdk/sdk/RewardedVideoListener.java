// Stand-in for Supersonic's rewarded video listener (the ad SDK is not served by any registry).
package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

public interface RewardedVideoListener {

    void onRewardedVideoAdRewarded(Placement placement);

    void onVideoStart();

    void onVideoEnd();

    void onRewardedVideoAdClosed();

    void onVideoAvailabilityChanged(boolean available);

    void onRewardedVideoShowFail(SupersonicError error);

    void onRewardedVideoAdOpened();

    void onRewardedVideoInitSuccess();

    void onRewardedVideoInitFail(SupersonicError error);
}
