// Stand-in for Firebase Cloud Messaging: no push server here, so nothing arrives by itself.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// A push message: its sender, its data map and an optional notification, built from the
// values given to it.
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    // A null data map gives an empty one; a null notification body gives no notification.
    public RemoteMessage(String from, Map<String, String> data, String notificationBody) {
        this.from = from;
        this.data = data == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
