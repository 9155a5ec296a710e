/*
 * Gives Lua six functions that report device and app facts: the user agent, the advertising ID,
 * the Android ID, the ad-tracking setting, Corona-to-screen coordinate conversion and whether a
 * package is installed. Each inner class is a NamedJavaFunction whose invoke pushes its results
 * onto the Lua stack and returns how many it pushed. registerModule registers them all under the
 * given module name. The advertising-ID and tracking functions share one helper that turns any
 * lookup failure into null.
 */
package br.com.draderex.tpnlibrary;

import android.content.pm.PackageManager;
import android.graphics.Point;
import android.provider.Settings;

import com.ansca.corona.CoronaEnvironment;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.io.IOException;

public class TPNNativeInfo implements TPNLuaModule {

    @Override
    public String getModuleName() {
        return "TPNNativeInfo";
    }

    @Override
    public void registerModule(String moduleName, LuaState L) {
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new getUserAgentFunction(),
                new getAdvertisingIdFunction(),
                new getDeviceIdFunction(),
                new isLimitAdTrackingEnabledFunction(),
                new convertCoronaPointToNativeFunction(),
                new hasAppInstalledFunction()
        };
        // Creates the module table and fills it with the six functions under the names their
        // getName methods return.
        L.register(moduleName, luaFunctions);
        // Pops the module table that register leaves on the stack, so the Lua stack is back to its
        // earlier depth.
        L.pop(1);
    }

    private class getUserAgentFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "getUserAgent";
        }

        @Override
        public int invoke(LuaState L) {
            // The property can be absent, so the code falls back to an empty string and Lua always
            // receives a string.
            String userAgent = System.getProperty("http.agent");
            if (userAgent != null) {
                L.pushString(userAgent);
            } else {
                L.pushString("");
            }
            return 1;
        }
    }

    private class getAdvertisingIdFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "getAdvertisingId";
        }

        @Override
        public int invoke(LuaState L) {
            // A null result means the ID could not be read, for example when Play services are
            // missing.
            AdvertisingIdClient.Info adInfo = getAdvertisingIdClientInfo();
            if (adInfo != null) {
            	// When the user has limited ad tracking, Lua receives nil instead of the ID.
            	if (adInfo.isLimitAdTrackingEnabled()) {
            		L.pushNil();
            	} else {
                	L.pushString(adInfo.getId());
            	}
            	return 1;
            }
            // Returning zero values makes the Lua call yield nothing, which Lua reads as nil.
            return 0;
        }
    }
    
    private AdvertisingIdClient.Info getAdvertisingIdClientInfo() {
        AdvertisingIdClient.Info adInfo = null;
        try {
            // The client makes a blocking call and throws IllegalStateException on the main
            // thread. That exception and the Play services errors all end in a null result.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(CoronaEnvironment.getApplicationContext());
        } catch (IllegalStateException | IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException ignore) {}
    	return adInfo;
    }

    private class getDeviceIdFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "getDeviceId";
        }

        @Override
        public int invoke(LuaState L) {
            // Android ID from the secure settings; nil is pushed if the resolver returns null.
            String deviceId = android.provider.Settings.Secure.getString(CoronaEnvironment.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            if (deviceId != null) {
                L.pushString(deviceId);
            } else {
                L.pushNil();
            }
            return 1;
        }
    }

    private class isLimitAdTrackingEnabledFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "isLimitAdTrackingEnabled";
        }

        @Override
        public int invoke(LuaState L) {
            AdvertisingIdClient.Info adInfo = getAdvertisingIdClientInfo();

            if (adInfo != null) {
                // Pushes the negation, so true means tracking is allowed and false means it is
                // limited; nil means the setting could not be read.
                L.pushBoolean(!adInfo.isLimitAdTrackingEnabled());
            } else {
                L.pushNil();
            }

            return 1;
        }
    }

    private class convertCoronaPointToNativeFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "convertCoronaPointToNative";
        }

        @Override
        public int invoke(LuaState L) {
            // checkInteger raises a Lua error if either argument is not a number. The converted x
            // and y are returned to Lua as two values.
            final int coronaX = L.checkInteger(1);
            final int coronaY = L.checkInteger(2);

            Point nativePoint = CoronaEnvironment.getCoronaActivity().convertCoronaPointToAndroidPoint(coronaX, coronaY);

            L.pushInteger(nativePoint.x);
            L.pushInteger(nativePoint.y);

            return 2;
        }
    }

    private class hasAppInstalledFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "hasAppInstalled";
        }

        @Override
        public int invoke(LuaState L) {
            try {
                final String packageName = L.checkString(1);
                PackageManager pm = CoronaEnvironment.getCoronaActivity().getPackageManager();
                // Only whether the lookup succeeds matters. The returned info is discarded, and an
                // unknown package throws NameNotFoundException.
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                L.pushBoolean(true);
            } catch (PackageManager.NameNotFoundException e) {
                L.pushBoolean(false);
            }
            return 1;
        }
    }
}
