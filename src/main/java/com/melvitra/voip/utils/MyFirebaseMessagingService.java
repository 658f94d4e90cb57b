/*
 * Handles incoming Firebase Cloud Messaging messages. When a message has a data payload and the
 * stored preferences load, the payload text goes to the main screen. If no MainActivity instance
 * exists, a new activity is started with the payload. Otherwise the payload is broadcast inside
 * this app's own package. A notification payload is only logged, and sendNotification builds a
 * one-shot, auto-cancelling notification that opens MainActivity.
 */
package com.melvitra.voip.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.melvitra.voip.MelviTraApp;
import com.melvitra.voip.MainActivity;
import com.melvitra.voip.local.LocalPreferences;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * The static MainActivity.instance decides the route: null means launch the activity, non-null
     * means broadcast to the running one.
     */
    private void pushToMain(String data) {
        GLog.i(TAG, "fcm-start: FCM: pushToMain hit");
        if (MainActivity.instance == null) {  // if no MainActivity exists send a launch intent to start the application
            GLog.d(TAG, "fcm-start: pushToMain: Instantiating the MainActivity");
            Intent dialogIntent = new Intent(this, MainActivity.class);
            // A service is not an activity context, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Both routes use the same "message" extra key, so the activity reads the payload the
            // same way however it arrives.
            dialogIntent.putExtra("message", data);
            startActivity(dialogIntent);
        }
        else {  // or Broadcast the message intent if the MainActivity is already running
            // broadcast a new intent to the activity
            Intent intent = new Intent("com.melvitra.centalkclient_PUSH_NOTIFICATION");
            // Setting the package limits delivery to receivers inside this app.
            intent.setPackage(getPackageName());
            intent.putExtra("message", data);
            sendBroadcast(intent);
            GLog.d(TAG, "fcm-start: ******  pushToMain:  **** show incoming call! " + data);
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        GLog.i("MyFirebaseMsgService", "fcm-start: json sent onMessageReceived -> " + remoteMessage.getData());
        GLog.d(TAG, "fcm-start: From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "fcm-start: Message data payload: " + remoteMessage.getData().size());

            // The payload is forwarded only when loadPreferences returns true, and it is sent as
            // the data map's toString text, not as separate fields.
            if (LocalPreferences.loadPreferences(MelviTraApp.getInstance().getApplicationContext()))
                pushToMain(remoteMessage.getData().toString());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "fcm-start: Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        GLog.i(TAG, "fcm-start: sendNotification hit");
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity in the task and closes any activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent be sent only once; after the first tap it can no
        // longer fire.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle("FCM Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 means each new notification replaces the one shown before.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
