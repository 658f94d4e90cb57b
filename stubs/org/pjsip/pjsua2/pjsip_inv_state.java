/*
 * Stand-in for the pjsip pjsua2 Java binding (SWIG over a native library that no package registry
 * serves): only the members the app calls. How the stand-in behaves is described in Endpoint.
 */
package org.pjsip.pjsua2;

/** SWIG-style enum: constants compare with == and equals, print their name, and carry swigValue(). */
public enum pjsip_inv_state {
    PJSIP_INV_STATE_NULL(0, "NULL"),
    PJSIP_INV_STATE_CALLING(1, "CALLING"),
    PJSIP_INV_STATE_INCOMING(2, "INCOMING"),
    PJSIP_INV_STATE_EARLY(3, "EARLY"),
    PJSIP_INV_STATE_CONNECTING(4, "CONNECTING"),
    PJSIP_INV_STATE_CONFIRMED(5, "CONFIRMED"),
    PJSIP_INV_STATE_DISCONNECTED(6, "DISCONNCTD");

    private final int mValue;
    /** pjsip's own state name, as CallInfo.getStateText() reports it. */
    final String mText;

    pjsip_inv_state(int value, String text) {
        mValue = value;
        mText = text;
    }

    public final int swigValue() {
        return mValue;
    }
}
