// Stand-in for MoPub's error codes (the ad SDK is not served by any registry).
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID, VIDEO_NOT_AVAILABLE
}
