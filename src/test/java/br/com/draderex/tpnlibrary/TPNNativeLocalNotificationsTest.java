/*
 * Schedules local notifications from Lua and inspects what Robolectric's NotificationManager and
 * AlarmManager shadows hold afterwards. Once two alerts are pending, they are merged into a single
 * group summary. Options passed from Lua set the color, the LED timing, the large icon and the
 * sound. Every test ends by cancelling all notifications, so that alarms and posted notifications
 * do not leak into the next test.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TPNNativeLocalNotificationsTest extends SimulatedAppTest {

    /**
     * Returns the notifications currently posted through the application's NotificationManager, as
     * Robolectric's shadow records them.
     */
    private static List<Notification> posted() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Counts the alarms still scheduled in the shadow AlarmManager. A cancelled or invalid
     * schedule leaves the count at 0.
     */
    private static int alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    /**
     * cancelNotification with no argument clears both scheduled alarms and posted notifications,
     * as the last test checks.
     */
    @After
    public void cancelAll() {
        new TPNNativeLocalNotifications().cancelNotification();
    }

    @Test
    public void laterNotificationIsPostedAsAGroupSummaryWhenItsAlarmFires() throws Exception {
        // Both alerts have fired by the time start returns, and they appear as one posted
        // notification rather than two.
        start("TPNNativeLocalNotifications.scheduleNotification(2, {alert = 'Feed the dog'})\n"
                + "TPNNativeLocalNotifications.scheduleNotification(60, {alert = 'Walk the dog',\n"
                + "    iconColor = {1, 0, 0, 1}, led = {timeOn = 100, timeOff = 300}, useLargeIcon = true})");

        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        // The summary uses a fixed title and counts the alerts in its text, while each alert's own
        // text becomes one of the lines below.
        assertEquals("Virtual Pet", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("You have 2 new alerts", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertArrayEquals(new CharSequence[] {"Feed the dog", "Walk the dog"},
                notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertTrue((notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        // iconColor is an RGBA table with components from 0 to 1, packed as ARGB. Here {1, 0, 0,
        // 1} gives alpha FF and red FF, which is 0xFFFF0000.
        assertEquals(0xFFFF0000, notification.color);
        // led.timeOn and led.timeOff become the notification's LED on and off times, in
        // milliseconds.
        assertEquals(100, notification.ledOnMS);
        assertEquals(300, notification.ledOffMS);
        assertNotNull(notification.getLargeIcon());
    }

    @Test
    public void firstNotificationShowsItsOwnText() throws Exception {
        // A single alert shows its own text instead of a summary. The sound name becomes an
        // android.resource URI for the app package with resource id 0.
        start("TPNNativeLocalNotifications.scheduleNotification(2, {alert = 'Feed the dog', sound = 'bark.ogg'})");

        Notification notification = posted().get(0);
        assertEquals("Feed the dog", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals("android.resource://br.com.draderex.myvirtualdog/0", notification.sound.toString());
        // Without iconColor, the notification gets this default color.
        assertEquals(0xFF1AB3FF, notification.color);

        // Scheduling a second alert replaces the single notification with a summary of two.
        run("TPNNativeLocalNotifications.scheduleNotification(60, {alert = 'Walk the dog'})");
        assertEquals("You have 2 new alerts", posted().get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void missingAlertSchedulesNothingAndCancelCancelsAll() throws Exception {
        // An options table without alert schedules no alarm. The failure is logged under
        // "draderexException" instead of being raised to Lua.
        start("TPNNativeLocalNotifications.scheduleNotification(2, {sound = 'bark.ogg'})");
        assertEquals(0, alarms());
        assertTrue(logs("draderexException").get(0).startsWith("Exception get notification MESSAGE"));

        // The alert scheduled 600 seconds ahead has not fired yet, so cancelling removes its alarm
        // before anything is posted.
        run("TPNNativeLocalNotifications.scheduleNotification(600, {alert = 'Feed the dog'})\n"
                + "TPNNativeLocalNotifications.cancelNotification()");

        assertEquals(0, alarms());
        assertEquals(0, posted().size());
    }
}
