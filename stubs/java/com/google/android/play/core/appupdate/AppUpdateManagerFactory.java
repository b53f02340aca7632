// Stand-in for Play Core's in-app updates (Google Play is not here): no update is ever available.
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager(0);
    }
}
