// Replacement of JNLua's LuaRuntimeException over LuaJ, written from its callers.
package com.naef.jnlua;

/**
 * A Lua error seen from Java. Thrown from a Java function, it becomes a Lua error with the same
 * message.
 */
public class LuaRuntimeException extends RuntimeException {
    /**
     * No Lua stack trace is kept, unlike JNLua's.
     */
    public LuaRuntimeException(String message) {
        super(message);
    }

    public LuaRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
