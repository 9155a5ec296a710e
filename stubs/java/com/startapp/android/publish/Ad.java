// Stand-in for StartApp's ad, as the listeners are handed it (the ad SDK is not served by any
// registry).
package com.startapp.android.publish;

public abstract class Ad {

    public enum AdState {
        EMPTY, READY
    }
}
