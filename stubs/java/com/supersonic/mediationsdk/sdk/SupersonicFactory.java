// Stand-in for Supersonic's factory of the mediation agent (the ad SDK is not served by any
// registry).
package com.supersonic.mediationsdk.sdk;

public final class SupersonicFactory {

    private SupersonicFactory() {
    }

    /** A new agent each time: the stand-in keeps nothing from one init to the next. */
    public static Supersonic getInstance() {
        // Unlike this stub, Supersonic's factory hands back one shared agent.
        return new Supersonic();
    }
}
