/*
 * Exposes one Lua function, clearCachedData, which deletes the app's cache directory recursively
 * and returns to Lua whether the directory itself was removed.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.io.File;

public class TPNFunctions implements TPNLuaModule {

	@Override
	public String getModuleName() {
		return "TPNFunctions";
	}

	@Override
	public void registerModule(String name, LuaState luaState) {
		luaState.register(name, new NamedJavaFunction[] { new ClearCachedDataFunction()}	);
		luaState.pop(1);
	}

	private class ClearCachedDataFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "clearCachedData";
		}

		@Override
		public int invoke(LuaState luaState) {

			// Pushes the result of deleting the cache directory as the one Lua return value.
			luaState.pushBoolean(deleteDir(CoronaEnvironment.getApplicationContext().getCacheDir()));

			return  1 ;
		}
	}
	
	/**
	 * Works depth first and ignores the results for the children. Only the delete of dir itself
	 * decides the result, and a null dir gives false.
	 */
	public static boolean deleteDir(File dir) {
	    if (dir != null) {
	        if (dir.isDirectory()) {
	            String[] children = dir.list();
	            for (int i = 0; i < children.length; i++) {
	                deleteDir(new File(dir, children[i]));
	            }
	        }

	        // Children are removed first so the directory itself can be deleted
	        return dir.delete();
	    } else {
	    	return false;
	    }
	}

}
