/*
 * Stand-in for the Facebook sign-in SDK (com.facebook.android:facebook-login, which needs a
 * registered Facebook app and the Facebook service): only the members the app uses. No sign-in
 * can be completed, so a login result reports onCancel; logOut clears the current access token.
 */
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

/** Logs the user in to and out of Facebook. */
public class LoginManager {
    /** Request code of the login activity's result (the real SDK's login offset). */
    private static final int LOGIN_REQUEST_CODE = 0xface;

    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /**
     * Reports the login activity's result to callback. No sign-in can complete in the stand-in, so
     * every result is a cancel.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            callback.onCancel();
            return true;
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
