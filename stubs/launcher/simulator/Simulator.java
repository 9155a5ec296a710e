// The simulated device that the start (bash run.sh) and the tests run the app on: Robolectric
// makes the Application from the manifest; this starts CoronaActivity with a Lua file, keeps the
// app running while anything is pending, reports what shows, and ends the activity.
package simulator;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ansca.corona.CoronaActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public final class Simulator {

    /** How far the simulated clock may run ahead to reach a delayed task or an alarm. */
    private static final long HORIZON_MS = Duration.ofDays(1).toMillis();

    private Simulator() {
    }

    /**
     * Launches CoronaActivity, which runs the Lua file, as the launcher icon would. The device gets
     * an id (Settings.Secure.ANDROID_ID) first, as every device has one, and the permissions the
     * manifest asks for are granted, as installing the app grants them.
     */
    public static ActivityController<CoronaActivity> start(File luaFile) {
        Application application = RuntimeEnvironment.getApplication();
        ContentResolver resolver = application.getContentResolver();
        if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, String.format("%016x", new Random().nextLong()));
        }
        try {
            String[] permissions = application.getPackageManager().getPackageInfo(
                    application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (permissions != null) {
                shadowOf(application).grantPermissions(permissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).setData(Uri.fromFile(luaFile.getAbsoluteFile()));
        return Robolectric.buildActivity(CoronaActivity.class, intent).setup();
    }

    /**
     * Runs until nothing is pending: main looper tasks, work on other threads, started services
     * (started as Android would), delayed tasks and due alarms (fired in time order, the clock
     * moved to each).
     */
    public static void runPending() {
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        Application application = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        long end = SystemClock.elapsedRealtime() + HORIZON_MS;
        boolean quietOnce = false;
        List<ServiceController<? extends Service>> services = new ArrayList<>();
        while (true) {
            if (!mainLooper.isIdle()) {
                quietOnce = false;
            }
            mainLooper.idle();
            Intent service = shadowOf(application).getNextStartedService();
            if (service != null) {
                services.add(startService(service));
                continue;
            }
            if (otherThreadBusy()) {
                quietOnce = false;
                pause(20);
                continue;
            }
            long now = SystemClock.elapsedRealtime();
            Duration nextTaskUptime = mainLooper.getNextScheduledTaskTime();
            long nextTask = nextTaskUptime.isZero() ? Long.MAX_VALUE
                    : now + nextTaskUptime.toMillis() - SystemClock.uptimeMillis();
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            long nextAlarm = alarm != null ? alarm.triggerAtTime : Long.MAX_VALUE;
            if (Math.min(nextTask, nextAlarm) <= end) {
                quietOnce = false;
                if (nextAlarm <= nextTask) {
                    mainLooper.idleFor(Duration.ofMillis(Math.max(0, nextAlarm - now)));
                    alarms.fireAlarm(alarm);
                } else {
                    mainLooper.runToNextTask();
                }
                continue;
            }
            if (quietOnce) {
                // As Android does, a service that has stopped itself is destroyed.
                for (ServiceController<? extends Service> started : services) {
                    if (shadowOf(started.get()).isStoppedBySelf()) {
                        started.destroy();
                    }
                }
                return;
            }
            // Work on another thread may be about to post; look again after a moment.
            quietOnce = true;
            pause(100);
        }
    }

    /** Pauses and destroys the activity, as leaving the app would. */
    public static void finish(ActivityController<CoronaActivity> controller) {
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The notifications posted, the views on the overlay and the dialog showing, one per line. */
    public static String report(CoronaActivity activity) {
        StringBuilder report = new StringBuilder();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            report.append("notification: ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" | ").append(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            for (int i = 0; lines != null && i < lines.length; i++) {
                report.append(" | ").append(lines[i]);
            }
            report.append('\n');
        }
        ViewGroup overlay = activity.getOverlayView();
        for (int i = 0; i < overlay.getChildCount(); i++) {
            describe(overlay.getChildAt(i), "view: ", report);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            describe(dialog.getWindow().getDecorView(), "dialog: ", report);
        }
        return report.toString();
    }

    /** The visible views that hold no others, with their place and size as laid out for them. */
    private static void describe(View view, String prefix, StringBuilder report) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), prefix, report);
            }
            return;
        }
        report.append(prefix).append(view.getClass().getSimpleName());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            report.append(" at (").append(margins.leftMargin).append(", ").append(margins.topMargin).append(')');
        }
        if (params != null) {
            report.append(" size ").append(params.width).append('x').append(params.height);
        }
        if (view instanceof TextView) {
            report.append(" \"").append(((TextView) view).getText()).append('"');
        }
        report.append('\n');
    }

    @SuppressWarnings("unchecked")
    private static ServiceController<? extends Service> startService(Intent intent) {
        try {
            Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A thread of the app's other than this one that is running or about to. */
    private static boolean otherThreadBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            Thread.State state = thread.getState();
            if (thread != Thread.currentThread() && !thread.isDaemon()
                    && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                return true;
            }
        }
        return false;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
