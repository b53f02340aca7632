/*
 * Reads Firebase Remote Config values and applies them. It copies flags into preferences, swaps
 * the API base URL after a live check, deletes the current backend user when listed, and decides
 * whether an app update is forced. applyConfig starts a fetch but does not wait for it. Each apply
 * step therefore reads whatever values are active at that moment, and newly fetched ones take
 * effect on a later call.
 */
package com.dorrito.stockapp;

import android.util.Log;
import android.webkit.URLUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dorrito.stockapp.serverapis.APIConstants;
import com.dorrito.stockapp.serverapis.APIExecutor;
import com.dorrito.stockapp.serverapis.APIUserDeleter;
import com.dorrito.stockapp.ui.UserPrefs;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigManager {

    private static RemoteConfigManager instance;

    private final String tag = RemoteConfigManager.class.toString();

    private FirebaseRemoteConfig remoteConfig;

    private RemoteConfigManager() {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings.Builder configBuilder = new FirebaseRemoteConfigSettings.Builder();
        // Fetches made within 1800 s of the last one are served from the cached values.
        configBuilder.setMinimumFetchIntervalInSeconds(1800);
        remoteConfig.setConfigSettingsAsync(configBuilder.build());
    }

    /**
     * Created lazily on first use and shared afterwards.
     */
    public static RemoteConfigManager getInstance() {
        if(instance == null) {
            instance = new RemoteConfigManager();
        }
        return instance;
    }

    /**
     * A background thread stores the remote URL only if it is well formed, differs from the stored
     * one ignoring case, and passes the API validity check. Meanwhile the caller sets
     * APIConstants.BASE_URL from the stored value, which is usually still the previous one, so a
     * new URL usually applies on a later call.
     */
    private void applyBaseUrlConfig() {
        Thread fetchRemoteUrlTask = new Thread(new Runnable() {
            @Override
            public void run() {
                String remoteUrl = remoteConfig.getString("server_api_base_url");
                // With nothing stored yet, the current APIConstants.BASE_URL counts as the last
                // URL.
                String lastStoredRemoteUrl = Prefs.getString("base_url_pref_key", APIConstants.BASE_URL);

                if(URLUtil.isValidUrl(remoteUrl) && !remoteUrl.equalsIgnoreCase(lastStoredRemoteUrl)) {
                    // New url received. Validate it first. If new url is not working stop processing further.
                    if (!APIExecutor.getInstance().isBaseUrlValid(remoteUrl)) {
                        return;
                    }

                    // works fine. save this new url.
                    Prefs.putString("base_url_pref_key", remoteUrl);
                }
            }
        });
        fetchRemoteUrlTask.start();

        String currentBaseUrl = Prefs.getString("base_url_pref_key", APIConstants.BASE_URL);
        // Keeps an empty stored value from replacing the base URL.
        if(currentBaseUrl != null && !currentBaseUrl.isEmpty()) {
            // stored value is set as base url.
            APIConstants.BASE_URL = currentBaseUrl;
        }
    }

    /**
     * Copies the active flag into preferences so it can be read through Prefs.
     */
    private void applyFcmNotificationConfig() {
        boolean useFcmNotification = remoteConfig.getBoolean("use_fcm_notification");
        Prefs.putBoolean("should_use_fcm_notif_pref_key", useFcmNotification);
    }

    /**
     * Both server-call switches are copied into preferences so they can be read through Prefs
     * without Remote Config.
     */
    private void applyServerCallConfig() {
        boolean shouldStopServerCall = remoteConfig.getBoolean("should_stop_server_call");
        Log.d("robin_server", "default values is shouldStopServerCall " + shouldStopServerCall);

        Prefs.putBoolean("stockapp.should_stop_server_call", shouldStopServerCall);

        boolean shouldStopFreemiumServerCall = remoteConfig.getBoolean("should_freemium_user_stop_server_call");
        Prefs.putBoolean("stockapp.should_freemium_user_stop_server_call", shouldStopFreemiumServerCall);
        Log.d("robin_server", "default values is shouldStopFreemiumServerCall " + shouldStopFreemiumServerCall);

    }

    /**
     * The remote value is a semicolon-separated list of backend user ids. For example, "a;b;c"
     * splits into three ids, and deletion runs only on an exact match with the stored backend id.
     * The check runs on the single background thread, and any exception goes to Crashlytics
     * instead of being thrown.
     */
    private void checkUserDeleteList() {
        final String deleteList = remoteConfig.getString("user_delete_list");
        Log.d("robin_delete", "deletlist = " + deleteList);
        AppExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if(deleteList != null && !deleteList.isEmpty()) {
                    try {
                        List<String> list = Arrays.asList(deleteList.split(";"));
                        Log.d("robin_delete", "delete list = " + list);
                        String currentUserId = UserPrefs.getBackendUserId();
                        if(list.contains(currentUserId)) {
                            APIUserDeleter.deleteUser();
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        });
    }

    /**
     * The fetch is only started here. The steps below read values that were already active.
     */
    public void applyConfig() {
        remoteConfig.fetchAndActivate();
        applyBaseUrlConfig();
        applyFcmNotificationConfig();
        applyServerCallConfig();
        checkUserDeleteList();
    }

    /**
     *
     * @param currentVersionCode this value is the complete version code of the version.
     * @param currentUpdateVersionPriority key whose update priority is looked up in the config.
     * @return true if the update shall be forced.
     */
    public boolean isUpdateRequired(int currentVersionCode, int currentUpdateVersionPriority) {
        // With config {"min_version":1081,"1081":5}, isUpdateRequired(1091, 1081) finds priority 5
        // and returns true. isUpdateRequired(1091, 1090) finds no key, so the priority is 0, and
        // since 1091 >= 1081 the result is false. A malformed config or a missing min_version
        // throws JSONException and gives false.
        try {
            /**
             * The config contains the minimum version and update priorities per version, like:
             * {
             *   "min_version": 1081,
             *   "1081": 5
             * }
             */

            String updateConfig = remoteConfig.getString("force_update_config");
            Log.d(tag, "updateConfig = " + updateConfig);

            JSONObject config = new JSONObject(updateConfig);
            int minVersionCode = config.getInt("min_version");
            Log.d(tag, "minVersionCode = " + minVersionCode);
            int currentVersionUpdatePriority = 0;

            // The second argument, turned into a string, is the JSON key looked up.
            if(config.has(String.valueOf(currentUpdateVersionPriority))) {
                currentVersionUpdatePriority = config.getInt(String.valueOf(currentUpdateVersionPriority));
            }
            Log.d(tag, "currentUpdateVersionPriority = " + currentVersionUpdatePriority);

            /**
             * Update will be required if current app version is less than min update version
             * or currentUpdateVersionPriority >= 5
             */
            if(currentVersionCode < minVersionCode || currentVersionUpdatePriority >= 5) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
