/*
 * Stand-in for the Firebase instance-id client (com.google.firebase:firebase-iid, served only from
 * Google's Maven repository and needing Google Play services): only the members the app uses.
 *
 * When FirebaseInstanceId makes a new token it starts the app's subclass (declared in the manifest
 * with the intent filter "com.google.firebase.INSTANCE_ID_EVENT") with that action, as the real
 * client does; onTokenRefresh then runs.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called when a new token has been made. */
    public void onTokenRefresh() {
    }
}
