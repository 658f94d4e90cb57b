/*
 * Links SIP events, push broadcasts and dial requests to the call screen, as a base activity.
 * SipService callbacks (the CallStateObserver methods) post a Message to this activity's handler.
 * handleMessage then relays call and media changes to CallActivity.handler_ and registration
 * changes to FragmentDialer. A single static broadcast receiver is registered by the first
 * instance created while none exists. It turns push JSON into the incoming-call screen or into
 * status messages for CallActivity, and turns new-call broadcasts into makeCall. Call state lives
 * in static fields shared by every subclass instance, such as currentCall, call_type and
 * current_call_info.
 */
package com.melvitra.voip.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvitra.voip.MainActivity;
import com.melvitra.voip.R;
import com.melvitra.voip.callui.CallActivity;
import com.melvitra.voip.callui.FragmentDialer;
import com.melvitra.voip.db.server.ServerDataRealmControl;
import com.melvitra.voip.http.ApiUserData;
import com.melvitra.voip.sipservice.SipAccount;
import com.melvitra.voip.sipservice.SipCall;
import com.melvitra.voip.sipservice.SipService;
import com.melvitra.voip.sipservice.SipServiceCommand;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.PermissionManager;
import com.melvitra.voip.utils.PhoneNumberUtils;
import com.google.gson.JsonObject;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

import retrofit2.Call;
import retrofit2.Response;

/**
 * ActivityObserver serves as base Class that other Activities extend
 * for receiving Incoming Call notifications from SipService
 * as well as Call events like State and Media State changes
 *
 * it also has blueprint methods to observe Push notifications for incoming call pickups
 * allows for IntentFilter registration and unregistration, this is managed statically
 *
 * Call and push events are forwarded to the handler of CallActivity
 */

public class ActivityObserver extends AppCompatActivity implements Handler.Callback, CallStateObserver {
    /**
     * Broadcast action whose "message" extra is a JSON string with a "voip" object; its "action"
     * field chooses the branch in onReceive.
     */
    public final static String PUSH_NOTIFICATION = "com.melvitra.centalkclient_PUSH_NOTIFICATION";
    /**
     * Broadcast action asking for an outgoing call to the number in the "destination" extra.
     */
    public final static String NEW_CALL_NOTIFICATION = "com.melvitra.centalkclient_NEW_CALL_NOTIFICATION";

    // Call types
    public final static int CALL_TYPE_UNKNOWN = 0;
    public final static int CALL_TYPE_INCOMING = 1;
    public final static int CALL_TYPE_OUTGOING = 2;
    public final static int CALL_TYPE_ANY = 3;
    public final static String ACTION_MAKE_CALL = "MAKE_CALL";
    private final static String TAG = ActivityObserver.class.getSimpleName();
    /**
     * The tracked call: notifyCallState only forwards events whose id matches it and clears it
     * once disconnected, and makeCall and makeStaticCall refuse to dial while it is set.
     */
    public static SipCall currentCall = null;
    /**
     * Shared by all instances; non-null means a receiver is registered, which also makes later
     * onCreate calls skip the launch-intent check.
     */
    private static BroadcastReceiver pushReceiver = null;
    private static boolean receiverEnabled = false;
    /**
     * Counts retries of showIncomingCallActivity while waiting for SipService; being static,
     * overlapping waits share one budget.
     */
    private static int showIters = 0;
    /**
     * Set by hangupStaticCall so the next onResume does not reopen the call screen; onResume
     * clears it again.
     */
    public static boolean callIsBeingHangup = false;
    /**
     * Set to CALL_TYPE_INCOMING for pushed call events, CALL_TYPE_OUTGOING in makeCall and
     * CALL_TYPE_ANY on a call_ended push.
     */
    public static int call_type = CALL_TYPE_UNKNOWN;
    /**
     * Last push JSON passed toward the call screen; incoming_call_json is only updated for
     * incoming_call payloads.
     */
    public static JSONObject current_call_info = null;
    public static JSONObject incoming_call_json = null;
    /**
     * Cleaned number of the last call placed through makeCall.
     */
    public static String called_number = "";
    public static boolean outside_call = false;

    /**
     * Opened in onCreate and closed in onDestroy; showIncomingCallActivity reads the balance from
     * it.
     */
    protected Realm mRealm;

    /**
     * Number held while call permissions are requested; set back to null once permissions are in
     * place.
     */
    protected String mTargetPhoneNumber;
    PowerManager.WakeLock mWakeLock;
    /**
     * Created with this activity as callback on the thread that builds the activity, so notify*
     * messages posted from other threads are handled there.
     */
    private final Handler handler = new Handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

        // Only the first instance created while no receiver exists registers it and checks its
        // launch intent; later instances skip both.
        if (pushReceiver == null) {
            registerPushReceiver();

            GLog.d(TAG, "pjsip: onCreate -> onStart: getting intent");
            Intent i = getIntent();
            // A launch intent carries the same JSON as the PUSH_NOTIFICATION broadcast, and only
            // an incoming_call action opens the call screen here; a payload without a "voip"
            // object throws JSONException, which is caught below.
            if (i != null && i.hasExtra("message")) {
                try {
                    JSONObject j = new JSONObject(i.getStringExtra("message"));
                    if (j.getJSONObject("voip").getString("action").equals("incoming_call")) {
                        GLog.d(TAG, "pjsip: ** onCreate -> onStart: Incoming currentCall");
                        incoming_call_json = j;
                        call_type = CALL_TYPE_INCOMING;
                        current_call_info = j;
                        showIncomingCallActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d(TAG, "pjsip: onCreate -> onStart: PushReceiver Already instantiated.");
        }

        mRealm = Realm.getDefaultInstance();
    }

    /**
     * Process handler messages related to SipService calls and registration
     *
     * @param m message delivered to the mHandler
     * @return boolean
     */
    @Override
    public boolean handleMessage(Message m) {
        // Handle handler messages from within this class

        if (m.what == 0) {
            // Code 0 shows a connectivity error, finishes the activity and then kills the whole
            // process, so nothing after it runs.
            Toast.makeText(this, R.string.network_error_connectivity,
                    Toast.LENGTH_LONG).show();
            this.finish();
            Runtime.getRuntime().gc();
            android.os.Process.killProcess(android.os.Process.myPid());

        } else if (m.what == 2) {
            GLog.d(TAG, "pjsip: ******* handleMessage: CALL_STATE");
            // Code 2 comes from notifyCallState; obj is null when getInfo failed and is passed on
            // unchanged as code 2 to CallActivity.
            CallInfo c = (CallInfo) m.obj;
            // Just inform that call state has changed,
            // does not necessarily mean there are any active calls.
            if (CallActivity.handler_ != null) {
                Message m2 = Message.obtain(CallActivity.handler_, 2, c);
                m2.sendToTarget();
            }
        } else if (m.what == 5) {
            GLog.d(TAG, "pjsip: ******* handleMessage: CALL_MEDIA_STATE not handled.");
            if (CallActivity.handler_ != null) {
                // Code 5 carries no payload and is relayed the same way when CallActivity has a
                // handler.
                Message m2 = Message.obtain(CallActivity.handler_, 5, null);
                m2.sendToTarget();
            }
        } else if (m.what == 4) {
            GLog.d(TAG, "pjsip: ******* handleMessage: BUDDY_STATE not handled.");
        } else if (m.what == 3) {
            GLog.d(TAG, "pjsip: ******* handleMessage: REG_STATE");
            // Code 3 comes from notifyRegState; the text is read but the dialer refreshes its
            // status on its own.
            String message = (String) m.obj;
            if (FragmentDialer.instance != null) FragmentDialer.instance.updateConnectionStatus();
        } else if (m.what == 1) {
            GLog.d(TAG, "pjsip: ******* handleMessage: SIP INCOMING_CALL state");
        } else {
            GLog.d(TAG, "pjsip: ******* handleMessage: Message not handled" + m.what);
            // Returning false lets Handler fall back to its own handleMessage for unknown codes.
            return false;
        }
        return true;
    }

    @Override
    public void notifyRegState(pjsip_status_code code, String reason, int expiration) {
        // Management of account registration event
        GLog.d(TAG, "pjsip: notifyRegState hit");
        String msg_str = "";

        // Zero expiration marks an unregistration.
        if (expiration == 0) {
            msg_str += "Unregistration";
        } else {
            msg_str += "Registration";
        }

        // Any 2xx status counts as success: code 200 with expiration 300 gives "Registration
        // successful", while code 408, expiration 0 and reason "Timeout" give "Unregistration
        // failed: Timeout".
        if (code.swigValue() / 100 == 2) {
            msg_str += " successful";
        } else {
            msg_str += " failed: " + reason;
        }
        Message m = Message.obtain(handler, 3, msg_str);
        m.sendToTarget();
    }

    @Override
    public void notifyIncomingCall(SipCall call) {
        // Posted as code 1, which handleMessage only logs; the shown code opens the incoming-call
        // screen from the push path.
        Message m = Message.obtain(handler, 1, call);
        m.sendToTarget();
    }

    @Override
    public void notifyCallState(SipCall call) {
        // Detect currentCall changes or currentCall disconnection

        if (currentCall == null || call.getId() != currentCall.getId()) {
            // Events for other calls, or when no call is tracked, are dropped.
            return;
        }
        CallInfo ci = null;
        // Failures from getInfo are swallowed, so a null CallInfo is still posted as a state
        // change.
        try {
            ci = call.getInfo();
        } catch (Exception e) {
        }
        Message m = Message.obtain(handler, 2, ci);
        m.sendToTarget();

        // Forget the current call once it is disconnected
        if (ci != null && ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            // Cleared only after posting, so CallActivity still receives the disconnected state;
            // makeCall can dial again afterwards.
            currentCall = null;
        }
    }

    @Override
    public void notifyCallMediaState(SipCall call) {
        Message m = Message.obtain(handler, 5, null);
        m.sendToTarget();
    }

    /**
     * Shows an error toast when the server did not accept a call command
     */
    private class CallRespondCallback implements retrofit2.Callback<JsonObject> {
        private String mMethodName;

        public CallRespondCallback(String method_name) {
            mMethodName = method_name;
        }

        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            // In Retrofit a non-2xx response has a null body, so the toast appears only for a 2xx
            // reply whose "result" is false.
            if (response.body() != null) {
                boolean result = (response.body().get("result")).getAsBoolean();

                if (!response.isSuccessful() || !result) {
                    Toast.makeText(ActivityObserver.this, R.string.error_receiving_call, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // Network or conversion failures are only logged; the user sees nothing.
            Log.d(TAG, "pjsip: ** CallRespondCallback onFailure Call Deline! t -> " + t.getMessage() + " : " + t.getCause());
        }
    }

    /**
     * Hangup event from Call Activity
     *
     * @param v the clicked view
     */

    public void hangupCall(View v) {
        // Uses MainActivity.currentCall and MainActivity.instance, which must be set; the account
        // key is "sip:" plus the login, as in makeCall.
        if (MainActivity.currentCall != null) {
            String sipAuthAccountName = "sip:" + ApiUserData.SIP_LOGIN;
            SipServiceCommand.hangUpCall(MainActivity.instance, sipAuthAccountName, MainActivity.currentCall.getId());
        }
    }

    public static void hangupStaticCall() {
        if (MainActivity.currentCall != null) {
            // Marks the hangup so the onResume that follows does not bring the call screen back.
            callIsBeingHangup = true;

            String sipAuthAccountName = "sip:" + ApiUserData.SIP_LOGIN;
            SipServiceCommand.hangUpCall(MainActivity.instance, sipAuthAccountName, MainActivity.currentCall.getId());
        }
    }


    protected void showIncomingCallActivity() {
        // Without calling permissions the request goes to MainActivity and the screen is not shown
        // by this call.
        if (!PermissionManager.checkWithCompatCallingPerms()) {
            MainActivity.instance.checkPhoneCallPermissions();
        } else {
            // Polls every 100 ms until SipService.mStarted; once the counter passes 50 (about 5
            // seconds) it resets and stops retrying, leaving only the warning.
            if (showIters > 50) {
                showIters = 0;
                Log.w(TAG, "Transport not ready in 5 seconds (50 iterations): ");
            } else {
                ++showIters;

                if (SipService.mStarted) {
                    Intent i = new Intent(this, CallActivity.class);
                    // CLEAR_TOP reuses a CallActivity already in the task and closes activities
                    // above it.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Balance formatted to two decimals, for example 7.5 becomes "7.50", and
                    // passed in the "globie_total" extra.
                    String currentBalance = String.format("%.2f", ServerDataRealmControl.getBalanceAmount(mRealm));
                    i.putExtra("globie_total", currentBalance);
                    startActivity(i);
                    // Reset so the next wait starts with a full budget.
                    showIters = 0;
                } else {
                    // Retry every 100 ms until the SIP service has started
                    final Handler transportHandler = new Handler();
                    transportHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            GLog.d(TAG, "pjsip: showIncomingCallActivity Iteration: ");
                            showIncomingCallActivity();
                        }
                    }, 100);
                }
            }
        }
    }

    /**
     * Make outgoing call to destinationCallee entered in Dialer
     *
     * @param destinationCallee number to dial
     */
    public void makeCall(String destinationCallee) {
        // Checks run in order: own number, empty number, tracked call, connectivity, permissions,
        // account; each failing check returns before dialling.
        String destinationPrefix = PhoneNumberUtils.cleanNumberBeforeDial(destinationCallee);

        final String phone = destinationPrefix;
        if (ApiUserData.PHONE.equals(phone)) {
            Toast.makeText(ActivityObserver.this, getString(R.string.phone_call_not_supported), Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(destinationPrefix)) {
            displaySnackBarMessage(getString(R.string.phone_format_error));
            return;
        }

        if (currentCall != null) {
            GLog.d(TAG, "pjsip: outgoing-call ****************** current call is not null in make call (top of method!), bomb out! *********************");
            return;
        }

        if (!MyDevice.isInternetConnected(getApplicationContext())) {
            GLog.d(TAG, "pjsip: outgoing-call: makeCall: No internet connection");
            displaySnackBarMessage(getString(R.string.network_error_connectivity));
            return;
        }

        if (!PermissionManager.checkWithCompatCallingPerms()) {
            // Keeps the number for after the permission request; the cast requires this activity
            // to be a MainActivity, otherwise it throws ClassCastException.
            mTargetPhoneNumber = destinationPrefix;
            ((MainActivity) this).checkPhoneCallPermissions();
            return;
        } else {
            mTargetPhoneNumber = null;
        }

        // Example: number "123", host "h", port 5060 and protocol "udp" give
        // "sip:123@h:5060;transport=udp".
        String sip_uri = String.format("sip:%s@%s:%d;transport=%s", destinationPrefix,
                ApiUserData.SIP_HOST, ApiUserData.SIP_PORT, ApiUserData.SIP_PROTO);

        called_number = destinationPrefix;

        String sipAuthAccountName = "sip:" + ApiUserData.SIP_LOGIN;
        SipAccount activeAccount = SipService.mActiveSipAccounts.get(sipAuthAccountName);
        try {
            // Check for active registration validity state before attempting call
            if (activeAccount != null) {
                // The result is not used; only a missing account stops the call, while an
                // exception from isValid is logged and dialling continues.
                activeAccount.isValid();
            } else {
                displaySnackBarMessage(getString(R.string.account_error_failed));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "pjsip: active account null check ex -> " + e.getMessage() + " : " + e.getCause());
        }

        // Make call from specified account
        SipServiceCommand.makeCall(this, sipAuthAccountName, sip_uri);
        // The screen opens right after the command is sent, without waiting for the call to exist;
        // currentCall is not set here.
        call_type = CALL_TYPE_OUTGOING;
        showIncomingCallActivity();
    }

    /**
     * Unlike makeCall, passes the destination to SipServiceCommand as given, with no cleaning,
     * permission or account check, and opens no screen; returns false only when a call is tracked
     * or there is no connection, and needs MainActivity.instance set.
     */
    public static boolean makeStaticCall(String destination_phone, MainActivity instance) {
        boolean call_made = false;

        if (currentCall != null) {
            return call_made;
        }

        if (!MyDevice.isInternetConnected(MainActivity.instance.getApplicationContext())) {
            return call_made;
        }

        String sipAuthAccountName = "sip:" + ApiUserData.SIP_LOGIN;
        SipAccount activeAccount = SipService.mActiveSipAccounts.get(sipAuthAccountName);

        // Make call from specified account
        SipServiceCommand.makeCall(instance, sipAuthAccountName, destination_phone);
        call_made = true;

        return call_made;
    }

    /**
     * Make sure the current wake lock is released
     */
    private void releaseWakeLock() {
        // The isHeld check lets onPause, onStop and onDestroy each call this without a double
        // release.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    @Override
    protected void onPause() {
        releaseWakeLock();
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        releaseWakeLock();
        super.onStop();
        GLog.d(TAG, "onStop: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While a call is tracked, resuming any subclass brings CallActivity forward;
        // REORDER_TO_FRONT moves an existing instance rather than stacking a new one.
        if (currentCall != null && !callIsBeingHangup) {
            // Bring the call screen back while a call is active
            Intent i = new Intent(this, CallActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
        } else if (callIsBeingHangup) {
            // The skip covers one resume only.
            callIsBeingHangup = false;
        }

    }

    @Override
    public void onDestroy() {
        releaseWakeLock();
        // Any instance being destroyed tries to drop the shared receiver.
        unregisterPushReceiver();
        if (mRealm != null) {
            mRealm.close();
        }
        super.onDestroy();
        GLog.d(TAG, "onDestroy: ");
    }

    /**
     * Register push receiver to intent filter for notifications inc. push and calls
     */
    protected void registerPushReceiver() {
        if (pushReceiver != null) {
            GLog.d(TAG, "call-state: ****** registerPushReceiver: Already registered *****");
        } else {
            GLog.d(TAG, "call-state: registerPushReceiver hit ");
            // The anonymous receiver holds the activity that registered it, so its calls to
            // makeCall and showIncomingCallActivity act through that instance.
            pushReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(TAG, "call-state: onReceive: PUSH received. " + intent.getAction());
                    if (intent.getAction().equals(PUSH_NOTIFICATION)) {
                        GLog.i(TAG, "call-state: onReceive: Action Matched: " + intent.getStringExtra("message"));
                        try {
                            JSONObject j = new JSONObject(intent.getStringExtra("message"));
                            // incoming_call always opens the call screen; piked_elsewere and
                            // call_missed act only with no tracked call, call_ended only with one;
                            // other actions are ignored.
                            if (j.getJSONObject("voip").getString("action").equals("incoming_call")) {
                                GLog.i(TAG, "pjsip: onReceive: incoming call in json");
                                incoming_call_json = j;
                                call_type = CALL_TYPE_INCOMING;
                                current_call_info = j;
                                showIncomingCallActivity();
                            } else if (j.getJSONObject("voip").getString("action").equals("piked_elsewere") && currentCall == null) {
                                call_type = CALL_TYPE_INCOMING;
                                current_call_info = j;
                                GLog.i(TAG, "call-state: onReceive: piked_elsewhere json");
                                if (CallActivity.handler_ != null) {
                                    // Code 6 carries the whole JSON to CallActivity; without its
                                    // handler the event is only logged.
                                    Message m2 = Message.obtain(CallActivity.handler_, 6, j);
                                    m2.sendToTarget();
                                } else {
                                    Log.e(TAG, "call-state: onReceive: CallActivity.handler_ is null");
                                }
                            } else if (j.getJSONObject("voip").getString("action").equals("call_missed") && currentCall == null) {
                                call_type = CALL_TYPE_INCOMING;
                                current_call_info = j;

                                if (CallActivity.handler_ != null) {
                                    Message m2 = Message.obtain(CallActivity.handler_, 6, j);
                                    m2.sendToTarget();

                                    // The missed-call notice is sent only when the registering
                                    // instance is a MainActivity and CallActivity.handler_ is set.
                                    if (ActivityObserver.this instanceof MainActivity) {
                                        String destination_number = j.getJSONObject("voip").getString("caller_number");
                                        ((MainActivity) ActivityObserver.this).notifyMissedCall(destination_number);
                                    }

                                } else {
                                    Log.e(TAG, "call-state: onReceive: CallActivity.handler_ is null");
                                }
                            } else if (j.getJSONObject("voip").getString("action").equals("call_ended") && currentCall != null) {
                                call_type = CALL_TYPE_ANY;
                                current_call_info = j;
                                GLog.i(TAG, "call-state: onReceive: call_ended in json");
                                if (CallActivity.handler_ != null) {
                                    Message m2 = Message.obtain(CallActivity.handler_, 6, j);
                                    m2.sendToTarget();
                                } else {
                                    Log.e(TAG, "call-state: onReceive: CallActivity.handler_ is null");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (intent.getAction().equals(NEW_CALL_NOTIFICATION)) {
                        String dmessage=intent.getStringExtra("destination");
                        Log.d(TAG, "call-state: onReceive: New currentCall request: " + dmessage);
                        // Set before makeCall, which still runs all its usual checks on the
                        // "destination" extra.
                        outside_call = true;
                        makeCall(dmessage);
                    }
                }
            };

            // One filter, and so one receiver, serves both actions.
            IntentFilter intentFilter = new IntentFilter(PUSH_NOTIFICATION);
            intentFilter.addAction(NEW_CALL_NOTIFICATION);

            // Only senders signed like this app hold the permission, so no other app can ask for a call.
            registerReceiver(pushReceiver, intentFilter, getPackageName() + ".permission.CALL_REQUEST", null);
            Log.d(TAG, "call-state: registerPushReceiver: Registered.");
        }
    }

    /**
     * Unregister broadcast receiver from intent filter for notifications inc. push and calls
     */
    private void unregisterPushReceiver() {
        Log.d(TAG, "call-state: ***** unregisterPushReceiver: ");
        try {
            if (pushReceiver != null) {
                unregisterReceiver(pushReceiver);
                // Clearing it lets the next onCreate register again.
                pushReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            // If the receiver was registered through another activity, unregisterReceiver throws
            // and the static reference is kept.
            Log.e(TAG, "call-state: onDestroy: Unable to unregister receiver" + e.getCause() + " : " + e.getMessage());
        }
    }

    /**
     * Handle actions of new intents delivered to this activity;
     * no action is acted on yet
     *
     * @param intent the new intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case ACTION_MAKE_CALL:
                default:
                    break;
            }
        }
    }

    public void displaySnackBarMessage(String message) {
        // Does nothing when the current layout has no for_snack_bar_layout view.
        View v = findViewById(R.id.for_snack_bar_layout);

        if (v != null) {
            Snackbar.make(v, message, Snackbar.LENGTH_SHORT).show();
        }
    }
}
