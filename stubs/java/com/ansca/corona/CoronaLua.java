// Stand-in for the Corona engine's Lua helpers (the engine is not served by any registry).
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public final class CoronaLua {

    private CoronaLua() {
    }

    /** Pushes the event table {name = eventName}. */
    public static void newEvent(LuaState L, String eventName) {
        L.newTable();
        L.pushString(eventName);
        L.setField(-2, "name");
    }

    /**
     * Pops the event on top and hands it to Runtime's listeners for its name; results are
     * discarded.
     */
    public static void dispatchRuntimeEvent(LuaState L, int nresults) {
        L.getGlobal("Runtime");
        L.getField(-1, "dispatchEvent");
        L.pushValue(-2);
        L.pushValue(-4);
        L.call(2, 0);
        L.pop(2);
    }

    /** A function, or a table with a field named after the event. */
    public static boolean isListener(LuaState L, int index, String eventName) {
        if (L.isFunction(index)) {
            return true;
        }
        if (!L.isTable(index)) {
            return false;
        }
        L.getField(index, eventName);
        boolean isListener = L.isFunction(-1);
        L.pop(1);
        return isListener;
    }

    /** A registry reference to the value at index. */
    public static int newRef(LuaState L, int index) {
        L.pushValue(index);
        return L.ref(LuaState.REGISTRYINDEX);
    }

    /**
     * Pops the event on top and calls the referenced listener with it: a function, or the table's
     * field named by event.name with the table as self. Results are discarded.
     */
    public static void dispatchEvent(LuaState L, int listenerRef, int nresults) {
        L.rawGet(LuaState.REGISTRYINDEX, listenerRef);
        if (L.isFunction(-1)) {
            L.pushValue(-2);
            L.call(1, 0);
            L.pop(1);
        } else {
            L.getField(-2, "name");
            L.getTable(-2);
            L.pushValue(-2);
            L.pushValue(-4);
            L.call(2, 0);
            L.pop(2);
        }
    }
}
