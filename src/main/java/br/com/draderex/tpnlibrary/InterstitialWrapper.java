package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Exposes an interstitial ad network to Lua. Cache, show and readiness functions forward to the
 * network, and three callback-registration functions sit beside them under one key. Load, close
 * and invalidation events from the network are queued as runtime tasks that call the stored Lua
 * callbacks. Some events can carry an optional screen name.
 */
public final class InterstitialWrapper extends WrapperBase {

    private TPNInterstitialNetwork network;

    private CallbackFunction loadedCallback = new CallbackFunction("registerInterstitialLoadedCallback");
    private CallbackFunction closedCallback = new CallbackFunction("registerInterstitialClosedCallback");
    private CallbackFunction invalidatedCallback = new CallbackFunction("registerInterstitialInvalidatedCallback");

    public InterstitialWrapper(TPNInterstitialNetwork network) {
        this.network = network;
    }

    public void notifyInterstitialClosed() {
        TPNTaskDispatcher
                .dispatchTask(new CoronaRuntimeTask() {
                    @Override
                    public void executeUsing(CoronaRuntime runtime) {
                        // The close event passes no arguments beyond the callback reference.
                        callFunction(runtime, closedCallback.getReference());
                    }
                });
    }

    public void notifyInterstitialInvalidated() {
        // Delegates with a null screen, so both overloads reach Lua through the same path.
        notifyInterstitialInvalidated(null);
    }
    public void notifyInterstitialInvalidated(final String screen) {
        TPNTaskDispatcher
                .dispatchTask(new CoronaRuntimeTask() {
                    @Override
                    public void executeUsing(CoronaRuntime runtime) {
                        // screen is passed through as given, including null from the no-argument
                        // overload.
                        callFunction(runtime, invalidatedCallback.getReference(), screen);
                    }
                });
    }

    public void notifyInterstitialLoaded(final boolean success) {
        // Delegates with a null screen.
        notifyInterstitialLoaded(success, null);
    }

    public void notifyInterstitialLoaded(final boolean success, final String screen) {
        TPNTaskDispatcher
                .dispatchTask(new CoronaRuntimeTask() {

                    @Override
                    public void executeUsing(CoronaRuntime runtime) {
                        // The screen is forwarded only on success. For example, (false, "menu")
                        // gives the callback false and null, and (true, "menu") gives true and
                        // "menu".
                        callFunction(runtime, loadedCallback.getReference(), success, success ? screen : null);
                    }
                });
    }

    @Override
    public void registerModule(String key, LuaState luaState) {

        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new showInterstitialFunction(),
                new cacheInterstitialFunction(),
                new hasInterstitialReadyFunction(),
                loadedCallback, closedCallback, invalidatedCallback
        };
        luaState.register(key, luaFunctions);
        // Pops the module table that register left on the stack.
        luaState.pop(1);
    }


    private class cacheInterstitialFunction implements NamedJavaFunction {
        @Override
        public int invoke(LuaState luaState) {
            network.cacheInterstitial(luaState);
            return 0;
        }
        @Override
        public String getName() {
            return "cacheInterstitial";
        }
    }

    private class showInterstitialFunction implements NamedJavaFunction {
        @Override
        public int invoke(LuaState luaState) {
            network.showInterstitial(luaState);
            return 0;
        }
        @Override
        public String getName() {
            return "showInterstitial";
        }
    }

    private class hasInterstitialReadyFunction implements NamedJavaFunction {
        @Override
        public int invoke(LuaState luaState) {
            // Pushes the network's answer and returns 1, so Lua receives one boolean.
            luaState.pushBoolean(network.hasInterstitialReady(luaState));
            return 1;
        }
        @Override
        public String getName() {
            return "hasInterstitialReady";
        }
    }
}
