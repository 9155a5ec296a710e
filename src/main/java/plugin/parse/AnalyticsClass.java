/*
 * Registers plugin.parse.Analytics with track and trackAppOpened, both of which start Parse
 * analytics calls in the background. Completion is reported through an optional Lua callback
 * table: the shared TaskDispatcher schedules its success or error function, which receives the
 * exception on failure.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.SaveCallback;

import java.util.Map;

public class AnalyticsClass implements PluginClass {
	private TaskDispatcher taskDispatcher;
	
    public AnalyticsClass(TaskDispatcher taskDispatcher) {
    	this.taskDispatcher = taskDispatcher;
    }

    public void PushClass(LuaState luaState) {
        luaState.register("plugin.parse." + this.getName(), new NamedJavaFunction[] {
        	new TrackFunction(),
        	new TrackAppOpenedFunction(),
        });
    }

    @Override
    public String getName() {
        return "Analytics";
    }
    
    private class TrackAppOpenedFunction implements NamedJavaFunction {
    	@Override
    	public String getName() {
    		return "trackAppOpened";
    	}
    	
    	@Override
    	public int invoke(LuaState luaState) {
    		// Only nil is accepted here, because null is always what is passed to Parse as the
    		// first argument; callbacks come from argument 2.
    		if (!luaState.isNoneOrNil(1))
    			throw new IllegalArgumentException("first argument must be nil");
    		// A non-table argument gives a CallbackTable with no reference, so completion is
    		// ignored.
    		final CallbackTable callbacks = CallbackTable.createFromStack(luaState, 2);
    		
    		ParseAnalytics.trackAppOpenedInBackground(null, new SaveCallback() { 
    			@Override
    			public void done(ParseException exception) {
    				// A null exception calls success with no arguments; otherwise error receives
    				// the exception.
    				callbacks.callCallback(taskDispatcher, exception);
    			}
    		});
    		
    		return 0;
    	}
    }
    
    private class TrackFunction implements NamedJavaFunction {
    	private Map<String, String> getDimensions(LuaState luaState, int arg) {
    		// Whatever Java object the Lua value converts to is cast to a map; nil gives null,
    		// which invoke rejects.
    		return (Map<String, String>)luaState.toJavaObject(arg, java.lang.Object.class);
    	}
    	
    	@Override
    	public String getName() {
    		return "track";
    	}
    	
    	@Override
    	public int invoke(LuaState luaState) {
    		String eventName = luaState.checkString(1);
    		final Map<String, String> dimensions = getDimensions(luaState, 2);
    		
    		// Checked before the callbacks are referenced, so this error leaves no registry
    		// reference behind.
    		if (dimensions == null)
    			throw new IllegalArgumentException("dimensions argument must not be nil");
    		// Callbacks come from argument 3 and are referenced only after both earlier arguments
    		// are accepted.
    		final CallbackTable callbacks = CallbackTable.createFromStack(luaState, 3);
    		
    		ParseAnalytics.trackEventInBackground(eventName, dimensions, new SaveCallback() { 
    			@Override
    			public void done(ParseException exception) {
    				callbacks.callCallback(taskDispatcher, exception);
    			}
    		});
    		
    		return 0;
    	}
    }
}
