/*
 * Stand-in for the pjsip pjsua2 Java binding (SWIG over a native library that no package registry
 * serves): only the members the app calls. How the stand-in behaves is described in Endpoint.
 */
package org.pjsip.pjsua2;

/** One credential: scheme ("digest"), realm ("*" for any), user name and (plain, data type 0) secret. */
public class AuthCredInfo {
    private final String mUsername;
    private final String mData;

    public AuthCredInfo(String scheme, String realm, String userName, int dataType, String data) {
        mUsername = userName;
        mData = data;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getData() {
        return mData;
    }
}
