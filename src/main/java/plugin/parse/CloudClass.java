/*
 * Registers plugin.parse.Cloud with run, which calls a named Parse Cloud function in the
 * background. Its parameters are converted from Lua argument 2 into a map. The result goes to the
 * success callback, or the exception to the error callback, of the table in argument 3.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.Map;

public class CloudClass implements PluginClass {
	private TaskDispatcher taskDispatcher;
	
    public CloudClass(TaskDispatcher taskDispatcher) {
    	this.taskDispatcher = taskDispatcher;
    }

    public void PushClass(LuaState luaState) {
        luaState.register("plugin.parse." + this.getName(), new NamedJavaFunction[] { new RunFunction() });
    }

    @Override
    public String getName() {
        return "Cloud";
    }
    
    private class RunFunction implements NamedJavaFunction {
    	@Override
    	public String getName() {
    		return "run";
    	}
    	
    	@Override
    	public int invoke(LuaState luaState) {
    		final String functionName = luaState.checkString(1);
    		// The dispatcher's utility turns the Lua value at argument 2 into a map of parameters.
    		Map<String, java.lang.Object> parameters =
    			taskDispatcher.getUtil().toMap(luaState, 2);
    		// A non-table third argument means the outcome is not reported to Lua.
    		final CallbackTable callbacks = CallbackTable.createFromStack(luaState, 3);
    		
    		ParseCloud.callFunctionInBackground(functionName, parameters, new FunctionCallback<java.lang.Object>() {
				@Override
				public void done(java.lang.Object result, ParseException exception) {
					// Success receives only the result and error receives only the exception; each
					// runs at most once, through the dispatcher.
					if (exception == null) {
						callbacks.callSuccessCallback(taskDispatcher, result);
					} else {
						callbacks.callErrorCallback(taskDispatcher, exception);
					}
				}
    		});
    		
    		return 0;
    	} 
    }
}
