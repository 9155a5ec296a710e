/*
 * Tests the Facebook app events plugin: logging purchases and events under "AppEvents", and
 * fetching a deferred app link that is stored in the "com.facebook.applinks" preferences. The link
 * is handed to Lua as a table that holds only the URI parts present in it.
 */
package plugin.facebook.appevents;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import br.com.draderex.tpnlibrary.SimulatedAppTest;

public class LuaLoaderTest extends SimulatedAppTest {

    /**
     * Stores the link that fetchDeferredAppLink later reads. commit writes synchronously, so the
     * next fetch sees the new value.
     */
    private static void setDeferredLink(String link) {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.facebook.applinks", Context.MODE_PRIVATE)
                .edit().putString("deferred_link", link).commit();
    }

    @Test
    public void logsPurchasesAndEventsAndFetchesNoDeferredLink() throws Exception {
        // track's JSON parameters are turned into a Bundle, and text that is not JSON makes the
        // call raise a Lua error. With no stored link, the fetch callback still runs and receives
        // nil.
        start("appevents = require('plugin.facebook.appevents')\n"
                + "appevents.init()\n"
                + "appevents.logPurchase(9.99, 'USD')\n"
                + "appevents.track('level', '{\"n\":2}')\n"
                + "badJson = not pcall(appevents.track, 'level', 'not json')\n"
                + "appevents.fetchDeferredAppLink(function(link) fetched, deferred = true, link end)");

        assertEquals(Arrays.asList("purchase 9.99 USD", "event level Bundle[{n=2}]"), logs("AppEvents"));
        assertEquals("true", eval("badJson"));
        assertEquals("true nil", eval("tostring(fetched) .. ' ' .. tostring(deferred)"));
    }

    @Test
    public void deferredLinkTableLeavesOutAbsentParts() throws Exception {
        // The link has every part: scheme, host, port, path, query and fragment.
        setDeferredLink("https://example.com:8080/dog?name=rex#bone");
        start("appevents = require('plugin.facebook.appevents')\n"
                + "function fields(link)\n"
                + "  local names = {}\n"
                + "  for name, value in pairs(link) do names[#names + 1] = name .. '=' .. value end\n"
                + "  table.sort(names)\n"
                + "  return table.concat(names, ' ')\n"
                + "end\n"
                + "appevents.fetchDeferredAppLink(function(link) full = fields(link) end)");
        // The port comes back as 8080, the query keeps its inner "=", and the whole string is kept
        // as original.
        assertEquals("fragment=bone host=example.com original=https://example.com:8080/dog?name=rex#bone path=/dog "
                + "port=8080 query=name=rex scheme=https", eval("full"));

        // An opaque URI has no host, port, path, query or fragment. Those keys are left out rather
        // than set to empty values, so only scheme and original remain.
        setDeferredLink("myvirtualdog:feed");
        run("appevents.fetchDeferredAppLink(function(link) bare = fields(link) end)");
        assertEquals("original=myvirtualdog:feed scheme=myvirtualdog", eval("bare"));
    }
}
