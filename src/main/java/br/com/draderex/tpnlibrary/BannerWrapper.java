/*
 * Exposes a banner ad network to Lua. registerModule publishes show, hide and autorefresh
 * functions, which forward to the network, and a callback-registration function, all under one
 * table key. The network reports load results through notifyBannerLoaded. That method queues a
 * runtime task which calls the Lua function stored in loadedCallback with the success flag.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public final class BannerWrapper extends WrapperBase {

    /**
     * Every Lua-facing function forwards to this one network instance, which is fixed at
     * construction.
     */
    private TPNBannerNetwork network;

    private CallbackFunction loadedCallback = new CallbackFunction("registerBannerLoadedCallback");

    BannerWrapper(TPNBannerNetwork network) {
        this.network = network;
    }

    public void notifyBannerLoaded(final boolean success) {
        // Invoking Lua is deferred to a CoronaRuntimeTask, so the network may report from any
        // thread; the callback runs only when the dispatcher executes the task with a runtime.
        TPNTaskDispatcher
                .dispatchTask(new CoronaRuntimeTask() {

                    @Override
                    public void executeUsing(CoronaRuntime runtime) {
                        callFunction(runtime, loadedCallback.getReference(), success);
                    }
                });
    }

    @Override
    public void registerModule(String key, LuaState luaState) {

        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new showBannerFunction(),
                new hideBannerFunction(),
                new setAutorefreshFunction(),
                loadedCallback
        };
        // The register call with a module key leaves the module table on the Lua stack; the pop
        // below removes it so the caller's stack is balanced.
        luaState.register(key, luaFunctions);
        luaState.pop(1);
    }


    private class showBannerFunction implements NamedJavaFunction {
        @Override
        public int invoke(LuaState luaState) {
            // The whole LuaState is passed on, so the network reads its own arguments from the
            // stack.
            network.showBanner(luaState);
            // Returns zero values to Lua.
            return 0;
        }
        @Override
        public String getName() {
            return "showBanner";
        }
    }

    private class hideBannerFunction implements NamedJavaFunction {
        @Override
        public int invoke(LuaState luaState) {
            network.hideBanner();
            return 0;
        }
        @Override
        public String getName() {
            return "hideBanner";
        }
    }

    private class setAutorefreshFunction implements NamedJavaFunction {
        @Override
        public int invoke(LuaState luaState) {
            // checkBoolean raises a Lua error if argument 1 is not a boolean, so the network is
            // never called with a missing or non-boolean flag.
            network.setAutorefresh(luaState.checkBoolean(1));
            return 0;
        }
        @Override
        public String getName() {
            return "setAutorefresh";
        }
    }
}
