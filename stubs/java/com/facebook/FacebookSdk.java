// Stand-in for the Facebook SDK's FacebookSdk (the SDK needs support libraries that no registry
// here serves): the request-code offset that plugin.parse hands to ParseFacebookUtils.
package com.facebook;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /** The first request code of the sign-in screens' activity results; none is started here. */
    public static int getCallbackRequestCodeOffset() {
        // Always 0 here; the SDK defaults to 0xface.
        return 0;
    }
}
