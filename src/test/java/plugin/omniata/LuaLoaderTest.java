/*
 * Tests the Omniata plugin: install-referrer attribution, tracked events, revenue, push enabling
 * and channel messages, checked against the "Omniata" log. A referrer that arrives before init is
 * stored and sent once, as a referral_attribution event, when init runs. The SDK's static context
 * is cleared after each test so that the next one initializes again.
 */
package plugin.omniata;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.omniata.android.sdk.Omniata;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import br.com.draderex.tpnlibrary.SimulatedAppTest;
import simulator.Simulator;

public class LuaLoaderTest extends SimulatedAppTest {

    /**
     * Clears Omniata's private static context by reflection, leaving the SDK uninitialized for the
     * next test.
     */
    @After
    public void uninitializeOmniata() throws ReflectiveOperationException {
        Field context = Omniata.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, null);
    }

    /**
     * Broadcasts the Play install-referrer intent and runs the pending work so that the receiver
     * has handled it before the caller continues.
     */
    private static void installReferrer(String referrer) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        Simulator.runPending();
    }

    @Test
    public void initSendsThePendingAttributionOnceAndEventsAndChannelsWork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Channel 7's messages are stored in the "Omniata" preferences ahead of time, so
        // channel(7) can return them.
        app.getSharedPreferences("Omniata", Context.MODE_PRIVATE).edit()
                .putString("channel_7", "[{\"text\":\"Walk the dog\"}]").commit();
        start("omniata = require('plugin.omniata')");
        // The referrer arrives after require but before init, so the attribution has to wait for
        // init.
        installReferrer("utm_source=a&utm_medium=b");

        // init is called twice, but the expected log holds a single attribution event.
        // trackRevenue adds total and currency_code after the given parameters.
        run("omniata.init('key', 'u1', 'org')\n"
                + "omniata.init('key', 'u1', 'org')\n"
                + "omniata.track('fed', '{\"food\":\"bone\"}')\n"
                + "omniata.trackLoad()\n"
                + "omniata.trackRevenue(2.5, 'EUR', '{\"sku\":\"bone\"}')\n"
                + "omniata.enablePushNotifications('reg-1')\n"
                + "noCallback = not pcall(omniata.channel, 7)\n"
                + "omniata.setChannelCallback(function(messages) channel7 = messages end)\n"
                + "omniata.channel(7)");

        assertEquals(Arrays.asList("event referral_attribution {\"utm_source\":\"a\",\"utm_medium\":\"b\"} user u1",
                "event fed {\"food\":\"bone\"} user u1",
                "event om_load {} user u1",
                "event om_revenue {\"sku\":\"bone\",\"total\":2.5,\"currency_code\":\"EUR\"} user u1",
                "event om_gcm_enable {\"gcm_registration_id\":\"reg-1\"} user u1"), logs("Omniata"));
        assertEquals("true", eval("noCallback"));
        assertEquals("[{\"text\":\"Walk the dog\"}]", eval("channel7"));
    }

    @Test
    public void referrerPairsWithoutAValueAreLeftOut() throws Exception {
        start("omniata = require('plugin.omniata')");
        // A null referrer adds no event. The second one decodes to
        // utm_source=a&utm_medium=&utm_term&utm_content=x.
        installReferrer(null);
        installReferrer("utm_source%3Da%26utm_medium%3D%26utm_term%26utm_content%3Dx");

        run("omniata.init('key', 'u1', 'org')");
        // utm_medium has an empty value and utm_term has no "=", so both are dropped and only
        // source and content are sent.
        assertEquals(Arrays.asList("event referral_attribution {\"utm_source\":\"a\",\"utm_content\":\"x\"} user u1"),
                logs("Omniata"));
    }
}
