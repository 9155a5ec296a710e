/*
 * Registers an empty plugin.parse.Role Lua table, stored under Role in the library table; the
 * constructor ignores its dispatcher.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * The plugin.parse.Role table; it has no functions.
 */
public class RoleClass implements PluginClass {
    public RoleClass(TaskDispatcher taskDispatcher) {  }

    @Override
    public void PushClass(LuaState luaState) {
        luaState.register("plugin.parse.Role", new NamedJavaFunction[0]);
    }
    @Override
    public String getName() { return "Role"; }
}
