/*
 * Stand-in for the Firebase Cloud Messaging client (see FirebaseMessagingService): a received
 * message, read from the extras the push was delivered with.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Map<String, String> mData = new LinkedHashMap<>();
    private final String mFrom;
    private final Notification mNotification;

    /**
     * Builds the message from push extras: "from" is the sender, "gcm.notification.*" keys the
     * notification part, other "google."/"gcm." keys and "collapse_key"/"message_type" are
     * transport fields; every other string extra is a data pair.
     */
    public RemoteMessage(Bundle bundle) {
        mFrom = bundle.getString("from");
        boolean hasNotification = false;
        for (String key : bundle.keySet()) {
            if (key.startsWith(NOTIFICATION_PREFIX)) {
                hasNotification = true;
            } else if (bundle.getString(key) != null && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("collapse_key") && !key.equals("message_type")) {
                mData.put(key, bundle.getString(key));
            }
        }
        mNotification = hasNotification ? new Notification(bundle.getString(NOTIFICATION_PREFIX + "body")) : null;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public String getFrom() {
        return mFrom;
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mBody;

        Notification(String body) {
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }
    }
}
