/*
 * Stand-in for the pjsip pjsua2 Java binding (SWIG over a native library that no package registry
 * serves): only the members the app calls. How the stand-in behaves is described in Endpoint.
 */
package org.pjsip.pjsua2;

/** SWIG-style enum: constants compare with == and equals, print their name, and carry swigValue(). */
public enum pjsip_status_code {
    PJSIP_SC_NULL(0),
    PJSIP_SC_TRYING(100),
    PJSIP_SC_RINGING(180),
    PJSIP_SC_OK(200),
    PJSIP_SC_ACCEPTED(202),
    PJSIP_SC_UNAUTHORIZED(401),
    PJSIP_SC_PAYMENT_REQUIRED(402),
    PJSIP_SC_TEMPORARILY_UNAVAILABLE(480),
    PJSIP_SC_ADDRESS_INCOMPLETE(484),
    PJSIP_SC_BUSY_HERE(486),
    PJSIP_SC_REQUEST_TERMINATED(487),
    PJSIP_SC_INTERNAL_SERVER_ERROR(500),
    PJSIP_SC_NOT_IMPLEMENTED(501),
    PJSIP_SC_BAD_GATEWAY(502),
    PJSIP_SC_SERVICE_UNAVAILABLE(503),
    PJSIP_SC_DECLINE(603);

    private final int mValue;

    pjsip_status_code(int value) {
        mValue = value;
    }

    public final int swigValue() {
        return mValue;
    }
}
