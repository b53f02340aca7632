/*
 * Defines the shared base for stock alerts: each alert is identified by ticker, watchlist id and
 * type, which together form its storage key, its equality and its hash. Subclasses supply
 * evaluation against a Stock, messages, category, validation and notes. The base removes the
 * stored entry and its flag.
 */
package com.dorrito.stockapp.alerts;

import android.util.Log;

import com.dorrito.stockapp.Prefs;
import com.dorrito.stockapp.serverapis.alert.AlertPrefs;
import com.dorrito.stockapp.sorting.StockMetric;
import com.dorrito.stockapp.stockapi.Stock;

import java.util.Date;

abstract public class Alert {

    private String ticker;
    private String watchlistId;
    /**
     * Public and never assigned in this class, so it stays null unless outside code sets it.
     */
    public Date lastTriggeredTime=null;

    public Alert() {
    }

    public Alert(String ticker, String watchlistId) {
        this.ticker = ticker;
        this.watchlistId = watchlistId;
    }
    public abstract boolean evaluate(Stock s);
    public abstract String getAlertMessage();
    public abstract String getAlertType();

    /**
     * Removes the alert from the stored prefs and from the alert prefs.
     */
    public void removeReference() {
        // The key has the form ticker_watchlistId_type, for example XYZ_w1_simple_price_alert.
        // Stripping "_" plus the type below gives XYZ_w1, the key under which the alert flag is
        // cleared.
        String storeKey = getStorageKey();
        if (storeKey != null) {
            Prefs.remove(storeKey);
            String removeKey = storeKey.replace("_"+getAlertType(), "");
            AlertPrefs.getInstance().removeFlag(removeKey);
            Log.d("app_api", "removing ref for " + removeKey);
        }
    }

    /**
     * Joins ticker, watchlist id and type with underscores; a null part appears as the text null.
     */
    public String getStorageKey() {
        return getTicker() + "_"
                + watchlistId + "_" + getAlertType();
    }

    @Override
    public boolean equals(Object other) {
        // Alerts are equal when ticker, watchlist id and type match, ignoring case. Thresholds,
        // notes and trigger state are not compared; matchesCriteria covers those.
        return (other instanceof Alert) && this.getTicker().equalsIgnoreCase(((Alert)other).getTicker())
                && (this.getWatchlistId().equalsIgnoreCase(((Alert)other).getWatchlistId()))
                && (this.getAlertType().equalsIgnoreCase(((Alert)other).getAlertType()));
    }

    public abstract StockMetric getAlertCategory();

    public abstract String getValidationError();

    public abstract String getNote();

    public abstract boolean isTriggered();

    public String getTicker() {
        return ticker;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields that equals compares, and like equals ignores case.
        return (getTicker()+"_"+getWatchlistId()+"_"+getAlertType()).toLowerCase().hashCode();
    }

    public String getWatchlistId() {
        return watchlistId;
    }

    /**
     * Checks whether the criteria used for the alert match.
     */
    public abstract boolean matchesCriteria(Alert alert);

    public abstract boolean isPositive();

    public abstract void setNote(String note);

    public void setWatchlistId(String watchlistId) {
        this.watchlistId = watchlistId;
    }
}
