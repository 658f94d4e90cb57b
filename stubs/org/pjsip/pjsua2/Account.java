/*
 * Stand-in for the pjsip pjsua2 Java binding (SWIG over a native library that no package registry
 * serves): only the members the app calls. How the stand-in behaves is described in Endpoint.
 */
package org.pjsip.pjsua2;

import java.util.HashMap;
import java.util.Map;

/** A SIP account; the app subclasses it for the registration and incoming-call callbacks. */
public class Account {
    /** Far-end URIs of incoming calls not yet taken up by a Call object, by call id. */
    private final Map<Integer, String> mIncomingFrom = new HashMap<>();
    private String mIdUri;
    private boolean mValid;

    /** Adds the account to the running library and registers it with the registrar. */
    public void create(AccountConfig cfg) throws Exception {
        Endpoint lib = Endpoint.running();
        lib.checkUri(cfg.getIdUri());
        lib.checkUri(cfg.getRegConfig().getRegistrarUri());
        mIdUri = cfg.getIdUri();
        mValid = true;

        AuthCredInfoVector creds = cfg.getSipConfig().getAuthCreds();
        final boolean hasCreds = !creds.isEmpty() && !isEmpty(creds.get(0).getUsername())
                && !isEmpty(creds.get(0).getData());
        final long expiration = cfg.getRegConfig().getTimeoutSec();
        Endpoint.deliver(() -> {
            if (!mValid) {
                return;
            }
            Endpoint.log(mIdUri + " registration: " + (hasCreds ? 200 : 401));
            onRegState(hasCreds ? new OnRegStateParam(pjsip_status_code.PJSIP_SC_OK, "OK", expiration)
                    : new OnRegStateParam(pjsip_status_code.PJSIP_SC_UNAUTHORIZED, "Unauthorized", 0));
        }, 0);
    }

    public boolean isValid() {
        return mValid;
    }

    /** Removes the account from the library; no callback reaches it afterwards. */
    public void delete() {
        mValid = false;
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    /**
     * Stand-in only, the far end's side: remoteUri calls this account. onIncomingCall follows with
     * the returned call id.
     */
    public int farEndCalls(String remoteUri) throws Exception {
        Endpoint lib = Endpoint.running();
        lib.checkUri(remoteUri);
        if (!mValid) {
            throw new Exception("Account is not valid");
        }
        final int callId = lib.nextCallId();
        mIncomingFrom.put(callId, remoteUri);
        Endpoint.deliver(() -> {
            if (mValid) {
                Endpoint.log("Incoming call " + callId + " from " + remoteUri);
                onIncomingCall(new OnIncomingCallParam(callId));
            }
        }, 0);
        return callId;
    }

    String getIdUri() {
        return mIdUri;
    }

    String takeIncomingFrom(int callId) {
        return mIncomingFrom.remove(callId);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
