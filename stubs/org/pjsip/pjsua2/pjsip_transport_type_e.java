/*
 * Stand-in for the pjsip pjsua2 Java binding (SWIG over a native library that no package registry
 * serves): only the members the app calls. How the stand-in behaves is described in Endpoint.
 */
package org.pjsip.pjsua2;

/** SWIG-style enum of the SIP transports an endpoint can create. */
public enum pjsip_transport_type_e {
    PJSIP_TRANSPORT_UDP(1, "udp"),
    PJSIP_TRANSPORT_TCP(2, "tcp"),
    PJSIP_TRANSPORT_TLS(3, "tls");

    private final int mValue;
    /** The name a SIP URI's transport parameter uses. */
    final String mName;

    pjsip_transport_type_e(int value, String name) {
        mValue = value;
        mName = name;
    }

    public final int swigValue() {
        return mValue;
    }
}
