package plugin.supersonic;

import android.util.Log;

import br.com.draderex.tpnlibrary.IncentivizedInterstitialWrapper;
import br.com.draderex.tpnlibrary.InterstitialWrapper;
import br.com.draderex.tpnlibrary.TPNAdNetwork;
import br.com.draderex.tpnlibrary.TPNIncentivizedInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNInterstitialNetwork;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;
import com.supersonic.mediationsdk.integration.IntegrationHelper;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

@SuppressWarnings("unused")
public class TPNSupersonic extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedInterstitialNetwork {

	/** Handles Corona runtime lifecycle events. */
	private CoronaRuntimeEventHandler coronaRuntimeEventHandler;

	private Supersonic mMediationAgent;
	private String mUserId;
	private String mAppKey;
	private InterstitialWrapper interstitialWrapper;
	private IncentivizedInterstitialWrapper incentivizedInterstitialWrapper;
	private boolean hasReward = false;

	@Override
	protected void addWrappers() {
		wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
		wrappers.add(incentivizedInterstitialWrapper = new IncentivizedInterstitialWrapper(this));
	}

	@Override
	public void cacheInterstitial(LuaState L) {
		// no need
	}

	@Override
	public void cacheIncentivizedInterstitial(LuaState L) {
		// no need
	}

	@Override
	public String getModuleName() {
		return "TPNSupersonic";
	}

	@Override
	public boolean hasIncentivizedInterstitialReady(LuaState L) {
		// mMediationAgent is only assigned in init, so this and the other ad calls throw if used
		// before init has run.
		Log.d("TPSupersonic", "hasIncentivizedInterstitialReady - " + mMediationAgent.isRewardedVideoAvailable());
		return mMediationAgent.isRewardedVideoAvailable();
	}

	@Override
	public boolean hasInterstitialReady(LuaState L) {
		Log.d("TPSupersonic", "hasInterstitialReady - " + mMediationAgent.isInterstitialAdAvailable());
		return mMediationAgent.isInterstitialAdAvailable();
	}

	@Override
	protected void init(LuaState L) {

		// Argument 1 is the user id and argument 2 is the app key; checkString raises a Lua error
		// if either is missing or not a string.
		mUserId = L.checkString(1);
		mAppKey = L.checkString(2);
		Log.d("TPSupersonic", "userid: " + mUserId + " mAppKey: " + mAppKey);

		// Set up the Corona Runtime event handler (if not done already).
		if (coronaRuntimeEventHandler == null) {
			coronaRuntimeEventHandler = new CoronaRuntimeEventHandler();
			CoronaEnvironment.addRuntimeListener(coronaRuntimeEventHandler);
		}

		// Both ad types share one mediation agent instance; each listener is set before its init
		// call so that early callbacks are not missed.
		mMediationAgent = SupersonicFactory.getInstance();
		mMediationAgent.setInterstitialListener(mInterstitialListener);
		mMediationAgent.initInterstitial(CoronaEnvironment.getCoronaActivity(),
				mAppKey, mUserId);

		// Initialize Rewarded Video.
		mMediationAgent.setRewardedVideoListener(mRewardedVideoListener);
		mMediationAgent.initRewardedVideo(CoronaEnvironment.getCoronaActivity(),
				mAppKey, mUserId);

		// Validate the SDK integration in the app.
		IntegrationHelper.validateIntegration(CoronaEnvironment.getCoronaActivity());

	}

	@Override
	public void showIncentivizedInterstitial(LuaState L) {
		if (mMediationAgent.isRewardedVideoAvailable()) {
			Log.d("TPSupersonic", "showIncentivizedInterstitial");
			// Resets the reward flag before each show so that a reward earned by an earlier video
			// does not carry over into this one.
			hasReward = false;
			mMediationAgent.showRewardedVideo();
		}
	}

	@Override
	public void showInterstitial(LuaState L) {
		if (mMediationAgent.isInterstitialAdAvailable()) {
			Log.d("TPSupersonic", "showInterstitial");
			mMediationAgent.showInterstitial();
		}
	}
	RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {

		/**
		 * Called after a video has been viewed completely and the user is
		 * eligible for reward
		 *
		 * @param placement
		 */
		@Override
		public void onRewardedVideoAdRewarded(Placement placement) {

			Log.d("TPSupersonic", "onRewardedVideoAdRewarded: rewardName=" + placement.getRewardName() + ", rewardAmount=" + placement.getRewardAmount());

			// Mark the user as rewarded for viewing the ad.
			hasReward = true;
			// Reports the close with a reward as soon as the reward arrives, so the rewarded path
			// is notified even if the later close callback comes before this one or is not
			// received.
			incentivizedInterstitialWrapper.notifyClosed(true);
		}

		// Called when a user starts playing a video
		@Override
		public void onVideoStart() {
			Log.d("TPSupersonic", "onVideoStart");
			notifyVideoStarted();
		}

		// Called when a user finishes playing a video
		@Override
		public void onVideoEnd() {
			Log.d("TPSupersonic", "onVideoEnd");
			notifyVideoEnded();
		}

		/**
		 * Invoked when the RewardedVideo ad view is about to be closed. Your activity will now regain its focus.
		 */
		@Override
		public void onRewardedVideoAdClosed() {
			Log.d("TPSupersonic", "onRewardedVideoAdClosed: hasReward? " + hasReward);
			// A view that onRewardedVideoAdRewarded has already reported closed is not reported
			// again; if the close comes first, this reports no reward, and a later reward reports
			// the close with it.
			if (!hasReward) {
				incentivizedInterstitialWrapper.notifyClosed(false);
			}
		}

		/**
		 * Indicates whether there is a rewarded video available or not depending on the availability state parameter.
		 *
		 * @param available if an ad is available
		 */
		@Override
		public void onVideoAvailabilityChanged(boolean available) {
			Log.d("TPSupersonic", "onVideoAvailabilityChanged : " + available);
			// Availability is forwarded both as an availability change and as a load result, so
			// the wrapper sees a ready video as loaded without a separate cache step.
			incentivizedInterstitialWrapper.notifyAvailabilityChanged(available);
			incentivizedInterstitialWrapper.notifyLoaded(available);

		}

		/**
		 * Invoked when the video ad fails to show.
		 *
		 * @param error - An object which represents the reason of showFailed
		 */
		@Override
		public void onRewardedVideoShowFail(SupersonicError error) {
			Log.d("TPSupersonic", "onRewardedVideoShowFail" + error.toString());
		}

		/**
		 * Invoked when the video ad is opened.
		 */
		@Override
		public void onRewardedVideoAdOpened() {
			Log.d("TPSupersonic", "onRewardedVideoAdOpened");
		}

		/**
		 * Invoked when the initialization process has succeed.
		 */
		@Override
		public void onRewardedVideoInitSuccess() {
			Log.d("TPSupersonic", "onRewardedVideoInitSuccess");
		}

		/**
		 * Invoked when the initialization process has failed.
		 */
		@Override
		public void onRewardedVideoInitFail(SupersonicError error) {
			// Log the error message as well when the error code is 510.
			Log.d("TPSupersonic", "onRewardedVideoInitFail : " + error.toString());
			int errorNumber = error.getErrorCode();
			String errorMsg = error.getErrorMessage();

			// Only error code 510 also logs the error message; other codes log just the full error
			// text above.
			if (errorNumber == 510) {
				Log.d("TPSupersonic", "onRewardedVideoInitFail - errorMessage: " + errorMsg);
			}

		}
	};

	InterstitialListener mInterstitialListener = new InterstitialListener() {
		@Override
		public void onInterstitialInitSuccess() {
			Log.d("TPSupersonic", "onInterstitialInitSuccess");
		}

		@Override
		public void onInterstitialInitFail(SupersonicError error) {
			Log.d("TPSupersonic", "onInterstitialInitFail : " + error.toString());
		}

		@Override
		public void onInterstitialShowSuccess() {
			Log.d("TPSupersonic", "onInterstitialShowSuccess");
		}

		@Override
		public void onInterstitialShowFail(SupersonicError error) {
			Log.d("TPSupersonic", "onInterstitialShowFail : " + error.toString());
		}

		@Override
		public void onInterstitialAdClicked() {
			Log.d("TPSupersonic", "onInterstitialAdClicked");
		}

		/**
		 * Called when the interstitial availability changes.
		 */
		@Override
		public void onInterstitialAvailability(boolean available) {
			Log.d("TPSupersonic", "onInterstitialAvailability : " + available);
			// Interstitials report only through availability, which is why cacheInterstitial needs
			// no work of its own.
			interstitialWrapper.notifyInterstitialLoaded(available);
		}

		@Override
		public void onInterstitialAdClosed() {
			Log.d("TPSupersonic", "onInterstitialAdClosed");
			interstitialWrapper.notifyInterstitialClosed();
		}
	};

	/**
	 * Implements basic plugin-activity callback listeners to help facilitate
	 * this plugin out.
	 */
	private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {
		/**
		 * Called after the Corona runtime has been started and was not
		 * previously suspended. The Corona runtime is ready to run Lua-based
		 * logic at this point.
		 *
		 * @param runtime
		 *            Reference to the CoronaRuntime object that has just been
		 *            loaded/initialized. Provides a LuaState object that allows
		 *            the application to extend the Lua API.
		 */
		@Override
		public void onLoaded(CoronaRuntime runtime) {
		}

		/**
		 * Called just after the Corona runtime has been resumed after a
		 * suspend.
		 * 
		 * @param runtime
		 */
		@Override
		public void onResumed(CoronaRuntime runtime) {
			// Notify Supersonic that the app has resumed.
			CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Lifecycle events can arrive before init has created the agent, so the null
					// check skips them until then.
					if (mMediationAgent != null) {
						mMediationAgent.onResume(CoronaEnvironment.getCoronaActivity());
					}
				}
			});
		}

		/**
		 * Called just before the Corona runtime goes into a suspended state.
		 * 
		 * @param runtime
		 */
		@Override
		public void onSuspended(CoronaRuntime runtime) {
			// Notify Supersonic that the app is pausing.
			CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mMediationAgent != null) {
						mMediationAgent.onPause(CoronaEnvironment.getCoronaActivity());
					}
				}
			});
		}

		/**
		 * Called just before the Corona runtime terminates.
		 * 
		 * @param runtime
		 */
		@Override
		public void onExiting(CoronaRuntime runtime) {
			// Remove the Corona runtime event handler previously added.
			CoronaEnvironment.removeRuntimeListener(this);
			// Clearing the field lets a later init register a fresh handler after the runtime
			// exits.
			coronaRuntimeEventHandler = null;
		}

		@Override
		public void onStarted(CoronaRuntime runtime) {
			// no need
		}
	}
}
