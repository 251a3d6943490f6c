/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which cannot be had on these machines: Firebase Cloud Messaging is not served; whoever delivers a message builds the RemoteMessage and hands it to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
