/*
 * Holds one shared store of a symbol-to-Stock map and a list of Alert objects, created on the
 * first getInstance call. The getters return the live collections and the setters replace them
 * outright, so every caller reads and changes the same state.
 */
package com.dorrito.stockapp;

import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.stockapi.Stock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Alert Store storing all stocks and alert session wise.
 */
public class AlertStore {

    private static AlertStore instance;
    private Map<String, Stock> stocks = new HashMap<>();
    private List<Alert> alerts = new ArrayList<>();

    private AlertStore() {
    }

    /**
     * The second null check inside the class lock stops a thread that waited on the lock from
     * building another instance.
     */
    public static AlertStore getInstance() {
        if (instance == null) {
            synchronized (AlertStore.class) {
                if (instance == null) {
                    instance = new AlertStore();
                }
            }
        }
        return instance;
    }

    public Map<String, Stock> getStocks() {
        return stocks;
    }

    public List<Alert> getAlerts() {
        return alerts;
    }

    public void setStocks(Map<String, Stock> stocks) {
        this.stocks = stocks;
    }

    public void setAlerts(List<Alert> alerts) {
        this.alerts = alerts;
    }
}
