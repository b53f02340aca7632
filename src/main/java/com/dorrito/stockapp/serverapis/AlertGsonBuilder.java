/*
 * Maps each alert type code to its Alert subclass through a static table filled once when the
 * class loads. Lookups by code go through getAlertClass, and the reverse direction asks the alert
 * for its own type. createGson returns a default Gson with no extra adapters.
 */
package com.dorrito.stockapp.serverapis;

import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.alerts.NetPercentChangeAlert;
import com.dorrito.stockapp.alerts.SimpleDailyPercentChangeAlert;
import com.dorrito.stockapp.alerts.SimplePriceAlert;
import com.dorrito.stockapp.alerts.SimpleVolumePercentAlert;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Serializes alerts with their class code "C", which is each alert class's alertType string.
 */
public class AlertGsonBuilder {
    /**
     * Keyed by each class's alertType; if two classes shared a code, the later put would replace
     * the earlier one.
     */
    private static final Map<String, Class<? extends Alert>> CLASSES = new HashMap<>();

    static {
        CLASSES.put(SimplePriceAlert.alertType, SimplePriceAlert.class);
        CLASSES.put(SimpleDailyPercentChangeAlert.alertType, SimpleDailyPercentChangeAlert.class);
        CLASSES.put(NetPercentChangeAlert.alertType, NetPercentChangeAlert.class);
        CLASSES.put(SimpleVolumePercentAlert.alertType, SimpleVolumePercentAlert.class);
    }

    public static Gson createGson() {
        return new Gson();
    }

    public static Class<? extends Alert> getAlertClass(String code) {
        Class<? extends Alert> alertClass = CLASSES.get(code);
        // A null code also lands here, because the map holds no null key, so callers get
        // IllegalArgumentException rather than a null class.
        if (alertClass == null) {
            throw new IllegalArgumentException("Unknown alert code " + code);
        }
        return alertClass;
    }

    public static String getClassName(Alert alert) {
        return alert.getAlertType();
    }

    public static Class<? extends Alert> getTypeForClassName(String className) {
        return getAlertClass(className);
    }
}
