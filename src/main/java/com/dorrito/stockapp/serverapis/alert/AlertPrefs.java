/*
 * Stores boolean flags in a private SharedPreferences file, reached through a lazily created
 * singleton that needs the application context on first use. Writes use apply, so a read right
 * after setFlag sees the new value in memory while the disk write may still be pending.
 */
package com.dorrito.stockapp.serverapis.alert;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrito.stockapp.StockAppApplication;

public class AlertPrefs {

    private static AlertPrefs cInstance;
    private final String PREF_NAME = "stockapp_alerts_pref";
    private SharedPreferences sharedPreferences;

    private AlertPrefs() {
        sharedPreferences = StockAppApplication.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static AlertPrefs getInstance() {
        if (cInstance == null) {
            synchronized (AlertPrefs.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (cInstance == null) {
                    cInstance = new AlertPrefs();
                }
            }
        }
        return cInstance;
    }

    public boolean getFlag(String prefKey, boolean defaultValue) {
        return sharedPreferences.getBoolean(prefKey, defaultValue);
    }


    /**
     * After removal, getFlag returns whatever default the caller passes.
     */
    public void removeFlag(String prefKey) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(prefKey);
        editor.apply();
    }

    public void setFlag(String prefKey, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(prefKey, value);
        editor.apply();
    }
}
