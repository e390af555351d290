/*
 * Stand-in for Firebase Cloud Messaging (a push service, not rebuilt here): one received message.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * Unlike the real class, this has no getters such as getTitle or getBody.
     */
    public static class Notification {
    }
}
