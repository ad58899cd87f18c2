// Stand-in for Firebase Cloud Messaging: a message read from extras; title, body and click_action form its notification.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    /**
     * Reads plain title, body and click_action extras; the real class takes notification fields
     * from its own reserved keys.
     */
    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.equals("title") && !key.equals("body") && !key.equals("click_action")) {
                data.put(key, (String) value);
            }
        }
        String title = extras.getString("title"), body = extras.getString("body");
        notification = title == null && body == null ? null : new Notification(title, body, extras.getString("click_action"));
    }

    public Map<String, String> getData() { return data; }

    public Notification getNotification() { return notification; }

    public static class Notification {
        private final String title, body, clickAction;

        Notification(String title, String body, String clickAction) {
            this.title = title;
            this.body = body;
            this.clickAction = clickAction;
        }

        public String getTitle() { return title; }

        public String getBody() { return body; }

        public String getClickAction() { return clickAction; }
    }
}
