/*
 * Starts RegistrationIntentService when the module is registered, but only if Google Play services
 * report SUCCESS on the device. It adds no Lua functions, and its module name is null.
 */
package br.com.draderex.tpnlibrary;

import android.content.Context;
import android.content.Intent;

import com.ansca.corona.CoronaEnvironment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.naef.jnlua.LuaState;

public class TPNPushNotifications implements TPNLuaModule {
    private boolean checkPlayServices() {
    	int playServicesCheckReturnValue = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(CoronaEnvironment.getApplicationContext());
    	
        // Any status other than SUCCESS, such as missing or outdated services, returns false, and
        // no service is started.
        if (playServicesCheckReturnValue != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    private void startRegistrationIntentService() {
        if (checkPlayServices()) {
        	Context context = CoronaEnvironment.getApplicationContext();
            Intent intent = new Intent(context, RegistrationIntentService.class);
            context.startService(intent);
        }
    }
    
	@Override
	public String getModuleName() {
		return null;
	}

	@Override
	public void registerModule(String moduleName, LuaState L) {
       startRegistrationIntentService(); 
	}

}
