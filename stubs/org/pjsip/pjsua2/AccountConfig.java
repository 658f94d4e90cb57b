/*
 * Stand-in for the pjsip pjsua2 Java binding (SWIG over a native library that no package registry
 * serves): only the members the app calls. How the stand-in behaves is described in Endpoint.
 */
package org.pjsip.pjsua2;

/** Settings handed to Account.create. */
public class AccountConfig {
    private final AccountRegConfig mRegConfig = new AccountRegConfig();
    private final AccountSipConfig mSipConfig = new AccountSipConfig();
    private String mIdUri = "";

    public void setIdUri(String idUri) {
        mIdUri = idUri;
    }

    public String getIdUri() {
        return mIdUri;
    }

    public AccountRegConfig getRegConfig() {
        return mRegConfig;
    }

    public AccountSipConfig getSipConfig() {
        return mSipConfig;
    }
}
