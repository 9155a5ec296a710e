// Stand-in for MoPub's reward for a watched video (the ad SDK is not served by any registry): the
// test network always grants it.
package com.mopub.common;

public final class MoPubReward {

    /**
     * Always true here; MoPub's reward can also report a failed reward.
     */
    public boolean isSuccessful() {
        return true;
    }
}
