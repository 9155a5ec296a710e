// Stand-in for Parse's Facebook sign-in utilities (the served one needs the Facebook SDK): logs
// in, links and unlinks through ParseUser's own auth data calls for "facebook" with the access
// token it is given; without a token it reports a ParseException. Callbacks run later on the main
// thread. None of it works before initialize.
package com.parse;

import android.content.Context;
import android.content.Intent;

import bolts.Continuation;
import bolts.Task;

import com.facebook.AccessToken;

import java.util.HashMap;
import java.util.Map;

public final class ParseFacebookUtils {

    private static final String AUTH_TYPE = "facebook";

    private static boolean initialized;

    private ParseFacebookUtils() {
    }

    /** No Facebook sign-in screen is shown here, so the request codes go unused. */
    public static void initialize(Context context, int callbackRequestCodeOffset) {
        initialized = true;
    }

    /** No Facebook sign-in screen is started here, so no result is for it. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static boolean isLinked(ParseUser user) {
        checkInitialized();
        return user.isLinked(AUTH_TYPE);
    }

    public static void logInInBackground(AccessToken accessToken, final LogInCallback callback) {
        checkInitialized();
        Task<ParseUser> task = accessToken == null ? Task.<ParseUser>forError(noToken())
                : ParseUser.logInWithInBackground(AUTH_TYPE, authData(accessToken));
        task.continueWith(new Continuation<ParseUser, Void>() {
            @Override
            public Void then(Task<ParseUser> done) {
                callback.done(done.getResult(), parseException(done.getError()));
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public static void linkInBackground(ParseUser user, AccessToken accessToken, SaveCallback callback) {
        checkInitialized();
        callBack(accessToken == null ? Task.<Void>forError(noToken())
                : user.linkWithInBackground(AUTH_TYPE, authData(accessToken)), callback);
    }

    public static void unlinkInBackground(ParseUser user, SaveCallback callback) {
        checkInitialized();
        callBack(user.unlinkFromInBackground(AUTH_TYPE), callback);
    }

    private static void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("ParseFacebookUtils.initialize was not called.");
        }
    }

    /**
     * Only id and access_token go into the auth data here; the Parse library also sends the
     * token's expiration_date.
     */
    private static Map<String, String> authData(AccessToken accessToken) {
        Map<String, String> authData = new HashMap<>();
        authData.put("id", accessToken.getUserId());
        authData.put("access_token", accessToken.getToken());
        return authData;
    }

    private static ParseException noToken() {
        return new ParseException(ParseException.OTHER_CAUSE, "No Facebook access token: nobody is signed in to Facebook.");
    }

    private static ParseException parseException(Exception e) {
        return e == null || e instanceof ParseException ? (ParseException) e : new ParseException(e);
    }

    private static void callBack(Task<Void> task, final SaveCallback callback) {
        task.continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> done) {
                callback.done(parseException(done.getError()));
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
