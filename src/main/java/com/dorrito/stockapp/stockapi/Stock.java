/*
 * Base quote type holding a ticker and, per watchlist id, the alert state for that stock. Equality
 * and hashing ignore ticker case, so "aapl" and "AAPL" match in sets and maps; both need a
 * non-null ticker.
 */
package com.dorrito.stockapp.stockapi;

import java.util.HashMap;
import java.util.Map;

/**
 * This is base class for all Stocks
 */
public class Stock {

    private String ticker;

    private Map<String, AlertsInfo> alertsInfoMap;

    public Stock(String ticker) {
        this.ticker = ticker;
    }

    // the map is created when the first pair is added
    public void putAlertsInfo(String watchlistId, AlertsInfo alertsInfo) {
        if(alertsInfoMap == null) {
            alertsInfoMap = new HashMap<>();
        }
        alertsInfoMap.put(watchlistId, alertsInfo);
    }

    /**
     * Returns null both when no alerts were ever added and when the watchlist id has no entry.
     */
    public AlertsInfo getAlertsInfo(String watchlistId) {
        return alertsInfoMap == null ? null : alertsInfoMap.get(watchlistId);
    }

    public String getTicker() {
        return ticker;
    }

    /**
     * Compares only tickers; alert info and subclass fields are ignored, so a GoogleAPIStock and a
     * BingAPIStock with the same ticker are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof Stock)) {
        return false;
        }
        return (this.getTicker().equalsIgnoreCase(((Stock)obj).getTicker()));
    }

    @Override
    public int hashCode() {
        return getTicker().toLowerCase().hashCode();
    }

    /**
     * The constructor takes isAnyAlertTriggered first, the reverse of the field order.
     */
    public static class AlertsInfo {

        private boolean isTriggeredAlertPositive;
        private boolean isAnyAlertTriggered;

        public AlertsInfo(boolean isAnyAlertTriggered, boolean isTriggeredAlertPositive) {
            this.isTriggeredAlertPositive = isTriggeredAlertPositive;
            this.isAnyAlertTriggered = isAnyAlertTriggered;
        }

        public boolean isAnyAlertTriggered() {
            return isAnyAlertTriggered;
        }

        public boolean isTriggeredAlertPositive() {
            return isTriggeredAlertPositive;
        }
    }
}
