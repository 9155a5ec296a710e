// Stand-in for the Corona engine's task dispatcher (the engine is not served by any registry).
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.naef.jnlua.LuaState;

/**
 * Sends tasks to the runtime's thread, the main looper here. A task sent to a runtime that has
 * ended, or built from a Lua state no running runtime owns, is dropped.
 */
public class CoronaRuntimeTaskDispatcher {

    private final CoronaRuntime runtime;

    public CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
        this.runtime = runtime;
    }

    public CoronaRuntimeTaskDispatcher(LuaState luaState) {
        CoronaRuntime running = CoronaEnvironment.getRuntime();
        runtime = running != null && running.getLuaState() == luaState ? running : null;
    }

    public void send(final CoronaRuntimeTask task) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (runtime == null || runtime != CoronaEnvironment.getRuntime()) {
                    return;
                }
                try {
                    task.executeUsing(runtime);
                } catch (RuntimeException e) {
                    Log.e("Corona", "Runtime error: " + e.getMessage(), e);
                }
            }
        });
    }
}
