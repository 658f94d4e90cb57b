package com.melvitra.voip.sipservice;

import com.melvitra.voip.MainActivity;
import com.melvitra.voip.lib.ActivityObserver;
import com.melvitra.voip.utils.GLog;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.pjsip_status_code;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's SIP account: places calls, keeps them by call id until they end, and reports
 * registration and incoming calls to MainActivity.
 */
public class SipAccount extends Account {
    private static final String TAG = "SipAccount";

    private final SipService mService;
    private final SipAccountData mData;
    private final Map<Integer, SipCall> mActiveCalls = new ConcurrentHashMap<>();

    public SipAccount(SipService service, SipAccountData data) {
        mService = service;
        mData = data;
    }

    public SipService getService() {
        return mService;
    }

    public SipAccountData getData() {
        return mData;
    }

    /**
     * Places a call to numberUri. It becomes ActivityObserver.currentCall before any state
     * callback can arrive, and stops being it if the call can't be placed.
     */
    public SipCall addOutgoingCall(String numberUri) throws Exception {
        SipCall call = new SipCall(this);
        ActivityObserver.currentCall = call;
        try {
            call.makeCall(numberUri, new CallOpParam());
        } catch (Exception e) {
            ActivityObserver.currentCall = null;
            throw e;
        }
        mActiveCalls.put(call.getId(), call);
        return call;
    }

    public SipCall getCall(int callId) {
        return mActiveCalls.get(callId);
    }

    public void removeCall(int callId) {
        mActiveCalls.remove(callId);
    }

    @Override
    public void onRegState(OnRegStateParam prm) {
        GLog.i(TAG, "onRegState " + prm.getCode() + " " + prm.getReason() + " expires " + prm.getExpiration());
        if (MainActivity.instance != null) {
            MainActivity.instance.notifyRegState(prm.getCode(), prm.getReason(), (int) prm.getExpiration());
        }
    }

    /**
     * An incoming call rings and becomes the current call; while another call is up it is
     * refused with 486 Busy Here through a plain Call, whose end does not touch the current call.
     */
    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        GLog.i(TAG, "onIncomingCall " + prm.getCallId());
        if (ActivityObserver.currentCall != null) {
            CallOpParam busy = new CallOpParam();
            busy.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);
            try {
                new Call(this, prm.getCallId()).answer(busy);
            } catch (Exception e) {
                GLog.e(TAG, "Failed to refuse call " + prm.getCallId() + ": " + e.getMessage());
            }
            return;
        }
        SipCall call = new SipCall(this, prm.getCallId());
        mActiveCalls.put(call.getId(), call);
        ActivityObserver.currentCall = call;
        ActivityObserver.call_type = ActivityObserver.CALL_TYPE_INCOMING;
        mService.startRingtone();
        if (MainActivity.instance != null) {
            MainActivity.instance.notifyIncomingCall(call);
        }
    }
}
