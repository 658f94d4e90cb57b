/*
 * Stand-in for the Facebook sign-in SDK (com.facebook.android:facebook-login, which needs a
 * registered Facebook app and the Facebook service): only the members the app uses. No sign-in
 * can be completed, so a login result reports onCancel; logOut clears the current access token.
 */
package com.facebook;

/** A Facebook access token. */
public final class AccessToken {
    private static AccessToken sCurrentAccessToken;

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    /** The token of the signed-in user, or null. */
    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrentAccessToken = token;
    }
}
