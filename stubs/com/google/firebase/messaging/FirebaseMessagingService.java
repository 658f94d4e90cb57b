/*
 * Stand-in for the Firebase Cloud Messaging client (com.google.firebase:firebase-messaging, served
 * only from Google's Maven repository and needing Google Play services and a project
 * configuration): only the members the app uses.
 *
 * A push arrives as the real client delivers it: an Intent with action
 * "com.google.firebase.MESSAGING_EVENT" started on the app's subclass (declared in the manifest
 * with that intent filter), its extras being the message: "from", the data pairs, and
 * "gcm.notification.*" for a notification part. Under Robolectric:
 * Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called for each message that arrives. */
    public void onMessageReceived(RemoteMessage message) {
    }
}
