// Stand-in for Leadbolt's AppTracker SDK (the ad SDK is not served by any registry). Its module ads
// come from a test network that always fills: caching and loading report to the module listener,
// if one is set, later on the main looper; a module without a location fails, and a loaded module
// is then closed. The session calls, events and transactions it tracks are logged under
// "AppTracker".
package com.apptracker.android.track;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.apptracker.android.listener.AppModuleListener;

public final class AppTracker {

    private static final String TAG = "AppTracker";

    private static AppModuleListener moduleListener;

    private AppTracker() {
    }

    public static void startSession(Context context, String appId) {
        Log.i(TAG, "session started: " + appId);
    }

    public static void setModuleListener(AppModuleListener listener) {
        moduleListener = listener;
    }

    public static void pause(Context context) {
        Log.i(TAG, "session paused");
    }

    public static void resume(Context context) {
        Log.i(TAG, "session resumed");
    }

    public static void closeSession(Context context, boolean closeModules) {
        Log.i(TAG, "session closed");
    }

    /** Each loaded module closes by itself, so none is left to destroy. */
    public static void destroyModule() {
    }

    public static void loadModuleToCache(Context context, final String location) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (moduleListener == null) {
                return;
            }
            if (TextUtils.isEmpty(location)) {
                moduleListener.onModuleFailed("no location", location, false);
            } else {
                moduleListener.onModuleCached(location);
            }
        });
    }

    public static void loadModule(Context context, final String location) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (moduleListener == null) {
                return;
            }
            if (TextUtils.isEmpty(location)) {
                moduleListener.onModuleFailed("no location", location, false);
            } else {
                moduleListener.onModuleLoaded(location);
                moduleListener.onModuleClosed(location);
            }
        });
    }

    public static void event(Context context, String name, float value, String ref) {
        Log.i(TAG, "event " + name + " " + value + " ref " + ref);
    }

    public static void transaction(Context context, String name, float value, String currencyCode, String ref) {
        Log.i(TAG, "transaction " + name + " " + value + " " + currencyCode + " ref " + ref);
    }
}
