package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Base for an ad network exposed to Lua as one module; subclasses implement the SDK calls and
 * report events back through the registered callbacks.
 */
public abstract class TPBannerInterstitialAdNetwork
{
	////////////////////////////////////////////////////////////////////////////////////////////////
	// 배너 광고 타입
	// Banner ads type
	////////////////////////////////////////////////////////////////////////////////////////////////
	// 보통 배너 광고
	// Ordinary banner
	public static final String TYPE_BANNER = "banner";
	// 인터스티셜(전면) 컨텐츠
	// Interstitial content
	public static final String TYPE_INTERSTITIAL = "interstitial";

	/**
	 * Size keys a caller may pass for tablet banners; widths and heights are in
	 * density-independent pixels.
	 */
	public static final String LARGE_TABLET_BANNER = "largeBanner";
	public static final int LARGE_TABLET_BANNER_WIDTH = 728;
	public static final int LARGE_TABLET_BANNER_HEIGHT = 90;

	public static final String SMALL_TABLET_BANNER = "smallBanner";
	public static final int SMALL_TABLET_BANNER_WIDTH = 480;
	public static final int SMALL_TABLET_BANNER_HEIGHT = 60;

	/**
	 * Default phone banner size in density-independent pixels, used when no tablet size key is
	 * given.
	 */
	public static final int BANNER_AD_WIDTH = 320;
	public static final int BANNER_AD_HEIGHT = 50;
	
	// 내부 변수들
	// Internal variables
	private boolean canShowInterstitial;
	private boolean autorefreshEnabled;
	/**
	 * Lua registry references for the callbacks; zero means none is registered, and every notifier
	 * skips the call while it stays zero.
	 */
	private int adsLoadedCallback;
	private int didClickCallback;
    private int didCloseCallback;
    private int willBlockCallback;

    public TPBannerInterstitialAdNetwork(){
        canShowInterstitial = false;
        autorefreshEnabled = false;
        adsLoadedCallback = 0;
        didClickCallback = 0;
        didCloseCallback = 0;
        willBlockCallback = 0;
    }

	/**
	 * Reflects the last value set from Lua through interstitialEnabled; false until then.
	 */
	protected final boolean shouldDisplayInterstitial()
	{
		return canShowInterstitial;
	}
	
	/**
	 * Reflects the last value set from Lua through setAutorefresh; false until then.
	 */
	protected final boolean isAutorefreshEnabled()
	{
		return autorefreshEnabled;
	}
	
	// 내부적으로 광고가 로드되었을때 호출되는 메서드. 
	// 어떤 타입의 광고가 성공적으로 로드되었는지, 성공 실패 여부와 함께 전달됨.
	// Method called when the ad is loaded internally.
	// Which type of advertisement has been successfully loaded, with success or failure.
	protected final void reportAdsLoaded(final boolean successToStack, final String typeToStack)
	{
		// Dispatched as a runtime task so the Lua call runs on the Corona thread, not on whatever
		// thread the ad SDK reported from.
		TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask()
		{
			@Override
			public void executeUsing(CoronaRuntime runtime) 
			{
				// Checked when the task runs, not when it is queued, so a callback registered in
				// between is still called.
				if(adsLoadedCallback > 0)
				{
					LuaState L = runtime.getLuaState();
					L.rawGet(LuaState.REGISTRYINDEX, adsLoadedCallback);
					L.pushBoolean(successToStack);
					L.pushString(typeToStack);
					// Two arguments, the success flag then the ad type string, and no results
					// expected back.
					L.call(2, 0);
				}
			}
		});
	}

    // 내부적으로 광고가 클릭되었을때 호출되는 메서드.
    // Method which is called internally when the advertisement was clicked.
	protected final void reportDidClickEvent()
	{
		TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask()
		{
			@Override
			public void executeUsing(CoronaRuntime runtime) 
			{
				if(didClickCallback > 0)
				{
					LuaState L = runtime.getLuaState();
					L.rawGet(LuaState.REGISTRYINDEX, didClickCallback);
					L.call(0, 0);
				}
			}
		});
	}

    // 내부적으로 광고가 닫힐 때 이벤트가 호출되는 메서드.
    // Method which is called internally when the advertisement was closed.
	protected final void reportDidCloseEvent()
	{
		TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask()
		{
			@Override
			public void executeUsing(CoronaRuntime runtime) 
			{
				if(didCloseCallback > 0)
				{
					LuaState L = runtime.getLuaState();
					L.rawGet(LuaState.REGISTRYINDEX, didCloseCallback);
					L.call(0, 0);
				}
			}
		});
	}
	
    // init 메서드. 각 광고 제공업체SDK의 init을 호출하는 메서드.
    // Init method. Method that calls the init mediation SDK of each ad.
	protected abstract void init(LuaState L);
	// showInterstitial 메서드. 전면광고를 보여주는 메서드. Show Interstitial.
	// Show Interstitial ad method.
	protected abstract void showInterstitial(LuaState L);
    // cacheInterstitial 메서드. 전면광고를 보여주기 전 광고를 미리 불러오는 기능을 해당 제공업체SDK가 지원한다면 해당 기능을 구현하는 메서드. 
    // Cache Interstitial method. And load an ad before you display the interstitial ad, if the ad network supports this method.
 	// 지원하지 않는다면 빈 구현으로 두어도 된다.
    // If the ad network does not support it, the implementation may be left empty.
	protected abstract void cacheInterstitial(LuaState L);
	// showBanner 메서드. 배너광고를 보여주는 메서드. Show Banner ad method.
	protected abstract void showBanner(LuaState L);
	// hideBanner 메서드. 배너를 숨기는 메서드. Hide Banner ad method.
	protected abstract void hideBanner();
	
	/**
	 * Not final, unlike the other notifiers, so a subclass may change how the blocking notice is
	 * sent.
	 */
	protected void notifyWillBlockUI()
    {
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                if (willBlockCallback > 0) {
                    LuaState L = runtime.getLuaState();
                    L.rawGet(LuaState.REGISTRYINDEX, willBlockCallback);
                    L.call(0, 0);
                }
            }
        });
    }

    /**
     * Same effect as reportDidClickEvent; both call the click callback with no arguments.
     */
    protected final void notifyClick()
    {
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                LuaState L = runtime.getLuaState();
                if (didClickCallback > 0) {
                    L.rawGet(LuaState.REGISTRYINDEX, didClickCallback);
                    L.call(0, 0);
                }
            }
        });
    }

    /**
     * Same effect as reportDidCloseEvent; both call the close callback with no arguments.
     */
    protected final void notifyClose()
    {
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                LuaState L = runtime.getLuaState();
                if (didCloseCallback > 0) {
                    L.rawGet(LuaState.REGISTRYINDEX, didCloseCallback);
                    L.call(0, 0);
                }
            }
        });
	}
	
	/**
	 * Registers all functions under moduleName as a global Lua table.
	 */
	public void registerModule(String moduleName, LuaState L)
	{
		NamedJavaFunction[] functions = new NamedJavaFunction[] { new initFunction(),
			new registerAdsLoadedFunction(),
			new registerDidClickFunction(),
			new registerDidCloseFunction(),
			new registerWillBlockUIFunction(),
			new showInterstitialFunction(),
			new cacheInterstitialFunction(),
			new interstitialEnabledFunction(),
			new showBannerFunction(),
			new hideBannerFunction(),
			new autorefreshEnabledFunction()
		};

		L.register(moduleName, functions);

		// register leaves the module table on the stack; popping it keeps the Lua stack balanced
		// for the caller.
		L.pop(1);
	}
	
	private class initFunction implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "init";
		}

		@Override
		public int invoke(LuaState L) 
		{
			init(L);
			return 0;
		}
	}
	
	private class showInterstitialFunction implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "showInterstitial";
		}

		@Override
		public int invoke(LuaState L) 
		{
			showInterstitial(L);
			return 0;
		}
	}
	
	private class cacheInterstitialFunction implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "cacheInterstitial";
		}

		@Override
		public int invoke(LuaState L) 
		{
			cacheInterstitial(L);
			return 0;
		}
	}
	
	private class showBannerFunction implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "showBanner";
		}

		@Override
		public int invoke(LuaState L) 
		{
			showBanner(L);
			return 0;
		}
	}
	
	private class hideBannerFunction implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "hideBanner";
		}

		@Override
		public int invoke(LuaState L) 
		{
			hideBanner();
			return 0;
		}
	}
	
	private class autorefreshEnabledFunction implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			// Exposed to Lua as setAutorefresh, not under the class name; checkBoolean raises a
			// Lua error if argument 1 is not a boolean.
			return "setAutorefresh";
		}

		@Override
		public int invoke(LuaState L) 
		{
			autorefreshEnabled = L.checkBoolean(1);
			return 0;
		}
	}
	
	private class interstitialEnabledFunction implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "interstitialEnabled";
		}

		@Override
		public int invoke(LuaState L) 
		{
			canShowInterstitial = L.checkBoolean(1);
			return 0;
		}
	}
	
	private class registerAdsLoadedFunction implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "registerAdsLoadedCallback";
		}

		@Override
		public int invoke(LuaState L) 
		{
			try
            {
                // A failed type check is logged, and the value is not stored as the callback.
                L.checkType(1, LuaType.FUNCTION);
            }
            catch (Exception e) 
            {
                e.printStackTrace();
                return 0;
            }
            L.pushValue(1);
            // ref pops the copy pushed above and returns its registry index; a later registration
            // replaces the stored index without releasing the previous reference.
            adsLoadedCallback = L.ref(LuaState.REGISTRYINDEX);
		    return 0;
		}
	}
	
	private class registerDidClickFunction implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "registerDidClickCallback";
		}

		@Override
		public int invoke(LuaState L) 
		{
			try
            {
                L.checkType(1, LuaType.FUNCTION);
            }
            catch (Exception e) 
            {
                e.printStackTrace();
                return 0;
            }
            L.pushValue(1);
            didClickCallback = L.ref(LuaState.REGISTRYINDEX);
		    return 0;
		}
	}
	
	private class registerDidCloseFunction implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "registerDidCloseCallback";
		}

		@Override
		public int invoke(LuaState L) 
		{
			try
            {
                L.checkType(1, LuaType.FUNCTION);
            }
            catch (Exception e) 
            {
                e.printStackTrace();
                return 0;
            }
            L.pushValue(1);
            didCloseCallback = L.ref(LuaState.REGISTRYINDEX);
		    return 0;
		}
	}

    private class registerWillBlockUIFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "registerWillBlockUICallback";
        }

        @Override
        public int invoke(LuaState L) {
            try {
                L.checkType(1, LuaType.FUNCTION);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            L.pushValue(1);
            willBlockCallback = L.ref(LuaState.REGISTRYINDEX);
            return 0;
        }
    }
}
