/*
 * Stand-in for the pjsip pjsua2 Java binding (SWIG over a native library that no package registry
 * serves): only the members the app calls, and no audio. How the far end answers, and how the
 * callbacks are delivered, is described in Endpoint.
 */
package org.pjsip.pjsua2;

/** A SIP call; the app subclasses it for the state and media callbacks. */
public class Call {
    /** Stand-in only: how long the far end of an outgoing call rings before it answers. */
    public static final long FAR_END_ANSWER_DELAY_MS = 3000;
    /** Stand-in only: how long the far end of an outgoing call takes to ring or refuse it. */
    public static final long FAR_END_REPLY_DELAY_MS = 1000;
    /** Dialled user parts shorter than this end with 484 Address Incomplete. */
    private static final int MIN_USER_LENGTH = 3;
    private static final String DTMF_DIGITS = "0123456789*#ABCDabcd";

    private final Account mAccount;
    private final AudioMedia mAudioMedia = new AudioMedia();
    private int mId;
    private boolean mIncoming;
    private String mRemoteUri;
    private pjsip_inv_state mState = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    private pjsip_status_code mLastStatusCode = pjsip_status_code.PJSIP_SC_NULL;
    /** State of the one audio stream; null while the call has no media. */
    private pjsua_call_media_status mMediaStatus;
    private boolean mDeleted;

    /** A call this object will place with makeCall. */
    public Call(Account acc) {
        mAccount = acc;
        mId = -1;
    }

    /** Takes up the call with this id, which has come in to the account. */
    public Call(Account acc, int callId) {
        mAccount = acc;
        mId = callId;
        mRemoteUri = acc.takeIncomingFrom(callId);
        if (mRemoteUri != null) {
            mIncoming = true;
            mState = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
        }
    }

    public int getId() {
        return mId;
    }

    public CallInfo getInfo() throws Exception {
        if (mDeleted || mId < 0) {
            throw new Exception("Invalid call id");
        }
        CallMediaInfoVector media = new CallMediaInfoVector();
        if (mMediaStatus != null) {
            media.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_AUDIO, mMediaStatus));
        }
        return new CallInfo(mId, mState, mLastStatusCode, "<" + mAccount.getIdUri() + ">", mRemoteUri, media);
    }

    /** The media of the given index, or null when there is none. */
    public Media getMedia(long medIdx) {
        return medIdx == 0 && mMediaStatus != null ? mAudioMedia : null;
    }

    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        Endpoint lib = Endpoint.running();
        if (mId >= 0) {
            throw new Exception("Call already placed");
        }
        String user = lib.checkUri(dstUri);
        mId = lib.nextCallId();
        mRemoteUri = dstUri;
        Endpoint.log("Call " + mId + " to " + dstUri);
        deliverState(pjsip_inv_state.PJSIP_INV_STATE_CALLING, pjsip_status_code.PJSIP_SC_NULL, 0);
        if (user.length() < MIN_USER_LENGTH) {
            deliverState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, pjsip_status_code.PJSIP_SC_ADDRESS_INCOMPLETE,
                    FAR_END_REPLY_DELAY_MS);
        } else {
            deliverState(pjsip_inv_state.PJSIP_INV_STATE_EARLY, pjsip_status_code.PJSIP_SC_RINGING, FAR_END_REPLY_DELAY_MS);
            deliverAnswer(FAR_END_ANSWER_DELAY_MS);
        }
    }

    /** Answers an incoming call with the status code of prm (1xx, 2xx, or a rejecting code). */
    public void answer(CallOpParam prm) throws Exception {
        checkActive();
        int code = prm.getStatusCode().swigValue();
        if (!mIncoming || mState.swigValue() >= pjsip_inv_state.PJSIP_INV_STATE_CONNECTING.swigValue()
                || code < 100) {
            throw new Exception("Invalid operation for call " + mId + " in state " + mState.mText);
        }
        if (code < 200) {
            deliverState(pjsip_inv_state.PJSIP_INV_STATE_EARLY, prm.getStatusCode(), 0);
        } else if (code < 300) {
            deliverAnswer(0);
        } else {
            deliverState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, prm.getStatusCode(), 0);
        }
    }

    public void hangup(CallOpParam prm) throws Exception {
        checkActive();
        pjsip_status_code code = prm.getStatusCode() == pjsip_status_code.PJSIP_SC_NULL
                ? pjsip_status_code.PJSIP_SC_DECLINE : prm.getStatusCode();
        deliverState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code, 0);
    }

    public void setHold(CallOpParam prm) throws Exception {
        checkConfirmed();
        deliverMedia(pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD, 0);
    }

    /** Re-offers the media; with the UNHOLD flag a held stream becomes active again. */
    public void reinvite(CallOpParam prm) throws Exception {
        checkConfirmed();
        boolean unhold = (prm.getOpt().getFlag() & pjsua_call_flag.PJSUA_CALL_UNHOLD.swigValue()) != 0;
        deliverMedia(unhold ? pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE : mMediaStatus, 0);
    }

    /** Transfers the far end to dest; it accepts, and this call then ends. */
    public void xfer(String dest, CallOpParam prm) throws Exception {
        checkConfirmed();
        Endpoint.running().checkUri(dest);
        Endpoint.log("Call " + mId + " transferred to " + dest);
        deliverState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, mLastStatusCode, 0);
    }

    public void dialDtmf(String digits) throws Exception {
        checkConfirmed();
        if (mMediaStatus != pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
            throw new Exception("No active audio on call " + mId);
        }
        for (char c : digits.toCharArray()) {
            if (DTMF_DIGITS.indexOf(c) < 0) {
                throw new Exception("Invalid DTMF digit: " + c);
            }
        }
        Endpoint.log("Call " + mId + ": DTMF " + digits + " sent");
    }

    /** Frees the call; it must not be used afterwards. */
    public void delete() {
        mDeleted = true;
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    /** Stand-in only, the far end's side: the far party ends the call. */
    public void farEndHangsUp() {
        pjsip_status_code code = mState == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED ? mLastStatusCode
                : mIncoming ? pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED : pjsip_status_code.PJSIP_SC_BUSY_HERE;
        deliverState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code, 0);
    }

    private void checkActive() throws Exception {
        if (mDeleted || mId < 0 || mState == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            throw new Exception("Invalid call id " + mId);
        }
    }

    private void checkConfirmed() throws Exception {
        checkActive();
        if (mState != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            throw new Exception("Invalid operation for call " + mId + " in state " + mState.mText);
        }
    }

    /** The far end's 200 OK: CONNECTING, the audio stream becomes active, CONFIRMED. */
    private void deliverAnswer(long delayMs) {
        deliverState(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, pjsip_status_code.PJSIP_SC_OK, delayMs);
        deliverMedia(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE, delayMs);
        deliverState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, pjsip_status_code.PJSIP_SC_OK, delayMs);
    }

    private void deliverMedia(final pjsua_call_media_status status, long delayMs) {
        Endpoint.deliver(() -> {
            if (!mDeleted && mState != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                mMediaStatus = status;
                onCallMediaState(new OnCallMediaStateParam());
            }
        }, delayMs);
    }

    /** Changes the state when the callback runs, so getInfo() inside it reports the new state. */
    private void deliverState(final pjsip_inv_state state, final pjsip_status_code code, long delayMs) {
        Endpoint.deliver(() -> {
            if (mDeleted || mState == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                return;
            }
            mState = state;
            mLastStatusCode = code;
            if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                mMediaStatus = null;
            }
            Endpoint.log("Call " + mId + " " + state.mText + " (" + code.swigValue() + ")");
            onCallState(new OnCallStateParam());
        }, delayMs);
    }
}
