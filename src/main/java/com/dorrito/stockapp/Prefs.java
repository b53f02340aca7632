/*
 * Static shortcuts for reading and writing single keys in the application's default
 * SharedPreferences. The instance is captured when the class first loads, so StockAppApplication
 * must be able to supply it before any Prefs call.
 */
package com.dorrito.stockapp;

import android.content.SharedPreferences;

import java.util.Set;

public class Prefs {
    private static SharedPreferences prefs = StockAppApplication.getDefaultPrefs();

    public static boolean contains(String key) {
        return prefs.contains(key);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public static Set<String> getStringSet(String key, Set<String> defaultValue) {
        return prefs.getStringSet(key, defaultValue);
    }

    public static void remove(String key) {
        // apply() changes the in-memory values at once and writes to disk in the background, so a
        // read right after a put already sees the new value.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putStringSet(String key, Set<String> value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }
}
