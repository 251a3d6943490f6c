/*
 * Shows a notification for each Firebase Cloud Messaging message that has a notification payload,
 * using its title and body on CHANNEL_FIREBASE with the default notification sound; data-only
 * messages are ignored.
 */
package com.teltaro.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.teltaro.MainActivity;
import com.teltaro.R;

import java.util.Objects;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private void showNotification(RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the tap intent be used once; request code 2002 keeps it apart from
        // the athan's 2003 pending intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 2002, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "CHANNEL_FIREBASE")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(Objects.requireNonNull(remoteMessage.getNotification()).getTitle())
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses the same id as the athan notification, so either replaces the other; a missing
        // NotificationManager throws NullPointerException.
        Objects.requireNonNull(notificationManager)
                .notify(1813175408, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message.getNotification() != null)
            showNotification(message);
    }
}
