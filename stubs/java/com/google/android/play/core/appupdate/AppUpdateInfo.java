// Stand-in for Play Core's in-app updates (see AppUpdateManagerFactory).
package com.google.android.play.core.appupdate;

/**
 * isUpdateTypeAllowed is fixed at false; Play Core answers per update type.
 */
public class AppUpdateInfo {
    public static final int UPDATE_NOT_AVAILABLE = 1;
    private final int updateAvailability;
    private final int availableVersionCode;

    AppUpdateInfo(int updateAvailability, int availableVersionCode) {
        this.updateAvailability = updateAvailability;
        this.availableVersionCode = availableVersionCode;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }

    public boolean isUpdateTypeAllowed(int updateType) {
        return false;
    }
}
