// Stand-in for Firebase Cloud Messaging's service base class: a plain Service whose callbacks
// a caller (a test, or whatever delivers a push on this machine) invokes directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
