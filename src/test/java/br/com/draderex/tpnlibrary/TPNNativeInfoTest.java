/*
 * Reads device facts through the native info module from Lua and compares them with what the
 * Android framework under Robolectric reports. The second test stores the ad-tracking limit in the
 * "adid_settings" preferences before the app starts, to show that it hides the advertising id.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TPNNativeInfoTest extends SimulatedAppTest {

    @Test
    public void answersTheDeviceFacts() throws Exception {
        // The point (3, 4) comes back unchanged as two return values. hasAppInstalled is true for
        // the app's own package and false for a package that is not installed.
        start("agent = TPNNativeInfo.getUserAgent()\n"
                + "adid = TPNNativeInfo.getAdvertisingId()\n"
                + "allowed = TPNNativeInfo.isLimitAdTrackingEnabled()\n"
                + "x, y = TPNNativeInfo.convertCoronaPointToNative(3, 4)\n"
                + "installed = tostring(TPNNativeInfo.hasAppInstalled('br.com.draderex.myvirtualdog')) .. ' '\n"
                + "    .. tostring(TPNNativeInfo.hasAppInstalled('com.example.unknown'))");

        assertEquals("string", eval("type(agent)"));
        assertNotEquals("nil", eval("adid"));
        // A second call gives the same advertising id, so the id stays stable within a run.
        assertEquals(eval("adid"), eval("TPNNativeInfo.getAdvertisingId()"));
        // getDeviceId matches the platform's ANDROID_ID setting.
        assertEquals(Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID), eval("TPNNativeInfo.getDeviceId()"));
        // With no limit preference stored, isLimitAdTrackingEnabled returns true. The second test
        // shows it returns false once the limit is set.
        assertEquals("true", eval("allowed"));
        assertEquals("3 4", eval("x .. ' ' .. y"));
        assertEquals("true false", eval("installed"));
    }

    @Test
    public void limitedTrackingHidesTheAdvertisingId() throws Exception {
        // commit writes synchronously, so the preference is in place before start runs the script
        // that reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("adid_settings", Context.MODE_PRIVATE)
                .edit().putBoolean("limit_ad_tracking", true).commit();

        start("adid = TPNNativeInfo.getAdvertisingId()\n"
                + "allowed = TPNNativeInfo.isLimitAdTrackingEnabled()");

        // With tracking limited, getAdvertisingId returns nil.
        assertEquals("nil", eval("adid"));
        assertEquals("false", eval("allowed"));
    }
}
