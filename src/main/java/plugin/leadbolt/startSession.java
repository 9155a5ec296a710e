/*
 * Lua function startSession(appFireworksId): it reads the id from the first argument and, on the
 * UI thread, starts the session and then registers LeadboltCoronaClass.leadboltEventHandler so
 * module callbacks become Lua events. It returns 0 values before either step has run.
 */
package plugin.leadbolt;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.apptracker.android.track.AppTracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class startSession implements NamedJavaFunction {

	@Override
	public String getName() {
		return "startSession";
	}


	@Override
	public int invoke(LuaState L) {

		try {

			Log.i(LeadboltCoronaClass.logTag, "START SESSION CALLED");

			// Get a reference to the running Corona activity.
			CoronaActivity activity = null;
			if (CoronaEnvironment.getCoronaActivity() != null) {
				activity = CoronaEnvironment.getCoronaActivity();
			}

			String appFireworksId = null;
			final String theAppFireworksId;
			
			// A non-string argument leaves the id null, which later makes run skip both the
			// session start and the listener registration.
			if (L.isString(1)) {
				appFireworksId = L.toString( 1);

			} else {
				Log.i(LeadboltCoronaClass.logTag,
						"leadbolt.startSession( appFireworksId ) appFireworks Id expected, got "
								+ L.typeName(1));
			}
			
			theAppFireworksId = appFireworksId;
			
			final CoronaActivity theActivity = activity;
			Runnable runnableActivity = new Runnable() { 
				public void run() {
					try {
						if (theAppFireworksId != null) {
							AppTracker.startSession(theActivity.getApplicationContext(), theAppFireworksId);
							
							// Registered only after startSession returns normally; if startSession
							// throws, this line is skipped and no module events reach Lua.
							AppTracker.setModuleListener(LeadboltCoronaClass.leadboltEventHandler);
						}
						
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
