/*
 * Registers the Lua module plugin.parse.File, whose only function, new(name, bytes), creates a
 * ParseFile in memory.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.parse.ParseFile;

/*
@docs Data.File
 */
public class FileClass implements PluginClass {
    public FileClass(TaskDispatcher taskDispatcher) {  }

    /*
    @docs new:name:String|ByteArray -> File
     */
    private class NewFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "new";
        }

        @Override
        public int invoke(LuaState luaState) {
            // checkString and checkByteArray raise Lua errors when argument 1 or 2 has the wrong
            // type. The file is only built here; storing it takes a separate save.
            ParseFile file = new ParseFile(
                luaState.checkString(1), luaState.checkByteArray(2));
            // The raw ParseFile is pushed, so CustomConverter's ParseFile branch is what turns it
            // into a File wrapper for Lua.
            luaState.pushJavaObject(file);
            return 1;
        }
    }

    // ----------------------------------------------------------------------------

    @Override
    public void PushClass(LuaState luaState) {
        final NamedJavaFunction[] namedJavaFunctions = new NamedJavaFunction[] {
            new NewFunction(),
        };
        luaState.register("plugin.parse.File", namedJavaFunctions);
    }
    @Override
    public String getName() { return "File"; }
}
