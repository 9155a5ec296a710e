/*
 * Lua factory whose new function creates a TPNAdX on each call, registers it under a fresh module
 * name and returns that name to Lua.
 */
package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class TPNAdXFactory implements TPNLuaModule
{
	
	private final String prefix= "TPNAdX-";
	private int currentId;
	
	public TPNAdXFactory()
	{
		currentId = 0;
	}
	
	@Override
	public String getModuleName() 
	{
		return "TPNAdXFactory";
	}
	
	@Override
	public void registerModule(String moduleName, LuaState L) 
	{
			NamedJavaFunction[] functions = new NamedJavaFunction[] { new newFunction()};

            L.register(moduleName, functions);

            L.pop(1);
	}
	
	private class newFunction implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "new";
		}

		@Override
		public int invoke(LuaState L) 
		{
			// Names count up per factory: the first call gives TPNAdX-0, the next TPNAdX-1.
			String moduleName = prefix + currentId;
			currentId++;
			new TPNAdX(moduleName).registerModule(moduleName, L);
			L.pushString(moduleName);
            return 1;
		}
	}
}
