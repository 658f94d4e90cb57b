/*
 * Stand-in for the pjsip pjsua2 Java binding (SWIG over a native library that no package registry
 * serves): only the members the app calls. How the stand-in behaves is described in Endpoint.
 */
package org.pjsip.pjsua2;

/** Registration settings of an account: the registrar, and the expiration asked for (300 s, the default). */
public class AccountRegConfig {
    private String mRegistrarUri = "";

    public void setRegistrarUri(String registrarUri) {
        mRegistrarUri = registrarUri;
    }

    public String getRegistrarUri() {
        return mRegistrarUri;
    }

    public long getTimeoutSec() {
        return 300;
    }
}
