/*
 * Lua function destroyModule: it schedules AppTracker.destroyModule on the UI thread and returns 0
 * values to Lua right away; it reads no arguments.
 */
package plugin.leadbolt;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.apptracker.android.track.AppTracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class destroyModule implements NamedJavaFunction {

	@Override
	public String getName() {
		return "destroyModule";
	}


	@Override
	public int invoke(LuaState L) {

		try {

			Log.i(LeadboltCoronaClass.logTag, "DESTROY MODULE CALLED");

			// Get a reference to the running Corona activity.
			CoronaActivity activity = null;
			if (CoronaEnvironment.getCoronaActivity() != null) {
				activity = CoronaEnvironment.getCoronaActivity();
			}
			
			Runnable runnableActivity = new Runnable() { 
				public void run() {
					try {
						// Runs later on the UI thread, so any exception is logged here rather than
						// reaching the Lua caller.
						AppTracker.destroyModule();
					} catch (Exception e) {
						Log.i(LeadboltCoronaClass.logTag, "GOT EXCEPTION, SEE BELOW");
						Log.i(LeadboltCoronaClass.logTag, e.toString());
						e.printStackTrace();
					}
					
					Log.i(LeadboltCoronaClass.logTag, "PAST ADDING LEADBOLT EVENT LISTENERS");

				}
			};
				
			// With no running activity the module is left alone and nothing is logged.
			if (activity != null) {
				activity.runOnUiThread(runnableActivity);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

}
