/*
 * Stand-in for the pjsip pjsua2 Java binding (SWIG over a native library that no package registry
 * serves): only the members the app calls. How the stand-in behaves is described in Endpoint.
 */
package org.pjsip.pjsua2;

/** SWIG-style enum: constants compare with == and equals, print their name, and carry swigValue(). */
public enum pjsua_call_media_status {
    PJSUA_CALL_MEDIA_ACTIVE(1),
    PJSUA_CALL_MEDIA_LOCAL_HOLD(2);

    private final int mValue;

    pjsua_call_media_status(int value) {
        mValue = value;
    }

    public final int swigValue() {
        return mValue;
    }
}
