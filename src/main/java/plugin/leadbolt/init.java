package plugin.leadbolt;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Lua function init(options); options.listener, if a listener, is stored and then receives an
 * "init"/"success" event.
 */
public class init implements NamedJavaFunction {

	@Override
	public String getName() {
		return "init";
	}


	@Override
	public int invoke(LuaState L) {

		try {
			
			Log.i(LeadboltCoronaClass.logTag, "INIT CALLED");

			// Get a reference to the running Corona activity.
			CoronaActivity activity = null;
			if (CoronaEnvironment.getCoronaActivity() != null) {
				activity = CoronaEnvironment.getCoronaActivity();
			}

			// With no running activity nothing is stored and no event is sent.
			if (activity != null) {

				// Only the top stack slot is inspected, so options must be the last argument
				// passed.
				if (L.isTable(-1)) {
					L.getField(-1, "listener"); // pushing the 'listener' onto Corona's Lua stack
					if (CoronaLua.isListener(L, -1, "leadboltPlugin")) {
						// newRef stores the listener on the stack; a later init in the same Lua
						// state releases the previous reference first.
						if (LeadboltCoronaClass.lState == L) {
							L.unref(LuaState.REGISTRYINDEX, LeadboltCoronaClass.listenerRef);
						}
						LeadboltCoronaClass.listenerRef = CoronaLua.newRef(L, -1); // getting and storing the Lua
																	// listener
					}
					
					LeadboltCoronaClass.lState = L; // storing the Corona runtime Lua state
					
					// Removes the 'listener' field pushed above, leaving the stack as the caller
					// gave it.
					L.pop(1);
				} else {
					Log.i(LeadboltCoronaClass.logTag,
							"leadbolt.init( options ) options table expected, got "
									+ L.typeName(-1));
				}

				final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(
						L); // dispatcher bound to the Corona runtime Lua state
				Runnable runnableActivity = new Runnable() {
					public void run() {
						// The reference is read when the Runnable runs, so a -1 value makes the
						// success event a no-op.
						final LeadboltCoronaClass.LuaCallBackListenerTask task = new LeadboltCoronaClass.LuaCallBackListenerTask(
								LeadboltCoronaClass.listenerRef, "success", "init");
						dispatcher.send(task); // sending task to Corona for dispatching
					}
				};
				activity.runOnUiThread(runnableActivity); // executing Runnable, runnableActivity
															// on the UI thread

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

}
