package com.melvitra.voip.utils;

import android.util.Log;

import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.local.LocalPreferences;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token
     */
    @Override
    public void onTokenRefresh() {

        // Only handle the token once the API is authorized
        if (!RemoteAPI.isAuthorized()) {
            Log.d(TAG, "fcm-start: onTokenRefresh: Not yet API authentiated.");
        }
        else {  // if the API key authorization is set
            // Get updated InstanceID token.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.d(TAG, "fcm-start: FCM Refreshed token received: " + (refreshedToken != null));
            LocalPreferences.FCM_TOKEN = refreshedToken;
            GLog.i("MyFirebaseIIDService", "fcm-start: fcm token present -> " + (FirebaseInstanceId.getInstance().getToken() != null));
            // The server update needs both a non-null token and an earlier authorization;
            // otherwise only a log line is written, though its text mentions only a null token.
            if (FirebaseInstanceId.getInstance().getToken() != null && LocalPreferences.isPreviouslyAuthorized())
                Utilities.updateFCMToken(this);
            else
                GLog.i("MyFirebaseIIDService", "fcm-start: ************** on FCM token refresh, token is null ****************");
        }
    }

}
