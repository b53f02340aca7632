/*
 * Receives Firebase push messages that carry alert data and either posts the alerts directly or
 * falls back to a full watchlist refresh. The payload key "A" holds the alert text that
 * AlertValidator parses, and "T" holds the send time in epoch seconds. Direct posting happens only
 * when the message is at most 15 minutes old and the FCM notification pref is on. Token updates
 * are stored and flagged for FcmTokenSync-style upload elsewhere.
 */
package com.dorrito.stockapp;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorrito.stockapp.alertcheck.AlertValidator;
import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.ui.AppUtils;
import com.dorrito.stockapp.ui.UserPrefs;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class FCMNotificationReceiverService extends FirebaseMessagingService {

	private AlertNotifier notificationHelper;
	private AlertRefresher alertChecker;

	/**
	 * Times are in seconds; stale means more than 900 s old. For example, a message sent 1000 s
	 * ago is stale, while one sent 600 s ago is not.
	 */
	private boolean isStale(long sentTimeSec) {
		long now = (new Date()).getTime() / 1000;
		long diff = now - sentTimeSec;
		return diff > 15 * 60;
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.d("alex_message", "message received ");
		// Created lazily, once per service instance.
		if (notificationHelper == null) {
			notificationHelper = new AlertNotifier();
		}
		if (alertChecker == null) {
			alertChecker = new AlertRefresher();
		}
		Map<String, String> data = remoteMessage.getData();

		String msg = data.get("A");
		String timeInString = data.get("T");
		// A missing or unparsable "T" leaves 0, which is later replaced with the current time, so
		// such messages are never stale.
		long sentTimeSeconds = 0L;
		if (timeInString != null && !timeInString.isEmpty()) {
			try {
				sentTimeSeconds = Long.parseLong(timeInString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (msg != null && !msg.isEmpty()) {
			Log.d("alex_message", "msg is not null = " + msg);
			if (sentTimeSeconds == 0) {
				sentTimeSeconds = (new Date()).getTime() / 1000;
			}
			AlertValidator.getInstance().checkAlertsEnabled();
			// Parsing runs even when the stale branch ignores the result.
			List<Alert> alerts = AlertValidator.getInstance().parseAlerts(msg, sentTimeSeconds);

			// Old messages or a disabled FCM pref trigger a full refresh instead of trusting the
			// payload.
			if (isStale(sentTimeSeconds) || !Prefs.getBoolean("should_use_fcm_notif_pref_key", false)
			) {
				alertChecker.refreshAllWatchlists();
			} else {
				if (AppUtils.isBackgroundAlertEnabled()) {
					for (Alert alert : alerts) {
						notificationHelper.notifyAlert(alert);
					}
				}
			}
		}
		super.onMessageReceived(remoteMessage);
	}

	// Stores a changed device token and flags the change
	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		if (!UserPrefs.getDeviceToken().equals(token)) {
			UserPrefs.setDeviceToken(token);
			Prefs.putBoolean(StockAppApplication.KEY_HAS_DEVICE_TOKEN_CHANGED, true);
			Log.d("alex_fcm", "token is changed = " + token);
		}
	}
}
