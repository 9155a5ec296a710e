/*
 * Registers plugin.parse.Session as a Lua table with no functions, stored under Session in the
 * library table; the dispatcher passed in is not kept.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * The plugin.parse.Session table; it has no functions.
 */
public class SessionClass implements PluginClass {
    public SessionClass(TaskDispatcher taskDispatcher) {  }

    @Override
    public void PushClass(LuaState luaState) {
        luaState.register("plugin.parse.Session", new NamedJavaFunction[0]);
    }
    @Override
    public String getName() { return "Session"; }
}
