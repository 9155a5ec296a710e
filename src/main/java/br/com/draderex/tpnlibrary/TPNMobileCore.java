/*
 * Connects mobileCore interstitials to the shared TPNAdNetwork base. init initializes the SDK on
 * the UI thread and registers eventListener. When the interstitial unit becomes ready, that
 * listener reports a successful load through the wrapper. cacheInterstitial loads the unit unless
 * the main-menu trigger is disabled. showInterstitial shows the ad when the SDK reports it ready,
 * and it reports a close whether or not anything was shown. registerModule adds
 * registerRemoveBackKeyListener to the module table. That function stores a Lua callback, which
 * runs on the Corona runtime thread after an interstitial is closed by any means other than the
 * back key.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ironsource.mobilcore.AdUnitEventListener;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public class TPNMobileCore extends TPNAdNetwork implements
		TPNInterstitialNetwork {

	private InterstitialWrapper interstitialWrapper;

	/**
	 * Zero means no callback has been registered; otherwise it holds a reference into the Lua
	 * registry.
	 */
	private int removeBackKeyListenerCallbackIndex = 0;

	@Override
	protected void addWrappers() {

		interstitialWrapper = new InterstitialWrapper(this);

		wrappers.add(interstitialWrapper);
	}

	@Override
	public void cacheInterstitial(LuaState luaState) {

		TPNTaskDispatcher.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (MobileCore.isTriggerDisabled(
						MobileCore.AD_UNITS.INTERSTITIAL,
						MobileCore.AD_UNIT_TRIGGER.MAIN_MENU)) {

					// A disabled trigger is reported at once as a failed load instead of starting
					// a request.
					interstitialWrapper.notifyInterstitialLoaded(false);

				} else {

					MobileCore.loadAdUnit(MobileCore.AD_UNITS.INTERSTITIAL);

				}

			}

		});

	}

	@Override
	public boolean hasInterstitialReady(LuaState luaState) {

		return false;
	}

	@Override
	public String getModuleName() {

		return "TPNMobileCore";
	}

	@Override
	protected void init(LuaState luaState) {

		TPNTaskDispatcher.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				MobileCore.init(CoronaEnvironment.getCoronaActivity(),
						"YOUR_MOBILECORE_DEVELOPER_HASH",
						MobileCore.LOG_TYPE.PRODUCTION,
						MobileCore.AD_UNITS.INTERSTITIAL);

				MobileCore.registerAdUnitEventListener(eventListener);

			}
		});

	}

	@Override
	public void registerModule(String luaName, LuaState luaState) {
		// The base functions are registered first; this adds one more to the same module name and
		// pops the table again.
		super.registerModule(luaName, luaState);

		NamedJavaFunction[] functions = new NamedJavaFunction[] { new registerRemoveBackKeyListenerFunction() };

		luaState.register(luaName, functions);

		luaState.pop(1);
	}

	private class registerRemoveBackKeyListenerFunction implements
			NamedJavaFunction {

		@Override
		public String getName() {
			return "registerRemoveBackKeyListener";
		}

		@Override
		public int invoke(LuaState luaState) {

			// Trimming the stack to one slot leaves the function on top, and ref pops that top
			// value into the registry.
			luaState.setTop(1);

			luaState.checkType(1, LuaType.FUNCTION);

			// Each call replaces the stored reference with the new function.
			removeBackKeyListenerCallbackIndex = luaState.ref(LuaState.REGISTRYINDEX);

			return 0;
		}

	}

	@Override
	public void showInterstitial(LuaState luaState) {

		// Readiness is checked on the calling thread; when the ad is not ready, the close is
		// reported at once.
		if (MobileCore.isReady(MobileCore.AD_UNITS.INTERSTITIAL)) {
			TPNTaskDispatcher.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					MobileCore.showInterstitial(
							CoronaEnvironment.getCoronaActivity(),
							MobileCore.AD_UNIT_TRIGGER.MAIN_MENU,
							new CallbackResponse() {

								@Override
								public void onConfirmation(
										MobileCore.AD_UNIT_TRIGGER trigger,
										CallbackResponse.TYPE type) {

									//Unless the interstitial was dismissed with the back key
									if (type != CallbackResponse.TYPE.INTERSTITIAL_BACK) {
										//We want to dispatch the removeBackKeyListener event
										dispatchRemoveBackKeyListener();
									}
									
									

									interstitialWrapper.notifyInterstitialClosed();

								}
							});

				}

			});

		} else {

			interstitialWrapper.notifyInterstitialClosed();

		}
	}

	private void dispatchRemoveBackKeyListener() {
		// Does nothing until a callback has been registered.
		if (removeBackKeyListenerCallbackIndex != 0) {
			// The Lua state is touched only inside a runtime task, on the Corona runtime thread.
			TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {

				@Override
				public void executeUsing(CoronaRuntime coronaRuntime) {
					// get the lua state of the corona runtime
					LuaState L = coronaRuntime.getLuaState();

					// push the listener on the stack
					L.rawGet(LuaState.REGISTRYINDEX,
							removeBackKeyListenerCallbackIndex);

					// call the listener
					L.call(0, 0);
				}
			});
		}
	}

	private AdUnitEventListener eventListener = new AdUnitEventListener() {

		@Override
		public void onAdUnitEvent(MobileCore.AD_UNITS unit,
				AdUnitEventListener.EVENT_TYPE type,
				MobileCore.AD_UNIT_TRIGGER trigger) {

			// Only the interstitial ready event is acted on; no failed-load notice is sent from
			// this listener.
			if (unit.equals(MobileCore.AD_UNITS.INTERSTITIAL)) {

				switch (type) {
				case AD_UNIT_READY: {

					interstitialWrapper.notifyInterstitialLoaded(true);

					break;
				}
				default:
					break;
				}

			}

		}
	};
}
