// Replacement of JNLua's NamedJavaFunction over LuaJ, written from its callers.
package com.naef.jnlua;

/**
 * A Java function with the name it is registered under by {@link LuaState#register}.
 */
public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
