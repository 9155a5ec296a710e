package plugin.leadbolt;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Implements the Lua interface for a Corona plugin.
 */
@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
	/** Create a new Lua interface/library loader. */
	public LuaLoader()
	{
		// Assign this loader to the Corona environment's runtime. This is an interface used
		// by the Corona runtime. Used to receive notifications/events from the Corona runtime.
		CoronaEnvironment.addRuntimeListener(this);
	}
	

	/**
	 * Called by Lua require(); argument 1 is the library name under which the functions below are
	 * registered.
	 */
	@Override
	public int invoke(LuaState L)
	{
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new init(),
			new startSession(),
			new pauseSession(),
			new resumeSession(),
			new closeSession(),
			new loadModuleToCache(),
			new loadModule(),
			new destroyModule(),
			new trackEvent()
		};
		String libName = L.toString( 1 );
		// Registration leaves the library table on the stack, which is the single value returned.
		L.register(libName, luaFunctions);
		
		// Returning 1 indicates that the Lua require() function will return the above Lua library
		return 1;
	}

	// --------------------------------------------------------------------------
	// CoronaRuntimeListener methods
	// --------------------------------------------------------------------------

	@Override
	public void onLoaded(CoronaRuntime runtime) {

	}

	@Override
	public void onStarted(CoronaRuntime runtime) {

	}

	@Override
	public void onSuspended(CoronaRuntime runtime) {

	}

	@Override
	public void onResumed(CoronaRuntime runtime) {

	}


	@Override
	public void onExiting(CoronaRuntime runtime) {

	}
}
