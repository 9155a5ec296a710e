// Stand-in for the Corona engine's runtime task (the engine is not served by any registry).
package com.ansca.corona;

public interface CoronaRuntimeTask {

    /** Runs on the runtime's thread, where the Lua state may be used. */
    void executeUsing(CoronaRuntime runtime);
}
