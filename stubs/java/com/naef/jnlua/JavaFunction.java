// Replacement of JNLua's JavaFunction over LuaJ, written from its callers.
package com.naef.jnlua;

/**
 * A Java function callable from Lua.
 */
public interface JavaFunction {
    /**
     * Called with a fresh stack frame holding just the arguments (1..n).
     *
     * @return how many values on the top of the frame are the results
     */
    int invoke(LuaState luaState);
}
