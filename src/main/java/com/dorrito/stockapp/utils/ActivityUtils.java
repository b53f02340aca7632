package com.dorrito.stockapp.utils;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import com.dorrito.stockapp.R;

/**
 * Window styling shared by screens: the status bar takes the app's dark primary colour.
 */
public class ActivityUtils {
    public static void applyWindowStyle(Activity activity) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }
}
