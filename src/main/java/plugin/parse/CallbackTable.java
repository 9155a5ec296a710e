/*
 * Holds a registry reference to a Lua table whose success and error fields are callback functions;
 * 0 means no table. It can be built from a stack slot, a table field or a value proxy. Calls are
 * queued as runtime tasks through a TaskDispatcher. The reference is released at the first call,
 * so one table fires at most once.
 */
package plugin.parse;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaValueProxy;
import com.parse.ParseException;

public class CallbackTable implements CustomLuaValue {
	private int tableReference;
	
	public CallbackTable(int tableReference) {
		this.tableReference = tableReference;
	}
	
	/**
	 * Runs later on the Corona runtime, not on the thread that requested the call.
	 */
	private void callField(final String field, TaskDispatcher taskDispatcher, final java.lang.Object[] arguments) {
		taskDispatcher.dispatchTask(new CoronaRuntimeTask() {
        	@Override
        	public void executeUsing(CoronaRuntime runtime) {
        		LuaState luaState = runtime.getLuaState();
        		luaState.rawGet(LuaState.REGISTRYINDEX, tableReference);

        		// This will destroy the callback table itself, so that if the callback
        		// makes another request, the table can be reused for that call safely.
        		luaState.unref(LuaState.REGISTRYINDEX, tableReference);
        		// Clearing the reference makes isValid false, so any further success or error call
        		// does nothing.
        		tableReference = 0;
        		
        		luaState.getField(-1, field);
        		// A missing field leaves a nil that is popped here; the table itself is popped
        		// afterwards either way.
        		if (!luaState.isNil(-1)) {
        			callFunction(luaState, arguments);
        		} else {
        			luaState.pop(1);
        		}
        		
        		luaState.pop(1);
        	}
        });
	}
	
	private void callFunction(LuaState luaState, java.lang.Object[] arguments) {
		for (int i = 0; i < arguments.length; i++)
			luaState.pushJavaObject(arguments[i]);
		// Arguments are pushed as Java objects after the function; call consumes both and keeps no
		// results.
		luaState.call(arguments.length, 0);
	}
	
	static CallbackTable createFromField(LuaState luaState, int source, String field) {
		luaState.getField(source, field);
		// The field's value sits at -1 while it is referenced, then is popped, leaving the stack
		// as it was.
		CallbackTable table = createFromStack(luaState, -1);
		luaState.pop(1);
		return table;
	}
	
	static CallbackTable createFromProxy(LuaValueProxy valueProxy) {
		CallbackTable table = null;
		
		// A null proxy, or a proxied value that is not a table, yields an empty CallbackTable.
		if (valueProxy != null) {
			valueProxy.pushValue();
			table = createFromStack(valueProxy.getLuaState(), -1);
			valueProxy.getLuaState().pop(1);
		}
		
		if (table == null)
			table = new CallbackTable(0);
		
		return table;
	}
	
	static CallbackTable createFromStack(LuaState luaState, int source) {
		CallbackTable table = null;
		
		if (luaState.isTable(source)) {
			luaState.pushValue(source);
			// pushValue pushes a copy, so ref pops the copy and the original argument stays where
			// it was.
			table = new CallbackTable(luaState.ref(LuaState.REGISTRYINDEX));
		} else {
			table = new CallbackTable(0);
		}
		
		return table;
	}
	
	public void callCallback(
			TaskDispatcher taskDispatcher, ParseException exception, java.lang.Object... arguments) {
		if (exception == null) {
			callSuccessCallback(taskDispatcher, arguments);
		} else {
			// On failure the exception comes first: extra arguments (a, b) become (exception, a,
			// b).
			java.lang.Object[] errorArguments = new java.lang.Object[arguments.length + 1];
			errorArguments[0] = exception;
			System.arraycopy(arguments, 0, errorArguments, 1, arguments.length);
			callErrorCallback(taskDispatcher, errorArguments);
		}
	}
	
	public void callErrorCallback(TaskDispatcher taskDispatcher, java.lang.Object... arguments) {
		if (isValid())
			callField("error", taskDispatcher, arguments);
	}
	
	public void callSuccessCallback(TaskDispatcher taskDispatcher, java.lang.Object... arguments) {
		if (isValid())
			callField("success", taskDispatcher, arguments);
	}
	
	public boolean isValid() {
		// Zero marks a table that was never referenced or has already been used.
		return tableReference != 0;
	}
	
	@Override
	public void pushTo(LuaState luaState) {
		// Pushes nil instead of the table once the reference is cleared.
		if (isValid())
			luaState.rawGet(LuaState.REGISTRYINDEX, tableReference);
		else
			luaState.pushNil();
	}
}
