/*
 * Builds the plugin.parse.Object Lua table, whose one function new turns a class-name string into
 * an Object wrapper bound to the shared task dispatcher. The table is stored in the library table
 * under Object.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/*
@docs Data.Object
 */
public class ObjectClass implements PluginClass {
    /**
     * Kept only so that every Object made by new gets the same dispatcher.
     */
    private TaskDispatcher taskDispatcher;

    public ObjectClass(TaskDispatcher taskDispatcher) {
        this.taskDispatcher = taskDispatcher;
    }

    /*
    @docs new:className:String -> Object
     */
    private class NewFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "new";
        }

        @Override
        public int invoke(LuaState luaState) {
            // checkString makes a string first argument required; the Object goes to Lua as a Java
            // object, the one result counted by the return.
            luaState.pushJavaObject(new Object(taskDispatcher, luaState.checkString(1)));
            return 1;
        }
    }

    // ----------------------------------------------------------------------------

    @Override
    public void PushClass(LuaState luaState) {
        final NamedJavaFunction[] namedJavaFunctions = new NamedJavaFunction[] {
            new NewFunction(),
        };
        luaState.register("plugin.parse.Object", namedJavaFunctions);
    }
    @Override
    public String getName() { return "Object"; }
}
