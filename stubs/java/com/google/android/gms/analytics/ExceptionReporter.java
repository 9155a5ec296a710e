// Stand-in for Google Analytics' uncaught-exception reporter (Google Play services are not
// served): sends a fatal exception hit for the uncaught throwable, dispatches it at once, then
// hands the throwable to the handler it wraps.
package com.google.android.gms.analytics;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler wrapped;
    private final Context context;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler wrapped, Context context) {
        this.tracker = tracker;
        this.wrapped = wrapped;
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        tracker.send(new HitBuilders.ExceptionBuilder().setDescription(throwable.toString()).setFatal(true).build());
        GoogleAnalytics.getInstance(context).dispatchLocalHits();
        if (wrapped != null) {
            wrapped.uncaughtException(thread, throwable);
        }
    }
}
