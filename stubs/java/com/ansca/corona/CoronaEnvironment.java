// Stand-in for the Corona engine's environment (the engine is not served by any registry).
package com.ansca.corona;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CoronaEnvironment {

    /** Listeners may remove themselves while they are being notified. */
    private static final List<CoronaRuntimeListener> listeners = new CopyOnWriteArrayList<>();
    private static CoronaActivity coronaActivity;
    private static Context applicationContext;
    private static CoronaRuntime runtime;

    private CoronaEnvironment() {
    }

    /**
     * A listener added while a runtime is loaded, as a plugin's LuaLoader is on require, is told
     * onLoaded for it at once.
     */
    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        listeners.add(listener);
        if (runtime != null) {
            listener.onLoaded(runtime);
        }
    }

    public static void removeRuntimeListener(CoronaRuntimeListener listener) {
        listeners.remove(listener);
    }

    /** Null when no CoronaActivity is alive. */
    public static CoronaActivity getCoronaActivity() {
        return coronaActivity;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    static CoronaRuntime getRuntime() {
        return runtime;
    }

    static void setCoronaActivity(CoronaActivity activity) {
        coronaActivity = activity;
        if (activity != null) {
            applicationContext = activity.getApplicationContext();
        }
    }

    static void setRuntime(CoronaRuntime loadedRuntime) {
        runtime = loadedRuntime;
    }

    static List<CoronaRuntimeListener> getRuntimeListeners() {
        return listeners;
    }
}
