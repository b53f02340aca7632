/*
 * Checks alert messages received from the server against the alerts stored on the device and
 * reports each outcome. parseAlerts splits a '#'-separated string of JSON objects, picks an Alert
 * subclass for each object from its "C" code, and looks up its "W" watchlist through
 * WatchlistManager. A missing watchlist, a missing alert, or an alert whose criteria differ is
 * logged to analytics and Crashlytics and sent back to the server through AlertAPIImpl. Only
 * alerts that match are returned. Every outcome tags its analytics event with a bucket for how
 * long ago the alert was sent.
 */
package com.dorrito.stockapp.alertcheck;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.serverapis.AlertGsonBuilder;
import com.dorrito.stockapp.serverapis.alert.AlertAPIImpl;
import com.dorrito.stockapp.serverapis.error.ServerAPIException;
import com.dorrito.stockapp.ui.AppUtils;
import com.dorrito.stockapp.ui.UserPrefs;
import com.dorrito.stockapp.watchlist.WatchlistManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertValidator {
    /**
     * The single shared instance, created lazily by getInstance; the class keeps no other state.
     */
    private static AlertValidator instance;

    private AlertValidator() {
    }

    /**
     * Creates the instance on the first call. The second null check inside the lock stops two
     * threads that both passed the first check from each creating an instance.
     */
    public static AlertValidator getInstance() {
        if (instance == null) {
            synchronized (AlertValidator.class) {
                if (instance == null) {
                    instance = new AlertValidator();
                }
            }
        }
        return instance;
    }

    /**
     * Maps the alert's age to the first bucket whose upper bound it is below. sentTime must be in
     * epoch seconds, because the current time is divided down from milliseconds. Example: sent 45
     * s ago fails < 30 and passes < 60, so it gives "1m". Sent 7000 s ago is at least 3600 but
     * below 6 * 3600 = 21600, so it gives "6H". A timestamp in the future gives a negative
     * difference and lands in "5s".
     */
    private String getDelayBucket(long sentTime) {
        long currentTime = (new Date()).getTime()/1000;
        long timeDiff = currentTime - sentTime;
        if (timeDiff < 5)
            return "5s";
        if (timeDiff < 10)
            return "10s";
        if (timeDiff < 30)
            return "30s";
        if (timeDiff < 60)
            return "1m";
        if (timeDiff < 300) //5m
            return "5m";
        if (timeDiff < 600) //10m
            return "10m";
        if (timeDiff < 1800) //30m
            return "30m";
        if (timeDiff < 3600)
            return "1H";
        if (timeDiff < 6 * 3600)
            return "6H";
        return "More_Than_6H";

    }

    private void logValidAlert(String ticker, long alertTimeStamp) {
        Map<String, String> hashMap = new HashMap<>();

        String delayBucket = getDelayBucket(alertTimeStamp);
        hashMap.put("alert_delay", delayBucket);

        Analytics.logItemSelectionWithData("server_alert_result", "Success", hashMap);
        Log.d("dev_message", "sendAnalyticsForAlertValid = success for " + ticker);
    }

    private void handleChangedAlert(Alert alert, String watchlistId, long timestamp) {
        Map<String, String> params = new HashMap<>();
        // The "d_" prefix keeps the delays of failed checks apart from the plain bucket names
        // logged for valid alerts.
        params.put("alert_delay", "d_"+getDelayBucket(timestamp));
        Analytics.logItemSelectionWithData("server_alert_result", "alert_changed", params);
        String errorMsg = "Alert has changed for User = " + UserPrefs.getBackendUserId()
                + " and watchlistId = " + watchlistId
                + " and ticker = " + alert.getTicker();
        FirebaseCrashlytics.getInstance().recordException(new ServerAPIException(errorMsg));
        // Sends the alert stored on the device, not the parsed server copy, so the server receives
        // the device's version of the alert.
        AlertAPIImpl.getInstance().updateAlert(alert, null);
        Log.d("dev_message", "sendAnalyticsForChangedAlert = " + alert);
    }

    private void handleDeletedAlert(String ticker, String watchlistId, long timeStamp) {
        Map<String, String> params = new HashMap<>();
        params.put("alert_delay", "d_"+getDelayBucket(timeStamp));
        Analytics.logItemSelectionWithData("server_alert_result", "alert_deleted", params);
        String errorMsg = "Alert already deleted for User = " + UserPrefs.getBackendUserId()
                + " and watchlistId = " + watchlistId
                + " and ticker = " + ticker;
        FirebaseCrashlytics.getInstance().recordException(new ServerAPIException(errorMsg));
        AlertAPIImpl.getInstance().deleteStock(ticker, watchlistId, true);
        Log.d("dev_message", "sendAnalyticsForDeletedAlert = " + ticker);
    }

    private void handleDeletedWatchlist(String watchlistId, long timeStamp) {
        Map<String, String> params = new HashMap<>();
        params.put("alert_delay", "d_"+getDelayBucket(timeStamp));
        Analytics.logItemSelectionWithData("server_alert_result", "watchlist_deleted", params);
        String errorMsg = "Watchlist already deleted for User = " + UserPrefs.getBackendUserId()
                + " and watchlistId = " + watchlistId;
        FirebaseCrashlytics.getInstance().recordException(new ServerAPIException(errorMsg));
        AlertAPIImpl.getInstance().deleteWatchlist(watchlistId);
        Log.d("dev_message", "sendAnalyticsForDeletedWatchlist = " + watchlistId);
    }

    /**
     * Logs "server_alert_off" only when AppUtils reports background alerts as disabled; otherwise
     * nothing is logged.
     */
    public void checkAlertsEnabled() {
        if (!AppUtils.isBackgroundAlertEnabled()) {
            Analytics.logClick("server_alert_off");
        }
    }

    /**
     * timestamp is the send time in epoch seconds and is used only for the delay buckets.
     */
    public List<Alert> parseAlerts(String data, long timestamp) {
        List<Alert> finalList = new ArrayList<>();
        String alertsArray[] = data.split("#");
        Gson gson = AlertGsonBuilder.createGson();
        for (String eachAlert : alertsArray) {
            Map map = gson.fromJson(eachAlert, Map.class);
            // Objects without a "C" code are skipped entirely, with no analytics event and no
            // server call.
            String alertCode = (String) map.get("C");
            String watchlistId = (String) map.get("W");
            if (alertCode != null) {
                // The "C" code chooses the concrete Alert class, so each alert type keeps its own
                // fields when deserialised.
                Alert alert = (Alert) gson.fromJson(eachAlert, AlertGsonBuilder.getAlertClass(alertCode));
                if (!WatchlistManager.getInstance().containsWatchlistId(watchlistId)) {               //Watchlist not found
                    handleDeletedWatchlist(watchlistId, timestamp);
                } else {
                    ArrayList<Alert> alertList = WatchlistManager.getInstance().getWatchlistAlerts(watchlistId);
                    if (alertList == null) {
                        // A known watchlist with no alert list is handled the same way as a
                        // missing watchlist.
                        handleDeletedWatchlist(watchlistId, timestamp);
                    } else {
                        // The watchlist id comes from the separate "W" field. It is set on the
                        // parsed alert before indexOf, which matches against local alerts through
                        // Alert.equals.
                        alert.setWatchlistId(watchlistId);
                        int index = alertList.indexOf(alert);
                        if (index == -1) {
                            handleDeletedAlert(alert.getTicker(), watchlistId, timestamp);
                        } else {
                            Alert mainAlert = alertList.get(index);
                            // On a mismatch, the local alert is pushed to the server and this
                            // alert is left out of the result.
                            if (!alert.matchesCriteria(mainAlert)) {
                                handleChangedAlert(mainAlert, watchlistId, timestamp);
                            } else {
                                this.logValidAlert(mainAlert.getTicker(),timestamp);
                                // The parsed alert, with its watchlist id set, is returned rather
                                // than the local copy.
                                finalList.add(alert);
                            }
                        }
                    }
                }
            }
        }
        return finalList;
    }
}
