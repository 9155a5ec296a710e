/*
 * Registers the Lua module plugin.parse.Installation, with a getCurrentInstallation function and a
 * _classname field holding the Parse class name.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.parse.ParseInstallation;

/*
@docs Data.Installation
 */
public class InstallationClass implements PluginClass {
    private TaskDispatcher taskDispatcher;

    public InstallationClass(TaskDispatcher taskDispatcher) {
        this.taskDispatcher = taskDispatcher;
    }

    /*
    @docs getCurrentInstallation: -> Installation
     */
    private class GetCurrentInstallationFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "getCurrentInstallation";
        }

        @Override
        public int invoke(LuaState luaState) {
            // Creates a new wrapper on each call around the SDK's current installation and pushes
            // that wrapper.
            Installation installation = new Installation(
                taskDispatcher, ParseInstallation.getCurrentInstallation());
            luaState.pushJavaObject(installation);
            return 1;
        }
    }

    // ----------------------------------------------------------------------------

    public static String getParseClassName() {
        return "_Installation";
    }

    @Override
    public void PushClass(LuaState luaState) {
        final NamedJavaFunction[] namedJavaFunctions = new NamedJavaFunction[] {
            new GetCurrentInstallationFunction(),
        };
        luaState.register("plugin.parse.Installation", namedJavaFunctions);

        // register left the module table on top of the stack, so setField(-2) stores _classname on
        // that table.
        luaState.pushString(getParseClassName());
        luaState.setField(-2, "_classname");
    }
    @Override
    public String getName() { return "Installation"; }
}
