// Stand-in for Play Core's in-app updates (see AppUpdateManagerFactory).
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.tasks.Task;

/**
 * Always reports no update and never starts a flow, unlike Play Core.
 */
public class AppUpdateManager {
    private final int availableVersionCode;

    AppUpdateManager(int availableVersionCode) {
        this.availableVersionCode = availableVersionCode;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo(AppUpdateInfo.UPDATE_NOT_AVAILABLE, availableVersionCode));
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        return false;
    }
}
