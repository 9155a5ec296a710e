package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Exposes a more-games screen from an ad network to Lua. showMoreGames and enableMoreGamesCache
 * forward to the network, and two callback-registration functions are published alongside them.
 * The network reports closing or failure through notifyMoreGamesClosed and notifyMoreGamesFailed.
 * Each of these queues a runtime task that calls the matching stored Lua callback with no extra
 * arguments.
 */
public final class MoreGamesWrapper extends WrapperBase {

    private TPNMoreGamesNetwork network;
    /**
     * The closed and fail callbacks are registered in Lua by registerModule and read back through
     * getReference when an event is queued.
     */
    private CallbackFunction closedCallback = new CallbackFunction("registerMoreGamesClosedCallback");
    private CallbackFunction failCallback = new CallbackFunction("registerMoreGamesFailCallback");

    public MoreGamesWrapper(TPNMoreGamesNetwork network) {
        this.network = network;
    }

    public void notifyMoreGamesClosed() {
        TPNTaskDispatcher
                .dispatchTask(new CoronaRuntimeTask() {

                    @Override
                    public void executeUsing(CoronaRuntime runtime) {
                        callFunction(runtime, closedCallback.getReference());
                    }
                });
    }

    public void notifyMoreGamesFailed() {
        TPNTaskDispatcher
                .dispatchTask(new CoronaRuntimeTask() {
                    @Override
                    public void executeUsing(CoronaRuntime runtime) {
                        // Failure carries no detail; the Lua side only learns that the screen
                        // could not be shown.
                        callFunction(runtime, failCallback.getReference());
                    }
                });
    }

    @Override
    public void registerModule(String key, LuaState luaState) {

        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new showMoreGamesFunction(),
                new enableMoreGamesCacheFunction(),
                closedCallback,
                failCallback
        };
        luaState.register(key, luaFunctions);
        // Pops the module table left on the stack by register.
        luaState.pop(1);
    }


    private class showMoreGamesFunction implements NamedJavaFunction {
        @Override
        public int invoke(LuaState luaState) {
            // The network reads its own arguments from the Lua stack; nothing is returned to Lua.
            network.showMoreGames(luaState);
            return 0;
        }
        @Override
        public String getName() {
            return "showMoreGames";
        }
    }

    private class enableMoreGamesCacheFunction implements NamedJavaFunction {
        @Override
        public int invoke(LuaState luaState) {
            // Arguments, if any, are read by the network from the Lua stack.
            network.enableMoreGamesCache(luaState);
            return 0;
        }
        @Override
        public String getName() {
            return "enableMoreGamesCache";
        }
    }

}
