/*
 * Lua function resumeSession: it captures the application context on the calling thread, schedules
 * AppTracker.resume on the UI thread, and returns 0 values to Lua without waiting.
 */
package plugin.leadbolt;

import android.content.Context;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.apptracker.android.track.AppTracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class resumeSession implements NamedJavaFunction {

	@Override
	public String getName() {
		return "resumeSession";
	}


	@Override
	public int invoke(LuaState L) {

		try {

			Log.i(LeadboltCoronaClass.logTag, "ON RESUME CALLED");

			// Get a reference to the running Corona activity.
			CoronaActivity activity = null;
			if (CoronaEnvironment.getCoronaActivity() != null) {
				activity = CoronaEnvironment.getCoronaActivity();
			}
			
	
			final Context coronaApplicationContext = CoronaEnvironment.getApplicationContext();
			
			Runnable runnableActivity = new Runnable() { 
				public void run() {
					try {
						// Any exception is logged here; it occurs after invoke has returned, so
						// Lua never sees it.
						AppTracker.resume(coronaApplicationContext);
					} catch (Exception e) {
						Log.i(LeadboltCoronaClass.logTag, "GOT EXCEPTION, SEE BELOW");
						Log.i(LeadboltCoronaClass.logTag, e.toString());
						e.printStackTrace();
					}
				}
			};
				
			// Without a running activity the resume is skipped and nothing is logged.
			if (activity != null) {
				activity.runOnUiThread(runnableActivity);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

}
