/*
 * Turns alert and watchlist changes into JSON POST requests and queues them through
 * APIExecutorServiceCommunicator without a callback. An AlertPrefs flag for each ticker and
 * watchlist records that an update was queued. That flag marks the first update as a new alert and
 * lets non-forced deletes skip pairs that were never sent. When no backend user id is stored yet,
 * sendRequest keeps rescheduling itself with growing delays, asks for a user fetch partway through
 * and puts the stored id into the body once it appears. Every public method returns true whatever
 * happens.
 */
package com.dorrito.stockapp.serverapis.alert;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.dorrito.stockapp.AppExecutors;
import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.alerts.NetPercentChangeAlert;
import com.dorrito.stockapp.alerts.SimpleDailyPercentChangeAlert;
import com.dorrito.stockapp.alerts.SimplePriceAlert;
import com.dorrito.stockapp.alerts.SimpleVolumePercentAlert;
import com.dorrito.stockapp.serverapis.APIExecutorServiceCommunicator;
import com.dorrito.stockapp.serverapis.APIRequest;
import com.dorrito.stockapp.serverapis.alert.model.AlertDataItem;
import com.dorrito.stockapp.serverapis.alert.model.NetPercentChangeAlertItem;
import com.dorrito.stockapp.serverapis.alert.model.SimpleDailyPercentAlertItem;
import com.dorrito.stockapp.serverapis.alert.model.SimplePriceAlertItem;
import com.dorrito.stockapp.serverapis.alert.model.SimpleVolumePercentAlertItem;
import com.dorrito.stockapp.serverapis.alert.model.UserWatchlistId;
import com.dorrito.stockapp.serverapis.error.ServerAPIException;
import com.dorrito.stockapp.serverapis.user.UserAPIImpl;
import com.dorrito.stockapp.ui.UserPrefs;

public class AlertAPIImpl implements AlertAPI {

    private static AlertAPIImpl cInstance;

    private AlertAPIImpl() {

    }

    public static AlertAPIImpl getInstance() {
        if (cInstance == null) {
            cInstance = new AlertAPIImpl();
        }
        return cInstance;
    }

    /**
     * Builds the AlertPrefs flag key; for example, ticker AAPL in watchlist w1 gives AAPL_w1.
     */
    private String buildKey(String ticker, String watchlistId) {
        return ticker + "_" + watchlistId;
    }

    private void sendRequest(APIRequest request) {
        // Requests built before the user id exists carry an empty userId, so they wait here
        // instead of being sent.
        if (UserPrefs.getBackendUserId().isEmpty()) {
            Log.d("jdoe_send", "sendapi call retry = " + request.toJson());
            // The retry count is also the delay multiplier, so starting at 1 makes the first wait
            // 5000 ms rather than 0.
            if (request.getRetryCount() == 0) {
                request.setRetryCount(1);
            }
            // The delay is read when this is posted, so the waits run 5 s, 10 s, 15 s and so on,
            // each scheduled only after the previous run finds the id still missing.
            AppExecutors.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This is reached once, on the run whose count is 10, about 275 s (5000 × 55
                    // ms) after the first attempt.
                    if (request.getRetryCount() == 10) {
                        //fetch and store user
                        UserAPIImpl.getInstance().fetchUser(UserPrefs.getEmailId());
                    }
                    // The run with count 21 drops the request after about 1,155 s (5000 × 231 ms)
                    // of total waiting and records a non-fatal exception instead of sending.
                    if (request.getRetryCount() > 20) {
                        FirebaseCrashlytics
                                .getInstance()
                                .recordException(new ServerAPIException("UserId is still missing after all retries"));
                        return;
                    }
                    //resend the API after some time.
                    request.setRetryCount(request.getRetryCount() + 1);
                    sendRequest(request);
                }
            }, request.getRetryCount() * 5000);
        } else {
            // A count above zero means the body was built with an empty userId, so it is parsed
            // back, given the stored id with the same watchlist id, and serialized again. Requests
            // sent on the first try go out as they were built.
            if (request.getRetryCount() > 0) {
                final Gson gson = new Gson();
                final AlertDataItem alertDataItem = gson.fromJson(request.getBody(), AlertDataItem.class);
                alertDataItem.setUserWatchlistId(new UserWatchlistId(UserPrefs.getBackendUserId(),
                        alertDataItem.getUserWatchlistId().getWatchListId()));
                request.setBody(alertDataItem.toJson());
            }
            Log.d("jdoe_send", "Success called for sendAPI = " + request);
            // With a null callback nothing here sees the result, so a failed request leaves the
            // AlertPrefs flags as they are.
            APIExecutorServiceCommunicator.getInstance().sendRequest(request, null);
        }
    }

    public boolean deleteStock(String ticker, String watchListId, boolean isForceDelete) {
        // A forced delete is sent even with no flag; otherwise only pairs that already had an
        // update queued are deleted.
        if (isForceDelete ||
                AlertPrefs.getInstance().getFlag(buildKey(ticker, watchListId), false)) {
            Log.d("jdoe_api", "delete stock called");
            AlertDataItem alert = new AlertDataItem();
            alert.setTicker(ticker);
            alert.setUserWatchlistId(new UserWatchlistId(
                    UserPrefs.getBackendUserId(),
                    watchListId
            ));
            sendRequest(new APIRequest(
                    "/alert/deleteAlert",
                    "POST",
                    alert.toJson()
            ));
        } else {
            Log.d("jdoe_api", "delete stock skipped for " + buildKey(ticker, watchListId));
        }
        return true;
    }

    /**
     * Always sent, with no flag check and no ticker, and the per-ticker flags in AlertPrefs are
     * left untouched.
     */
    public boolean deleteWatchlist(String watchlistId) {
        AlertDataItem alertDataItem = new AlertDataItem();
        alertDataItem.setUserWatchlistId(new UserWatchlistId(
                UserPrefs.getBackendUserId(),
                watchlistId));

        sendRequest(new APIRequest(
                "/alert/deleteWatchlist",
                "POST",
                alertDataItem.toJson()
        ));
        return true;
    }

    public boolean updateAlert(Alert alert, String exchangeName) {
        // A null alert sends nothing but still reports true.
        if(alert == null){
            return true;
        }
        AlertDataItem alertDataItem = new AlertDataItem();
        alertDataItem.setTicker(alert.getTicker());
        String watchListId = alert.getWatchlistId();
        alertDataItem.setUserWatchlistId(new UserWatchlistId(UserPrefs.getBackendUserId(), watchListId));

        String key = buildKey(alert.getTicker(), watchListId);
        // On the first update for this pair, the flag is set as soon as the request is queued
        // rather than when the server confirms it, so later updates are not marked new.
        if (!AlertPrefs.getInstance().getFlag(key, false)) {
            Log.d("jdoe_api_alert", "setting new for ref for " + key + " and  exchange is " + exchangeName);
            alertDataItem.setNewAlert(true);
            AlertPrefs.getInstance().setFlag(key, true);
            // The exchange is only sent with the new-alert request, and later updates leave it
            // out.
            if(exchangeName != null){
                alertDataItem.setExchange(exchangeName);
            }
        }

        // These are separate if checks, so an alert that is an instance of several of these types
        // fills several sections of one request.
        if (alert instanceof SimplePriceAlert) {
            SimplePriceAlert priceAlert = (SimplePriceAlert) alert;
            SimplePriceAlertItem simplePriceAlertItem = new SimplePriceAlertItem();
            simplePriceAlertItem.setLowPrice(priceAlert.getLowLimit());
            simplePriceAlertItem.setHighPrice(priceAlert.getHighLimit());
            alertDataItem.setSimplePriceAlertItem(simplePriceAlertItem);
        }
        if (alert instanceof SimpleDailyPercentChangeAlert) {
            SimpleDailyPercentChangeAlert dailyPricePercentAlert = (SimpleDailyPercentChangeAlert) alert;
            SimpleDailyPercentAlertItem simpleDailyPercentAlertItem = new SimpleDailyPercentAlertItem();
            simpleDailyPercentAlertItem.setHighPercent(dailyPricePercentAlert.getHighPercent());
            simpleDailyPercentAlertItem.setLowPercent(dailyPricePercentAlert.getLowPercent());
            alertDataItem.setSimpleDailyPercentAlertItem(simpleDailyPercentAlertItem);
        }

        if (alert instanceof NetPercentChangeAlert) {
            NetPercentChangeAlert netPercentChangeAlert = (NetPercentChangeAlert) alert;
            NetPercentChangeAlertItem netPercentChangeAlertItem = new NetPercentChangeAlertItem();
            netPercentChangeAlertItem.setBasePrice(netPercentChangeAlert.getBasePrice());
            netPercentChangeAlertItem.setHighPercent(netPercentChangeAlert.getHighPercent());
            netPercentChangeAlertItem.setLowPercent(netPercentChangeAlert.getLowPercent());
            alertDataItem.setNetPercentChangeAlertItem(netPercentChangeAlertItem);
        }

        if (alert instanceof SimpleVolumePercentAlert) {
            SimpleVolumePercentAlert simpleVolumePercentAlert = (SimpleVolumePercentAlert) alert;
            SimpleVolumePercentAlertItem simpleVolumePercentAlertItem = new SimpleVolumePercentAlertItem();
            simpleVolumePercentAlertItem.setTenDayVolPercent(simpleVolumePercentAlert.getTenDayVolPercent());
            simpleVolumePercentAlertItem.setThreeMonthVolPercent(simpleVolumePercentAlert.getThreeMonthVolPercent());
            alertDataItem.setSimpleVolumePercentAlertItem(simpleVolumePercentAlertItem);
        }

        sendRequest(new APIRequest(
                "/alert/update",
                "POST",
                alertDataItem.toJson()
        ));

        return true;
    }
}
