/*
 * Callbacks through which SIP registration, incoming-call, call-state and media-state events reach
 * an observer such as ActivityObserver.
 */
package com.melvitra.voip.lib;

import com.melvitra.voip.sipservice.SipCall;

import org.pjsip.pjsua2.pjsip_status_code;

/**
 * Observer of SIP registration and call events
 */

public interface CallStateObserver {
    void notifyRegState(pjsip_status_code code, String reason, int expiration);
    void notifyIncomingCall(SipCall call);
    void notifyCallState(SipCall call);
    void notifyCallMediaState(SipCall call);
}
