/*
 * Drives the analytics module through Lua scripts in the simulated app and checks the hits it
 * writes to the "GoogleAnalytics" log. The first test covers each hit type and the point at which
 * queued hits are sent. The second covers the checks on purchase hits and the settings that stop
 * hits from being sent. The JVM-wide uncaught exception handler is shared state, because
 * newTracker wraps it, so it is put back after every test.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

public class TPNGoogleAnalyticsTest extends SimulatedAppTest {

    /** newTracker wraps the JVM's default handler. */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Runs after each test so that a handler wrapped by one test's newTracker does not stay
     * installed and get wrapped again by the next test.
     */
    @After
    public void restoreDefaultHandler() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    @Test
    public void hitsAfterNewTrackerReachTheLogOnDispatch() throws Exception {
        // The first sendViewHit comes before newTracker and is not among the expected hits. With a
        // dispatch period of 0, the later hits stay queued until dispatchLocalHits, so nothing has
        // been logged when start returns.
        start("ga = TPNGoogleAnalytics\n"
                + "ga.sendViewHit()\n"
                + "ga.newTracker('UA-1')\n"
                + "ga.setLocalDispatchPeriod(0)\n"
                + "ga.setScreenName('Home')\n"
                + "ga.sendViewHit()\n"
                + "ga.sendEventHit('dog', 'feed', 'bone', 3.7)\n"
                + "ga.sendTimingHit('load', 1200, 'assets', 'first')\n"
                + "ga.sendSocialHit('plus', 'like', 'dog')\n"
                + "ga.sendErrorHit('oops')\n"
                + "ga.sendPurchaseHit('t1', 1.99, 'USD')");
        assertEquals(Collections.emptyList(), logs("GoogleAnalytics"));

        // The first dispatch sends the queued hits. The view hit sent after setDryRun(true) is
        // never logged, so the expected list holds a single screenview.
        run("ga.dispatchLocalHits()\n"
                + "ga.setDryRun(true)\n"
                + "dryRun = ga.isDryRunEnabled()\n"
                + "ga.sendViewHit()\n"
                + "ga.dispatchLocalHits()");

        // Every hit carries the tracking id and the screen name set before it, so all expected
        // lines share this prefix.
        String hit = "hit {trackingId=UA-1, screenName=Home, type=";
        // The event value 3.7 is logged as 3. A purchase gives two hits, a transaction and an
        // item, and the item uses the transaction id as its sku with a quantity of 1.
        assertEquals(Arrays.asList(hit + "screenview}",
                hit + "event, category=dog, action=feed, label=bone, value=3}",
                hit + "timing, category=load, value=1200, variable=assets, label=first}",
                hit + "social, network=plus, action=like, target=dog}",
                hit + "exception, description=oops, fatal=true}",
                hit + "transaction, affiliation=Google IAP, transactionId=t1, revenue=1.99, currencyCode=USD}",
                hit + "item, transactionId=t1, currencyCode=USD, sku=t1, price=1.99, quantity=1}"),
                logs("GoogleAnalytics"));
        // eval gives the Lua value as a string, so the boolean true from isDryRunEnabled reads as
        // "true".
        assertEquals("true", eval("dryRun"));
    }

    @Test
    public void purchaseNeedsAnIdAndACurrencyAndOptOutAndSampleRateHoldHitsBack() throws Exception {
        // No dispatch period is set here. The purchase without a currency and the one with a nil
        // id log nothing, and the non-numeric revenue 'free' is sent as 0.0.
        start("ga = TPNGoogleAnalytics\n"
                + "ga.newTracker('UA-1')\n"
                + "ga.sendPurchaseHit('t1', 1.99)\n"
                + "ga.sendPurchaseHit(nil, 1.99, 'USD')\n"
                + "ga.sendPurchaseHit('t2', 'free', 'USD')");

        // Sent when the dispatch period that newTracker sets has elapsed.
        String hit = "hit {trackingId=UA-1, type=";
        // Only t2's transaction and item reach the log, and without a screenName field, because no
        // screen name was set.
        assertEquals(Arrays.asList(hit + "transaction, affiliation=Google IAP, transactionId=t2, revenue=0.0, currencyCode=USD}",
                hit + "item, transactionId=t2, currencyCode=USD, sku=t2, price=0.0, quantity=1}"),
                logs("GoogleAnalytics"));

        // Opting out drops the first view hit, and a sample rate of 0 drops the second even after
        // opt-out is turned off again.
        run("ga.setAppOptOut(true)\n"
                + "ga.sendViewHit()\n"
                + "ga.dispatchLocalHits()\n"
                + "ga.setAppOptOut(false)\n"
                + "ga.setSampleRate(0)\n"
                + "ga.sendViewHit()\n"
                + "ga.dispatchLocalHits()");
        // The log still holds only the two purchase hits from start.
        assertEquals(2, logs("GoogleAnalytics").size());
    }
}
