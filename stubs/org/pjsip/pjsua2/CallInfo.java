/*
 * Stand-in for the pjsip pjsua2 Java binding (SWIG over a native library that no package registry
 * serves): only the members the app calls. How the stand-in behaves is described in Endpoint.
 */
package org.pjsip.pjsua2;

/** A snapshot of a call, taken by Call.getInfo(). */
public class CallInfo {
    private final int mId;
    private final pjsip_inv_state mState;
    private final pjsip_status_code mLastStatusCode;
    private final String mLocalContact;
    private final String mRemoteUri;
    private final CallMediaInfoVector mMedia;

    CallInfo(int id, pjsip_inv_state state, pjsip_status_code lastStatusCode, String localContact,
             String remoteUri, CallMediaInfoVector media) {
        mId = id;
        mState = state;
        mLastStatusCode = lastStatusCode;
        mLocalContact = localContact;
        mRemoteUri = remoteUri;
        mMedia = media;
    }

    public int getId() {
        return mId;
    }

    public pjsip_inv_state getState() {
        return mState;
    }

    /** pjsip's state name: NULL, CALLING, INCOMING, EARLY, CONNECTING, CONFIRMED or DISCONNCTD. */
    public String getStateText() {
        return mState.mText;
    }

    /** The last SIP status code of the call (PJSIP_SC_NULL before any answer). */
    public pjsip_status_code getLastStatusCode() {
        return mLastStatusCode;
    }

    public String getLocalContact() {
        return mLocalContact;
    }

    public String getRemoteUri() {
        return mRemoteUri;
    }

    public CallMediaInfoVector getMedia() {
        return mMedia;
    }
}
