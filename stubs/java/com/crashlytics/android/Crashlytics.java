// Stand-in for Crashlytics (not served), a Fabric kit. Once Fabric.with has started it, keys, user
// fields and log lines are kept for the crash report and written to the log, and logException
// writes a report: the throwable with its stack trace, the keys, the user and the log lines. Before
// that, calls are dropped.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";
    private static Crashlytics started;

    /**
     * Nothing is capped here; Crashlytics keeps at most 64 keys and only the latest 64 KB of log
     * lines.
     */
    private final Map<String, Object> keys = new TreeMap<>();
    private final Map<String, String> user = new TreeMap<>();
    private final List<String> lines = new ArrayList<>();

    @Override
    protected void onStart(Context context) {
        started = this;
    }

    public static void setString(String key, String value) {
        setKey(key, value);
    }

    public static void setBool(String key, boolean value) {
        setKey(key, value);
    }

    public static void setFloat(String key, float value) {
        setKey(key, value);
    }

    public static void setInt(String key, int value) {
        setKey(key, value);
    }

    public static void setUserIdentifier(String identifier) {
        setUser("identifier", identifier);
    }

    public static void setUserName(String name) {
        setUser("name", name);
    }

    public static void setUserEmail(String email) {
        setUser("email", email);
    }

    public static synchronized void log(int priority, String tag, String msg) {
        if (started != null) {
            started.lines.add(msg);
            Log.println(priority, tag, msg);
        }
    }

    public static synchronized void logException(Throwable throwable) {
        if (started != null) {
            StringBuilder report = new StringBuilder("non-fatal ").append(throwable);
            for (StackTraceElement frame : throwable.getStackTrace()) {
                report.append("\n\tat ").append(frame);
            }
            report.append("\nkeys ").append(started.keys).append("\nuser ").append(started.user)
                    .append("\nlog ").append(started.lines);
            Log.e(TAG, report.toString());
        }
    }

    private static synchronized void setKey(String key, Object value) {
        if (started != null) {
            started.keys.put(key, value);
            Log.i(TAG, "key " + key + " = " + value);
        }
    }

    private static synchronized void setUser(String field, String value) {
        if (started != null) {
            started.user.put(field, value);
            Log.i(TAG, "user " + field + " = " + value);
        }
    }
}
