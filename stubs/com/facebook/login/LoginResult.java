/*
 * Stand-in for the Facebook sign-in SDK (com.facebook.android:facebook-login, which needs a
 * registered Facebook app and the Facebook service): only the members the app uses. No sign-in
 * can be completed, so a login result reports onCancel; logOut clears the current access token.
 */
package com.facebook.login;

import com.facebook.AccessToken;

/** The outcome of a successful login. */
public class LoginResult {
    private final AccessToken mAccessToken;

    public LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
