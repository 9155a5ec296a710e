// Stand-in for the Corona engine's runtime (the engine is not served by any registry): a Lua state
// with the standard libraries, a Runtime object for runtime events, and require of plugin.* through
// the plugin's LuaLoader class.
package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

public class CoronaRuntime {

    /** Runtime:addEventListener(name, listener) and Runtime:dispatchEvent(event), as in Corona. */
    private static final String RUNTIME_LUA =
            "local listeners = {}\n"
            + "Runtime = {}\n"
            + "function Runtime:addEventListener(name, listener)\n"
            + "  listeners[name] = listeners[name] or {}\n"
            + "  table.insert(listeners[name], listener)\n"
            + "end\n"
            + "function Runtime:dispatchEvent(event)\n"
            + "  for _, listener in ipairs(listeners[event.name] or {}) do\n"
            + "    if type(listener) == 'function' then listener(event)\n"
            + "    else listener[event.name](listener, event) end\n"
            + "  end\n"
            + "end\n";

    private final LuaState luaState;

    CoronaRuntime() {
        luaState = new LuaState();
        luaState.load(new ByteArrayInputStream(RUNTIME_LUA.getBytes(StandardCharsets.UTF_8)), "=Runtime");
        luaState.call(0, 0);

        // A searcher after Lua's own: require "plugin.x" creates plugin.x.LuaLoader and returns it
        // as the loader, which require then calls with the library name.
        luaState.getGlobal("package");
        luaState.getField(-1, "searchers");
        luaState.pushJavaFunction(new JavaFunction() {
            @Override
            public int invoke(LuaState L) {
                String name = L.checkString(1);
                try {
                    L.pushJavaFunction((JavaFunction) Class.forName(name + ".LuaLoader")
                            .getConstructor().newInstance());
                } catch (ClassNotFoundException e) {
                    L.pushString("\n\tno class '" + name + ".LuaLoader'");
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
                return 1;
            }
        });
        luaState.rawSet(-2, luaState.length(-2) + 1);
        luaState.pop(2);
    }

    public LuaState getLuaState() {
        return luaState;
    }
}
