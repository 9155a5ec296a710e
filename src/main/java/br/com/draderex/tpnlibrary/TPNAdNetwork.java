/*
 * Base for an ad network exposed to Lua. registerModule publishes init, registerBlockInterface and
 * registerVideoCallbacks under a module name, then lets the subclass fill the wrappers list and
 * registers each wrapper under the same name. The register functions store Lua functions in the
 * registry and keep their reference numbers in the three int fields. The notify methods later
 * queue a CoronaRuntimeTask that fetches the stored function and calls it with no arguments. Until
 * a callback is registered its field keeps the int default 0, and the > 0 test makes the matching
 * notify do nothing.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

public abstract class TPNAdNetwork implements TPNLuaModule
{
	public static final String TYPE_BANNER = "banner";
    public static final String TYPE_INTERSTITIAL = "interstitial";

    public static final String LARGE_TABLET_BANNER = "largeBanner";
    public static final int LARGE_TABLET_BANNER_WIDTH = 728;
    public static final int LARGE_TABLET_BANNER_HEIGHT = 90;

    public static final String SMALL_TABLET_BANNER = "smallBanner";
    public static final int SMALL_TABLET_BANNER_WIDTH = 480;
    public static final int SMALL_TABLET_BANNER_HEIGHT = 60;

    public static final int BANNER_AD_WIDTH = 320;
    public static final int BANNER_AD_HEIGHT = 50;

    private int blockInterfaceIndex;
    private int videoStartedCallbackIndex;
    private int videoEndedCallbackIndex;

    /**
     * Filled by the subclass's addWrappers; it is created inside registerModule, so it is null
     * before that call.
     */
    protected ArrayList<WrapperBase> wrappers;
	
	protected void notifyBlockInterface()
    {
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                if (blockInterfaceIndex > 0) {
                    LuaState L = runtime.getLuaState();
                    L.rawGet(LuaState.REGISTRYINDEX, blockInterfaceIndex);
                    L.call(0, 0);
                }
            }
        });
    }

    protected void notifyVideoEnded()
    {
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                if (videoEndedCallbackIndex > 0) {
                    LuaState L = runtime.getLuaState();
                    L.rawGet(LuaState.REGISTRYINDEX, videoEndedCallbackIndex);
                    L.call(0, 0);
                }
            }
        });
    }

    protected void notifyVideoStarted()
    {
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                if (videoStartedCallbackIndex > 0) {
                    LuaState L = runtime.getLuaState();
                    L.rawGet(LuaState.REGISTRYINDEX, videoStartedCallbackIndex);
                    L.call(0, 0);
                }
            }
        });
    }

	@Override
	public void registerModule(String moduleName, LuaState L)
    {
        NamedJavaFunction[] functions = new NamedJavaFunction[] { new initFunction() , 
                new registerBlockInterfaceFunction(),
                new registerVideoCallbacksFunction()};

        // L.register leaves the module table on the stack, and the pop below removes it so the
        // caller's stack is unchanged.
        L.register(moduleName, functions);

        L.pop(1);

        // Must exist before addWrappers runs, since the subclass adds to it.
        wrappers = new ArrayList<>();

        addWrappers();

        for (WrapperBase wrapper : wrappers)
        {
            // Each wrapper receives the same module name and Lua state.
            wrapper.registerModule(moduleName, L);
        }
    }

    protected abstract void addWrappers();
	protected abstract void init(LuaState L);
	
	private class initFunction implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "init";
		}

		@Override
		public int invoke(LuaState L) 
		{
			init(L);
			return 0;
		}
	}
	
	private class registerVideoCallbacksFunction implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "registerVideoCallbacks";
		}

		@Override
		public int invoke(LuaState L) 
		{
		    // Extra arguments are dropped so the top of the stack is the second argument; a
		    // missing one becomes nil and fails the check below.
		    L.setTop(2);
			L.checkType(1, LuaType.FUNCTION);
            L.checkType(2, LuaType.FUNCTION);
			// ref pops the top of the stack, so the second argument is taken first
			videoEndedCallbackIndex = L.ref(LuaState.REGISTRYINDEX);
			videoStartedCallbackIndex = L.ref(LuaState.REGISTRYINDEX);
		    return 0;
		}
	}
	
	private class registerBlockInterfaceFunction implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "registerBlockInterface";
		}

		@Override
		public int invoke(LuaState L) 
		{
		    // With the stack cut to one slot, ref pops and stores exactly the first argument, and
		    // any further arguments are ignored.
		    L.setTop(1);
		    L.checkType(1, LuaType.FUNCTION);
		    blockInterfaceIndex = L.ref(LuaState.REGISTRYINDEX);
		    return 0;
		}
	}
}
