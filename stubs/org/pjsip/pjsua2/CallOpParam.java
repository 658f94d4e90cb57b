/*
 * Stand-in for the pjsip pjsua2 Java binding (SWIG over a native library that no package registry
 * serves): only the members the app calls. How the stand-in behaves is described in Endpoint.
 */
package org.pjsip.pjsua2;

/** Parameter of the call operations: the status code to answer or hang up with, and call settings. */
public class CallOpParam {
    private final CallSetting mOpt = new CallSetting();
    private pjsip_status_code mStatusCode = pjsip_status_code.PJSIP_SC_NULL;

    public void setStatusCode(pjsip_status_code statusCode) {
        mStatusCode = statusCode;
    }

    public pjsip_status_code getStatusCode() {
        return mStatusCode;
    }

    public CallSetting getOpt() {
        return mOpt;
    }
}
