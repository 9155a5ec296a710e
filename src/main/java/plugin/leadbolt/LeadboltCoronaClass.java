/*
 * Turns ad module callbacks into Lua events. Each handler callback builds a
 * LuaCallBackListenerTask that names itself as the phase, and dispatchEvent queues that task on
 * the UI thread for a dispatcher bound to lState. In executeUsing the runtime builds a
 * "leadboltPlugin" event with type and phase and passes it to the stored listener. init must store
 * listenerRef and lState first; while listenerRef is -1, tasks raise nothing.
 */
package plugin.leadbolt;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.apptracker.android.listener.AppModuleListener;
import com.naef.jnlua.LuaState;

public class LeadboltCoronaClass {

	public static String logTag = "Corona";

	/**
	 * Registry reference of the Lua listener, -1 when none is stored. Each task copies it when
	 * built, so later changes miss tasks already queued.
	 */
	public static int listenerRef = -1;

	/**
	 * Lua state the dispatcher is bound to; null until init stores it.
	 */
	public static LuaState lState = null;

	/**
	 * Runtime task that raises one "leadboltPlugin" event carrying the given type and phase to the
	 * stored listener.
	 */
	public static class LuaCallBackListenerTask implements CoronaRuntimeTask {
		private String fPhase = null;
		private String fType = null;
		private int fLuaListenerRegistryId;

		public LuaCallBackListenerTask(int aluaListenerRegistryId,
				String aPhase, String aType) {
			fLuaListenerRegistryId = aluaListenerRegistryId;
			fType = aType;
			fPhase = aPhase;
		}

		@Override
		public void executeUsing(CoronaRuntime runtime) {
			try {
				LuaState luaState = runtime.getLuaState();

				// With no listener stored, the task ends without pushing anything.
				if (-1 != fLuaListenerRegistryId) {
					// newEvent pushes the event table; each setField(-2, ...) below stores the
					// string just pushed into that table and pops the string.
					CoronaLua.newEvent(luaState, "leadboltPlugin");

					luaState.pushString(fType); // adding the event.type key to the event lua
													// stack
					luaState.setField(-2, "type");

					luaState.pushString(fPhase); // adding the event.phase key to the event lua
													// stack
					luaState.setField(-2, "phase");

					// The 0 means no results are expected back from the listener.
					CoronaLua.dispatchEvent(luaState, fLuaListenerRegistryId, 0);
				}

			} catch (Exception e) {
				// Errors are printed and swallowed, so they do not propagate out of executeUsing.
				e.printStackTrace();
			}
		}

	}

	private static void dispatchEvent(final LuaCallBackListenerTask task) {		
		
		// Get a reference to the running Corona activity.
		CoronaActivity activity = null;
		if (CoronaEnvironment.getCoronaActivity() != null) {
			activity = CoronaEnvironment.getCoronaActivity();
		}
		
		final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(lState); // dispatcher bound to the stored
																						// Corona runtime Lua state
		Runnable runnableActivity = new Runnable() {
		    public void run() {  
		    	if (task != null) {
		    		dispatcher.send(task); // sending task to Corona for dispatching	    		
		    	}    	
			}
		};
		// Without a running activity the event is dropped and nothing is logged.
		if (activity != null) { // executing Runnable, runnableActivity on the UI thread
			activity.runOnUiThread(runnableActivity); 
		}
		
	}


	
	/*
	 * Event handler for LEADBOLT
	 */
	
	public static AppModuleListener leadboltEventHandler = new AppModuleListener() {
	
		@Override
		public void onMediaFinished(boolean playAgain) {
			Log.i(logTag, "EVENT - MEDIA FINISHED");
			// Type is always "appFireWorks" and phase names the callback; arguments such as
			// location are not forwarded.
			dispatchEvent(new LuaCallBackListenerTask(listenerRef,
			"onMediaFinished", "appFireWorks"));
		}
	
		@Override
		public void onModuleCached(String location) {
			Log.i(logTag, "EVENT - MODULE CACHED");
			dispatchEvent(new LuaCallBackListenerTask(listenerRef,
			"onModuleCached", "appFireWorks"));
		}
	
		@Override
		public void onModuleClicked(String location) {
			Log.i(logTag, "EVENT - MODULE CLICKED");
			dispatchEvent(new LuaCallBackListenerTask(listenerRef,
			"onModuleClicked", "appFireWorks"));
		}
	
		@Override
		public void onModuleClosed(String location) {
			Log.i(logTag, "EVENT - MODULE CLOSED");
			dispatchEvent(new LuaCallBackListenerTask(listenerRef,
			"onModuleClosed", "appFireWorks"));
		}
	
		@Override
		public void onModuleFailed(String message, String location,
		boolean usePlugin) {
			Log.i(logTag, "EVENT - MODULE FAILED");
			dispatchEvent(new LuaCallBackListenerTask(listenerRef,
			"onModuleFailed", "appFireWorks"));
		}
	
		@Override
		public void onModuleLoaded(String location) {
			Log.i(logTag, "EVENT - MODULE LOADED");
			dispatchEvent(new LuaCallBackListenerTask(listenerRef,
			"onModuleLoaded", "appFireWorks"));
		}
	
	};
}
