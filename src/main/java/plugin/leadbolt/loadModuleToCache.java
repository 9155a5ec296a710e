/*
 * Lua function loadModuleToCache(location): it reads the location from the first argument and
 * schedules AppTracker.loadModuleToCache with the activity's application context on the UI thread.
 * It returns 0 values before the load has run.
 */
package plugin.leadbolt;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.apptracker.android.track.AppTracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class loadModuleToCache implements NamedJavaFunction {

	@Override
	public String getName() {
		return "loadModuleToCache";
	}


	@Override
	public int invoke(LuaState L) {

		try {

			Log.i(LeadboltCoronaClass.logTag, "LOAD MODULE TO CACHE CALLED");

			// Get a reference to the running Corona activity.
			CoronaActivity activity = null;
			if (CoronaEnvironment.getCoronaActivity() != null) {
				activity = CoronaEnvironment.getCoronaActivity();
			}

			String locationCode = null;
			final String theLocationCode;
			
			if (L.isString(1)) {
				locationCode = L.toString( 1);

			} else {
				Log.i(LeadboltCoronaClass.logTag,
						"leadbolt.loadModuleToCache( location ) location expected, got "
								+ L.typeName(1));
			}
			
			// Final copies let the Runnable capture the activity and location. theActivity is
			// non-null whenever run executes, since the Runnable is only posted when activity is
			// non-null.
			final CoronaActivity theActivity = activity;
			
			theLocationCode = locationCode;
			
			
			Runnable runnableActivity = new Runnable() { 
				public void run() {
					try {
						// Caught here because run executes on the UI thread after invoke has
						// returned, so the error can only be logged.
						AppTracker.loadModuleToCache(theActivity.getApplicationContext(), theLocationCode);
					} catch (Exception e) {
						Log.i(LeadboltCoronaClass.logTag, "GOT EXCEPTION, SEE BELOW");
						Log.i(LeadboltCoronaClass.logTag, e.toString());
						e.printStackTrace();
					}
				}
			};
				
			if (activity != null) {
				activity.runOnUiThread(runnableActivity);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

}
