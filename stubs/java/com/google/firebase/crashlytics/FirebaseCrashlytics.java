// Stand-in for Firebase Crashlytics (not served by Maven Central): records non-fatal exceptions
// and the user id in memory and in the log; nothing is sent anywhere.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private final List<Throwable> recorded = new ArrayList<>();
    private String userId;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public synchronized void recordException(Throwable throwable) {
        Log.w("Crashlytics", "non-fatal", throwable);
        recorded.add(throwable);
    }

    public void setUserId(String id) {
        userId = id;
    }

    public synchronized List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(recorded);
    }
}
