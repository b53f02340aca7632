/*
 * Keeps watchlists, their ticker lists and their alert lists in memory, keyed by watchlist id, and
 * mirrors each change to the database through AlertDbTasks. Some database writes run on the
 * AppExecutors background executor and others on the calling thread. A single lazily created
 * instance takes its list and maps from StockAppApplication when it is built. Each watchlist id is
 * expected to have entries in both maps: addWatchlist, restoreWatchlist and the default made by
 * getWatchlists add all three together, and deleteWatchlist removes all three. Several methods
 * read a map entry without a null check, so they rely on that rule.
 */
package com.dorrito.stockapp.watchlist;

import android.view.Gravity;

import com.dorrito.stockapp.R;
import com.dorrito.stockapp.StockAppApplication;
import com.dorrito.stockapp.AppExecutors;
import com.dorrito.stockapp.alertcheck.Analytics;
import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.database.AlertDbTasks;
import com.dorrito.stockapp.serverapis.alert.AlertAPIImpl;
import com.dorrito.stockapp.ui.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This is for managing watchlist CRUD operation. This encapsulates complexity of maintaining data in multiple maps(and db) & keeping them in sync.
 */
public class WatchlistManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed manager
     * to other threads.
     */
    private static volatile WatchlistManager cInstance;
    /**
     * Null until set or first read; getCurrentSelectedWatchlist then falls back to the first
     * watchlist.
     */
    private Watchlist currentSelectedWatchlist;
    /**
     * Maps a watchlist id to its ordered tickers; a ticker's position in the list is the order
     * index sent to the database.
     */
    private HashMap<String, ArrayList<String>> watchListStockMap = StockAppApplication.getWatchlistSymbols();
    private HashMap<String, ArrayList<Alert>> watchListAlertMap = StockAppApplication.getAlertsMap();
    private List<Watchlist> watchlists = StockAppApplication.getWatchlists();
    private AlertDbTasks dbUtility = StockAppApplication.getRepository();

    private WatchlistManager() {

    }

    public static WatchlistManager getInstance() {
        if (cInstance == null) {
            synchronized (WatchlistManager.class) {
                if (cInstance == null) {
                    cInstance = new WatchlistManager();
                }
            }
        }
        return cInstance;
    }

    /**
     * Calls removeReference on each alert taken out of a watchlist; null or empty input is a
     * no-op.
     */
    private void disableAlerts(List<Alert> deletedAlertList) {
        if (deletedAlertList != null && !deletedAlertList.isEmpty()) {
            for (Alert alert : deletedAlertList) {
                alert.removeReference();
            }
        }
    }

    /**
     * Drops each alert's triggered-time entry, keyed by its storage key, then saves the triggered
     * times once for the whole batch.
     */
    private void removeAlertsFromCache(ArrayList<Alert> alertList) {
        for (Alert alert : alertList) {
            StockAppApplication.getAlertTriggeredTimes().remove(alert.getStorageKey());
        }
        StockAppApplication.saveTriggeredTimes();
    }

    /**
     * Removes from the given list, in place, every alert whose getValidationError is non-null;
     * collecting them first avoids changing the list while iterating it.
     */
    private void pruneAlerts(ArrayList<Alert> alertList) {
        ArrayList<Alert> invalidAlertList = new ArrayList<>();
        for (Alert alert : alertList) {
            if (alert.getValidationError() != null)
                invalidAlertList.add(alert);
        }
        alertList.removeAll(invalidAlertList);
    }

    public void setCurrentSelectedWatchlist(Watchlist currentSelectedWatchlist) {
        this.currentSelectedWatchlist = currentSelectedWatchlist;
    }

    /**
     * Generates a new id and registers it in the watchlist list, both maps and the database
     * together, keeping the per-id rule; returns the new id.
     */
    public String addWatchlist(String name) {
        String uniqueWatchlistId = AppUtils.nextUniqueId();
        this.watchlists.add(new Watchlist(uniqueWatchlistId, name));
        this.watchListStockMap.put(uniqueWatchlistId, new ArrayList<>());
        this.watchListAlertMap.put(uniqueWatchlistId, new ArrayList<>());
        this.dbUtility.addWatchlist(name, uniqueWatchlistId);
        Analytics.logNewUserEvent("watchlist_added");
        return uniqueWatchlistId;
    }

    /**
     * Same registration as addWatchlist, but reuses the supplied id and logs no analytics event.
     */
    public String restoreWatchlist(String id, String name) {
        this.watchlists.add(new Watchlist(id, name));
        this.watchListStockMap.put(id, new ArrayList<>());
        this.watchListAlertMap.put(id, new ArrayList<>());
        this.dbUtility.addWatchlist(name, id);
        return id;
    }

    public void addStockToWatchlist(final String watchlistId, String ticker) {
        ArrayList<String> existingList = watchListStockMap.get(watchlistId);
        // An unknown id gets a fresh list, which the put below registers.
        if (existingList == null)
            existingList = new ArrayList<>();
        if (!existingList.contains(ticker))
            existingList.add(ticker);
        // A ticker already present keeps its position: with [AAPL, MSFT], adding AAPL gives index
        // 0 and leaves the list unchanged, while adding TSLA appends it at index 2; the index is
        // written to the database either way.
        int index = existingList.indexOf(ticker);
        watchListStockMap.put(watchlistId, existingList);
        this.dbUtility.addStockToWatchlist(watchlistId, ticker, index);
        // Fires whenever the list is exactly 10 long after this call, which includes re-adding a
        // ticker already in a 10-stock list.
        if (existingList.size() == 10) {
            Analytics.logNewUserEvent("10_stocks_added");
        }
    }

    /**
     * Removes only alerts for the given tickers; the watchlist's ticker list itself is left to the
     * caller, as updateWatchlistStocks does. An empty ticker list does nothing.
     */
    public void deleteStocksFromWatchlist(final String watchlistId, final List<String> deleteTickerList) {
        if (!deleteTickerList.isEmpty()) {
            //remove associated alerts
            final ArrayList<Alert> currentAlerts = WatchlistManager.getInstance().getWatchlistAlerts(watchlistId);
            // Matching alerts are collected first, then removed from the live in-memory alert
            // list.
            final ArrayList<Alert> removedAlerts = new ArrayList<>();
            if (currentAlerts != null) {
                for (Alert alert : currentAlerts) {
                    if (deleteTickerList.contains(alert.getTicker())) {
                        removedAlerts.add(alert);
                    }
                }
                currentAlerts.removeAll(removedAlerts);
            }
            // The database delete runs on the background executor, so it may finish after this
            // method returns.
            AppExecutors.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    StockAppApplication.getRepository().deleteAlertsForTickers(watchlistId, deleteTickerList);
                }
            });
            for (String deletedTicker : deleteTickerList) {
                AlertAPIImpl.getInstance().deleteStock(deletedTicker, watchlistId, false);
            }
            // removeReference runs last, after the alerts are already out of the in-memory list.
            disableAlerts(removedAlerts);
        }
    }

    /**
     * Does nothing when the id has no ticker list, which also skips alert cleanup. The existing
     * list object is emptied and refilled with finalOrderedList rather than replaced, so lists
     * previously returned by getWatchlistStocks see the new order.
     */
    public void updateWatchlistStocks(final String watchlistId, List<String> deleteTickerList, final List<String> finalOrderedList) {
        List<String> currentStocks = watchListStockMap.get(watchlistId);
        if (currentStocks != null) {
            deleteStocksFromWatchlist(watchlistId, deleteTickerList);
            currentStocks.removeAll(deleteTickerList);
            currentStocks.clear();
            currentStocks.addAll(finalOrderedList);
            // The database update receives both the deleted tickers and the final order.
            AppExecutors.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    dbUtility.removeStocksFromWatchlist(watchlistId, deleteTickerList, finalOrderedList);
                }
            });
        }
    }

    public void deleteWatchlist(final String watchlistId) {
        // Because Watchlist equality uses only the id, a probe with an empty name locates the
        // stored entry; an unknown id leaves everything unchanged.
        int index = watchlists.indexOf(new Watchlist(watchlistId, ""));
        if (index != -1) {
            watchlists.remove(index);
            watchListAlertMap.remove(watchlistId);
            watchListStockMap.remove(watchlistId);
            dbUtility.deleteWatchlist(watchlistId);
            AlertAPIImpl.getInstance().deleteWatchlist(watchlistId);
        }
    }

    /**
     * Guarantees at least one watchlist: when the list is empty it creates a default named My
     * Watchlist with its two map entries and database row, then returns the live list.
     */
    public List<Watchlist> getWatchlists() {
        if (watchlists.isEmpty()) {
            String uniqueWatchlistId = AppUtils.nextUniqueId();
            watchListStockMap.put(uniqueWatchlistId, new ArrayList<>());
            watchListAlertMap.put(uniqueWatchlistId, new ArrayList<>());
            watchlists.add(new Watchlist(uniqueWatchlistId, "My Watchlist"));
            dbUtility.addWatchlist("My Watchlist", uniqueWatchlistId);
        }
        return watchlists;
    }

    /**
     * Returns the live alert list, or null when the id has no entry; changes to it alter the
     * manager's state.
     */
    public ArrayList<Alert> getWatchlistAlerts(String watchlistId) {
        return watchListAlertMap.get(watchlistId);
    }

    /**
     * Returns all watchlists, creating the default one first when there are none.
     */
    public List<Watchlist> getAllWatchlists() {
        if (watchlists.isEmpty())
            return getWatchlists();
        return watchlists;
    }

    /**
     * Expects at least one watchlist, since get(0) on an empty list throws; getWatchlists creates
     * the default beforehand.
     */
    public Watchlist getCurrentSelectedWatchlist() {
        if (currentSelectedWatchlist == null)
            currentSelectedWatchlist = watchlists.get(0);
        return currentSelectedWatchlist;
    }

    /**
     * Same non-empty precondition as getCurrentSelectedWatchlist.
     */
    public String getFirstWatchlistId() {
        return watchlists.get(0).getId();
    }

    /**
     * Groups the watchlist's alerts by ticker into a new map, keeping list order within each
     * ticker: alerts A(AAPL), B(MSFT), C(AAPL) give {AAPL: [A, C], MSFT: [B]}. An unknown id gets
     * an empty alert list registered as a side effect and yields an empty map.
     */
    public HashMap<String, ArrayList<Alert>> getAlertsByStock(String watchlistId) {
        HashMap<String, ArrayList<Alert>> alertsByStockMap = new HashMap<>();
        ArrayList<Alert> alertArrayList = this.watchListAlertMap.get(watchlistId);
        if (alertArrayList == null) {
            alertArrayList = new ArrayList<>();
            watchListAlertMap.put(watchlistId, alertArrayList);
        }
        for (Alert alert : alertArrayList) {
            ArrayList<Alert> tickerAlertList = alertsByStockMap.get(alert.getTicker());
            if (tickerAlertList == null) {
                tickerAlertList = new ArrayList<>();
            }
            tickerAlertList.add(alert);
            alertsByStockMap.put(alert.getTicker(), tickerAlertList);
        }
        return alertsByStockMap;
    }

    /**
     * Never returns null: an unknown id is first given an empty ticker list, and the live list is
     * returned.
     */
    public List<String> getWatchlistStocks(String watchlistId) {
        if (!watchListStockMap.containsKey(watchlistId))
            watchListStockMap.put(watchlistId, new ArrayList<>());
        return watchListStockMap.get(watchlistId);
    }

    /**
     * Compares by id, and treats the first watchlist as selected when none has been set.
     */
    public boolean isFirstWatchlistSelected() {
        return watchlists.indexOf(getCurrentSelectedWatchlist()) == 0;
    }

    public boolean isWatchlistEmpty(String watchlistId) {
        List<String> tickerList = watchListStockMap.get(watchlistId);
        return (tickerList == null || tickerList.isEmpty());
    }

    /**
     * Matches names ignoring case, so Tech counts as a duplicate of TECH.
     */
    public boolean containsWatchlistName(String name) {
        for (Watchlist watchlist : watchlists) {
            if (watchlist.getName().equalsIgnoreCase(name))
                return true;
        }
        return false;
    }

    /**
     * Ids are compared ignoring case here, while Watchlist.equals compares them exactly.
     */
    public boolean containsWatchlistId(String watchlistid) {
        for (Watchlist watchlist : watchlists) {
            if (watchlist.getId().equalsIgnoreCase(watchlistid))
                return true;
        }
        return false;
    }

    /**
     * A null list is a no-op; otherwise the id must already have a ticker list, which is refilled
     * in place before the background database update.
     */
    public void updateStockOrder(final String watchlistId, final List<String> finalOrderedList) {
        if (finalOrderedList != null) {
            List<String> tickerList = watchListStockMap.get(watchlistId);
            tickerList.clear();
            tickerList.addAll(finalOrderedList);
            AppExecutors.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    dbUtility.updateTickerOrder(watchlistId, finalOrderedList);
                }
            });
        }
    }

    /**
     * The case-insensitive name check includes this watchlist's own name, so renaming tech to Tech
     * shows the duplicate-name toast and changes nothing. Otherwise the id must exist for the
     * lookup to succeed.
     */
    public void renameWatchlist(String watchlistId, String name) {
        if (containsWatchlistName(name)) {
            AppUtils.showLongToast(R.string.create_watchlist__duplicate_error_msg, Gravity.CENTER);
        } else {
            int index = watchlists.indexOf(new Watchlist(watchlistId, ""));
            Watchlist watchlist = watchlists.get(index);
            watchlist.setName(name);
            dbUtility.renameWatchlist(watchlistId, name);
        }
    }

    /**
     * Needs an existing alert list for the id. An alert equal to one already present replaces it
     * at the same position; a new one is appended.
     */
    public void addAlert(String watchlistId, Alert alert) {
        ArrayList<Alert> watchAlertList = watchListAlertMap.get(watchlistId);
        int index = watchAlertList.indexOf(alert);
        if (index == -1)
            watchAlertList.add(alert);
        else
            watchAlertList.set(index, alert);
        ArrayList<Alert> addedAlert = new ArrayList<>();
        addedAlert.add(alert);
        // Clears its triggered-time entry before the alert is saved.
        removeAlertsFromCache(addedAlert);
        pruneAlerts(addedAlert);
        dbUtility.addAlert(alert);
        Analytics.logNewUserEvent("alerts_added");
        // Milestone events fire only when the list size is exactly 10 or 5 after the change.
        if (watchAlertList.size() == 10) {
            Analytics.logNewUserEvent("10_alerts_added");
        } else if (watchAlertList.size() == 5) {
            Analytics.logNewUserEvent("5_alerts_added");
        }
    }

    /**
     * Alerts equal to any in newAlertList are removed and the new ones appended, so replaced
     * alerts move to the end: existing [A, B, C] with new [B, D] becomes [A, C, B, D]. Unlike
     * addAlert, an unknown id gets a new list, registered by the put below.
     */
    public void addAlerts(String watchlistId, ArrayList<Alert> newAlertList) {
        ArrayList<Alert> watchAlertList = watchListAlertMap.get(watchlistId);
        if (watchAlertList == null) {
            watchAlertList = new ArrayList<>();
        }
        watchAlertList.removeAll(newAlertList);
        watchAlertList.addAll(newAlertList);
        removeAlertsFromCache(newAlertList);
        pruneAlerts(newAlertList);
        watchListAlertMap.put(watchlistId, watchAlertList);
        // Saves the whole merged list, not only the new alerts.
        dbUtility.saveAlerts(watchAlertList);
        Analytics.logNewUserEvent("alerts_added");
        // A batch can skip a milestone: going from 4 to 6 alerts logs neither the 5 nor the 10
        // event.
        if (watchAlertList.size() == 10) {
            Analytics.logNewUserEvent("10_alerts_added");
        } else if (watchAlertList.size() == 5) {
            Analytics.logNewUserEvent("5_alerts_added");
        }
    }

}
