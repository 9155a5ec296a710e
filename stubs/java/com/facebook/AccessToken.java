// Stand-in for the Facebook SDK's AccessToken (the SDK needs support libraries that no registry
// here serves): the signed-in Facebook user's token. Nobody signs in to Facebook here, so there
// is no current token until a test's own call sets one.
package com.facebook;

public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    /**
     * Two arguments here; the SDK's constructor also needs the application id.
     */
    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    /** Null while nobody is signed in. */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
