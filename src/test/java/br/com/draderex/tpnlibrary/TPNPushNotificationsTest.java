/*
 * Checks the push path in both directions. Registration delivers a token to Lua through a
 * "notification" event of type remoteRegistration. A message started on the GCM listener service
 * is logged under "MyGcmListenerService".
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import simulator.Simulator;

public class TPNPushNotificationsTest extends SimulatedAppTest {

    @Test
    public void registrationTokenReachesLuaAndReceivedMessagesAreLogged() throws Exception {
        // The listener keeps the event's type and token in globals so that they can be read after
        // start.
        start("Runtime:addEventListener('notification', function(event) kind, token = event.type, event.token end)");

        Application app = RuntimeEnvironment.getApplication();
        assertEquals("remoteRegistration", eval("kind"));
        // The token delivered to Lua equals the one the InstanceID API returns for the same sender
        // id and the "GCM" scope.
        assertEquals(InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM", null), eval("token"));

        // The service only handles the intent once Simulator.runPending runs the pending work. The
        // "from" and "message" extras each produce one log line.
        app.startService(new Intent(app, TPNGcmListenerService.class)
                .putExtra("from", "1234").putExtra("message", "Feed the dog"));
        Simulator.runPending();
        assertEquals(Arrays.asList("From: 1234", "Message: Feed the dog"), logs("MyGcmListenerService"));
    }
}
