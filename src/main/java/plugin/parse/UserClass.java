/*
 * Registers an empty plugin.parse.User Lua table, stored under User in the library table; the
 * constructor ignores its dispatcher.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * The plugin.parse.User table; it has no functions.
 */
public class UserClass implements PluginClass {
    public UserClass(TaskDispatcher taskDispatcher) {  }

    @Override
    public void PushClass(LuaState luaState) {
        luaState.register("plugin.parse.User", new NamedJavaFunction[0]);
    }
    @Override
    public String getName() { return "User"; }
}
