// Replacement of JNLua's LuaValueProxy over LuaJ, written from its callers.
package com.naef.jnlua;

/**
 * A Lua value held by Java through a registry reference.
 */
public interface LuaValueProxy {
    LuaState getLuaState();

    /**
     * Pushes the value on the stack of its state.
     */
    void pushValue();
}
