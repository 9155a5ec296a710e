/*
 * Google Mobile Ads network for Lua. init reads a banner unit id and an interstitial unit id, then
 * on the UI thread builds the InterstitialAd and runs any interstitial work queued before it
 * existed. Banner shows and hides are posted to the UI thread as ShowBannerPoster and
 * HideBannerPoster, which keep one AdView inside a RelativeLayout on the Corona overlay view. The
 * SDK listeners turn load, close and open events into calls on the banner and interstitial
 * wrappers or into the block-interface callback. The wrappers are created by addWrappers during
 * registerModule, and the listeners rely on that having run.
 */
package br.com.draderex.tpnlibrary;

import android.content.Context;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.ansca.corona.CoronaEnvironment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.naef.jnlua.LuaState;

import java.util.ArrayList;

public class TPNAdX extends TPNAdNetwork implements TPNBannerNetwork, TPNInterstitialNetwork
{
	private String moduleName;
	private String bannerId;
	private String interstitialId;
	private AdView bannerView;
	private RelativeLayout bannerLayout;
	private boolean delayHideBanner = false;
	
	private InterstitialAd interstitialView;

	private BannerWrapper bannerWrapper;
	private InterstitialWrapper interstitialWrapper;
	/**
	 * Work that needs the interstitial waits here until init creates it on the UI thread; guarded
	 * by this object's lock, since Lua adds to it and the UI thread drains it.
	 */
	private ArrayList<Runnable> queuedRunnables;
	
	public TPNAdX(String moduleName)
	{
		this.moduleName = moduleName;
		queuedRunnables = new ArrayList<>();
	}
	
	private AdRequest createAdRequest()
	{
		// Every banner and interstitial request is tagged for child-directed treatment.
		return new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
	}
	
	@Override
	public String getModuleName()
	{
		return moduleName;
	}
	
	private synchronized void runAfterInit(Runnable run)
    {
        // Work arriving before init has built the view is kept and replayed in order by init's UI
        // task; after that it is posted straight to the UI thread. If init never gets an
        // interstitial id, the work stays queued.
        if(interstitialView != null)
        {
            TPNTaskDispatcher.runOnUiThread(run);
        }
        else
        {
            //En caso de que se encolen las funciones para cuando se conozca la ID de la interstitial
            queuedRunnables.add(run);
        }
    }
	
	@Override
	protected void addWrappers() 
	{
		wrappers.add(bannerWrapper = new BannerWrapper(this));
		wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
	}
	
	@Override
	protected void init(LuaState L) 
	{
		// Both arguments are optional: a non-string argument leaves the matching id unchanged, and
		// no interstitial is built without the second one.
		if(L.isString(1))
		{
			bannerId = L.checkString(1);
		}
		if(L.isString(2))
		{
			interstitialId = L.checkString(2);
			TPNTaskDispatcher.runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					interstitialView = new InterstitialAd(CoronaEnvironment.getCoronaActivity());
					interstitialView.setAdListener(new InterstitialListener());
					interstitialView.setAdUnitId(interstitialId);
					// Queued work runs here on the UI thread, directly rather than reposted, under
					// the same lock runAfterInit takes, so nothing is added mid-drain.
					synchronized(TPNAdX.this)
					{
						for(Runnable r : queuedRunnables)
						{
							r.run();
						}
						queuedRunnables.clear();
					}
				}
			});
		}
	}
	
	private class InterstitialListener extends com.google.android.gms.ads.AdListener
	{
		@Override
		public void onAdClosed()
		{
			super.onAdClosed();
			interstitialWrapper.notifyInterstitialClosed();
		}
		
		@Override
		public void onAdFailedToLoad(int error)
		{
			super.onAdFailedToLoad(error);
			// A failed load reports false with no type; onAdLoaded reports true on the same path,
			// which is the result cacheInterstitial waits for.
			interstitialWrapper.notifyInterstitialLoaded(false, null);
		}
		
		@Override
		public void onAdLoaded()
		{
			super.onAdLoaded();
			interstitialWrapper.notifyInterstitialLoaded(true, null);
		}
	}
	
	private class HideBannerPoster implements Runnable
	{
		@Override
		public void run() 
		{
			if(bannerLayout != null)
			{
				// Detaches the container from the overlay, then the ad view from it, which is
				// destroyed; a second hide finds bannerLayout null and does nothing.
				CoronaEnvironment.getCoronaActivity().getOverlayView().removeView(bannerLayout);
				bannerLayout.removeView(bannerView);
				bannerView.destroy();
				bannerLayout = null;
			}
		}
	}
	
	private class ShowBannerPoster implements Runnable
	{
		private int x;
		private int y;
		private String size;
		
		public ShowBannerPoster(int x, int y, String size)
		{
			this.x = x;
			this.y = y;
			this.size = size;
		}
		
		@Override
		public void run() 
		{
			Context context = CoronaEnvironment.getApplicationContext();
			// A new AdView is built on every show; a banner still showing is hidden first.
			new HideBannerPoster().run();
			bannerView = new AdView(context);
			bannerView.setAdUnitId(bannerId);
			bannerView.setAdListener(new BannerListener());
			int width = BANNER_AD_WIDTH;
			int height = BANNER_AD_HEIGHT;
			// The size string picks the dimensions: largeBanner gives 728x90 with LEADERBOARD,
			// smallBanner gives 480x60 with FULL_BANNER, and any other value, including the
			// default phone, gives 320x50 with BANNER.
			if(size.equals(LARGE_TABLET_BANNER))
			{
				width = LARGE_TABLET_BANNER_WIDTH;
				height = LARGE_TABLET_BANNER_HEIGHT;
				bannerView.setAdSize(AdSize.LEADERBOARD);
			}
			else if(size.equals(SMALL_TABLET_BANNER))
			{
				width = SMALL_TABLET_BANNER_WIDTH;
				height = SMALL_TABLET_BANNER_HEIGHT;
				bannerView.setAdSize(AdSize.FULL_BANNER);
			}
			else
			{
				bannerView.setAdSize(AdSize.BANNER);
			}
			// Sizes are density-independent pixels converted to pixels; on a display with density
			// 2.0, 320x50 becomes a 640x100 container. The x and y margins are used as given,
			// without conversion.
			width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics());
			height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, context.getResources().getDisplayMetrics());
			bannerLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
			layoutParams.leftMargin = x;
			layoutParams.topMargin = y;
			bannerLayout.addView(bannerView, layoutParams);
			CoronaEnvironment.getCoronaActivity().getOverlayView().addView(bannerLayout);
			bannerView.loadAd(createAdRequest());
		}
	}
	
	private class BannerListener extends AdListener
	{
		@Override
		public void onAdFailedToLoad(int error)
		{
			super.onAdFailedToLoad(error);
			bannerWrapper.notifyBannerLoaded(false);
		}
		
		@Override
		public void onAdLoaded()
		{
			super.onAdLoaded();
			bannerWrapper.notifyBannerLoaded(true);
			
			// The relayout is posted and skipped if a hide has cleared bannerLayout in the
			// meantime.
			TPNTaskDispatcher.runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					if(bannerLayout != null)
					{
						bannerLayout.requestLayout();
					}	
				}
			});
		}
		
		@Override
		public void onAdOpened()
		{
			super.onAdOpened();
			// Opening the banner ad fires the Lua block-interface callback.
			notifyBlockInterface();
		}
	}

	@Override
	public boolean hasInterstitialReady(LuaState L) 
	{
		return false;
	}

	@Override
	public void cacheInterstitial(LuaState L) 
	{
		runAfterInit(new Runnable()
		{
			@Override
			public void run() 
			{
				// An interstitial that is already loaded is reported at once instead of loading
				// another; otherwise the result arrives through InterstitialListener.
				if(interstitialView.isLoaded())
				{
					interstitialWrapper.notifyInterstitialLoaded(true);
				}
				else
				{
					interstitialView.loadAd(createAdRequest());	
				}
			}
		});
	}

	@Override
	public void showInterstitial(LuaState L) 
	{
		TPNTaskDispatcher.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				// The null check covers a show before init has built the view. In that case, or
				// when nothing is loaded, a close is reported, the same event a shown ad gives
				// when dismissed.
				if(interstitialView != null && interstitialView.isLoaded())
				{
					interstitialView.show();
				}
				else
				{
					interstitialWrapper.notifyInterstitialClosed();
				}
			}
		});
	}

	@Override
	public void showBanner(LuaState L) 
	{
		int x = 0;
		int y = 0;
		String size = "phone";
		// Missing or non-number position arguments default to 0, and a missing size defaults to
		// phone, which selects the standard banner.
		if(L.isNumber(1))
		{
			x = L.checkInteger(1);
		}
		if(L.isNumber(2))
		{
			y = L.checkInteger(2);
		}
		if(L.isString(3))
		{
			size = L.checkString(3);
		}
		TPNTaskDispatcher.runOnUiThread(new ShowBannerPoster(x, y, size));
	}

	@Override
	public void hideBanner() 
	{
		if(!delayHideBanner)
		{
			TPNTaskDispatcher.runOnUiThread(new HideBannerPoster());
		}
	}

	@Override
	public void setAutorefresh(boolean enable) 
	{
		
	}
}
