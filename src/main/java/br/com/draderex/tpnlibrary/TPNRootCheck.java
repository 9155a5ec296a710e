/*
 * Gives Lua an isRooted function. It returns true when any one of three fixed superuser manager
 * packages is installed, and false otherwise.
 */
package br.com.draderex.tpnlibrary;

import android.content.pm.PackageManager;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class TPNRootCheck implements TPNLuaModule {

	@Override
	public String getModuleName() {
		return "TPNRootCheck";
	}

	@Override
	public void registerModule(String moduleName, LuaState L) {
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
        		new isRootedFunction()
        };
        L.register(moduleName, luaFunctions);
        L.pop(1);
	}
	
    public class isRootedFunction implements NamedJavaFunction {
	    private String[] superuserList = new String[] {  
	        "com.noshufou.android.su",
	        "eu.chainfire.supersu",
	        "com.koushikdutta.superuser",
	    };

    	@Override
		public String getName() {
			return "isRooted";
		}

		@Override
		public int invoke(LuaState L) {
			PackageManager pm = CoronaEnvironment.getApplicationContext().getPackageManager();
			
			boolean isRooted = false;
			
			// An absent package makes getPackageInfo throw, which is ignored. The first package
			// found sets the result and ends the loop.
			for (int i=0; i<superuserList.length; i++) {
				try {
					pm.getPackageInfo(superuserList[i], 0);
					isRooted = true;
					break;
				} catch (Exception ignore) {}
			}
			
	        L.pushBoolean(isRooted);

	        return 1;
		}
    }
}
