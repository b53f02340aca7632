/*
 * Counts failures per endpoint and sends every third one to Firebase Crashlytics as a
 * ServerAPIException, also logging it under the tag stockdev_api. getInstance lazily creates one
 * shared reporter, and both report methods read and write the same count map, storing the new
 * count back on every call. reportApiError wraps only the message, while reportApiException also
 * attaches the caught exception as the cause.
 */
package com.dorrito.stockapp.serverapis.error;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;

public class ServerAPIErrorReporter {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ServerAPIErrorReporter instance;
    private final int MAX_RETRIES_ALLOWED_FOR_API = 2; // failures per endpoint tolerated before one is reported

    /**
     * Both report methods update the same entry for an endpoint, so error and exception reports
     * for it advance one shared count.
     */
    private HashMap<String, Integer> apiCallCountMap; // keyed by endpoint

    private ServerAPIErrorReporter() {
        // make singleton
        apiCallCountMap = new HashMap<>();
    }

    public static ServerAPIErrorReporter getInstance() {
        if (instance == null) {
            instance = new ServerAPIErrorReporter();
        }
        return instance;
    }

    private ServerAPIException createApiException(String endpoint, String additionalMessage) {
        switch (endpoint) {
            case "/alert/update": {
                return new ServerAPIException(additionalMessage);
            }
            case "/user/pref": {
                return new ServerAPIException(additionalMessage);
            }
            case "/alert/deleteWatchlist": {
                return new ServerAPIException(additionalMessage);
            }
            case "/alert/deleteAlert": {
                return new ServerAPIException(additionalMessage);
            }
            case "/user/get": {
                return new ServerAPIException(additionalMessage);
            }
        }
        return new ServerAPIException(additionalMessage);
    }

    /**
     * For a fresh endpoint the stored counts go 1, then 2; on the third call the count of 2
     * reaches the limit, the exception is recorded and 0 is stored, so the 3rd, 6th and 9th
     * failures are the ones reported.
     */
    public void reportApiError(String endpoint, String errorMessage) {
        Integer errorCount = apiCallCountMap.get(endpoint);
        if (errorCount == null) {
            errorCount = 0;
        }
        if (errorCount >= MAX_RETRIES_ALLOWED_FOR_API) {
            ServerAPIException apiException = createApiException(endpoint, errorMessage);
            FirebaseCrashlytics.getInstance().recordException(apiException);
            Log.d("stockdev_api", "Exception message is " + errorMessage);
            // counting starts over after a report
            errorCount = 0;
        } else {
            errorCount++;
        }
        apiCallCountMap.put(endpoint, errorCount);
    }

    /**
     * Counts exactly like reportApiError against the same entry; only the recorded exception
     * differs, carrying the caught exception as its cause.
     */
    public void reportApiException(String endpoint, String errorMessage, Exception exception) {
        Integer errorCount = apiCallCountMap.get(endpoint);
        if (errorCount == null) {
            errorCount = 0;
        }
        if (errorCount >= MAX_RETRIES_ALLOWED_FOR_API) {
            ServerAPIException apiException = new ServerAPIException(errorMessage, exception);
            FirebaseCrashlytics.getInstance().recordException(apiException);
            Log.d("stockdev_api", "Exception is " + exception);
            // counting starts over after a report
            errorCount = 0;
        } else {
            errorCount++;
        }
        apiCallCountMap.put(endpoint, errorCount);
    }
}
