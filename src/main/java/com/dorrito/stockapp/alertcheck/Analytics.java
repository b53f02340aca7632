/*
 * Static wrappers over Firebase Analytics: each method builds a Bundle, logs the named event and
 * writes a debug line. logNewUserEvent fires only when RatingPrompt does not report the user as
 * old.
 */
package com.dorrito.stockapp.alertcheck;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorrito.stockapp.StockAppApplication;
import com.dorrito.stockapp.ui.RatingPrompt;

import java.util.Map;

public class Analytics {
    /**
     * Fetched once from the application when the class first loads.
     */
    private static FirebaseAnalytics firebaseAnalytics = StockAppApplication.getAnalytics();

    public static void logClick(String eventName) {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(eventName, bundle);
        Log.d("dev_analytics", "sendClickEvent called for " + eventName);
    }

    public static void logItemSelection(String eventName, String selectedValue) {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", selectedValue);
        firebaseAnalytics.logEvent(eventName, bundle);
        Log.d("dev_analytics", "sendItemSelectionEvent called for " + eventName + " for selectedValue = " + selectedValue);
    }

    /**
     * Custom properties are written after "item_name", so a map entry under that key replaces
     * selectedValue. An empty map gives the same bundle as logItemSelection.
     */
    public static void logItemSelectionWithData(String eventName, String selectedValue, Map<String, String> customProperties) {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", selectedValue);
        for (Map.Entry<String, String> entry : customProperties.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        firebaseAnalytics.logEvent(eventName, bundle);
        Log.d("dev_analytics", "sendItemSelectionEventCustomData called for " + eventName + " for selectedValue = " + selectedValue);
    }

    public static void logNewUserEvent(String eventName) {
        if (!RatingPrompt.isUserOld()) {
            Bundle bundle = new Bundle();
            firebaseAnalytics.logEvent(eventName, bundle);
            Log.d("dev_analytics", "sendNewUserEvent called for " + eventName);
        }
    }
}
