package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Base of the wrappers that register one kind of ad under an ad network's module and call the
 * Lua callbacks registered for its events.
 */
public abstract class WrapperBase {

    public abstract void registerModule(String key, LuaState luaState);

    /**
     * Lua function, named by the constructor argument, that keeps the function passed to it as a
     * registry reference; zero until one is registered.
     */
    public static class CallbackFunction implements NamedJavaFunction {
        private final String name;
        private int reference;

        public CallbackFunction(String name) {
            this.name = name;
        }

        public int getReference() {
            return reference;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int invoke(LuaState luaState) {
            // Raises a Lua argument error unless argument 1 is a function, so nil cannot be
            // registered.
            luaState.checkType(1, LuaType.FUNCTION);
            // A later registration replaces the stored reference, so only the last function is
            // called.
            reference = CoronaLua.newRef(luaState, 1);
            return 0;
        }
    }

    /**
     * Calls the referenced Lua function with the arguments, Boolean and String as such and null as
     * nil; does nothing while no function is registered.
     */
    protected void callFunction(CoronaRuntime runtime, int reference, Object... arguments) {
        // Covers the initial zero of CallbackFunction and any other non-positive value.
        if (reference <= 0) {
            return;
        }
        LuaState luaState = runtime.getLuaState();
        // The function goes on the stack first, then its arguments, as call expects.
        luaState.rawGet(LuaState.REGISTRYINDEX, reference);
        for (Object argument : arguments) {
            luaState.pushJavaObject(argument);
        }
        // No results are kept; an error raised inside the callback comes out of call.
        luaState.call(arguments.length, 0);
    }
}
