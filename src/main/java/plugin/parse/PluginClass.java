package plugin.parse;

import com.naef.jnlua.LuaState;

/**
 * A table of the plugin, stored in the library table under getName().
 */
public interface PluginClass {
    /** Registers the table's functions and leaves the table on the stack. */
    void PushClass(LuaState luaState);

    /**
     * In each class here, the last part of the registered table's name.
     */
    String getName();
}
