package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Exposes an incentivized interstitial ad network to Lua. registerModule publishes cache, show and
 * readiness functions, which forward to the network, plus four callback-registration functions.
 * The network reports loaded, closed, invalidated and availability-changed events through the
 * notify methods. Each notify method queues a runtime task that calls the matching stored Lua
 * callback with one boolean argument.
 */
public final class IncentivizedInterstitialWrapper extends WrapperBase {

    private TPNIncentivizedInterstitialNetwork network;

    /**
     * Each CallbackFunction is both registered as a Lua function and read later through
     * getReference when an event fires, so the same instance must serve both roles.
     */
    private CallbackFunction loadedCallback = new CallbackFunction("registerIncentivizedInterstitialLoadedCallback");
    private CallbackFunction closedCallback = new CallbackFunction("registerIncentivizedInterstitialClosedCallback");
    private CallbackFunction invalidatedCallback = new CallbackFunction("registerIncentivizedInterstitialInvalidatedCallback");
    private CallbackFunction availabilityChangedCallback = new CallbackFunction("registerIncentivizedInterstitialAvailabilityChangedCallback");

    public IncentivizedInterstitialWrapper(TPNIncentivizedInterstitialNetwork network) {
        this.network = network;
    }

    public void notifyAvailabilityChanged(final boolean new_availability) {
        TPNTaskDispatcher
                .dispatchTask(new CoronaRuntimeTask() {

                    @Override
                    public void executeUsing(CoronaRuntime runtime) {
                        // The Lua callback receives the new availability as its sole argument.
                        callFunction(runtime, availabilityChangedCallback.getReference(), new_availability);
                    }
                });
    }


    public void notifyClosed(final boolean complete) {
        TPNTaskDispatcher
                .dispatchTask(new CoronaRuntimeTask() {
                    @Override
                    public void executeUsing(CoronaRuntime runtime) {
                            // complete is forwarded unchanged, so the Lua side can tell a finished
                            // view from an early close.
                            callFunction(runtime, closedCallback.getReference(), complete);
                    }
                });
    }

    public void notifyInvalidated() {
        TPNTaskDispatcher
                .dispatchTask(new CoronaRuntimeTask() {
                    @Override
                    public void executeUsing(CoronaRuntime runtime) {
                            // This event carries no data of its own; the callback always receives
                            // true.
                            callFunction(runtime, invalidatedCallback.getReference(), true);
                    }
                });
    }

    public void notifyLoaded(final boolean success) {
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

        // The four callback objects sit in the same array as the three forwarding functions, so
        // Lua reaches them all through one module table.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new cacheIncentivizedInterstitialFunction(),
                new showIncentivizedInterstitialFunction(),
                new hasIncentivizedInterstitialReadyFunction(),
                loadedCallback, closedCallback, invalidatedCallback, availabilityChangedCallback
        };
        luaState.register(key, luaFunctions);
        // Pops the module table that register left on the stack.
        luaState.pop(1);
    }


    private class cacheIncentivizedInterstitialFunction implements NamedJavaFunction {
        @Override
        public int invoke(LuaState luaState) {
            // The network reads any cache arguments directly from the Lua stack.
            network.cacheIncentivizedInterstitial(luaState);
            return 0;
        }
        @Override
        public String getName() {
            return "cacheIncentivizedInterstitial";
        }
    }

    private class showIncentivizedInterstitialFunction implements NamedJavaFunction {
        @Override
        public int invoke(LuaState luaState) {
            network.showIncentivizedInterstitial(luaState);
            return 0;
        }
        @Override
        public String getName() {
            return "showIncentivizedInterstitial";
        }
    }

    private class hasIncentivizedInterstitialReadyFunction implements NamedJavaFunction {
        @Override
        public int invoke(LuaState luaState) {
            // The readiness result is pushed onto the stack, and returning 1 tells Lua that one
            // value was returned.
            luaState.pushBoolean(network.hasIncentivizedInterstitialReady(luaState));
            return 1;
        }
        @Override
        public String getName() {
            return "hasIncentivizedInterstitialReady";
        }
    }
}
