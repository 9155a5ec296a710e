package plugin.supersonic;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

/*--------------------------------------------
 * Class: LuaLoader
 * - Called from Lua via the require() method.
 *---------------------------------------------*/
/** Implements the Lua require() function. */
@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction {
	/**
	 * Called when this library is included via the Lua require() function.
	 * <p>
	 * This method is automatically called by Lua after the Lua script calls
	 * require(). To use this library from within a Lua script, declare it as
	 * follows:
	 * <p>
	 * local myLibrary = require( "plugin.LibraryName" ) Then use myLibrary to
	 * make library calls. For example, if your library has an "init()" function
	 * then use it this way:
	 * <ul>
	 * <li>myLibrary.init()</li>
	 * </ul>
	 */
	@Override
	public int invoke(LuaState L) {
		// registerModule is handed the module name and the Lua state; the global read below
		// expects a value stored under that same name.
		TPNSupersonic pluginWrapper = new TPNSupersonic();
		pluginWrapper.registerModule("plugin.supersonic", L);

		// Pushes the registered module onto the Lua stack so that returning 1 hands it back as the
		// result of require().
		L.getGlobal("plugin.supersonic");
		return 1;
	}
}
