package br.com.draderex.tpnlibrary;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.naef.jnlua.LuaState;

import java.io.IOException;

/**
 * For each intent it receives, this IntentService fetches a GCM registration token from
 * InstanceID, forwards it to Lua as a notification event, and then subscribes the token to each
 * topic in TOPICS. The token is sent before subscribing, so a failed subscription does not stop
 * the token from reaching Lua. Any exception in these steps is logged and the remaining steps are
 * skipped.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * Each entry becomes a "/topics/<name>" subscription, for example "global" becomes
     * "/topics/global".
     */
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String senderID = "YOUR_GCM_SENDER_ID";
            String scope = "GCM";
            // Blocking network call, allowed here because onHandleIntent runs on the service's
            // worker thread.
            String token = instanceID.getToken(senderID, scope, null);
            sendRegistrationToken(token);
            subscribeTopics(token);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

    /**
     * Dispatches the GCM registration token to Lua as a "remoteRegistration" notification event.
     *
     * @param token The new token.
     */
    private void sendRegistrationToken(final String token) {
        Log.i(TAG, "GCM Registration Token received");

        // The Lua work is queued through TPNTaskDispatcher instead of touching the LuaState from
        // the service's worker thread.
        TPNTaskDispatcher
                .dispatchTask(new CoronaRuntimeTask() {
                    @Override
                    public void executeUsing(CoronaRuntime runtime) {
                        LuaState pLuaState = runtime.getLuaState();
                        CoronaLua.newEvent( pLuaState, "notification" );
                        pLuaState.pushString("remoteRegistration");
                        // setField(-2) stores the string just pushed into the event table beneath
                        // it and pops the string, leaving the table on top for the next field.
                        pLuaState.setField(-2, "type");
                        pLuaState.pushString(token);
                        pLuaState.setField(-2, "token");
                        CoronaLua.dispatchRuntimeEvent( pLuaState, 0 );
                    }
                });
    }

    /**
     * Subscribe to the GCM topics defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if a subscription fails
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // Subscribes one topic at a time; an IOException stops the loop, so later topics are
            // not subscribed.
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
