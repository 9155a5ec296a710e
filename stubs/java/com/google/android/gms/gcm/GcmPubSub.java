// Stand-in for GCM's topic subscriptions (Google Play services are not served): subscribe keeps
// the token's topics in the app's shared preferences "GcmPubSub".
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GcmPubSub {

    private final SharedPreferences subscriptions;

    private GcmPubSub(Context context) {
        subscriptions = context.getSharedPreferences("GcmPubSub", Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    /**
     * Any topic is kept; GCM rejects topic names not under "/topics/".
     */
    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) {
        Set<String> topics = new HashSet<>(subscriptions.getStringSet(registrationToken, Collections.<String>emptySet()));
        topics.add(topic);
        subscriptions.edit().putStringSet(registrationToken, topics).commit();
    }
}
