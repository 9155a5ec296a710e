/*
 * Bridges Facebook app events and deferred app links to Lua. invoke registers four functions under
 * the library name given as argument 1. init fills the shared logger field that logPurchase and
 * track both use, so init must have run before either of them. fetchDeferredAppLink keeps the Lua
 * callback in the registry, asks the SDK for deferred link data, and then dispatches a runtime
 * task that calls the callback with a URI table or nil.
 */
package plugin.facebook.appevents;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import br.com.draderex.tpnlibrary.TPNTaskDispatcher;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.internal.BundleJSONConverter;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

/**
 Implements the Lua interface for the Facebook App Events API.
 */
@SuppressWarnings({ "WeakerAccess", "unused" })
public class LuaLoader implements JavaFunction {

    private static void pushUriToState(LuaState L, Uri targetUri) {
        L.newTable();

        L.pushString(targetUri.getScheme());
        L.setField(-2, "scheme");
        L.pushJavaObject(targetUri.getHost());
        L.setField(-2, "host");
        int port = targetUri.getPort();
        // getPort returns -1 when the URI has no port, so in that case the "port" key stays nil in
        // Lua.
        if(port != -1) {
            L.pushInteger(port);
            L.setField(-2, "port");
        }
        L.pushJavaObject(targetUri.getPath());
        L.setField(-2, "path");
        L.pushJavaObject(targetUri.getQuery());
        L.setField(-2, "query");
        L.pushJavaObject(targetUri.getFragment());
        L.setField(-2, "fragment");

        L.pushJavaObject(targetUri.toString());
        L.setField(-2, "original");
    }

    /**
     Logger used to send app events and purchases to Facebook. Created by the "init" function.
     */
    AppEventsLogger logger;

    /**
     Called when this library is being loaded/required into the runtime. Registers this library's
     functions under the name given as the first argument.
     */
    @Override
    @SuppressWarnings("rawtypes")
    public int invoke(LuaState luaState) {
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
            new initFunction(),
            new logPurchaseFunction(),
            new fetchDeferredAppLinkFunction(),
            new trackFunction(),
        };
        // The library name comes from argument 1. Returning 1 hands the value left on top of the
        // stack back to the caller.
        String libName = luaState.toString(1);
        luaState.register(libName, luaFunctions);
        return 1;
    }


    @SuppressWarnings("rawtypes")
    private class fetchDeferredAppLinkFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "fetchDeferredAppLink";
        }

        @Override
        public int invoke(LuaState luaState) {
            // Trimming the stack to one slot puts the callback on top, because ref pops the top
            // value and returns its registry key.
            luaState.setTop(1);
            luaState.checkType(1, LuaType.FUNCTION);
            final int callback = luaState.ref(LuaState.REGISTRYINDEX);
            AppLinkData.fetchDeferredAppLinkData(CoronaEnvironment.getApplicationContext(),
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(final AppLinkData appLinkData) {
                            // The Lua state is only used inside the dispatched task, which gets it
                            // from the runtime that runs the task.
                            TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
                                @Override
                                public void executeUsing(CoronaRuntime runtime) {
                                    LuaState L = runtime.getLuaState();
                                    L.rawGet(LuaState.REGISTRYINDEX, callback);
                                    // Unref right after pushing frees the registry slot, so each
                                    // callback is called at most once. The function stays on the
                                    // stack for the call.
                                    L.unref(LuaState.REGISTRYINDEX, callback);

                                    if (appLinkData != null) {
                                        Uri targetUri = appLinkData.getTargetUri();
                                        LuaLoader.pushUriToState(L, targetUri);
                                    } else {
                                        L.pushNil();
                                    }

                                    // Calls the callback with one argument, a table or nil, and
                                    // keeps no results.
                                    L.call(1, 0);
                                }
                            });
                        }
                    });
            return 0;
        }
    }

    @SuppressWarnings("rawtypes")
    private class logPurchaseFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "logPurchase";
        }

        @Override
        public int invoke(LuaState luaState) {
            // The amount and the currency code are arguments 1 and 2.
            double mPurchase = luaState.checkNumber(1);
            String mCurrency = luaState.checkString(2);

            // BigDecimal.valueOf goes through the double's string form, so 4.99 stays 4.99.
            // Currency.getInstance throws IllegalArgumentException for a string that is not an ISO
            // 4217 code.
            logger.logPurchase(BigDecimal.valueOf(mPurchase), Currency.getInstance(mCurrency));
            return 0;
        }
    }

    @SuppressWarnings("rawtypes")
    private class initFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState luaState) {
            Context _context = CoronaEnvironment.getCoronaActivity();
            // Each call replaces the shared logger with a new one.
            logger = AppEventsLogger.newLogger(_context);
            return 0;
        }
    }

    @SuppressWarnings("rawtypes")
    private class trackFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "track";
        }

        @Override
        public int invoke(LuaState luaState) {
            String eventType = luaState.checkString(1);
            // Argument 2 must be a JSON object string. Invalid JSON raises a LuaRuntimeException
            // back into Lua.
            JSONObject jsonData = LuaToJson.convertTableFromString(luaState, 2);
            Bundle eventValue = new Bundle();
            try {
                eventValue = new BundleJSONConverter().convertToBundle(jsonData);
            } catch (JSONException e) {
                // If the conversion throws, eventValue keeps its empty Bundle, so the event is
                // still logged, just without parameters.
                e.printStackTrace();
            }
            logger.logEvent(eventType,eventValue);
            return 0;
        }
    }
}
