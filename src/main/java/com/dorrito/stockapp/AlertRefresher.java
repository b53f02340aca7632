/*
 * Downloads quotes for watchlist symbols on a background task, then on the main thread swaps in
 * extended-hours prices, checks every stored alert against the fresh quotes and broadcasts the
 * results. The watchlist and alert maps come from the application once, in the constructor.
 * collectTriggeredAlerts may put empty lists into the alert map. Snooze bookkeeping lives in the
 * application's triggered-times map, keyed by alert storage key. Each value is either an
 * epoch-millisecond string or "-1" for a cancelled alert. shouldNotify reads that map, and
 * collectTriggeredAlerts writes or clears it. A registered RefreshListener hears of every finished
 * refresh.
 */
package com.dorrito.stockapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorrito.stockapp.activities.MainActivity;
import com.dorrito.stockapp.activities.NotificationHistoryActivity;
import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.alertcheck.Analytics;
import com.dorrito.stockapp.stockapi.Stock;
import com.dorrito.stockapp.stockapi.StockDownloader;
import com.dorrito.stockapp.stockapi.YahooAPIStock;
import com.dorrito.stockapp.stockapi.YahooAPIStockMapping;
import com.dorrito.stockapp.stockapi.YahooAPIStockMappingException;
import com.dorrito.stockapp.ui.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Refresh stock data from net. Also
 * reevaluate alerts on the downloaded stock data.
 */
public class AlertRefresher {


    private AlertNotifier alertNotifier;
    /**
     * Watchlist id to ticker symbols; refreshWatchlistData stores an empty list here for an
     * unknown id.
     */
    private HashMap<String, ArrayList<String>> watchlistSymbols;
    /**
     * Watchlist id to its alerts; collectTriggeredAlerts replaces a null value with an empty list.
     */
    private HashMap<String, ArrayList<Alert>> alertsByWatchlist;
    private StockDownloader stockDownloader;
    /**
     * Optional; called after every task completion, even when nothing was downloaded.
     */
    private RefreshListener refreshListener;

    /**
     * Checks if an alert shall be notified, i.e. it is not snoozed.
     */
    private boolean shouldNotify(Alert alert, ConcurrentHashMap<String, String> notifiedTimes) {
        // A null or empty entry means the alert was never notified, so it notifies. Otherwise the
        // stored millis are compared with now against the snooze preference, which is in seconds.
        String alertId = alert.getStorageKey();
        String lastNotifiedTime = notifiedTimes.get(alertId);

        boolean snoozed = false; // show notification by default.

        if (lastNotifiedTime != null && !lastNotifiedTime.isEmpty()) {
            // "-1" is the cancelled marker; it silences the alert until clearSnoozeEntry removes
            // it.
            if(lastNotifiedTime.equalsIgnoreCase("-1")) {
                // marked as cancelled for this alert id: no notification.
                return false;
            }

            // An unparseable stamp leaves 0, so diff is the whole current epoch time and the alert
            // counts as not snoozed for any ordinary snooze setting.
            long timeInMillis = 0;
            try {
                timeInMillis = Long.parseLong(lastNotifiedTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            long timeNowInMillis = new Date().getTime();

            long diff = timeNowInMillis - timeInMillis;

            // Defaults to "0"; a value of -1 silences every alert that already has a recorded
            // time.
            int snoozeTime = Integer.parseInt(Prefs.getString(StockAppApplication.getContext().getString(R.string.pref_alert_snooze_time_key), "0")); // 0 is default time
            if (snoozeTime == -1) {
                // snooze time -1: no notification
                return false;
            } else {
                // Example: with snooze 600 and a last notification 300 s ago, diff 300000 <=
                // 600000, so the alert is snoozed and nothing is shown. With snooze 0, only a
                // stamp at or after now counts as snoozed.
                snoozed = diff <= snoozeTime*1000; // snooze time is in seconds
            }
        }

        return !snoozed;
    }

    public AlertRefresher() {
        initDependencies();
    }

    private void initDependencies() {
        // Both maps are read once here, so later refreshes work on the same map objects.
        alertsByWatchlist = StockAppApplication.getAlertsMap();
        watchlistSymbols = StockAppApplication.getWatchlistSymbols();
        stockDownloader = new StockDownloader(new YahooAPIStockMapping(), new YahooAPIStockMappingException());
        alertNotifier = new AlertNotifier();
    }

    /**
     * Removes entry of snooze field for an alert id
     * completely that had a "off" snooze for it.
     */
    private void clearSnoozeEntry(Alert alert, ConcurrentHashMap<String, String> notifiedTimes) {
        // Only the "-1" cancelled marker is removed; time stamps stay, so snooze timing continues
        // for alerts that stop triggering.
        String alertId = alert.getStorageKey();
        String snoozeEntry = notifiedTimes.get(alertId);
        if(snoozeEntry != null && snoozeEntry.equalsIgnoreCase("-1")) {
            notifiedTimes.remove(alert.getStorageKey());
        }
    }

    /**
     * Writes each alert's triggered/positive state into its refreshed stock, per watchlist, so the
     * broadcast map carries alert state. Stocks missing from the download are skipped.
     */
    private void attachStockAlerts(HashMap<String, Stock> refreshedStocks, ArrayList<Alert> alertArrayList) {
        // attach alerts info to stock now
        for(Alert alert : alertArrayList) {
            String symbol = alert.getTicker();
            Stock stock = refreshedStocks.get(symbol);
            String watchlistId = alert.getWatchlistId();
            // An existing triggered entry is never overwritten. With two alerts on one ticker in
            // one watchlist, the first triggered and the second not, the stock keeps the triggered
            // state.
            if(stock != null && (stock.getAlertsInfo(watchlistId) == null || !stock.getAlertsInfo(watchlistId).isAnyAlertTriggered())) {
                stock.putAlertsInfo(watchlistId, new Stock.AlertsInfo(alert.isTriggered(), alert.isPositive()));
            }
        }
    }

    /**
     * Returns every alert whose evaluate is true for the refreshed data. It records notification
     * times and, when notificationEnabled is true, shows notifications for alerts that are not
     * snoozed.
     */
    public ArrayList<Alert> collectTriggeredAlerts(HashMap<String, Stock> refreshedStocks, boolean notificationEnabled) {
        ArrayList<Alert> triggeredAlerts = new ArrayList<>();
        boolean showAlertNotification = StockAppApplication.getDefaultPrefs().getBoolean(StockAppApplication.getContext().getString(R.string.pref_alert_checkbox_key), true); // true is default
        // With the preference off, the method returns an empty list and touches no snooze entries.
        if(!showAlertNotification) {
            return triggeredAlerts;
        }

        // if set to true, cancelled snooze entries are kept for alerts that are not triggered.
        boolean preventSwipeNotif = Prefs.getBoolean(StockAppApplication.KEY_PREVENT_SWIPE_NOTIF, false);
        // Replacing the value of an existing key is not a structural change to a HashMap, so the
        // placeholder put below does not break this iteration.
        for(Map.Entry<String, ArrayList<Alert>> entry : alertsByWatchlist.entrySet()) {
            ArrayList<Alert> alerts = entry.getValue();
            if(alerts == null) {
                // just create a blank placeholder
                alerts = new ArrayList<>();
                alertsByWatchlist.put(entry.getKey(), alerts);
            }
            // iterate over a copy, the alert list may change meanwhile.
            for (Alert alert : new ArrayList<>(alerts)) {
                // A ticker missing from the download gives null here, and evaluate receives that
                // null.
                Stock stock = refreshedStocks.get(alert.getTicker());
                if(alert.evaluate(stock)) {
                    // Each triggered alert is returned whether or not it is snoozed; snoozing only
                    // suppresses the new time stamp and the notification.
                    boolean notify = shouldNotify(alert, StockAppApplication.getAlertTriggeredTimes());
                    // add to triggered alerts to show as red alert in watchlists and in alert list fragment.
                    triggeredAlerts.add(alert);
                    if (notify) {
                        Log.d("robin_alert", "Alert is triggered for " + alert.getStorageKey());
                        long timeInMillis = new Date().getTime();
                        // record time of notification for this alert
                        String notifiedTime = String.valueOf(timeInMillis);
                        // Stores the current time, so the next shouldNotify for this key measures
                        // the snooze from this moment.
                        StockAppApplication.getAlertTriggeredTimes().put(alert.getStorageKey(), notifiedTime);

                        // When false, the time is still recorded, so the alert stays snoozed even
                        // though no notification was shown.
                        if(notificationEnabled) {
                            alertNotifier.notifyAlert(alert);
                        }
                    }
                } else {
                    // clear alert snooze entry if it has cancelled entry for it.
                    if(!preventSwipeNotif) {
                        clearSnoozeEntry(alert, StockAppApplication.getAlertTriggeredTimes());
                    }
                }
            }
        }

        // The application callback and analytics event fire once per call, and only when at least
        // one alert triggered.
        if(!triggeredAlerts.isEmpty()) {
            StockAppApplication.onAlertsTriggered();
            Analytics.logClick("alerts_triggered");
        }

        return triggeredAlerts;
    }

    /**
     * The HashSet merges symbols shared by several watchlists, so each ticker is requested once.
     * The task runs with a null watchlist id.
     */
    public void refreshAllWatchlists() {
        HashSet<String> allSymbols = new HashSet<>();
        for(Map.Entry<String, ArrayList<String>> entry : watchlistSymbols.entrySet()) {
            ArrayList<String> symbols = entry.getValue();
            allSymbols.addAll(symbols);
        }
        RefreshTask refreshTask = new RefreshTask(false, null); // all watch lists are queried flag is to be marked as false.
        refreshTask.execute(new ArrayList<>(allSymbols));
    }

    public void refreshWatchlist(String watchlistId) {
        // Data refresh for a watch list.
        refreshWatchlistData(watchlistId, true);
    }

    /**
     * An unknown watchlist id gets an empty list stored. The task then finishes with an empty
     * result and downloads nothing.
     */
    public void refreshWatchlistData(String watchlistId, boolean singleWatchlistQueried) {
        ArrayList<String> symbols = watchlistSymbols.get(watchlistId);
        if (symbols == null) {
            symbols = new ArrayList<>();
            watchlistSymbols.put(watchlistId, symbols);
        }

        RefreshTask refreshTask = new RefreshTask(singleWatchlistQueried,  watchlistId);
        refreshTask.execute(symbols);
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public interface RefreshListener {
        void onStocksRefreshed(ArrayList<Stock> stocks);
    }

    /**
     * doInBackground runs off the main thread. onPostExecute runs on the main thread, where alerts
     * are checked and broadcasts are sent.
     */
    private class RefreshTask extends AsyncTask<ArrayList<String>, Void, ArrayList<Stock>> {
        boolean singleWatchlist = false;
        String watchlistId;
        int stockCount = 0;

        public RefreshTask(boolean singleWatchlist, String watchlistId) {
            this.singleWatchlist = singleWatchlist;
            this.watchlistId = watchlistId;
        }
        @Override
        protected ArrayList<Stock> doInBackground(ArrayList<String>... params) {
            ArrayList<String> tickers = params[0];
            stockCount = tickers.size();
            // An empty list, not null, so onPostExecute still runs the full path and broadcasts an
            // empty map.
            if(stockCount == 0) {
                return new ArrayList<>();
            }

            // Nothing to download when the app is no longer running.
            if(!StockAppApplication.isAppRunning()) {
                // Null makes onPostExecute skip all alert checks and broadcasts, but the listener
                // still receives null.
                return null;
            }
            return new ArrayList<>(stockDownloader.download(tickers));
        }

        @Override
        protected void onPostExecute(ArrayList<Stock> updatedStockData) {
            Intent signalIntent = new Intent("com.robin.stockapp.stock_data_refresh_action");

            if(updatedStockData != null) {
                // apply all actual values
                HashMap<String, Stock> refreshedStocks = new HashMap<>();
                for (Stock stock : updatedStockData) {
                    refreshedStocks.put(stock.getTicker(), stock);
                    // The quote is changed in place. The alerts checked below and the broadcast
                    // map therefore see pre- or post-market values instead of the regular last
                    // trade.
                    if (stock instanceof YahooAPIStock) {
                        YahooAPIStock yahooAPIStock = (YahooAPIStock) stock;
                        if (AppUtils.getExtendedHoursEnabled() && AppUtils.isExtendedHoursStock(yahooAPIStock)) {
                            if (AppUtils.isPreMarket(yahooAPIStock)) {
                                yahooAPIStock.setLastTradePrice(yahooAPIStock.getPreMarketPrice());
                                yahooAPIStock.setChange(yahooAPIStock.getPreMarketChange());
                                yahooAPIStock.setChangePercent(yahooAPIStock.getPreMarketChangePercent());
                            } else if (AppUtils.isPostMarket(yahooAPIStock)) {
                                yahooAPIStock.setLastTradePrice(yahooAPIStock.getPostMarketPrice());
                                yahooAPIStock.setChange(yahooAPIStock.getPostMarketChange());
                                yahooAPIStock.setChangePercent(yahooAPIStock.getPostMarketChangePercent());
                            }
                        }
                    }
                }

                // Stays empty when background alerts are off, which leaves attachStockAlerts below
                // with nothing to attach.
                ArrayList<Alert> triggeredAlerts = new ArrayList<>();
                if(AppUtils.isBackgroundAlertEnabled()) {
                    // System notifications are held back while the notification history screen is
                    // visible, but time stamps are still recorded.
                    triggeredAlerts.addAll(collectTriggeredAlerts(refreshedStocks, !NotificationHistoryActivity.isVisible));
                    // Results go into AlertStore before the broadcast, so receivers can read them
                    // there.
                    AlertStore.getInstance().setAlerts(triggeredAlerts);
                    AlertStore.getInstance().setStocks(refreshedStocks);
                    Intent intent = new Intent("com.robin.stockapp.alert_data_refresh_action");
                    LocalBroadcastManager.getInstance(StockAppApplication.getContext()).sendBroadcast(intent);
                }

                // The stock broadcast goes out only while MainActivity is active. The bundle
                // carries the ticker-to-stock map, the single-watchlist flag and the watchlist id,
                // which is null for a full refresh.
                if(MainActivity.isActive) {
                    attachStockAlerts(refreshedStocks, triggeredAlerts);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("com.robin.stockapp.stock_map_bundle", refreshedStocks);
                    bundle.putBoolean("com.robin.stockapp.stock_data_single_watch_list_queried_boolean", singleWatchlist);
                    bundle.putString("com.robin.stockapp.stock_data_watchlistId", watchlistId);
                    signalIntent.putExtra("com.robin.stockapp.stock_data_bundle", bundle);
                    LocalBroadcastManager.getInstance(StockAppApplication.getContext()).sendBroadcast(signalIntent);
                }

                Log.d("robin_refresh", "refresh called for watchlistid = " + watchlistId);
            }

            // Called for every completion, including a null result when the app is not running.
            if (refreshListener != null) {
                refreshListener.onStocksRefreshed(updatedStockData);
            }
        }
    }

}
