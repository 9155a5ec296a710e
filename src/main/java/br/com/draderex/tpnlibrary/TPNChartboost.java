/*
 * Connects the Chartboost ad SDK to Lua. Lua calls come in through the interstitial,
 * rewarded-video and more-apps methods, which call the static Chartboost API, several of them via
 * TPNTaskDispatcher.runOnUiThread. Results come back through the delegate, which reports to the
 * wrappers built in addWrappers. init must be called first: it registers a runtime listener,
 * starts the SDK on the UI thread, sets inited and then runs the cache requests queued in the
 * meantime. The delegate keeps state across callbacks: giveReward holds a completed video until
 * its dismissal, and shouldNotifyVideoEnded pairs each video start with one end notice.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

public class TPNChartboost extends TPNAdNetwork implements
		TPNInterstitialNetwork, TPNIncentivizedInterstitialNetwork,
		TPNMoreGamesNetwork {

	/**
	 * The delegate callbacks dereference these three fields, so addWrappers must have set them
	 * before the SDK reports anything.
	 */
	private InterstitialWrapper interstitialWrapper;
	private IncentivizedInterstitialWrapper incentivizedInterstitialWrapper;

	private MoreGamesWrapper moreGamesWrapper;
	/**
	 * Set by willDisplayVideo and cleared by either dismissal, so notifyVideoEnded is only sent
	 * after a matching notifyVideoStarted.
	 */
	private boolean shouldNotifyVideoEnded = false;

	/**
	 * Null until init registers a listener. onExiting resets it to null, so a later init registers
	 * a fresh one.
	 */
	private CoronaRuntimeEventHandler coronaRuntimeEventHandler;

	/**
	 * Written on the UI thread in init and read without the lock in
	 * hasIncentivizedInterstitialReady. Being volatile makes that write visible to other threads.
	 */
	private volatile boolean inited = false;
	/**
	 * Work requested before init has finished; drained in order on the UI thread once the SDK has
	 * started. Guarded by this object's lock, since Lua adds to it and the UI thread drains it.
	 */
	private ArrayList<Runnable> queuedRunnables = new ArrayList<Runnable>();
	/**
	 * Set when a rewarded video completes, passed to notifyClosed on dismissal, then reset so that
	 * a later unfinished video earns nothing.
	 */
	private boolean giveReward = false;

	/**
	 * init sets inited before it takes this lock to drain the queue. A runnable is therefore
	 * either queued before the drain or posted directly, and none is lost.
	 */
	private synchronized void runAfterInit(Runnable runnable) {
		if (inited) {
			TPNTaskDispatcher.runOnUiThread(runnable);
		} else {
			queuedRunnables.add(runnable);
		}
	}

	/**
	 * Ties the Chartboost session to the Corona runtime; only exit and resume do any work.
	 */
	private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {

		@Override
		public void onExiting(CoronaRuntime runtime) {
			// Ends the SDK session for the activity, then unregisters this listener so it is not
			// called again.
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			Chartboost.onStop(activity);
			Chartboost.onDestroy(activity);

			CoronaEnvironment.removeRuntimeListener(this);
			coronaRuntimeEventHandler = null;
		}

		@Override
		public void onLoaded(CoronaRuntime runtime) {
		}

		@Override
		public void onResumed(CoronaRuntime runtime) {
			// Chartboost.onResume is posted to the activity's UI thread rather than called on the
			// runtime's thread.
			CoronaEnvironment.getCoronaActivity().runOnUiThread(
					new Runnable() {

						@Override
						public void run() {
							CoronaActivity activity = CoronaEnvironment
									.getCoronaActivity();
							Chartboost.onResume(activity);
						}

					});
		}

		@Override
		public void onStarted(CoronaRuntime runtime) {
		}

		@Override
		public void onSuspended(CoronaRuntime runtime) {
		}

	}

	/**
	 * Exposed to Lua as backKeyPressed; it forwards the back key to the SDK and returns no values.
	 */
	private class BackKeyPressedFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "backKeyPressed";
		}

		@Override
		public int invoke(LuaState luaState) {
			Chartboost.onBackPressed();
			return 0;
		}

	}

	/**
	 * Each wrapper goes into the inherited list and is also kept in a typed field for the delegate
	 * to notify.
	 */
	@Override
	protected void addWrappers() {
		wrappers.add(moreGamesWrapper = new MoreGamesWrapper(this));
		wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
		wrappers.add(incentivizedInterstitialWrapper = new IncentivizedInterstitialWrapper(
				this));
	}

	@Override
	public void cacheIncentivizedInterstitial(LuaState luaState) {
		// Deferred until init, with the fixed location also used by the show and ready checks.
		runAfterInit(new Runnable() {

			@Override
			public void run() {
				Chartboost.cacheRewardedVideo("RewardedVideo");

			}
		});

	}

	@Override
	public void cacheInterstitial(LuaState luaState) {
		// The screen is read from the Lua stack now and captured as final, because the runnable
		// may run later.
		final String screen = luaState.checkString(1);
		runAfterInit(new Runnable() {

			@Override
			public void run() {
				Chartboost.cacheInterstitial(screen);
			}
		});
	}

	@Override
	public void enableMoreGamesCache(LuaState luaState) {
		// Posted straight to the UI thread, not through runAfterInit. The location matches the one
		// showMoreGames uses.
		TPNTaskDispatcher.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Chartboost.cacheMoreApps("MoreApps");

			}
		});
	}

	@Override
	public String getModuleName() {
		return "TPNChartboost";
	}

	@Override
	public boolean hasIncentivizedInterstitialReady(LuaState luaState) {
		// Returns false before init without touching the SDK.
		return inited
				&& Chartboost
						.hasRewardedVideo("RewardedVideo");
	}

	@Override
	public boolean hasInterstitialReady(LuaState luaState) {
		// Checked synchronously for the location in Lua argument 1.
		return Chartboost.hasInterstitial(luaState.checkString(1));
	}

	@Override
	protected void init(LuaState luaState) {
		// Lua argument 1 is the app id and argument 2 the app signature.
		final String appId = luaState.checkString(1);
		final String appSig = luaState.checkString(2);

		// Registering only when no handler exists keeps repeated init calls from stacking
		// listeners.
		if (coronaRuntimeEventHandler == null) {
			CoronaEnvironment.addRuntimeListener(coronaRuntimeEventHandler = new CoronaRuntimeEventHandler());
		}

		TPNTaskDispatcher.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
				Chartboost.startWithAppId(activity, appId, appSig);
				Chartboost.setDelegate(delegate);
				Chartboost.onCreate(activity);
				Chartboost.onStart(activity);
				Chartboost.setShouldDisplayLoadingViewForMoreApps(true);
				Chartboost.setShouldPauseClickForConfirmation(false);
				Chartboost.setShouldHideSystemUI(false);
				// Set only after start, delegate and configuration are in place, so requests
				// posted from now on find a started SDK.
				inited = true;
				// Queued runnables run inline, in the order they were queued, on this UI-thread
				// call. The list is then cleared so none runs twice.
				synchronized (TPNChartboost.this) {
					for (Runnable runnable : queuedRunnables) {
						runnable.run();
					}
					queuedRunnables.clear();
				}
			}

		});
	}

	@Override
	public void registerModule(String name, LuaState luaState) {
		// backKeyPressed is added to the module table named name; pop(1) removes the table that
		// register leaves on the stack.
		super.registerModule(name, luaState);

		luaState.register(name,
				new NamedJavaFunction[] { new BackKeyPressedFunction() });

		luaState.pop(1);
	}

	@Override
	public void showIncentivizedInterstitial(LuaState luaState) {
		// Called directly with no ready check; the outcome arrives through
		// didDismissRewardedVideo.
		Chartboost.showRewardedVideo("RewardedVideo");
	}

	@Override
	public void showInterstitial(LuaState luaState) {
		final String screen = luaState.checkString(1);
		TPNTaskDispatcher.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// If nothing is cached for the screen, a close is reported at once, so Lua still
				// gets its close callback.
				if (Chartboost.hasInterstitial(screen)) {
					Chartboost.showInterstitial(screen);

				} else {
					interstitialWrapper.notifyInterstitialClosed();
				}

			}
		});
	}

	@Override
	public void showMoreGames(LuaState luaState) {
		TPNTaskDispatcher.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Chartboost.showMoreApps("MoreApps");

			}
		});
	}

	/**
	 * Every should* hook returns true, so the SDK always requests and displays. The other
	 * callbacks become wrapper notifications.
	 */
	private ChartboostDelegate delegate = new ChartboostDelegate() {

		@Override
		public boolean shouldRequestMoreApps(String location) {
			return true;
		}

		@Override
		public boolean shouldRequestInterstitial(String location) {
			return true;
		}

		@Override
		public boolean shouldDisplayMoreApps(String location) {
			return true;
		}

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			return true;
		}

		@Override
		public void didFailToRecordClick(String location, CBError.CBClickError error) {
		}

		@Override
		public void didFailToLoadRewardedVideo(String location,
				CBError.CBImpressionError error) {
			// A failed load is reported as not loaded; the location and error are dropped.
			incentivizedInterstitialWrapper.notifyLoaded(false);
		}

		@Override
		public void didFailToLoadMoreApps(String location,
				CBError.CBImpressionError error) {
			moreGamesWrapper.notifyMoreGamesFailed();
		}

		@Override
		public void didFailToLoadInterstitial(String location,
				CBError.CBImpressionError error) {
			interstitialWrapper.notifyInterstitialLoaded(false);
		}

		@Override
		public void didDismissRewardedVideo(String location) {
			// For example, didCompleteRewardedVideo then dismissal gives notifyClosed(true), while
			// a video skipped before completion gives notifyClosed(false).
			incentivizedInterstitialWrapper
					.notifyClosed(TPNChartboost.this.giveReward);
			TPNChartboost.this.giveReward = false;
			if (shouldNotifyVideoEnded) {
				notifyVideoEnded();
			}
			shouldNotifyVideoEnded = false;
		}

		@Override
		public void didDismissMoreApps(String location) {
			moreGamesWrapper.notifyMoreGamesClosed();
		}

		@Override
		public void didDismissInterstitial(String location) {
			interstitialWrapper.notifyInterstitialClosed();
			// The end notice is sent only if willDisplayVideo armed it, and it is disarmed either
			// way.
			if (shouldNotifyVideoEnded) {
				notifyVideoEnded();
			}
			shouldNotifyVideoEnded = false;
		}

		@Override
		public void willDisplayVideo(String location) {
			// Arms the end notice that the next interstitial or rewarded dismissal consumes.
			notifyVideoStarted();
			shouldNotifyVideoEnded = true;
		}

		@Override
		public void didDisplayMoreApps(String location) {
		}

		@Override
		public void didDisplayInterstitial(String location) {
		}

		@Override
		public void didCompleteRewardedVideo(String location, int reward) {
			// Only the fact of completion is kept; the reward amount is ignored.
			giveReward = true;
		}

		@Override
		public void didCacheRewardedVideo(String location) {
			incentivizedInterstitialWrapper.notifyLoaded(true);
		}

		@Override
		public void didCacheMoreApps(String location) {
		}

		@Override
		public void didCacheInterstitial(String location) {
			// Unlike the rewarded path, the cached location is passed along with the success flag.
			interstitialWrapper.notifyInterstitialLoaded(true, location);

		}
	};

}
