// Stand-in for the StartApp SDK's start (the ad SDK is not served by any registry): keeps the app
// id that loads need.
package com.startapp.android.publish;

import android.app.Activity;

public final class StartAppSDK {

    static String appId;

    private StartAppSDK() {
    }

    public static void init(Activity activity, String accountId, String appId, boolean returnAds) {
        StartAppSDK.appId = appId;
    }
}
