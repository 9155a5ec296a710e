/*
 * Schedules local notifications from Lua and posts them when their alarms fire. Every request is
 * kept in static state: a map from trigger time to its options and a sorted list of those times,
 * both in elapsedRealtime milliseconds. Alarms are chained. scheduleNextNotification builds the
 * notification for the next time in the list and sets an alarm for it, and onReceive posts it and
 * schedules the one after. The first notification shows its own message, and later ones show a
 * count with every earlier message as inbox lines. cancelNotification and a new earliest request
 * both reset the chain.
 */
package br.com.draderex.tpnlibrary;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TPNNativeLocalNotifications extends BroadcastReceiver implements TPNLuaModule {
	/**
	 * Intent extra keys shared by createPendingIntent, which writes them, and onReceive, which
	 * reads them.
	 */
	public static String NOTIFICATION_ID = "notification-id";
	public static String NOTIFICATION = "notification";
	/**
	 * Incremented with currentNotification and reset with it, so it counts notifications scheduled
	 * since the last reset; it also serves as each alarm's request code.
	 */
	public static int mIncrementalNotificationId = 0;

	/**
	 * Index in notificationTimes of the next notification to schedule, which equals the number
	 * already scheduled.
	 */
	private static int currentNotification = 0;

	/**
	 * Keys are trigger times; uniqueness is kept by nudging duplicates in
	 * scheduleNotificationFunction.
	 */
	private static HashMap<Double, CustomNotification> notificationMessages = new HashMap<Double, CustomNotification>();
	private static List<Double> notificationTimes = new ArrayList<Double>();
	/**
	 * Every PendingIntent created since the last reset, kept so its alarm can be cancelled.
	 */
	private static List<PendingIntent> pendingIntentsList = new ArrayList<PendingIntent>();

	@SuppressWarnings("unused")
	public void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) CoronaEnvironment.getApplicationContext()
		         .getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		
		AlarmManager alarmManager = (AlarmManager) CoronaEnvironment.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		for (PendingIntent pending: pendingIntentsList) {
			alarmManager.cancel(pending);
			pending.cancel();
		}
		
		pendingIntentsList.clear();
		notificationMessages.clear();
		notificationTimes.clear();
		mIncrementalNotificationId = 0;
		currentNotification = 0;
	}

	@SuppressWarnings("deprecation")
	Notification createNotification(CustomNotification currentNot, double trigTime) {
		// Resource IDs are looked up by name at run time; getIdentifier returns 0 when a drawable
		// is missing.
		int applicationLabelId = CoronaEnvironment.getApplicationContext().getApplicationInfo().labelRes;
		String packageName = CoronaEnvironment.getApplicationContext().getPackageName();
		int iconId = CoronaEnvironment.getApplicationContext().getResources().getIdentifier("notificationicon", "drawable", packageName);
		int largeIconId = CoronaEnvironment.getApplicationContext().getResources().getIdentifier("corona_statusbar_icon_default", "drawable", packageName);

		Intent notificationIntent = new Intent(CoronaEnvironment.getApplicationContext(), CoronaActivity.class);
		// Tapping the notification reopens CoronaActivity, and these flags reuse the existing
		// instance instead of stacking a new one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(CoronaEnvironment.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		String message;
		// currentNotification was already incremented before this call, so 1 means this is the
		// first in the chain.
		if (currentNotification == 1) {
			message = currentNot.getMessage();
		} else {
			// For the third notification mIncrementalNotificationId is 3, giving "You have 3 new
			// alerts".
			message = String.format("You have " + mIncrementalNotificationId + " new alerts");
		}

		// The list holds red, green, blue and alpha in that order, which is why alpha (index 3) is
		// passed first to argb.
		List<Integer> componentsRGB = currentNot.getColor();

		Notification.Builder notificationBuilder = new Notification.Builder(CoronaEnvironment.getApplicationContext())
				.setGroupSummary(currentNotification > 1)
				.setContentTitle(CoronaEnvironment.getApplicationContext().getString(applicationLabelId))
				.setContentText(message)
				.setSmallIcon(iconId)
				.setColor(Color.argb(componentsRGB.get(3), componentsRGB.get(0), componentsRGB.get(1), componentsRGB.get(2)))
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.setSound(currentNot.getSound())
				.setLights(Color.WHITE, currentNot.getNotificationLed().get(0), currentNot.getNotificationLed().get(1))
				.setGroup("draderexNotification");

		Notification.InboxStyle style = new Notification.InboxStyle();
		style.setBigContentTitle(CoronaEnvironment.getApplicationContext().getString(applicationLabelId));

		if (currentNot.getUseLargeIcon()) {
			notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(CoronaEnvironment.getApplicationContext().getResources(), largeIconId));
		}

		if (currentNotification > 1) {
			style.setSummaryText(currentNotification + " new alerts ");
		}

		// Lists every message from the earliest up to this one. For a trigger time at index 2,
		// three lines are added.
		for (int i=0; i<=notificationTimes.indexOf(trigTime); i++) {
			style.addLine(notificationMessages.get(notificationTimes.get(i)).getMessage());
		}

		notificationBuilder.setStyle(style);

		return notificationBuilder.build();
	}

	public PendingIntent createPendingIntent(Notification notification) {
		Intent notificationIntent = new Intent(CoronaEnvironment.getApplicationContext(), TPNNativeLocalNotifications.class);
		// The ID is always 1, so each posted notification replaces the previous one, which is why
		// later ones summarise all earlier messages.
		notificationIntent.putExtra(TPNNativeLocalNotifications.NOTIFICATION_ID, 1);
		notificationIntent.putExtra(TPNNativeLocalNotifications.NOTIFICATION, notification);
		// A distinct request code per notification keeps FLAG_UPDATE_CURRENT from overwriting an
		// earlier PendingIntent's extras.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(CoronaEnvironment.getApplicationContext(), mIncrementalNotificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		pendingIntentsList.add(pendingIntent);

		return pendingIntent;
	}

	private class cancelNotificationFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "cancelNotification";
		}

		@Override
		public int invoke(LuaState L) {
			cancelNotification();

			return 0;
		}

	}

	@Override
	public String getModuleName() {
		return "TPNNativeLocalNotifications";
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification was built at scheduling time and travels in the intent as a Parcelable.
		Notification notification = intent.getParcelableExtra(NOTIFICATION);
		int id = intent.getIntExtra(NOTIFICATION_ID, 0);
		notificationManager.notify(id, notification);

		// Posting one notification arms the alarm for the next, keeping the chain going.
		scheduleNextNotification();
	}

	private void scheduleNextNotification() {
		// Does nothing once every time in the list has been scheduled.
		if (currentNotification < notificationTimes.size()) {
			double time = notificationTimes.get(currentNotification);
			CustomNotification messageNotification = notificationMessages.get(time);
			currentNotification++;
			mIncrementalNotificationId++;
			Notification notification = createNotification(messageNotification, time);
			PendingIntent pending = createPendingIntent(notification);
			scheduleNotification(pending, time);
		}
	}

	@Override
	public void registerModule(String moduleName, LuaState L) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new scheduleNotificationFunction(),
			new cancelNotificationFunction(),
		};
		L.register(moduleName, luaFunctions);
		L.pop(1);

	}

	@SuppressWarnings("unused")
	public void scheduleNotification(PendingIntent pending, double time) {
		// The time is already an absolute elapsedRealtime value, so it is passed as is.
		// ELAPSED_REALTIME alarms do not wake a sleeping device; they fire once it wakes.
		long futureInMillis = (long) time;
		AlarmManager alarmManager = (AlarmManager) CoronaEnvironment.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, futureInMillis, pending);
	}
	private class scheduleNotificationFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "scheduleNotification";
		}

		@Override
		public int invoke(LuaState L) {
			double notificationTime;

			// A table as the first argument takes a fixed delay of 180000 instead of a number, and
			// the conversion below multiplies it by 1000 like any other delay.
			if(L.isTable(1)){
				notificationTime = 180000;
			} else {
				try {
					notificationTime = L.checkNumber(1);
				} catch (Exception e) {
					Log.i("draderexException", "Exception get notification TIME from lua : " + e);
					return 0;
				}
			}

			//Convert notification time to milliseconds since boot
			double finalNotificationTime = SystemClock.elapsedRealtime() + (notificationTime*1000);
			String message;

			// Raises a Lua error unless argument 2 is an options table. Each field below is
			// pushed, read and popped so the stack stays balanced.
			L.checkType(2, LuaType.TABLE);

			//Get notification message
			try {
				// The alert field is required; without a string the call logs and returns without
				// scheduling anything.
				L.getField(2, "alert");
				message = L.checkString(-1);
				L.pop(1);

			} catch (Exception e) {
				Log.i("draderexException", "Exception get notification MESSAGE from lua : " + e);
				return 0;
			}

			//Get notification sound
			Uri notificationSound;
			L.getField(2, "sound");
			// The default notification sound is used when the sound field is nil or cannot be
			// resolved.
			notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			if (!L.isNil(-1)) {
				try {
					String soundFile = L.checkString(-1);
					// Only the part before the first dot is used as the raw resource name, so
					// "ding.wav" looks up raw/ding.
					String[] soundFileParts = soundFile.split("\\.");

					int soundId=CoronaEnvironment.getApplicationContext().getResources().getIdentifier(soundFileParts[0], "raw", CoronaEnvironment.getApplicationContext().getPackageName());
					notificationSound = Uri.parse("android.resource://" + CoronaEnvironment.getApplicationContext().getPackageName() + "/" + soundId);
				} catch (Exception e) {
					Log.i("draderexException", "Exception get notification SOUND from lua : " + e);
					notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				}
			}

			L.pop(1);

			//Get notification icon color
			List<Integer> componentsRGB = new ArrayList<>(Arrays.asList(new Integer[]{0x1A, 0xB3, 0xFF, 0xFF}));
			L.getField(2, "iconColor");
			if (!L.isNil(-1)) {
				try {
					componentsRGB.clear();
					double component;
					// Reads iconColor[1] to iconColor[4] as fractions and scales them up, so 0.5
					// becomes ceil(127.5) = 128. Any error restores the default, because clear()
					// already emptied the list.
					for(int i = 1; i < 5; i++) {
						L.rawGet(-1, i);
						component = L.checkNumber(-1);
						componentsRGB.add((int)Math.ceil(255*component));
						L.pop(1);
					}
				} catch (Exception e) {
					Log.i("draderexException", "Exception get notification ICON COLOR from lua : " + e);
					componentsRGB = new ArrayList<>(Arrays.asList(new Integer[]{0x1A, 0xB3, 0xFF, 0xFF}));
				}
			}
			L.pop(1);

			//Get use large icon
			boolean useLargeIcon;
			L.getField(2, "useLargeIcon");
			// An absent or nil field converts to false.
			useLargeIcon = L.toBoolean(-1);
			L.pop(1);

			//Get notification LED configurations
			List<Integer> ledConfigurations = new ArrayList<>(Arrays.asList(new Integer[]{1000, 1000}));
			L.getField(2, "led");
			if (!L.isNil(-1)) {
				try {
					ledConfigurations.clear();
					// Reads led.timeOn then led.timeOff in milliseconds, in the on/off order that
					// setLights expects.
					L.getField(-1, "timeOn");
					ledConfigurations.add((int)L.checkNumber(-1));
					L.pop(1);

					L.getField(-1, "timeOff");
					ledConfigurations.add((int)L.checkNumber(-1));
					L.pop(1);

				} catch (Exception e) {
					Log.i("draderexException", "Exception get notification LED configurations from lua : " + e);
					ledConfigurations = new ArrayList<>(Arrays.asList(new Integer[]{1000, 1000}));
				}
			}
			L.pop(1);

			CustomNotification newNot = new CustomNotification(message, notificationSound, componentsRGB, useLargeIcon, ledConfigurations);
			// Times are map keys, so a clash is pushed 1 ms later until free; two requests landing
			// on the same millisecond get t and t+1.
			while (notificationMessages.keySet().contains(finalNotificationTime)) {
				finalNotificationTime++;
			}
			notificationMessages.put(finalNotificationTime, newNot);
			notificationTimes.add(finalNotificationTime);

			// Sorting keeps the chain in trigger order, and indexOf below relies on it.
			Collections.sort(notificationTimes);

			// A notification that becomes the earliest restarts the chain; once the last scheduled
			// one's time has passed the chain has ended, and the new one continues it; otherwise
			// later ones are picked up as earlier ones fire.
			if (notificationTimes.indexOf(finalNotificationTime) == 0) {
				//Delete previous notifications and reset values to 0
				AlarmManager alarmManager = (AlarmManager) CoronaEnvironment.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
				for (PendingIntent pending: pendingIntentsList) {
					alarmManager.cancel(pending);
					pending.cancel();
				}
				// Resetting the counters makes request codes and summary counts start over for the
				// rebuilt chain.
				pendingIntentsList.clear();
				mIncrementalNotificationId = 0;
				currentNotification = 0;
				scheduleNextNotification();
			} else if (notificationTimes.get(currentNotification - 1) <= SystemClock.elapsedRealtime()) {
				scheduleNextNotification();
			}

			return 0;
		}
	}

	/**
	 * Holds one request's options as parsed from Lua: the message, sound URI, colour list [r, g,
	 * b, a] on a 0–255 scale, the large-icon flag and LED times [on, off] in ms.
	 */
	private class CustomNotification {
		private String message;
		private Uri sound;
		private List<Integer> color;
		private Boolean useLargeIcon;
		private List<Integer> notificationLed;

		public CustomNotification(String message, Uri sound, List<Integer> color, Boolean useLargeIcon, List<Integer> notificationLed) {
			super();
			this.message = message;
			this.sound = sound;
			this.color = color;
			this.useLargeIcon = useLargeIcon;
			this.notificationLed = notificationLed;
		}

		public List<Integer> getColor() {
			return color;
		}

		public String getMessage() {
			return message;
		}

		public List<Integer> getNotificationLed() {
			return notificationLed;
		}

		public Uri getSound() {
			return sound;
		}

		public Boolean getUseLargeIcon() {
			return useLargeIcon;
		}

	}

}
