// Stand-in for Chartboost's errors (the ad SDK is not served by any registry).
package com.chartboost.sdk.Model;

/**
 * Both enums hold fewer values than Chartboost's; CBClickError has none here.
 */
public final class CBError {

    public enum CBClickError {
    }

    public enum CBImpressionError {
        SESSION_NOT_STARTED, INVALID_LOCATION
    }
}
