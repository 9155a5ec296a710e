// Stand-in for Google Analytics (Google Play services are not served). Trackers' hits are kept
// here until dispatched, that is written to the log: by dispatchLocalHits, and when the local
// dispatch period (seconds; none when 0 or less) has elapsed after a hit. While dry run or opted
// out, none leaves: a dispatch drops them.
package com.google.android.gms.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Map<String, String>> hits = new ArrayList<>();
    private int dispatchPeriod = 1800;
    private boolean dryRun;
    private boolean appOptOut;

    private final Runnable dispatch = new Runnable() {
        @Override
        public void run() {
            dispatchLocalHits();
        }
    };

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /** One per app process, that is per Application. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new GoogleAnalytics(application);
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public synchronized void setLocalDispatchPeriod(int seconds) {
        dispatchPeriod = seconds;
    }

    public synchronized void dispatchLocalHits() {
        handler.removeCallbacks(dispatch);
        for (Map<String, String> hit : hits) {
            if (!dryRun && !appOptOut) {
                Log.i("GoogleAnalytics", "hit " + hit);
            }
        }
        hits.clear();
    }

    public synchronized boolean isDryRunEnabled() {
        return dryRun;
    }

    public synchronized void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public synchronized void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    /** Keeps a tracker's hit; the first one kept starts the dispatch period. */
    synchronized void keep(Map<String, String> hit) {
        hits.add(hit);
        if (hits.size() == 1 && dispatchPeriod > 0) {
            handler.postDelayed(dispatch, dispatchPeriod * 1000L);
        }
    }
}
