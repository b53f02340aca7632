package com.dorrito.stockapp;

import android.app.Activity;
import android.content.IntentSender;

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
        final c.a.b.d.a.a.b_2 appUpdateManager = c.a.b.d.a.a.c_2.a(activity.getBaseContext());

        // Checks that the platform will allow the specified type of update.
        appUpdateManager.a().addOnSuccessListener(new OnSuccessListener<c.a.b.d.a.a.a_2>() {
            @Override
            public void onSuccess(c.a.b.d.a.a.a_2 appUpdateInfo) {
                if (appUpdateInfo.r() == 2
                        && isUpdateRequiredFor(appUpdateInfo.b())
                        && appUpdateInfo.n(1)) {
                    // Request the update.
                    try {
                        appUpdateManager.b(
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
                } else if (appUpdateInfo.r() == 3) {
                    // If an in-app update is already running, resume the update.
                    try {
                        appUpdateManager.b(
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
