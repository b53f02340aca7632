/*
 * Holds a shared, mutable subscription status and reads the stored backend user id, or an empty
 * string when none is stored.
 */
package com.dorrito.stockapp.serverapis;

import com.dorrito.stockapp.Prefs;

public class AppUserData {
    public static int subStatus =1;

    public static String getUserId(){
        return Prefs.getString("com.jdoe.stock_backend_pref_user_id_key","");
    }
}
