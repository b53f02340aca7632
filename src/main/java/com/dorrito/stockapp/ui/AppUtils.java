package com.dorrito.stockapp.ui;

import com.dorrito.stockapp.Prefs;
import com.dorrito.stockapp.activities.MainActivity;

public class AppUtils {
    private static boolean extendedHoursEnabled;
    private static boolean alertSoundOnlyOnce;

    /**
     * Caches both flags from Prefs. Until this runs both read false; the stored defaults are
     * extended hours off and sound-only-once on.
     */
    public static void loadPrefs(){
        extendedHoursEnabled = Prefs.getBoolean("pref_check_for_extended_hours_trading", false);
        alertSoundOnlyOnce = Prefs.getBoolean("pref_alert_sound_only_once", true);
    }

    public static boolean getExtendedHoursEnabled(){
        return extendedHoursEnabled;
    }

    public static void setExtendedHoursEnabled(boolean status){
        extendedHoursEnabled = status;
        Prefs.putBoolean("pref_check_for_extended_hours_trading", status);
    }

    public static void setAlertSoundOnlyOnce(boolean status){
        alertSoundOnlyOnce = status;
        Prefs.putBoolean("pref_alert_sound_only_once", status);
    }

    /**
     * True while MainActivity is paused, or whenever only-once is set, whatever the pause state.
     */
    public static boolean isAlertSoundSuppressed(){
        return MainActivity.isPaused || alertSoundOnlyOnce;
    }

}
