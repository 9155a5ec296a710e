// Stand-in for the Omniata SDK (not served). After initialize, tracked events are written to the
// log with their properties and the user; before it they are dropped. channel answers later on the
// main looper with the channel's messages, kept in the app's shared preferences "Omniata" under
// "channel_<id>" as a JSON array (none unless set there), or with onError before initialize.
package com.omniata.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Omniata {

    private static Context context;
    private static String userId;

    private Omniata() {
    }

    public static synchronized void initialize(Activity activity, String apiKey, String userId, String org) {
        context = activity.getApplicationContext();
        Omniata.userId = userId;
    }

    public static synchronized void track(String eventType, JSONObject properties) {
        if (context != null) {
            Log.i("Omniata", "event " + eventType + " " + (properties != null ? properties : "{}") + " user " + userId);
        }
    }

    public static void trackLoad(JSONObject properties) {
        track("om_load", properties);
    }

    public static void trackRevenue(double total, String currencyCode, JSONObject properties) {
        try {
            JSONObject revenue = new JSONObject(properties != null ? properties.toString() : "{}");
            track("om_revenue", revenue.put("total", total).put("currency_code", currencyCode));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void enablePushNotifications(String registrationId) {
        track("om_gcm_enable", new JSONObject(Collections.singletonMap("gcm_registration_id", registrationId)));
    }

    public static synchronized void channel(final int channelId, final OmniataChannelResponseHandler handler) {
        final Context initialized = context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (initialized == null) {
                    handler.onError(channelId, new IllegalStateException("Omniata is not initialized"));
                    return;
                }
                try {
                    handler.onSuccess(channelId, new JSONArray(initialized.getSharedPreferences("Omniata",
                            Context.MODE_PRIVATE).getString("channel_" + channelId, "[]")));
                } catch (JSONException e) {
                    handler.onError(channelId, e);
                }
            }
        });
    }
}
