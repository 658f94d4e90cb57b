package com.melvitra.voip.sipservice;

import android.content.Context;
import android.content.Intent;

/**
 * Commands to SipService, sent as Intents through Context.startService. accountID is the key of
 * the account in SipService.mActiveSipAccounts ("sip:" + SIP login).
 */
public class SipServiceCommand {
    static final String ACTION_START = "com.melvitra.voip.sipservice.START";
    static final String ACTION_MAKE_CALL = "com.melvitra.voip.sipservice.MAKE_CALL";
    static final String ACTION_HANG_UP_CALL = "com.melvitra.voip.sipservice.HANG_UP_CALL";
    static final String ACTION_SEND_DTMF = "com.melvitra.voip.sipservice.SEND_DTMF";
    static final String PARAM_ACCOUNT_ID = "accountID";
    static final String PARAM_NUMBER = "number";
    static final String PARAM_CALL_ID = "callID";
    static final String PARAM_DTMF = "dtmf";

    /**
     * Starts the SIP stack if needed and registers the account of the SIP settings in
     * ApiUserData.
     */
    public static void start(Context context) {
        context.startService(command(context, ACTION_START, null));
    }

    public static void makeCall(Context context, String accountID, String numberUri) {
        context.startService(command(context, ACTION_MAKE_CALL, accountID).putExtra(PARAM_NUMBER, numberUri));
    }

    public static void hangUpCall(Context context, String accountID, int callID) {
        context.startService(command(context, ACTION_HANG_UP_CALL, accountID).putExtra(PARAM_CALL_ID, callID));
    }

    public static void sendDTMF(Context context, String accountID, int callID, String dtmf) {
        context.startService(command(context, ACTION_SEND_DTMF, accountID)
                .putExtra(PARAM_CALL_ID, callID).putExtra(PARAM_DTMF, dtmf));
    }

    private static Intent command(Context context, String action, String accountID) {
        return new Intent(context, SipService.class).setAction(action).putExtra(PARAM_ACCOUNT_ID, accountID);
    }
}
