/*
 * Connects MoPub banners, interstitials and rewarded videos to the shared TPNAdNetwork base, and
 * reports results through three wrappers built in addWrappers. init reads the interstitial token
 * from Lua argument 1 and the rewarded token from argument 3, and it registers a lifecycle
 * listener that forwards start, pause, resume and exit to MoPub. Then, on the UI thread, it
 * creates the interstitial and, when a rewarded token exists, sets up rewarded video. Calls made
 * before that runnable finishes see a null interstitial or a false initialized flag: they either
 * do nothing or report failure. Banner show and hide run on the UI thread and share banner_layout
 * and banner_view. giveReward carries the reward outcome from the completion callback to the close
 * callback.
 */
package br.com.draderex.tpnlibrary;

import android.support.annotation.NonNull;
import android.util.Log;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubConversionTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubView;
import com.naef.jnlua.LuaState;

import java.util.Set;

public class TPNMoPub extends TPNAdNetwork implements TPNBannerNetwork,
		TPNInterstitialNetwork, TPNIncentivizedInterstitialNetwork {

	private MoPubInterstitial interstitial;
	private InterstitialWrapper interstitialWrapper;
	private BannerWrapper bannerWrapper;
	private IncentivizedInterstitialWrapper incentivizedInterstitialWrapper;
	private RelativeLayout banner_layout;
	private MoPubView banner_view;
	private CoronaRuntimeEventHandler coronaRuntimeEventHandler;
	/**
	 * Becomes true only at the end of init's UI runnable, after the rewarded listener is set; the
	 * has, cache and show calls for rewarded video depend on it.
	 */
	private boolean incentivizedInterstitialInitialized;

	/**
	 * Read when a banner is built, so a change affects only the next showBanner.
	 */
	private boolean autoRefreshEnabled;
	private MoPubRewardedVideoListener rewardedVideoListener; 
	private String interstitialToken; 
	private String incentivizedInterstitialToken; 
	
	/**
	 * Cleared when a video starts, on a playback error and after each close, so each close reports
	 * only its own video's result.
	 */
	private boolean giveReward = false;

	@Override
	public void setAutorefresh(boolean enabled) {

		autoRefreshEnabled = enabled;

	}

	@Override
	protected void addWrappers() {

		bannerWrapper = new BannerWrapper(this);

		wrappers.add(bannerWrapper);

		interstitialWrapper = new InterstitialWrapper(this);

		wrappers.add(interstitialWrapper);

		incentivizedInterstitialWrapper = new IncentivizedInterstitialWrapper(this);

		wrappers.add(incentivizedInterstitialWrapper);

	}

	@Override
	public void cacheIncentivizedInterstitial(LuaState luaState) {

		// Before rewarded setup finishes this returns without any loaded notification.
		if (incentivizedInterstitialInitialized && incentivizedInterstitialToken != null) {

			MoPub.loadRewardedVideo(incentivizedInterstitialToken);
		}

	}

	@Override
	public void cacheInterstitial(LuaState luaState) {


		TPNTaskDispatcher.runOnUiThread( new Runnable() {

			@Override
			public void run() {

				// interstitial is created only in init's UI runnable; a cache before init has set
				// it reports a failed load.
				if (interstitial != null) {

					interstitial.load();

				} else {

					// Reports a failed load so the Lua side still gets a load result.
					interstitialWrapper.notifyInterstitialLoaded(false);

				}

			}

		});

	}

	@Override
	public boolean hasIncentivizedInterstitialReady(LuaState luaState) {

		if (incentivizedInterstitialInitialized && incentivizedInterstitialToken != null) {

			return MoPub.hasRewardedVideo(incentivizedInterstitialToken);

		}

		return false;

	}

	@Override
	public boolean hasInterstitialReady(LuaState luaState) {

		// False until init's UI runnable has created the interstitial.
		return interstitial != null && interstitial.isReady(); 

	}

	@Override
	public String getModuleName() {

		return "TPNMoPub";
	}

	@Override
	public void showBanner(LuaState L) {

		try {

			// Arguments are x, y, ad unit id and a small-size flag; a bad argument throws and is
			// reported below as a failed banner load.
			final int x = L.checkInteger(1);
			final int y = L.checkInteger(2);
			final String id = L.checkString(3);
			boolean isSmall = L.checkBoolean(4);

			// The poster's constructor runs here, on the calling thread, and works out the pixel
			// size before the UI work is queued.
			TPNTaskDispatcher.runOnUiThread(new ShowBannerPoster(x, y, id, isSmall));


		} catch (Exception e) {

			e.printStackTrace();

			bannerWrapper.notifyBannerLoaded(false);

		}

	}

	@Override
	public void hideBanner() {

		// The check runs on the UI thread, after any show posted before this hide.
		TPNTaskDispatcher.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (banner_layout != null) {

					FrameLayout coronaView = CoronaEnvironment
							.getCoronaActivity().getOverlayView();				

					// The MoPub view is destroyed before its layout is detached from the overlay.
					banner_view.destroy();

					coronaView.removeView(banner_layout);

					banner_layout = null;
					banner_view = null;

				}

			}

		});

	}

	@Override
	public void showInterstitial(LuaState luaState) {

		TPNTaskDispatcher.runOnUiThread( new Runnable() {


			@Override
			public void run() {

				if (interstitial != null && interstitial.isReady()) {

					interstitial.show();

				} else {

					// When nothing can be shown, the close is still reported so the Lua side is
					// not left waiting.
					interstitialWrapper.notifyInterstitialClosed();

				}

			}

		});

	}

	@Override
	public void showIncentivizedInterstitial(LuaState luaState) {

		if (incentivizedInterstitialInitialized && incentivizedInterstitialToken != null) {

			// Before rewarded setup finishes this shows nothing and sends no callback.
			MoPub.showRewardedVideo(incentivizedInterstitialToken);
		}
	}

	private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {

		@Override
		public void onLoaded(CoronaRuntime runtime) {

		}

		@Override
		public void onStarted(CoronaRuntime runtime) {

			MoPub.onStart(CoronaEnvironment.getCoronaActivity());
		}

		@Override
		public void onSuspended(CoronaRuntime runtime) {

			MoPub.onPause(CoronaEnvironment.getCoronaActivity());
		}

		@Override
		public void onResumed(CoronaRuntime runtime) {

			MoPub.onResume(CoronaEnvironment.getCoronaActivity());
		}

		@Override
		public void onExiting(CoronaRuntime runtime) {

			// Ads are destroyed before MoPub's own stop and destroy hooks run.
			if (interstitial != null) {

				interstitial.destroy();

				interstitial = null;

			}

			if (banner_view != null) {

				banner_view.destroy();

				banner_view = null;

				banner_layout = null;
			}

			CoronaEnvironment.removeRuntimeListener(this);						

			coronaRuntimeEventHandler = null;

			CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

			MoPub.onStop(coronaActivity);
			MoPub.onDestroy(coronaActivity);
		}

	}

	@Override
	protected void init(LuaState luaState) {

		// Without a string token in argument 1 nothing is set up, and the lifecycle listener is
		// not registered.
		if (luaState.isString(1)) {

			interstitialToken = luaState.checkString(1);					

			if (luaState.isString(3)) { 

				incentivizedInterstitialToken = luaState.checkString(3);

			}

			if (coronaRuntimeEventHandler == null) {

				coronaRuntimeEventHandler = new CoronaRuntimeEventHandler();

				CoronaEnvironment.addRuntimeListener(coronaRuntimeEventHandler);
			}

			TPNTaskDispatcher.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

					// Each init call replaces the interstitial with a new one built for the
					// current token.
					interstitial = new MoPubInterstitial(
							coronaActivity,
							interstitialToken);

					interstitial.setInterstitialAdListener(new
							MoPubInterstitial.InterstitialAdListener() {

						@Override

						public void onInterstitialClicked(MoPubInterstitial ad) {

						}

						@Override

						public void onInterstitialDismissed(MoPubInterstitial ad) {

							interstitialWrapper.notifyInterstitialClosed();
						}

						@Override

						public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {							

							// A failed load is reported as loaded(false), so the Lua side sees one
							// kind of failure for this and for caching before init.
							interstitialWrapper.notifyInterstitialLoaded(false);

							Log.d("draderex", "onInterstitialFailed -- MoPubInterstitial: " + interstitial.toString() + " MoPubErrorCode: " + errorCode.toString());

						}

						@Override

						public void onInterstitialLoaded(MoPubInterstitial ad) {	

							interstitialWrapper.notifyInterstitialLoaded(true);

						}

						@Override

						public void onInterstitialShown(MoPubInterstitial ad) {

						}

					});

					if (incentivizedInterstitialToken != null) { 

						// Rewarded video is set up only when argument 3 gave a token.
						MoPub.initializeRewardedVideo(coronaActivity);
						MoPub.onCreate(coronaActivity);							
						rewardedVideoListener = new MoPubRewardedVideoListener() {

							@Override
							public void onRewardedVideoClosed(@NonNull String adUnitId) {

								Log.d("Corona", "TPNMoPub - onRewardedVideoClosed");

								notifyVideoEnded();

								// Reports the outcome stored by onRewardedVideoCompleted; for
								// example, a successful reward sets giveReward true, this call
								// reports true, and the next line resets it for the next video.
								incentivizedInterstitialWrapper.notifyClosed(giveReward);

								giveReward = false; 

							}

							@Override
							public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds,
									@NonNull MoPubReward reward) {

								Log.d("Corona", "TPNMoPub - onRewardedVideoCompleted " + reward);

								// Only recorded here; the Lua side hears about it when the video
								// closes.
								giveReward = reward.isSuccessful();

							}

							@Override
							public void onRewardedVideoLoadFailure(@NonNull String adUnitId,
									@NonNull MoPubErrorCode errorCode) {

								Log.d("Corona", "TPNMoPub - onRewardedVideoLoadFailure " + errorCode);

								incentivizedInterstitialWrapper.notifyLoaded(false);

							}

							@Override
							public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {

								Log.d("Corona", "TPNMoPub - onRewardedVideoLoadSuccess");

								incentivizedInterstitialWrapper.notifyLoaded(true);

							}

							@Override
							public void onRewardedVideoPlaybackError(@NonNull String adUnitId,
									@NonNull MoPubErrorCode errorCode) {

								Log.d("Corona", "TPNMoPub - onRewardedVideoPlaybackError " + errorCode);

								giveReward = false;

							}

							@Override
							public void onRewardedVideoStarted(@NonNull String adUnitId) {

								Log.d("Corona", "TPNMoPub - onRewardedVideoStarted");

								giveReward = false;

								notifyVideoStarted(); 

							}											

						};

						// The listener is installed before the initialized flag is set, so no show
						// can run before callbacks are in place.
						MoPub.setRewardedVideoListener(rewardedVideoListener); 

						incentivizedInterstitialInitialized = true;

					}							

					// Runs on every successful init, after the ads are set up.
					new MoPubConversionTracker().reportAppOpen(coronaActivity);

				}

			});

		}

	}	

	/**
	 * Builds or replaces the banner on the UI thread, using a size fixed when the request was
	 * made.
	 */
	private class ShowBannerPoster implements Runnable {

		private ShowBannerPoster(int x, int y, String id, boolean small) {
			super();
			this.x = x;
			this.y = y;
			this.id = id;

			coronaView = CoronaEnvironment.getCoronaActivity()
					.getOverlayView();

			int h = BANNER_AD_HEIGHT;
			int w = BANNER_AD_WIDTH;

			if (!small) {
				h = LARGE_TABLET_BANNER_HEIGHT;
				w = LARGE_TABLET_BANNER_WIDTH;
			}

			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

			// Converts dp to pixels and truncates the result; for example, a height of 50 dp at a
			// display density of 2.0 gives 100 px.
			height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, h, activity.getResources()
					.getDisplayMetrics());

			width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					w, activity.getResources().getDisplayMetrics());

		}

		private int x, y;

		private String id;
		int height, width;

		FrameLayout coronaView;

		@Override
		public void run() {

			// A banner still showing is destroyed and detached before its replacement is built.
			if (banner_layout != null) {

				// A new view and layout are always built; the old ones are not reused.
				banner_view.destroy();

				coronaView.removeView(banner_layout);

			}

			banner_view = new MoPubView(coronaView.getContext());

			banner_layout = new RelativeLayout(coronaView.getContext());

			banner_view.setBannerAdListener(new MoPubView.BannerAdListener() {

				@Override

				public void onBannerClicked(MoPubView view) {

				}

				@Override

				public void onBannerCollapsed(MoPubView view) {

				}

				@Override

				public void onBannerExpanded(MoPubView view) {

					// Expansion makes the base class block interaction; collapse sends no matching
					// notification.
					notifyBlockInterface();
				}

				@Override

				public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) { 

					bannerWrapper.notifyBannerLoaded(false);

					Log.d("draderex", "onBannerFailed -- MoPubView: " + banner.toString() + " MoPubErrorCode: " + errorCode.toString());

				}

				@Override
				public void onBannerLoaded(MoPubView view) {

					bannerWrapper.notifyBannerLoaded(true);
				}
			});					

			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
					width,
					height);

			rp.leftMargin = x;

			rp.topMargin = y;			

			banner_layout
			.addView(banner_view, rp);

			banner_layout.setBackgroundResource(android.R.color.transparent);

			coronaView.addView(banner_layout);

			// The ad unit and refresh setting are applied after the view is attached, and loadAd
			// runs last.
			banner_view.setAdUnitId(id); 

			banner_view.setAutorefreshEnabled(autoRefreshEnabled);

			banner_view.loadAd();

		}
	}

}
