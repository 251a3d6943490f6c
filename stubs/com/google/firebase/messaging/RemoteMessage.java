/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage, which cannot be had on these machines: Firebase Cloud Messaging is not served; whoever delivers a message builds the RemoteMessage and hands it to onMessageReceived.
 */
package com.google.firebase.messaging;

public class RemoteMessage {
    private final Notification notification;

    /** @param notification null for a data-only message */
    public RemoteMessage(Notification notification) {
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
