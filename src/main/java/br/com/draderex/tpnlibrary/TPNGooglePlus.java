/*
 * Adds a Google +1 button, floating over the Corona overlay view, and exposes three Lua functions
 * for it: init, createPlusOneButton and removePlusOneButton. init stores the app package id that
 * is appended to the Play Store URL, and it registers a runtime listener once. The create and
 * remove calls only read their arguments, then post the view work to the UI thread. The button and
 * its wrapping layout are shared fields that are set and cleared together, and coronaActivity is
 * captured on create for later removal and resume handling. init should run before
 * createPlusOneButton so that the URL contains the package id.
 */
package br.com.draderex.tpnlibrary;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.google.android.gms.plus.PlusOneButton;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class TPNGooglePlus implements TPNLuaModule {

	private static final int PLUS_ONE_REQUEST_CODE = 0;
	/**
	 * Set and cleared together with oneButton, and only on the UI thread; removeButton relies on
	 * both being non-null.
	 */
	private RelativeLayout buttonLayout;
	private PlusOneButton oneButton;
	private String appBundle;
	private final static String MARKET_PREFIX = "https://play.google.com/store/apps/details?id=";
	private CoronaActivity coronaActivity;
	private CoronaRuntimeEventHandler coronaRuntimeEventHandler;

	@Override
	public String getModuleName() {
		return "TPNGooglePlus";
	}

	@Override
	public void registerModule(String luaName, LuaState luaState) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new createPlusOneButtonFunction(),
				new removePlusOneButtonFunction(), new initFunction() };

		luaState.register(luaName, luaFunctions);
		// register leaves the module table on the Lua stack, so it is popped to keep the caller's
		// stack balanced.
		luaState.pop(1);

	}

	private class createPlusOneButtonFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "createPlusOneButton";
		}

		@Override
		public int invoke(LuaState luaState) {

			// Each checkInteger raises a Lua error on a missing or non-numeric argument, before
			// any UI work is posted.
			final int x = luaState.checkInteger(1);
			final int y = luaState.checkInteger(2);
			final int size = luaState.checkInteger(3);
			final int annotationLocation = luaState.checkInteger(4);

			coronaActivity = CoronaEnvironment.getCoronaActivity();

			// The arguments are copied into the poster because run executes later, on the UI
			// thread.
			coronaActivity.runOnUiThread(new CreateButtonPoster(x, y, size, annotationLocation));

			
			// No values are returned to Lua; the button appears asynchronously.
			return 0;
		}

	}

	/**
	 * Holds one create request until the UI thread runs it.
	 */
	private class CreateButtonPoster implements Runnable {
		public CreateButtonPoster(int x, int y, int size,
				int annotationLocation) {
			super();
			this.x = x;
			this.y = y;
			this.size = size;
			this.annotationLocation = annotationLocation;
		}

		@Override
		public void run() {
			//Destroy any existing button before creating a new one
			removeButton();

			// Removing first keeps at most one button attached to the overlay.
			oneButton = new PlusOneButton(coronaActivity);

			oneButton.setSize(size);
			oneButton.setAnnotation(annotationLocation);
			
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// x and y become margins inside a wrap-content layout, so they are pixel offsets from
			// the overlay's top-left corner.
			rp.leftMargin = x;
			rp.topMargin = y;

			buttonLayout = new RelativeLayout(coronaActivity);

			buttonLayout.addView(oneButton, rp);

			coronaActivity.getOverlayView().addView(buttonLayout);

			// Initialized after the view is attached; with appBundle "com.example.game" the URL is
			// MARKET_PREFIX followed by that id.
			oneButton.initialize(MARKET_PREFIX + appBundle, PLUS_ONE_REQUEST_CODE);

			
		}

		private int x, y, size, annotationLocation;
	}

	private class removePlusOneButtonFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "removePlusOneButton";
		}

		@Override
		public int invoke(LuaState luaState) {
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					removeButton();
				}
			});
			return 0;
		}

	}
	
	/**
	 * Must run on the UI thread because it detaches views; when there is no button it does
	 * nothing, so repeated removes are harmless.
	 */
	public void removeButton() {
		if (oneButton != null
				&& buttonLayout != null) {
			buttonLayout.removeView(oneButton);
			coronaActivity.getOverlayView().removeView(buttonLayout);
			oneButton = null;
			buttonLayout = null;
		}
	}

	private class initFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState luaState) {
			// A non-string first argument leaves any earlier appBundle in place.
			if (luaState.isString(1)) {
				appBundle = luaState.checkString(1);
			}
			// The null check keeps repeated init calls from registering duplicate listeners.
			if (coronaRuntimeEventHandler == null) {
				coronaRuntimeEventHandler = new CoronaRuntimeEventHandler();
				CoronaEnvironment.addRuntimeListener(coronaRuntimeEventHandler);
			}

			return 0;
		}

	}

	private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {

		@Override
		public void onLoaded(CoronaRuntime coronaRuntime) {
		}

		@Override
		public void onStarted(CoronaRuntime coronaRuntime) {
		}

		@Override
		public void onSuspended(CoronaRuntime coronaRuntime) {
		}

		@Override
		public void onResumed(CoronaRuntime coronaRuntime) {
			// The button is initialized again on resume so its +1 state reflects anything that
			// changed while the app was away; checked again on the UI thread, where it is removed.
			if (oneButton != null) {
				coronaActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (oneButton != null) {
							oneButton.initialize(MARKET_PREFIX + appBundle,
									PLUS_ONE_REQUEST_CODE);
						}
					}
				});
			}
		}

		@Override
		public void onExiting(CoronaRuntime coronaRuntime) {
			CoronaEnvironment.removeRuntimeListener(this);

			// Clearing the field lets a later init register a fresh listener.
			coronaRuntimeEventHandler = null;

		}

	}
}
