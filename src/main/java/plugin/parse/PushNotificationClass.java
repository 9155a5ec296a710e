/*
 * Registers an empty plugin.parse.PushNotification Lua table, stored in the library table under
 * PushNotification; the constructor takes a dispatcher but does not keep it.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * The plugin.parse.PushNotification table; it has no functions.
 */
public class PushNotificationClass implements PluginClass {
    public PushNotificationClass(TaskDispatcher taskDispatcher) {  }

    @Override
    public void PushClass(LuaState luaState) {
        luaState.register("plugin.parse.PushNotification", new NamedJavaFunction[0]);
    }
    @Override
    public String getName() { return "PushNotification"; }
}
