/*
 * Stand-in for the Firebase instance-id client (see FirebaseInstanceIdService): the push token of
 * this install. The token is a random value made on first use and kept in the app's shared
 * preferences, so it stays the same until the app's data is cleared; making it announces it to
 * the app's FirebaseInstanceIdService.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private final Context mContext;

    private FirebaseInstanceId(Context context) {
        mContext = context;
    }

    /**
     * The instance of the running application; the real client takes the application from its
     * start-up content provider, the stand-in from the process.
     */
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(ActivityThread.currentApplication());
    }

    public String getToken() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
            mContext.startService(new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)
                    .setPackage(mContext.getPackageName()));
        }
        return token;
    }
}
