// Replacement of JNLua's LuaType over LuaJ, written from its callers.
package com.naef.jnlua;

/**
 * The Lua types, in the order of Lua's (and LuaJ's) type codes.
 */
public enum LuaType {
    NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD
}
