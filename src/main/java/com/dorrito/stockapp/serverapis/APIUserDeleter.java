package com.dorrito.stockapp.serverapis;

import com.dorrito.stockapp.serverapis.user.UserAPIImpl;
import com.dorrito.stockapp.ui.UserPrefs;

/**
 * Deletes this device's user on the backend, as remote config's user_delete_list asks.
 */
public class APIUserDeleter {
    public static void deleteUser() {
        UserAPIImpl.getInstance().deleteUser(UserPrefs.getEmailId());
    }
}
