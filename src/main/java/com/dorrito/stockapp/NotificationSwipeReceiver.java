/*
 * Handles the delete intent built by AlertNotifier when the user swipes a notification away,
 * marking the alert's triggered time as "-1" in the shared map so it can fire again. Nothing is
 * changed when the prevent-swipe pref is on.
 */
package com.dorrito.stockapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationSwipeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Prefs.getBoolean(StockAppApplication.KEY_PREVENT_SWIPE_NOTIF, false)) {
			return;
		}
		if (intent != null && intent.getBooleanExtra("NOTIF_DELETE_TAG", false)) {
			String id = intent.getStringExtra("NOTIF_DELETE_ALERT_ID");
			if (id != null && !id.isEmpty()) {
				// The special id clears every alert; setting values while iterating the
				// ConcurrentHashMap's key set is allowed.
				if ("NOTIF_ALERT_ID_FOR_ALL_ALERTS".equalsIgnoreCase(id)) {
					for (String alertId : StockAppApplication.getAlertTriggeredTimes().keySet()) {
						StockAppApplication.getAlertTriggeredTimes().put(alertId, "-1");
					}
				} else {
					// Only the in-memory map is updated here; saveTriggeredTimes is what writes it
					// to Prefs.
					StockAppApplication.getAlertTriggeredTimes().put(id, "-1");
				}
				Log.d("alex_notif_intent", "intent came for id = " + id);
			}
		}
	}
}
