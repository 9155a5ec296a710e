// Stand-in for MoPub's conversion tracker (the ad SDK is not served by any registry): the test
// network has no conversions to count.
package com.mopub.mobileads;

import android.content.Context;

public class MoPubConversionTracker {

    /**
     * Does nothing; MoPub's tracker reports the app's first open to MoPub.
     */
    public void reportAppOpen(Context context) {
    }
}
