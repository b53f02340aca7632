package com.dorrito.stockapp;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.tasks.OnSuccessListener;

/**
 * After check for updates, it might start the update flow.
 * Whether the update is required is decided by the remote config.
 */
public class AppUpdateChecker {

    private static boolean isUpdateRequiredFor(int currentVersionUpdatePriority) {
        int versionCode = 1091;
        return RemoteConfigManager.getInstance().isUpdateRequired(versionCode, currentVersionUpdatePriority);
    }

    /**
     * Checks for app updates and starts the update flow when an update is required.
     * @param activity Where the update can be shown
     */
    public static void checkAndStartUpdate(final Activity activity) {
        // Creates instance of the manager.
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity.getBaseContext());

        // Checks that the platform will allow the specified type of update.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.updateAvailability() == 2
                        && isUpdateRequiredFor(appUpdateInfo.availableVersionCode())
                        && appUpdateInfo.isUpdateTypeAllowed(1)) {
                    // Request the update.
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                // update type
                                1,
                                // current activity
                                activity,
                                // request code
                                89);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } else if (appUpdateInfo.updateAvailability() == 3) {
                    // If an in-app update is already running, resume the update.
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                1,
                                activity,
                                89);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
