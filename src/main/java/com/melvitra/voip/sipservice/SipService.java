/*
 * Brings up pjsua2 once per service lifetime in onCreate and tears it down in onDestroy, deleting
 * accounts before destroying the library. onStartCommand turns each SipServiceCommand Intent into
 * a call, hang-up or DTMF on a SipCall found by account ID and then call ID; any other or missing
 * action (re)registers the account. At most one account is kept, in the static mActiveSipAccounts
 * that, with mStarted and mEndpoint, other classes can read. SipAccount calls back into
 * startRingtone when a call comes in.
 */
package com.melvitra.voip.sipservice;

import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.melvitra.voip.db.server.ServerDataRealmControl;
import com.melvitra.voip.http.ApiUserData;
import com.melvitra.voip.lib.SIPLogWriter;
import com.melvitra.voip.utils.GLog;

import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pjsip_transport_type_e;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the SIP stack: one pjsua2 endpoint with UDP, TCP and TLS transports, and the account made
 * from the SIP settings in ApiUserData. Commands arrive from SipServiceCommand.
 */
public class SipService extends Service {
    private static final String TAG = "SipService";
    /**
     * Each type is created in this order with a default TransportConfig.
     */
    private static final pjsip_transport_type_e[] TRANSPORTS = {pjsip_transport_type_e.PJSIP_TRANSPORT_UDP,
            pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, pjsip_transport_type_e.PJSIP_TRANSPORT_TLS};

    /** True while the SIP stack is running. */
    public static boolean mStarted = false;
    /** Registered accounts by account ID ("sip:" + SIP login). */
    public static Map<String, SipAccount> mActiveSipAccounts = new ConcurrentHashMap<>();
    public static Endpoint mEndpoint;

    /** Held here: the native library keeps no Java reference to its log writer. */
    private SIPLogWriter mLogWriter;
    private Ringtone mRingtone;

    @Override
    public void onCreate() {
        super.onCreate();
        ServerDataRealmControl.initRealmFromService(this);
        try {
            mEndpoint = new Endpoint();
            // pjsua2 needs libCreate, then libInit, then the transports, then libStart; changing
            // the order makes the later calls fail.
            mEndpoint.libCreate();
            EpConfig epConfig = new EpConfig();
            mLogWriter = new SIPLogWriter();
            // The writer goes into the config before libInit so that messages logged during
            // initialisation already reach it.
            epConfig.getLogConfig().setWriter(mLogWriter);
            mEndpoint.libInit(epConfig);
            for (pjsip_transport_type_e type : TRANSPORTS) {
                mEndpoint.transportCreate(type, new TransportConfig());
            }
            mEndpoint.libStart();
            mStarted = true;
            GLog.i(TAG, "SIP stack started");
        } catch (Exception e) {
            // Any failure here leaves mStarted false, while mEndpoint may still hold the partly
            // set up endpoint, which onDestroy then destroys.
            GLog.e(TAG, "Failed to start the SIP stack: " + e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system receives a null Intent; then action is null and
        // the final branch re-registers the account.
        String action = intent == null ? null : intent.getAction();
        String accountID = intent == null ? null : intent.getStringExtra(SipServiceCommand.PARAM_ACCOUNT_ID);
        if (SipServiceCommand.ACTION_MAKE_CALL.equals(action)) {
            // action matched a non-null constant, so intent is not null here.
            makeCall(accountID, intent.getStringExtra(SipServiceCommand.PARAM_NUMBER));
        } else if (SipServiceCommand.ACTION_HANG_UP_CALL.equals(action)) {
            // A missing call ID reads as -1, which getCall does not find, so nothing is hung up.
            SipCall call = getCall(accountID, intent.getIntExtra(SipServiceCommand.PARAM_CALL_ID, -1));
            if (call != null) {
                call.hangUp();
            }
        } else if (SipServiceCommand.ACTION_SEND_DTMF.equals(action)) {
            SipCall call = getCall(accountID, intent.getIntExtra(SipServiceCommand.PARAM_CALL_ID, -1));
            if (call != null) {
                try {
                    call.dialDtmf(intent.getStringExtra(SipServiceCommand.PARAM_DTMF));
                } catch (Exception e) {
                    GLog.e(TAG, "Failed to send DTMF: " + e.getMessage());
                }
            }
        } else {
            // ACTION_START, or a restart by the system
            startAccount();
        }
        // START_STICKY has the system recreate the service after it is killed, which lands in the
        // re-registration branch above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Accounts are deleted while the library still exists, since libDestroy comes after.
        stopRingtone();
        removeAccounts();
        if (mEndpoint != null) {
            try {
                mEndpoint.libDestroy();
            } catch (Exception e) {
                GLog.e(TAG, "Failed to stop the SIP stack: " + e.getMessage());
            }
            mEndpoint = null;
        }
        mStarted = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; commands arrive only through startService.
        return null;
    }

    public AudDevManager getAudDevManager() {
        // Needs a created stack: mEndpoint is null before onCreate and after onDestroy.
        return mEndpoint.audDevManager();
    }

    /** Rings with the default ringtone until stopRingtone. */
    void startRingtone() {
        // Stopping first ensures a second incoming ring does not leave the earlier ringtone
        // playing with no reference to stop it.
        stopRingtone();
        mRingtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        // getRingtone can return null, for example when no default ringtone is set; then nothing
        // plays.
        if (mRingtone != null) {
            mRingtone.play();
        }
    }

    public void stopRingtone() {
        if (mRingtone != null) {
            mRingtone.stop();
            mRingtone = null;
        }
    }

    /**
     * Registers the account of the SIP settings in ApiUserData, replacing accounts of other
     * settings; an account whose settings are unchanged is kept with its calls.
     */
    private void startAccount() {
        // Login and host are required; port, protocol and password are passed as they are.
        if (TextUtils.isEmpty(ApiUserData.SIP_LOGIN) || TextUtils.isEmpty(ApiUserData.SIP_HOST)) {
            GLog.e(TAG, "No SIP settings yet");
            return;
        }
        SipAccountData data = new SipAccountData(ApiUserData.SIP_HOST, ApiUserData.SIP_PORT,
                ApiUserData.SIP_PROTO, ApiUserData.SIP_LOGIN, ApiUserData.SIP_PASSWORD);
        SipAccount current = mActiveSipAccounts.get(data.getAccountID());
        // Example: an unchanged login with a changed password maps to the same key, but equals
        // fails on the password, so the old account is deleted and a new one registered. Identical
        // settings return here and keep the registration and its calls.
        if (current != null && current.getData().equals(data)) {
            return;
        }
        // All old accounts go before the new one is created, so a failure below leaves no account
        // at all.
        removeAccounts();
        try {
            SipAccount account = new SipAccount(this, data);
            account.create(data.getAccountConfig());
            // Stored only after create succeeds, so the map never holds an account pjsua2 refused.
            mActiveSipAccounts.put(data.getAccountID(), account);
        } catch (Exception e) {
            GLog.e(TAG, "Failed to add SIP account " + data.getAccountID() + ": " + e.getMessage());
        }
    }

    private void removeAccounts() {
        for (SipAccount account : mActiveSipAccounts.values()) {
            // Each account is deleted in pjsua2 before the map is emptied.
            account.delete();
        }
        mActiveSipAccounts.clear();
    }

    private void makeCall(String accountID, String numberUri) {
        SipAccount account = mActiveSipAccounts.get(accountID);
        if (account == null) {
            GLog.e(TAG, "No SIP account " + accountID);
            return;
        }
        try {
            // On success the SipAccount keeps the call under its call ID, which later hang-up and
            // DTMF commands must name.
            account.addOutgoingCall(numberUri);
        } catch (Exception e) {
            GLog.e(TAG, "Failed to call " + numberUri + ": " + e.getMessage());
        }
    }

    private SipCall getCall(String accountID, int callID) {
        SipAccount account = mActiveSipAccounts.get(accountID);
        // A call is found only through the account that placed or received it; a wrong account ID
        // gives null as well.
        SipCall call = account == null ? null : account.getCall(callID);
        if (call == null) {
            GLog.e(TAG, "No call " + callID + " on " + accountID);
        }
        return call;
    }
}
