/*
 * Shows stock alerts as system notifications and keeps the Android O+ notification channel in step
 * with the alert sound the user picked. The channel id is a counter kept in Prefs under
 * KEY_NOTIF_CHANNEL_ID, and createChannel, refreshChannel and showNotification all read it again
 * before use. A channel's sound cannot be changed after it is created, so refreshChannel deletes
 * it and creates one under the next id whenever the stored sound differs. showNotification also
 * falls back to the default sound for users without the ringtone purchase, and swaps in a bundled
 * sound when posting throws SecurityException.
 */
package com.dorrito.stockapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dorrito.stockapp.activities.NotificationHistoryActivity;
import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.billing.BillingManager;
import com.dorrito.stockapp.ui.AppUtils;

public class AlertNotifier {

	/**
	 * Decoded on first use in showNotification and reused for later notifications from the same
	 * instance.
	 */
	private Bitmap largeIcon;

	/**
	 * Fixed id that older installs used; createChannel deletes it while the counter is still "0".
	 */
	private String channelId = "stock_app_channel_id_01";
	/**
	 * Mirror of the id stored in Prefs; each method reloads it before use, so the stored value
	 * governs.
	 */
	private String currentChannelId = "0";

	private NotificationManagerCompat notificationManager;

	/**
	 * Creating the notifier also ensures a channel exists for the stored id.
	 */
	public AlertNotifier() {
		notificationManager = NotificationManagerCompat.from(StockAppApplication.getContext());
		createChannel();
	}

	/**
	 * Builds the broadcast sent to NotificationSwipeReceiver when the user dismisses the
	 * notification, carrying the alert key.
	 */
	private PendingIntent createDeleteIntent(Context context, String alertId) {
		Intent intent = new Intent(context, NotificationSwipeReceiver.class);
		intent.putExtra("NOTIF_DELETE_TAG", true);
		intent.putExtra("NOTIF_DELETE_ALERT_ID", alertId);
		// A unique action per call makes each Intent distinct, so FLAG_UPDATE_CURRENT with request
		// code 0 does not overwrite the alert id carried by an earlier notification's delete
		// intent.
		intent.setAction(Long.toString(System.currentTimeMillis()));
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Keeps the current channel if its sound equals the parsed sound pref; otherwise, or if no
	 * channel exists, deletes any old one and moves to the next id. For example, stored id "3"
	 * with a changed sound deletes channel "3", stores "4" and creates channel "4".
	 */
	public void refreshChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			boolean shouldDeleteAndCreateNew = false;
			currentChannelId = Prefs.getString(StockAppApplication.KEY_NOTIF_CHANNEL_ID, "0");
			NotificationChannel existingChannel = notificationManager.getNotificationChannel(currentChannelId);
			if (existingChannel != null) {
				Uri matchWithSoundUri = existingChannel.getSound();
				String defaultSoundUri = "default ringtone";
				defaultSoundUri = Prefs.getString(StockAppApplication.getContext().getString(R.string.pref_alert_sound_key), defaultSoundUri);
				Uri incomingSoundUri = Uri.parse(defaultSoundUri);

				if (matchWithSoundUri != null && matchWithSoundUri.equals(incomingSoundUri)) {
					shouldDeleteAndCreateNew = false;
				} else {
					shouldDeleteAndCreateNew = true;
				}
			} else {
				shouldDeleteAndCreateNew = true;
			}
			if (shouldDeleteAndCreateNew) {
				if (existingChannel != null) {
					notificationManager.deleteNotificationChannel(currentChannelId);
					Log.d("alex_notification", "Deleted existing channel for currentid = " + currentChannelId);
				}
				// The stored id must parse as an int; it starts at "0", so the first refresh
				// produces "1".
				int refreshedChannelId = Integer.parseInt(currentChannelId) + 1;
				currentChannelId = String.valueOf(refreshedChannelId);
				Prefs.putString(StockAppApplication.KEY_NOTIF_CHANNEL_ID, currentChannelId);
				createChannel();
			}
		}
	}

	/**
	 * Does nothing if a channel already exists for the stored id, so it is cheap to call
	 * repeatedly. A new channel has high importance and lights, and gets a custom sound only when
	 * the sound pref is not "default ringtone" and resolves to a Ringtone; otherwise the system
	 * default sound applies.
	 */
	public void createChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			currentChannelId = Prefs.getString(StockAppApplication.KEY_NOTIF_CHANNEL_ID, "0");
			if (currentChannelId.equals("0")) {
				notificationManager.deleteNotificationChannel(channelId);
			}

			NotificationChannel notificationChannel = notificationManager.getNotificationChannel(currentChannelId);

			if (notificationChannel != null) {
				return;
			}

			String defaultSoundUri = "default ringtone";
			defaultSoundUri = Prefs.getString(StockAppApplication.getContext().getString(R.string.pref_alert_sound_key), defaultSoundUri);
			Uri soundUri = Uri.parse(defaultSoundUri);
			String name = "Stock Alert";
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel channel = new NotificationChannel(currentChannelId, name, importance);

			if (soundUri != null && !defaultSoundUri.equalsIgnoreCase("default ringtone")) {
				Ringtone ringtone = RingtoneManager.getRingtone(StockAppApplication.getContext(), soundUri);
				if (ringtone != null) {
					if ("file".equalsIgnoreCase(soundUri.getScheme())) {
						// A file: sound URI needs the relaxed VM policy before the system can play
						// it.
						StockAppApplication.enableStrictMode();
					}
					channel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
				}
			}
			channel.enableLights(true);

			// Register the channel with the system
			notificationManager.createNotificationChannel(channel);
			Log.d("alex_notification", "Created new channel with id = " + currentChannelId);
		}
	}

	/**
	 * Title is the positive or negative alert string for the ticker; the alert's hashCode is the
	 * notification id, so reposting an equal alert replaces its notification.
	 */
	public void notifyAlert(Alert alert) {
		String title;
		if (alert.isPositive()) {
			title = StockAppApplication.getContext().getString(R.string.positive_alert, alert.getTicker());
		} else {
			title = StockAppApplication.getContext().getString(R.string.negative_alert, alert.getTicker());
		}
		showNotification(alert.getStorageKey(), title, alert.getAlertMessage(), alert.getWatchlistId(), alert.hashCode());
	}

	/**
	 * id is the alert key passed to the delete intent, text is the title, expandedText the body,
	 * and notificationId the system id. watchlistId is accepted but never read here.
	 */
	public void showNotification(String id, String text, String expandedText, String watchlistId, final int notificationId) {
		Intent notificationIntent = new Intent(StockAppApplication.getContext(), NotificationHistoryActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(StockAppApplication.getContext(), 121, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		String defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();

		String soundUri = Prefs.getString(StockAppApplication.getContext().
				getString(R.string.pref_alert_sound_key), defaultSoundUri);

		// A user without the purchase who still has a custom sound is reset to the system
		// notification sound, both in Prefs and in the channel.
		if (!BillingManager.getInstance().hasMonthlyOrRingtone() && !soundUri.equalsIgnoreCase(defaultSoundUri)) {
			soundUri = defaultSoundUri;
			Prefs.putString(StockAppApplication.getContext().getString(R.string.pref_alert_sound_key), defaultSoundUri);
			Prefs.putInt(StockAppApplication.KEY_SOUND_TYPE_SAVED, RingtoneManager.TYPE_NOTIFICATION);
			refreshChannel();
		}

		Ringtone ringtone = RingtoneManager.getRingtone(StockAppApplication.getContext(), Uri.parse(soundUri));
		Uri finalUri;
		// The builder's sound only applies below Android O; from O the channel sound set in
		// createChannel is what plays.
		if (BillingManager.getInstance().hasMonthlyOrRingtone() &&
				!soundUri.equalsIgnoreCase("Default Ringtone") && ringtone != null) {
			finalUri = Uri.parse(soundUri);
		} else {
			finalUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}

		// Recreate the channel if it no longer exists
		currentChannelId = Prefs.getString(StockAppApplication.KEY_NOTIF_CHANNEL_ID, "0");
		NotificationChannel notificationChannel = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationChannel = notificationManager.getNotificationChannel(currentChannelId);
		}
		if (notificationChannel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createChannel();
		}
		if ("file".equalsIgnoreCase(finalUri.getScheme())) {
			StockAppApplication.enableStrictMode();
		}
		if (largeIcon == null) {
			largeIcon = BitmapFactory.decodeResource(StockAppApplication.getContext().getResources(), R.drawable.ic_app_logo);
		}

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(StockAppApplication.getContext(), currentChannelId)
				.setSmallIcon(R.drawable.ic_notif_transparent)
				.setLargeIcon(largeIcon)
				.setOnlyAlertOnce(AppUtils.isAlertSoundSuppressed())
				.setAutoCancel(true)
				.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
				.setSound(finalUri)
				.setTicker(expandedText)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(text)
				.setContentText(expandedText);

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(expandedText);
		notificationBuilder = notificationBuilder.setStyle(bigTextStyle)
				.setContentIntent(pendingIntent)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setDeleteIntent(createDeleteIntent(StockAppApplication.getContext(), id));

		Notification notification = notificationBuilder.build();
		try {
			Log.d("alex_alert1", "showing notif for " + notificationId + " = " + text + " - " + expandedText);
			// If posting throws SecurityException, the notification is not reposted; instead the
			// sound pref is switched to a bundled raw resource and the channel is rebuilt, so
			// later alerts use it. When the storage flag is absent or true, the flag is set and
			// the file-access sound is used; when it is present and false, the exception is
			// reported and the plain alert sound is used.
			notificationManager.notify(notificationId, notification);
		} catch (SecurityException se) {
			if (Prefs.contains(StockAppApplication.KEY_REQUEST_STORAGE_ACCESS) &&
					!Prefs.getBoolean(StockAppApplication.KEY_REQUEST_STORAGE_ACCESS, false)) {
				FirebaseCrashlytics.getInstance().recordException(se);
				Prefs.putString(StockAppApplication.getContext().getString(R.string.pref_alert_sound_key),
						"android.resource://com.dorrito.stockapp/" + R.raw.alert_ringtone);
				refreshChannel();
			} else {
				Prefs.putBoolean(StockAppApplication.KEY_REQUEST_STORAGE_ACCESS, true);
				Prefs.putString(StockAppApplication.getContext().getString(R.string.pref_alert_sound_key),
						"android.resource://com.dorrito.stockapp/" + R.raw.custom_ringtone_file_access);
				refreshChannel();
			}
		}
	}
}
