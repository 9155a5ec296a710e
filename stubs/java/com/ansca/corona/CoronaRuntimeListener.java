// Stand-in for the Corona engine's runtime listener (the engine is not served by any registry).
package com.ansca.corona;

public interface CoronaRuntimeListener {

    /** The runtime's Lua state is ready; the game's main Lua file has not run yet. */
    void onLoaded(CoronaRuntime runtime);

    /** The game's main Lua file has run. */
    void onStarted(CoronaRuntime runtime);

    void onSuspended(CoronaRuntime runtime);

    void onResumed(CoronaRuntime runtime);

    /** The runtime is about to end; always after onSuspended. */
    void onExiting(CoronaRuntime runtime);
}
