// Replacement of JNLua's Converter over LuaJ, written from its callers.
package com.naef.jnlua;

/**
 * Converts values between Java and Lua; a state's converter may be replaced by one that wraps it.
 */
public interface Converter {
    /**
     * Pushes the Lua value for a Java object.
     */
    void convertJavaObject(LuaState luaState, Object object);

    /**
     * Converts the value at the stack index to the type.
     *
     * @throws ClassCastException or LuaRuntimeException when it is not convertible
     */
    <T> T convertLuaValue(LuaState luaState, int index, Class<T> type);

    /**
     * How well the value at the stack index matches the type, lower being better;
     * {@code Integer.MAX_VALUE} when it cannot be converted.
     */
    int getTypeDistance(LuaState luaState, int index, Class<?> type);
}
