/*
 * Stand-in for the pjsip pjsua2 Java binding (SWIG over a native library that no package registry
 * serves): only the members the app calls. How the stand-in behaves is described in Endpoint.
 */
package org.pjsip.pjsua2;

/** Parameter of Account.onIncomingCall: the id of the call that has arrived. */
public class OnIncomingCallParam {
    private final int mCallId;

    OnIncomingCallParam(int callId) {
        mCallId = callId;
    }

    public int getCallId() {
        return mCallId;
    }
}
