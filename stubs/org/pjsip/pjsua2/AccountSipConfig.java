/*
 * Stand-in for the pjsip pjsua2 Java binding (SWIG over a native library that no package registry
 * serves): only the members the app calls. How the stand-in behaves is described in Endpoint.
 */
package org.pjsip.pjsua2;

/** SIP settings of an account: its credentials. */
public class AccountSipConfig {
    private final AuthCredInfoVector mAuthCreds = new AuthCredInfoVector();

    public AuthCredInfoVector getAuthCreds() {
        return mAuthCreds;
    }
}
