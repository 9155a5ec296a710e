// Stand-in for Google Play services' advertising id client (Play services are not served): this
// install's advertising id, made once and kept, and the device's limit-tracking setting, both in
// the app's shared preferences "adid_settings" ("limit_ad_tracking" is off unless set there).
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    /**
     * Works on any thread and never throws; Play services' client throws IllegalStateException on
     * the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        SharedPreferences settings = context.getSharedPreferences("adid_settings", Context.MODE_PRIVATE);
        String id = settings.getString("adid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            settings.edit().putString("adid", id).commit();
        }
        return new Info(id, settings.getBoolean("limit_ad_tracking", false));
    }

    public static final class Info {

        private final String id;
        private final boolean limitAdTrackingEnabled;

        Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
