/*
 * Stand-in for the pjsip pjsua2 Java binding (SWIG over a native library that no package registry
 * serves): only the members the app calls. How the stand-in behaves is described in Endpoint.
 */
package org.pjsip.pjsua2;

/** SWIG-style enum: constants compare with == and equals, print their name, and carry swigValue(). */
public enum pjmedia_type {
    PJMEDIA_TYPE_AUDIO(1);

    private final int mValue;

    pjmedia_type(int value) {
        mValue = value;
    }

    public final int swigValue() {
        return mValue;
    }
}
