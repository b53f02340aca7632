package com.dorrito.stockapp.utils;

import com.dorrito.stockapp.Prefs;
import com.dorrito.stockapp.sorting.StockMetric;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import models.AlertItem;

/**
 * The order and on/off state of the stock alerts and of the reddit alerts, kept in prefs. The
 * stock alerts default to the app's alert categories in their own order, all on; no reddit alert
 * is known to this version, so that list defaults to empty.
 */
public class AlertOrderUtils {
    private static final String KEY_STOCK_ALERTS = "com.dorrito.stockapp.pref.stock_alert_order";
    private static final String KEY_REDDIT_ALERTS = "com.dorrito.stockapp.pref.reddit_alert_order";

    private static List<AlertItem> load(String key, List<AlertItem> defaults) {
        String json = Prefs.getString(key, "");
        if (json.isEmpty()) {
            return defaults;
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<AlertItem>>() {
        }.getType());
    }

    private static List<AlertItem> defaultStockAlerts() {
        List<AlertItem> alerts = new ArrayList<>();
        for (StockMetric metric : StockMetric.values()) {
            alerts.add(new AlertItem(metric.toString(), true));
        }
        return alerts;
    }

    public static List<AlertItem> getStockAlerts() {
        return load(KEY_STOCK_ALERTS, defaultStockAlerts());
    }

    public static List<AlertItem> getRedditAlerts() {
        return load(KEY_REDDIT_ALERTS, new ArrayList<AlertItem>());
    }

    public static void saveStockAlerts(List<AlertItem> alerts) {
        Prefs.putString(KEY_STOCK_ALERTS, new Gson().toJson(alerts));
    }

    public static void saveRedditAlerts(List<AlertItem> alerts) {
        Prefs.putString(KEY_REDDIT_ALERTS, new Gson().toJson(alerts));
    }

    public static void resetStockAlerts() {
        Prefs.remove(KEY_STOCK_ALERTS);
    }

    public static void resetRedditAlerts() {
        Prefs.remove(KEY_REDDIT_ALERTS);
    }
}
