/*
 * Registers plugin.parse.Query as a Lua table with no functions, stored under Query in the library
 * table; the dispatcher argument is dropped.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * The plugin.parse.Query table; it has no functions.
 */
public class QueryClass implements PluginClass {
    public QueryClass(TaskDispatcher taskDispatcher) {  }

    @Override
    public void PushClass(LuaState luaState) {
        luaState.register("plugin.parse.Query", new NamedJavaFunction[0]);
    }
    @Override
    public String getName() { return "Query"; }
}
