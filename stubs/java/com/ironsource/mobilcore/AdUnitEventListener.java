// Stand-in for MobileCore's ad unit listener (the ad SDK is not served by any registry).
package com.ironsource.mobilcore;

public interface AdUnitEventListener {

    enum EVENT_TYPE {
        AD_UNIT_READY
    }

    void onAdUnitEvent(MobileCore.AD_UNITS unit, EVENT_TYPE type, MobileCore.AD_UNIT_TRIGGER trigger);
}
