package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

/**
 * A Lua module that CoronaApplication creates from res/raw/native_modules and registers once the
 * Corona runtime has loaded.
 */
public interface TPNLuaModule {

	/**
	 * The name of the global Lua table the module's functions are registered into.
	 */
	String getModuleName();

	/**
	 * Registers the module's functions under the given name; the Lua stack is left as it was.
	 */
	void registerModule(String moduleName, LuaState L);
}
