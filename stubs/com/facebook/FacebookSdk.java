/*
 * Stand-in for the Facebook sign-in SDK (com.facebook.android:facebook-login, which needs a
 * registered Facebook app and the Facebook service): only the members the app uses. No sign-in
 * can be completed, so a login result reports onCancel; logOut clears the current access token.
 */
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * The application context; the real SDK takes it from its start-up content provider, the
     * stand-in from the process.
     */
    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
