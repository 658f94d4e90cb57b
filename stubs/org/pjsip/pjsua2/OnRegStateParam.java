/*
 * Stand-in for the pjsip pjsua2 Java binding (SWIG over a native library that no package registry
 * serves): only the members the app calls. How the stand-in behaves is described in Endpoint.
 */
package org.pjsip.pjsua2;

/** Parameter of Account.onRegState: the registrar's answer and the granted expiration. */
public class OnRegStateParam {
    private final pjsip_status_code mCode;
    private final String mReason;
    private final long mExpiration;

    OnRegStateParam(pjsip_status_code code, String reason, long expiration) {
        mCode = code;
        mReason = reason;
        mExpiration = expiration;
    }

    public pjsip_status_code getCode() {
        return mCode;
    }

    public String getReason() {
        return mReason;
    }

    /** Seconds the registration lasts; 0 when it failed or was removed. */
    public long getExpiration() {
        return mExpiration;
    }
}
