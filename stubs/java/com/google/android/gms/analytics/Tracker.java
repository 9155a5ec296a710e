// Stand-in for a Google Analytics tracker (Google Play services are not served): a sent hit gets
// the tracker's tracking id and screen name and is kept by GoogleAnalytics until dispatched. The
// sample rate is the percentage of hits kept (100 by default).
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final String trackingId;
    private String screenName;
    private double sampleRate = 100;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    /** The stand-in's hits carry no device ids, so there is nothing to turn on. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setSampleRate(double sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void send(Map<String, String> params) {
        if (Math.random() * 100 >= sampleRate) {
            return;
        }
        Map<String, String> hit = new LinkedHashMap<>();
        hit.put("trackingId", trackingId);
        if (screenName != null) {
            hit.put("screenName", screenName);
        }
        hit.putAll(params);
        analytics.keep(hit);
    }
}
