/*
 * Lua bindings for Google Analytics: registerModule puts fourteen functions into one table.
 * newTracker must run first, since every function that uses the tracker does nothing while it is
 * null. Those that act on the shared GoogleAnalytics instance (dispatch, dry run, dispatch period,
 * opt-out) work before it. The hit functions read positional arguments and set each field only if
 * its argument has the expected type, so missing arguments leave fields unset.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaEnvironment;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class TPNGoogleAnalytics implements TPNLuaModule {

	/**
	 * Null until newTracker runs; each call to newTracker replaces it.
	 */
	private Tracker tracker;
	/**
	 * Obtained once, when the module object is built, from the Corona activity current at that
	 * time.
	 */
	private GoogleAnalytics ga = GoogleAnalytics
			.getInstance(CoronaEnvironment.getCoronaActivity());


	@Override
	public String getModuleName() {
		return "TPNGoogleAnalytics";
	}

	@Override
	public void registerModule(String name, LuaState luaState) {
		luaState.register(name, new NamedJavaFunction[] {
				new newTrackerFuntion(), new setScreenNameFunction(),
				new sendViewHitFunction(), new dispacthLocalHitsFunction(),
				new isDryRunEnabledFunction(), new setDryRunFunction(),
				new setLocalDispatchPeriodFunction(),
				new setAppOptOutFunction(), new setSampleRateFunction(),
				new sendSocialHitFunction(), new sendTimingHitFunction(),
				new sendEventHitFunction(), new sendPurchaseHitFunction(),
				new sendErrorHitFunction() });

		luaState.pop(1);
	}

	private class newTrackerFuntion implements NamedJavaFunction {

		@Override
		public String getName() {
			return "newTracker";
		}

		@Override
		public int invoke(LuaState luaState) {
			String trackingId = luaState.checkString(1);
			// Fixes the dispatch period at 10 seconds, overriding any earlier
			// setLocalDispatchPeriod call.
			ga.setLocalDispatchPeriod(10);
			tracker = ga.newTracker(trackingId);
			tracker.enableAdvertisingIdCollection(true);

			// Chains to the previous default handler, so uncaught exceptions are reported and then
			// passed on. Each call wraps whatever handler was installed before it.
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(
					tracker, Thread.getDefaultUncaughtExceptionHandler(), CoronaEnvironment.getCoronaActivity()));

			return 0;
		}

	}

	private class setScreenNameFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "setScreenName";
		}

		@Override
		public int invoke(LuaState luaState) {
			String screenName = luaState.checkString(1);
			if (tracker != null) {
				// The screen name stays on the tracker and goes with later hits such as
				// sendViewHit.
				tracker.setScreenName(screenName);

			}
			return 0;
		}

	}

	private class sendViewHitFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "sendViewHit";
		}

		@Override
		public int invoke(LuaState luaState) {
			if (tracker != null) {
				// Sends a screen-view hit that carries the screen name set earlier.
				tracker.send(new HitBuilders.AppViewBuilder().build());
			}
			return 0;
		}

	}

	private class dispacthLocalHitsFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "dispatchLocalHits";
		}

		@Override
		public int invoke(LuaState luaState) {

			ga.dispatchLocalHits();
			return 0;
		}

	}

	private class isDryRunEnabledFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "isDryRunEnabled";
		}

		@Override
		public int invoke(LuaState luaState) {
			// One boolean is returned to Lua.
			luaState.pushBoolean(ga.isDryRunEnabled());
			return 1;
		}

	}

	private class setDryRunFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "setDryRun";
		}

		@Override
		public int invoke(LuaState luaState) {
			// A non-boolean argument raises a Lua error.
			boolean dryRun = luaState.checkBoolean(1);
			ga.setDryRun(dryRun);
			return 0;
		}

	}

	private class setLocalDispatchPeriodFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "setLocalDispatchPeriod";
		}

		@Override
		public int invoke(LuaState luaState) {
			// The period is in seconds and must be an integer, otherwise checkInteger raises a Lua
			// error.
			int dispatchPeriod = luaState.checkInteger(1);
			ga.setLocalDispatchPeriod(dispatchPeriod);
			return 0;
		}

	}

	private class setAppOptOutFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "setAppOptOut";
		}

		@Override
		public int invoke(LuaState luaState) {
			boolean optOut = luaState.checkBoolean(1);
			ga.setAppOptOut(optOut);
			return 0;
		}

	}

	private class setSampleRateFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "setSampleRate";
		}

		@Override
		public int invoke(LuaState luaState) {
			double rate = luaState.checkNumber(1);
			if (tracker != null) {
				tracker.setSampleRate(rate);
			}
			return 0;
		}

	}

	private class sendSocialHitFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "sendSocialHit";
		}

		@Override
		public int invoke(LuaState luaState) {
			// Arguments 1 to 3 are network, action and target. A call such as sendSocialHit("net",
			// nil, "page") sets only network and target.
			HitBuilders.SocialBuilder builder = new HitBuilders.SocialBuilder();

			if (luaState.isString(1)) {
				builder.setNetwork(luaState.checkString(1));
			}

			if (luaState.isString(2)) {
				builder.setAction(luaState.checkString(2));
			}

			if (luaState.isString(3)) {
				builder.setTarget(luaState.checkString(3));
			}

			if (tracker != null) {
				tracker.send(builder.build());
			}
			return 0;
		}
	}

	private class sendTimingHitFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "sendTimingHit";
		}

		@Override
		public int invoke(LuaState luaState) {
			HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder();
			
			if (luaState.isString(1)){
				builder.setCategory(luaState.checkString(1));
			}
			
			if (luaState.isNumber(2)){
				// The value is truncated to a long, so 1234.9 is sent as 1234.
				builder.setValue((long) luaState.checkNumber(2));
			}
			
			if (luaState.isString(3)){
				builder.setVariable(luaState.checkString(3));
			}
			
			if (luaState.isString(4)){
				builder.setLabel(luaState.checkString(4));
			}
			
			if (tracker != null){
				tracker.send(builder.build());
			}

			return 0;
		}

	}
	
	private class sendEventHitFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "sendEventHit";
		}

		@Override
		public int invoke(LuaState luaState) {
			HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
			
			if (luaState.isString(1)){
				builder.setCategory(luaState.checkString(1));
			} 
			
			if (luaState.isString(2)){
				builder.setAction(luaState.checkString(2));
			}
			
			if (luaState.isString(3)){
				builder.setLabel(luaState.checkString(3));
			}
			
			if (luaState.isNumber(4)){
				// The event value is truncated to a long as well, so 3.7 becomes 3.
				builder.setValue((long) luaState.checkNumber(4));
			}
			
			if (tracker != null){
				tracker.send(builder.build());
			}
			
			return 0;
		}

	}

	private class sendErrorHitFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "sendErrorHit";
		}

		@Override
		public int invoke(LuaState luaState) {
			HitBuilders.ExceptionBuilder builder = new HitBuilders.ExceptionBuilder();
			
			if (luaState.isString(1)){
				builder.setDescription(luaState.checkString(1));

			}
			
			// Every error hit is marked fatal, whatever the caller passes.
			builder.setFatal(true);
			
			
			if (tracker != null){
				tracker.send(builder.build());
			}
			return 0;
		}

	}
	
	private class sendPurchaseHitFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "sendPurchaseHit";
		}

		@Override
		public int invoke(LuaState luaState) {
			// Price defaults to 0 when argument 2 is not a number.
			String transactionId = null;
			String currency = null;
			double price = 0;
			
			if (luaState.isString(1)){
				transactionId = luaState.checkString(1);
			}
			
			if (luaState.isNumber(2)){
				price = luaState.checkNumber(2);
			}
			
			if (luaState.isString(3)){
				currency = luaState.checkString(3);
			}
			
			
			// Nothing is sent unless the tracker, transaction id and currency are all present. For
			// ("t1", 2.99, "USD"), a transaction with revenue 2.99 and a single item priced 2.99
			// are sent.
			if (tracker != null && transactionId != null && currency != null){
				tracker.send(new HitBuilders.TransactionBuilder()
			     .setAffiliation("Google IAP")
			     .setTransactionId(transactionId)
			     .setRevenue(price)
			     .setCurrencyCode(currency)
			     .build());
			 
			// The transaction id also serves as the item's SKU, and the quantity is always 1.
			tracker.send(new HitBuilders.ItemBuilder()
			      .setTransactionId(transactionId)
			      .setCurrencyCode(currency)
			      .setSku(transactionId)
			      .setPrice(price)
			      .setQuantity(1L)
			      .build());
			}
			return 0;
		}

	}
}
