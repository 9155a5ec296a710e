package br.com.draderex.tpnlibrary;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.google.android.gms.gcm.GcmListenerService;

/**
 * Receives GCM push messages; received messages are logged by their sender and message text.
 */
public class TPNGcmListenerService extends GcmListenerService {

	private static final String TAG = "MyGcmListenerService";

	/**
	 * Called when message is received.
	 *
	 * @param from
	 *            SenderID of the sender.
	 * @param data
	 *            Data bundle containing message data as key/value pairs. For
	 *            Set of keys use data.keySet().
	 */
	@Override
	public void onMessageReceived(String from, Bundle data) {
		// The "message" key may be absent, in which case message is null and is logged as "null".
		String message = data.getString("message");
		Log.d(TAG, "From: " + from);
		Log.d(TAG, "Message: " + message);

		// Topic messages carry a sender starting with "/topics/"; that branch takes no action.
		if (from.startsWith("/topics/")) {
			// message received from some topic.
		}
	}

	/**
	 * Create and show a simple notification containing the received GCM
	 * message.
	 *
	 * @param message
	 *            GCM message received.
	 */
	private void sendNotification(String message) {
		// CLEAR_TOP brings an already running CoronaActivity to the front instead of stacking a
		// new copy on top of it.
		Intent intent = new Intent(this, CoronaActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ONE_SHOT makes the pending intent usable once, so tapping the notification opens
		// the activity a single time.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /*
																		 * Request
																		 * code
																		 */,
				intent, PendingIntent.FLAG_ONE_SHOT);

		String packageName = CoronaEnvironment.getApplicationContext().getPackageName();

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(CoronaEnvironment.getApplicationContext().getResources().getIdentifier("notificationicon",
						"drawable", packageName))
				.setContentTitle("GCM Message").setContentText(message).setAutoCancel(true).setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// A fixed notification id of 0 means each new message replaces the previous notification
		// rather than adding another.
		notificationManager.notify(0 /*
									 * ID of notification
									 */, notificationBuilder.build());
	}
}
