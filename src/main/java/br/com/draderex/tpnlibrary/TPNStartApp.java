/*
 * Adapts the StartApp SDK to the ad-network interfaces, where only interstitials work and
 * showBanner reports a failed load at once. init reads the account and app IDs from Lua and
 * creates the StartAppAd. runAfterInit queues ad calls made before init and replays them on the UI
 * thread afterwards. Load and close results go to Lua-facing wrappers made in addWrappers.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;

public class TPNStartApp extends TPNAdNetwork implements TPNBannerNetwork, TPNInterstitialNetwork {
    private StartAppAd interstitial;
    private InterstitialWrapper interstitialWrapper;
    private BannerWrapper bannerWrapper;
    private ArrayList<Runnable> queuedRunnables;

    public TPNStartApp() {
        this.queuedRunnables = new ArrayList<Runnable>();
    }

    private void runAfterInit(Runnable r) {
        // A non-null interstitial marks init as done; before that, work waits in the queue.
        if (this.interstitial != null) {
            TPNTaskDispatcher.runOnUiThread(r);
        } else {
            this.queuedRunnables.add(r);
        }
    }

    @Override
    protected void addWrappers() {
        // Assigning inside add keeps references to the wrappers for the ad callbacks to notify.
        this.wrappers.add(this.bannerWrapper = new BannerWrapper(this));
        this.wrappers.add(this.interstitialWrapper = new InterstitialWrapper(this));
    }


    @Override
    public void cacheInterstitial(LuaState L) {
        runAfterInit(new Runnable() {
            public void run() {
                interstitial.loadAd(new AdEventListener() {

                    @Override
                    public void onFailedToReceiveAd(Ad ad) {
                        interstitialWrapper.notifyInterstitialLoaded(false);
                    }

                    @Override
                    public void onReceiveAd(Ad ad) {
                        interstitialWrapper.notifyInterstitialLoaded(true);
                    }
                });
            }
        });
    }

	@Override
	public String getModuleName() {
		return "TPNStartApp";
	}

	@Override
	public boolean hasInterstitialReady(LuaState L) {
        // Ready only after init has run and the SDK reports the ad as loaded.
        return (this.interstitial != null && this.interstitial.getState() == Ad.AdState.READY);
	}

	@Override
	public void hideBanner() {
	}

	@Override
	protected void init(LuaState L) {
		// Lua arguments 1 and 2 are the account ID and app ID; checkString raises a Lua error if
		// either is missing.
		String accountId = L.checkString(1);
		String appId = L.checkString(2);
		
		StartAppSDK.init(CoronaEnvironment.getCoronaActivity(), accountId, appId, false);

		// Set before the queued work runs, so later runAfterInit calls dispatch directly instead
		// of queuing.
		this.interstitial = new StartAppAd(CoronaEnvironment.getCoronaActivity());

        // Launch queued runnables
        TPNTaskDispatcher.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                for (Runnable r : queuedRunnables) {
                    r.run();
                }

                // Clearing after replay keeps queued work from running twice.
                queuedRunnables.clear();
            }
        });
	}

	@Override
	public void setAutorefresh(boolean enable) {
	}

	@Override
	public void showBanner(LuaState L) {
		// let us not crash, since this is not implemented for this Network
        bannerWrapper.notifyBannerLoaded(false);
	}

	@Override
	public void showInterstitial(LuaState L) {
        TPNTaskDispatcher.runOnUiThread(new Runnable() {

            public void run() {
                // With no ready ad the wrapper is told the interstitial closed at once, so a close
                // event still arrives.
                if (interstitial != null && (interstitial.getState() == Ad.AdState.READY)) {

                    interstitial.showAd(new AdDisplayListener() {
                        @Override public void adNotDisplayed(Ad ad) {}
                        @Override public void adHidden(Ad ad) {
                            interstitialWrapper.notifyInterstitialClosed();
                        }
                        @Override public void adDisplayed(Ad ad) {}
                        @Override public void adClicked(Ad ad) {}
                    });

                } else {
                    interstitialWrapper.notifyInterstitialClosed();
                }
            }
        });
	}
}
