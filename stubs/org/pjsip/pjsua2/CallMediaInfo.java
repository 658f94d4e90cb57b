/*
 * Stand-in for the pjsip pjsua2 Java binding (SWIG over a native library that no package registry
 * serves): only the members the app calls. How the stand-in behaves is described in Endpoint.
 */
package org.pjsip.pjsua2;

/** One media stream of a call: its type and its state. */
public class CallMediaInfo {
    private final pjmedia_type mType;
    private final pjsua_call_media_status mStatus;

    CallMediaInfo(pjmedia_type type, pjsua_call_media_status status) {
        mType = type;
        mStatus = status;
    }

    public pjmedia_type getType() {
        return mType;
    }

    public pjsua_call_media_status getStatus() {
        return mStatus;
    }
}
