// Stand-in for Supersonic's integration check (the ad SDK is not served by any registry): the test
// network needs no adapters, so there is nothing to check.
package com.supersonic.mediationsdk.integration;

import android.app.Activity;

public final class IntegrationHelper {

    private IntegrationHelper() {
    }

    public static void validateIntegration(Activity activity) {
    }
}
