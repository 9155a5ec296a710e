/*
 * Drives each ad network module from Lua in the simulated app and checks the callbacks it fires,
 * the views it leaves on screen and what it logs. Each test starts the app with RECORD plus its
 * own Lua as main.lua, runs further Lua with run, reads values with eval, and then compares
 * events() with an expected list in order. The @After method here resets the SDK statics,
 * alongside the listener clearing in SimulatedAppTest. A nested subclass of
 * TPBannerInterstitialAdNetwork checks that the base class's report and notify helpers reach the
 * Lua callbacks.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.apptracker.android.track.AppTracker;
import com.ironsource.mobilcore.MobileCore;
import com.naef.jnlua.LuaState;
import com.startapp.android.publish.StartAppSDK;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import plugin.leadbolt.LeadboltCoronaClass;
import simulator.Simulator;

/** The ad modules from Lua; record(name) makes a callback that adds "name args..." to events. */
public class AdNetworksTest extends SimulatedAppTest {

    /**
     * select('#', ...) also counts trailing nil arguments, so a callback called with true and nil
     * records 'loaded true nil', and one called with no arguments records just its name.
     */
    private static final String RECORD = "events = {}\n"
            + "function record(name) return function(...)\n"
            + "  local event = name\n"
            + "  for i = 1, select('#', ...) do event = event .. ' ' .. tostring(select(i, ...)) end\n"
            + "  events[#events + 1] = event\n"
            + "end end\n";

    private String events() {
        return eval("table.concat(events, ', ')");
    }

    /** The SDKs' static state that the app's end does not clear; a new init forgets what was loaded. */
    @After
    public void forgetSdkState() {
        MobileCore.init(null, null, null);
        MobileCore.registerAdUnitEventListener(null);
        StartAppSDK.init(null, null, null, false);
        AppTracker.setModuleListener(null);
        // The leadbolt plugin keeps its listener reference and Lua state in public statics, so
        // they are set back here by hand.
        LeadboltCoronaClass.listenerRef = -1;
        LeadboltCoronaClass.lState = null;
    }

    @Test
    public void adXFactoryMakesModulesWithABannerAndAnInterstitial() throws Exception {
        // Every TPNAdXFactory.new call returns the name of a new global module, and _G[second]
        // fetches the module made by the second call.
        start(RECORD + "first, second = TPNAdXFactory.new(), TPNAdXFactory.new()\n"
                + "adx = _G[second]\n"
                + "adx.init('banner-unit', 'interstitial-unit')\n"
                + "adx.registerInterstitialLoadedCallback(record('loaded'))\n"
                + "adx.registerInterstitialClosedCallback(record('closed'))\n"
                + "adx.registerBannerLoadedCallback(record('banner'))\n"
                + "adx.registerBlockInterface(record('block'))\n"
                + "adx.cacheInterstitial()\n"
                + "adx.showBanner(0, 0)\n"
                + "adx.showBanner(10, 20, 'largeBanner')");
        // The names are numbered per call, so the two calls give TPNAdX-0 and TPNAdX-1.
        assertEquals("TPNAdX-0 TPNAdX-1", eval("first .. ' ' .. second"));
        assertEquals("false", eval("adx.hasInterstitialReady()"));
        // Two showBanner calls are made, but the expected report holds a single view at the second
        // call's position, with 'largeBanner' giving 728x90.
        assertEquals("view: AdView at (10, 20) size 728x90 \"Ad\"\n", Simulator.report(controller.get()));

        ((ViewGroup) controller.get().getOverlayView().getChildAt(0)).getChildAt(0).performClick();
        // hideBanner runs last, so the empty report at the end shows that no view is left on
        // screen.
        run("adx.showInterstitial()\n"
                + "adx.hideBanner()");

        // The cache's loaded event carries a nil second argument, each showBanner records 'banner
        // true', and block and closed follow.
        assertEquals("loaded true nil, banner true, banner true, block, closed", events());
        assertEquals("", Simulator.report(controller.get()));
    }

    @Test
    public void chartboostCachesBeforeInitAndShowsInterstitialsVideosAndMoreGames() throws Exception {
        // cacheInterstitial('Home') comes before init, and the test expects it to take effect:
        // both readiness checks are true, and the loaded event carries the location Home.
        start(RECORD + "TPNChartboost.registerInterstitialLoadedCallback(record('loaded'))\n"
                + "TPNChartboost.registerInterstitialClosedCallback(record('closed'))\n"
                + "TPNChartboost.registerIncentivizedInterstitialLoadedCallback(record('videoLoaded'))\n"
                + "TPNChartboost.registerIncentivizedInterstitialClosedCallback(record('videoClosed'))\n"
                + "TPNChartboost.registerVideoCallbacks(record('started'), record('ended'))\n"
                + "TPNChartboost.registerMoreGamesClosedCallback(record('moreGamesClosed'))\n"
                + "TPNChartboost.cacheInterstitial('Home')\n"
                + "TPNChartboost.init('app-id', 'signature')\n"
                + "TPNChartboost.cacheIncentivizedInterstitial()");
        assertEquals("true true", eval("tostring(TPNChartboost.hasInterstitialReady('Home')) .. ' '"
                + " .. tostring(TPNChartboost.hasIncentivizedInterstitialReady())"));

        // Each show is its own run, so the pending work of one show is finished before the next
        // starts.
        run("TPNChartboost.showInterstitial('Home')");
        run("TPNChartboost.showIncentivizedInterstitial()");
        // backKeyPressed comes right after showMoreGames, and the test expects it to give
        // moreGamesClosed.
        run("TPNChartboost.showMoreGames()\n"
                + "TPNChartboost.backKeyPressed()");

        // The rewarded video's close is expected between started and ended, with true as its
        // argument.
        assertEquals("loaded true Home, videoLoaded true, closed, started, videoClosed true, ended,"
                + " moreGamesClosed", events());
    }

    @Test
    public void moPubShowsABannerAnInterstitialAndARewardedVideo() throws Exception {
        // The middle init argument is nil, and showBanner is given 'banner-unit' itself.
        start(RECORD + "TPNMoPub.init('interstitial-unit', nil, 'rewarded-unit')\n"
                + "TPNMoPub.registerBannerLoadedCallback(record('banner'))\n"
                + "TPNMoPub.registerInterstitialLoadedCallback(record('loaded'))\n"
                + "TPNMoPub.registerInterstitialClosedCallback(record('closed'))\n"
                + "TPNMoPub.registerIncentivizedInterstitialLoadedCallback(record('videoLoaded'))\n"
                + "TPNMoPub.registerIncentivizedInterstitialClosedCallback(record('videoClosed'))\n"
                + "TPNMoPub.registerVideoCallbacks(record('started'), record('ended'))\n"
                + "TPNMoPub.setAutorefresh(false)\n"
                + "TPNMoPub.showBanner(0, 100, 'banner-unit', false)\n"
                + "TPNMoPub.showBanner(0, 100, 'banner-unit', false)\n"
                + "TPNMoPub.cacheInterstitial()");
        run("TPNMoPub.cacheIncentivizedInterstitial()");
        assertEquals("true true", eval("tostring(TPNMoPub.hasInterstitialReady()) .. ' '"
                + " .. tostring(TPNMoPub.hasIncentivizedInterstitialReady())"));
        assertEquals("view: MoPubView at (0, 100) size 728x90 \"Ad\"\n", Simulator.report(controller.get()));

        run("TPNMoPub.showInterstitial()\n"
                + "TPNMoPub.showIncentivizedInterstitial()\n"
                + "TPNMoPub.hideBanner()\n"
                + "TPNMoPub.hideBanner()");

        // The interstitial's closed event is expected last, after the whole rewarded video
        // sequence.
        assertEquals("banner true, banner true, loaded true nil, videoLoaded true, started, ended, videoClosed true, closed",
                events());
        assertEquals("", Simulator.report(controller.get()));
    }

    @Test
    public void mobileCoreClosesItsInterstitialAndRemovesTheBackKeyListener() throws Exception {
        start(RECORD + "TPNMobileCore.init()\n"
                + "TPNMobileCore.registerInterstitialLoadedCallback(record('loaded'))\n"
                + "TPNMobileCore.registerInterstitialClosedCallback(record('closed'))\n"
                + "TPNMobileCore.registerRemoveBackKeyListener(record('removeBackKeyListener'))\n"
                + "TPNMobileCore.cacheInterstitial()");

        run("TPNMobileCore.showInterstitial()");

        // After a show that the back key did not close, removeBackKeyListener is expected between
        // loaded and closed; the back-key test further down expects it to be absent.
        assertEquals("loaded true nil, removeBackKeyListener, closed", events());
    }

    @Test
    public void startAppShowsInterstitialsAndFailsItsBanner() throws Exception {
        start(RECORD + "TPNStartApp.init('account-id', 'app-id')\n"
                + "TPNStartApp.registerInterstitialLoadedCallback(record('loaded'))\n"
                + "TPNStartApp.registerInterstitialClosedCallback(record('closed'))\n"
                + "TPNStartApp.registerBannerLoadedCallback(record('banner'))\n"
                + "TPNStartApp.cacheInterstitial()");
        // The ready check is expected true once cacheInterstitial has run in main.lua.
        assertEquals("true", eval("TPNStartApp.hasInterstitialReady()"));

        run("TPNStartApp.showInterstitial()\n"
                + "TPNStartApp.showBanner()");

        // showBanner takes no arguments here, and the banner callback is expected with false.
        assertEquals("loaded true nil, banner false, closed", events());
    }

    @Test
    public void supersonicReportsAvailabilityAndShowsInterstitialsAndRewardedVideos() throws Exception {
        // This module is loaded with require rather than read as a global. init is called only
        // after every callback is registered.
        start(RECORD + "supersonic = require('plugin.supersonic')\n"
                + "supersonic.registerInterstitialLoadedCallback(record('loaded'))\n"
                + "supersonic.registerInterstitialClosedCallback(record('closed'))\n"
                + "supersonic.registerIncentivizedInterstitialLoadedCallback(record('videoLoaded'))\n"
                + "supersonic.registerIncentivizedInterstitialClosedCallback(record('videoClosed'))\n"
                + "supersonic.registerVideoCallbacks(record('started'), record('ended'))\n"
                + "supersonic.init('user-id', 'app-key')");

        run("supersonic.showInterstitial()");
        run("supersonic.showIncentivizedInterstitial()");

        // Both loaded events are expected even though there is no cache call, only init.
        assertEquals("loaded true nil, videoLoaded true, closed, started, ended, videoClosed true", events());
    }

    @Test
    public void leadboltSendsModuleEventsToTheListenerAndTracksEvents() throws Exception {
        start(RECORD + "leadbolt = require('plugin.leadbolt')\n"
                + "leadbolt.init{listener = function(event) record(event.type)(event.phase) end}\n"
                + "leadbolt.startSession('fireworks-id')\n"
                + "leadbolt.loadModuleToCache('inapp')\n"
                + "leadbolt.loadModule('inapp')\n"
                + "leadbolt.loadModule({})\n"
                + "leadbolt.pauseSession()\n"
                + "leadbolt.resumeSession()\n"
                + "leadbolt.destroyModule()\n"
                + "leadbolt.trackEvent{eventName = 'level', value = 3}\n"
                + "leadbolt.trackEvent{eventName = 'walk'}\n"
                + "leadbolt.trackEvent{eventName = 'coins', value = 0.5, currencyCode = 'USD', ref = 'shop'}\n"
                + "leadbolt.closeSession()");

        assertEquals("init success, appFireWorks onModuleCached, appFireWorks onModuleLoaded,"
                + " appFireWorks onModuleClosed, appFireWorks onModuleFailed", events());
        // The last entry, session closed, shows that main.lua ran past the bad loadModule call to
        // its end.
        assertEquals(Arrays.asList("session started: fireworks-id", "session paused", "session resumed",
                "event level 3.0 ref null", "event walk 0.0 ref null", "transaction coins 0.5 USD ref shop",
                "session closed"), logs("AppTracker"));
        // The table passed as location is expected as a Corona log message; start fails on any
        // logged runtime error.
        assertEquals(true, logs("Corona").contains("leadbolt.loadModule( location ) location expected, got table"));
    }

    @Test
    public void leadboltTableListenerIsCalledByTheEventsName() throws Exception {
        start(RECORD + "leadbolt = require('plugin.leadbolt')\n"
                + "leadbolt.init{listener = {leadboltPlugin = function(self, event) record(event.name)(event.phase) end}}");

        assertEquals("leadboltPlugin success", events());
    }

    @Test
    public void aSubclassOfTheBannerInterstitialBaseReachesItsLuaCallbacks() throws Exception {
        start(RECORD);
        // The module is registered after start, on the state that the runtime listener captured,
        // so its functions exist only from the following run on.
        new TestNetwork().registerModule("TestNetwork", L);

        run("TestNetwork.registerAdsLoadedCallback(record('loaded'))\n"
                + "TestNetwork.registerDidClickCallback(record('click'))\n"
                + "TestNetwork.registerDidCloseCallback(record('close'))\n"
                + "TestNetwork.registerWillBlockUICallback(record('block'))\n"
                + "TestNetwork.init()\n"
                + "TestNetwork.interstitialEnabled(true)\n"
                + "TestNetwork.cacheInterstitial()\n"
                + "TestNetwork.showInterstitial()\n"
                + "TestNetwork.showBanner()\n"
                + "TestNetwork.hideBanner()");

        // init reports the banner load. cacheInterstitial reports shouldDisplayInterstitial()
        // after interstitialEnabled(true). showInterstitial gives block, click and close, and
        // showBanner and hideBanner give the second click and close.
        assertEquals("loaded true banner, loaded true interstitial, block, click, close, click, close", events());
    }

    /**
     * Each override only calls one of the base class's report or notify helpers, so every helper
     * can be matched to the Lua callback it reaches.
     */
    private static class TestNetwork extends TPBannerInterstitialAdNetwork {
        @Override
        protected void init(LuaState L) {
            reportAdsLoaded(true, TYPE_BANNER);
        }

        @Override
        protected void cacheInterstitial(LuaState L) {
            // shouldDisplayInterstitial is expected to be true once Lua has called
            // interstitialEnabled(true).
            reportAdsLoaded(shouldDisplayInterstitial(), TYPE_INTERSTITIAL);
        }

        @Override
        protected void showInterstitial(LuaState L) {
            notifyWillBlockUI();
            notifyClick();
            notifyClose();
        }

        @Override
        protected void showBanner(LuaState L) {
            reportDidClickEvent();
        }

        @Override
        protected void hideBanner() {
            reportDidCloseEvent();
        }
    }

    // The wrapper callback paths

    @Test
    public void refusedLoadsReportFalseWithNoScreenAndShowWithNothingLoadedCloses() throws Exception {
        // Checks that loads the networks refuse reach the loaded callbacks with false, that a show
        // with nothing loaded goes straight to the closed callback, and that AdX's showBanner
        // without init reports false.
        start(RECORD + "TPNChartboost.init('app-id', '')\n"
                + "TPNChartboost.registerInterstitialLoadedCallback(record('loaded'))\n"
                + "TPNChartboost.registerInterstitialClosedCallback(record('closed'))\n"
                + "TPNChartboost.registerMoreGamesFailCallback(record('moreGamesFailed'))\n"
                + "TPNChartboost.cacheInterstitial('Home')\n"
                + "TPNChartboost.showMoreGames()\n"
                + "TPNChartboost.showInterstitial('Home')\n"
                + "adx = _G[TPNAdXFactory.new()]\n"
                + "adx.registerBannerLoadedCallback(record('banner'))\n"
                + "adx.registerInterstitialClosedCallback(record('adxClosed'))\n"
                + "adx.showInterstitial()\n"
                + "adx.showBanner()\n"
                + "TPNMoPub.registerInterstitialLoadedCallback(record('moPubLoaded'))\n"
                + "TPNMoPub.cacheInterstitial()");

        // The expected order is not the call order: both closed events come first, and the refused
        // loads, the more-games failure and the banner follow.
        assertEquals("closed, adxClosed, moPubLoaded false nil, loaded false nil, moreGamesFailed, banner false", events());
    }

    @Test
    public void theRewardOfOneVideoDoesNotCarryOverToTheNext() throws Exception {
        start(RECORD + "TPNChartboost.init('app-id', 'signature')\n"
                + "TPNChartboost.registerIncentivizedInterstitialClosedCallback(record('videoClosed'))\n"
                + "videos = 0\n"
                + "TPNChartboost.registerVideoCallbacks(function()\n"
                + "  videos = videos + 1\n"
                + "  if videos == 2 then TPNChartboost.backKeyPressed() end\n"
                + "end, record('ended'))");

        run("TPNChartboost.showIncentivizedInterstitial()");
        run("TPNChartboost.showIncentivizedInterstitial()");

        assertEquals("videoClosed true, ended, videoClosed false, ended", events());
    }

    @Test
    public void mobileCoreKeepsTheBackKeyListenerWhenTheBackKeyClosesTheAd() throws Exception {
        start(RECORD + "TPNMobileCore.init()\n"
                + "TPNMobileCore.registerInterstitialClosedCallback(record('closed'))\n"
                + "TPNMobileCore.registerRemoveBackKeyListener(record('removeBackKeyListener'))\n"
                + "TPNMobileCore.showInterstitial()\n"
                + "TPNMobileCore.cacheInterstitial()");

        // L is loaded and called directly, without run's runPending, so the dialog stays open. The
        // main looper is then idled to show it, the back key closes it, and only then does pending
        // work run.
        L.load(new ByteArrayInputStream("TPNMobileCore.showInterstitial()".getBytes(StandardCharsets.UTF_8)), "=test");
        L.call(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().onBackPressed();
        Simulator.runPending();

        // Both shows close, and removeBackKeyListener is not expected when the back key closed the
        // ad.
        assertEquals("closed, closed", events());
    }

    @Test
    public void callbacksNotRegisteredAreSkippedAndInitNeedsItsStrings() throws Exception {
        // No StartApp callback is registered, so cache and show must still run: start fails if a
        // runtime error is logged.
        start(RECORD + "TPNStartApp.init('account-id', 'app-id')\n"
                + "TPNStartApp.cacheInterstitial()\n"
                + "TPNStartApp.showInterstitial()\n"
                + "ok, err = pcall(TPNChartboost.init, 'app-id')");

        // Chartboost.init with only one string is rejected as a bad second argument, and pcall
        // catches the error.
        assertEquals("false bad argument #2 (string expected, got no value)", eval("tostring(ok) .. ' ' .. err"));
    }
}
