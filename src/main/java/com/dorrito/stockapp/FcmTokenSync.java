package com.dorrito.stockapp;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dorrito.stockapp.ui.UserPrefs;

public class FcmTokenSync {

    /**
     * Stores the current fcm token and marks it as changed when it differs from the stored one.
     */
    public static void syncFcmToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("robin_token", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new token
                        String token = task.getResult();
                        if(token == null) return;
                        // check if current token is changed from last registered token
                        if(!UserPrefs.getDeviceToken().equals(token)) {
                            // save token now
                            UserPrefs.setDeviceToken(token);

                            // mark device token changed
                            Prefs.putBoolean(StockAppApplication.KEY_HAS_DEVICE_TOKEN_CHANGED, true);

                            Log.d("robin_fcm", "token is changed = " + token);
                        }
                    }
                });
    }
}
