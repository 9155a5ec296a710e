/*
 * Loads the omniata Lua library and registers its functions under the name passed to require, each
 * forwarding to the Omniata SDK. init sets up the SDK and then tracks any referrer saved by
 * InstallReferrerReceiver. channel needs a Lua function registered first through
 * setChannelCallback. The SDK's channel response is wrapped in a runtime task, which calls that
 * function with the JSON text or with nil. The callback's registry reference and the task
 * dispatcher are shared by all functions and are reset whenever a Corona runtime loads.
 */
package plugin.omniata;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;
import com.omniata.android.sdk.Omniata;
import com.omniata.android.sdk.OmniataChannelResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaLoader implements JavaFunction
{
    /**
     * Registry reference to the Lua channel callback; -1 means none is set and makes channel()
     * raise an error.
     */
    private int channel_callback = -1;
    /**
     * Used to run channel responses as tasks on the Corona runtime; replaced in invoke and on
     * every runtime load.
     */
    private CoronaRuntimeTaskDispatcher taskDispatcher;

    public LuaLoader(){
        // The listener lets a newly loaded runtime get a fresh dispatcher and drop the old
        // callback reference.
        CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());
    }
    
    private class CoronaRuntimeEventHandler implements CoronaRuntimeListener
    {
        @Override
        public void onLoaded(CoronaRuntime runtime)
        {
            // Binds the dispatcher to the runtime that just loaded, so later tasks run against its
            // Lua state.
            taskDispatcher = new CoronaRuntimeTaskDispatcher(runtime);

            // Reset the Lua function reference back to its default.
            channel_callback = -1;
        }

        @Override
        public void onStarted(CoronaRuntime runtime)
        {
            // Do nothing.
        }

        @Override
        public void onSuspended(CoronaRuntime runtime)
        {
            // Do nothing.
        }

        @Override
        public void onResumed(CoronaRuntime runtime)
        {
            // Do nothing.
        }

        @Override
        public void onExiting(CoronaRuntime runtime)
        {
            // Do nothing.
        }
    }
    
    
    /**
     * Splits a query-style string into a JSON object: "utm_source=a&utm_medium=b" gives
     * {"utm_source":"a","utm_medium":"b"}. Pairs without '=' are skipped, a later duplicate key
     * overwrites an earlier one, and for "k=x=y" only "x" is kept as the value.
     */
    private JSONObject buildAttributionFromReferrer(String referrer) throws JSONException {
        String[] pairs = referrer.split("&");
        JSONObject properties = new JSONObject();
        for (String pair : pairs) {
            String parts[] = pair.split("=");
            if (parts.length < 2) {
                continue;
            }
            try {
                String key = URLDecoder.decode(parts[0], "UTF-8");
                String value = URLDecoder.decode(parts[1], "UTF-8");
                properties.put(key, value);
            } catch (UnsupportedEncodingException ex) {
                continue;
            }
        }
        return properties;
    }

    private void sendPendingAttributionEvent(Context context){
        SharedPreferences prefs = context.getSharedPreferences("OmniataReferrer", Context.MODE_PRIVATE);
        String referrer = prefs.getString("referrer", null);
        if (referrer != null) {
            // The stored referrer is removed before it is tracked, so it is attempted at most once
            // even if building the properties fails.
            prefs.edit().remove("referrer").commit();
            try {
                JSONObject properties = buildAttributionFromReferrer(referrer);
                Omniata.track("referral_attribution", properties);
            } catch (JSONException e) {
                Log.d("Omniata", "Error trying to send referral attribution event: " + e);
            }
        }
    }

    /**
     * Called when this plugin is being loaded via the Lua require() function.
     * @param L Reference to the Lua state that the require() function was called from.
     * @return Returns the number of values that the require() function will return.
     *         <p>
     *         Expected to return 1, the library that the require() function is loading.
     */
    @Override
    public int invoke(LuaState L)
    {
    	
        // Register this plugin into Lua with the following functions.
    	String libName = L.toString(1);
    	    	
		// Taking a reference to nil pops it and yields Lua's nil reference, -1, so the callback
		// starts out unset.
		L.pushNil();
        channel_callback = L.ref(LuaState.REGISTRYINDEX);

        // Built from the require-time state, so a dispatcher exists before any onLoaded event.
        taskDispatcher = new CoronaRuntimeTaskDispatcher(L);
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new initFunction(),
                new trackFunction(),
                new trackLoadFunction(),
                new trackRevenueFunction(),
                new channelFunction(),
                new setChannelCallbackFunction(),
                new enablePushNotificationsFunction(),
        };
        
        

        L.register(libName, luaFunctions);
        
        // Returning 1 indicates that the Lua require() function will return the above Lua library.
        return 1;
    }

    private class initFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

		@Override
		public int invoke(LuaState L) {
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			// Arguments 1–3 must be strings, or checkString raises a Lua error before the SDK is
			// touched. The pending referral is tracked only after initialize.
			Omniata.initialize(activity, L.checkString(1), L.checkString(2), L.checkString(3));
            sendPendingAttributionEvent(activity);
			return 0;
		}
    }    
    
    private class trackFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "track";
        }

		@Override
		public int invoke(LuaState L) {
			// The second argument is JSON text, not a Lua table; text that is not valid JSON
			// raises a Lua error.
			Omniata.track(L.checkString(1), LuaToJson.convertTableFromString(L, 2));
			return 0;
		}
    }
    

    
    private class trackLoadFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "trackLoad";
        }

		@Override
		public int invoke(LuaState L) {
			// Properties are optional: an absent or nil argument passes null.
			Omniata.trackLoad(LuaToJson.convertTableFromStringOptional(L, 1));
			return 0;
		}
    }    
    
    private class trackRevenueFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "trackRevenue";
        }

		@Override
		public int invoke(LuaState L) {
			// Takes an amount, a currency code string and optional JSON properties.
			Omniata.trackRevenue(L.checkNumber(1), L.checkString(2), LuaToJson.convertTableFromStringOptional(L, 3));
			return 0;
		}
    }
    
    private class channelFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "channel";
        }

		@Override
		public int invoke(LuaState L) {
			// The channel id is checked before the callback, so a non-integer id is reported
			// first.
			int channel_id = L.checkInteger(1);
			
			// Raising here keeps a request from being sent when no Lua function could receive its
			// response.
			if (channel_callback == -1) {
				throw new LuaRuntimeException("No channel callback defined.");
			}
			
			Omniata.channel(channel_id, new OmniataChannelResponseHandler() {

				@Override
				public void onSuccess(int channel, JSONArray response) {
					// The response array is turned into JSON text, and the Lua call is deferred to
					// a runtime task instead of running inside the SDK callback.
					taskDispatcher.send( new ChannelCallbackResponseTask(response.toString()));
				}

				@Override
				public void onError(int reason, Exception e) {
					// Any error reaches Lua as nil; the reason code and exception are not passed
					// on.
					taskDispatcher.send( new ChannelCallbackResponseTask(null));
				}
				
			});
			
			return 0;
		}
    }
        
    /** Handles success or failure task. */
    private final class ChannelCallbackResponseTask implements CoronaRuntimeTask {
        /**
         * JSON text of a channel response, or null when the request failed.
         */
        private final String response;

        ChannelCallbackResponseTask(String response) {
            this.response = response;
        }
        
        @Override
        public void executeUsing(CoronaRuntime runtime){
        	// Checked again at run time because a runtime reload may have reset the callback to -1
        	// after the request was made.
        	if(channel_callback >= 0) {
        		LuaState luaState = runtime.getLuaState();
        		luaState.rawGet(LuaState.REGISTRYINDEX, channel_callback);
        		
        		if (this.response != null) {
        			luaState.pushString(this.response);
        		} else {
        			luaState.pushNil();
        		}
        		
        		

        		// Calls the callback with one argument and discards its results.
        		luaState.call(1, 0);
        	}
        }
    }
    
    
    private class enablePushNotificationsFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "enablePushNotifications";
        }

		@Override
		public int invoke(LuaState L) {
			Omniata.enablePushNotifications(L.checkString(1));
			return 0;
		}
    }    
    
    

    private class setChannelCallbackFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setChannelCallback";
        }

		@Override
		public int invoke(LuaState L) {
			// Trims the stack to the first argument, so the function is on top where ref pops and
			// stores it.
			L.setTop(1);
			L.checkType(1, LuaType.FUNCTION);
			// The previous callback reference is released when it is replaced.
			L.unref(LuaState.REGISTRYINDEX, channel_callback);
			channel_callback = L.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
    }    
}
