// Stand-in for Leadbolt AppTracker's module listener (the ad SDK is not served by any registry).
package com.apptracker.android.listener;

public interface AppModuleListener {

    void onMediaFinished(boolean playAgain);

    void onModuleCached(String location);

    void onModuleClicked(String location);

    void onModuleClosed(String location);

    void onModuleFailed(String message, String location, boolean usePlugin);

    void onModuleLoaded(String location);
}
