/*
 * Feeds MyFirebaseMessagingService two messages and checks what the notification manager holds
 * after each. A message with no notification part posts nothing. A message with a title and body
 * posts an auto-cancelling notification on "CHANNEL_FIREBASE" with that title and text, whose tap
 * opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.teltaro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.teltaro.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void notificationMessageIsShownAndDataOnlyMessageIsNot() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // With no notification part there is nothing to show, so the manager's list must stay
        // empty.
        service.onMessageReceived(new RemoteMessage(null));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("Ramadan", "Ramadan starts tomorrow")));
        // Index 0 is the only notification posted, since the first message added none.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("CHANNEL_FIREBASE", notification.getChannelId());
        assertEquals("Ramadan", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ramadan starts tomorrow", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP has MainActivity brought forward with any activities above it
        // closed, rather than a new copy being stacked on top.
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
