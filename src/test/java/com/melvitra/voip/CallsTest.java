package com.melvitra.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.Settings;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.melvitra.voip.callui.CallActivity;
import com.melvitra.voip.contact.GlobalContactManager;
import com.melvitra.voip.db.contact.CallLogRealmControl;
import com.melvitra.voip.db.contact.RecentCallsData;
import com.melvitra.voip.lib.ActivityObserver;
import com.melvitra.voip.http.ApiUserData;
import com.melvitra.voip.sipservice.SipCall;
import com.melvitra.voip.sipservice.SipService;
import com.melvitra.voip.utils.MyFirebaseMessagingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import contactsprovider.ContactsProviderStub;
import stubserver.AccountServer;

/**
 * Calls: logged in against the stub server, with the SIP stand-in as the far end.
 * The call screen times calls with System.currentTimeMillis: its package is instrumented so that clock
 * follows the test's, which reads as today's date (the call log keeps the last 90 days).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.melvitra.voip.callui")
public class CallsTest {
    private static final String PHONE = "4155550301";
    private static final int IN_CALL_NOTIFICATION_ID = 666;
    private static final String CONTACT_PHONE = "4155550114";

    private Application mApp;
    private AccountServer mServer;
    private Realm mRealm;
    private ActivityController<MainActivity> mMain;
    private ServiceController<SipService> mSip;
    private final List<ActivityController<CallActivity>> mCallScreens = new ArrayList<>();
    private int mStartId;

    /** Up before the first application starts, so its start fetches the pre-register data from it. */
    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.server();
    }

    @Before
    public void logInAndStart() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis()));
        mApp = RuntimeEnvironment.getApplication();
        mServer = TestSupport.server();
        if (mServer.accountState(PHONE) == null) {
            mServer.addAccount(PHONE, StartAndLoginTest.PASSWORD);
        }
        // BLUETOOTH as Android grants it at install, the others as the app's dialogs ask for them
        shadowOf(mApp).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // one device contact, which the app loads at its start
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.GIVEN_NAME, "Dana").withValue(StructuredName.FAMILY_NAME, "Caller").build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, CONTACT_PHONE).build());
        mApp.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        // the device's ringtone, which the call screen plays for an incoming call
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mApp, Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(1000, 0));

        mMain = StartAndLoginTest.loggedInMain(PHONE);
        runSipCommands();
        idle(0);
        mRealm = Realm.getDefaultInstance();
    }

    @After
    public void tearDown() {
        for (ActivityController<CallActivity> c : mCallScreens) {
            c.pause().stop().destroy();
        }
        if (mMain != null) {
            mMain.pause().stop().destroy();
        }
        if (mSip != null) {
            mSip.destroy();
        }
        ActivityObserver.currentCall = null;
        ActivityObserver.call_type = ActivityObserver.CALL_TYPE_UNKNOWN;
        ActivityObserver.incoming_call_json = null;
        ActivityObserver.current_call_info = null;
        ActivityObserver.callIsBeingHangup = false;
        ActivityObserver.outside_call = false;
        if (mRealm != null) {
            mRealm.close();
        }
    }

    @Test
    public void dialledCall_showsCallingThenTimer_andHangUpLandsInRecentsWithDuration() {
        MainActivity.instance.makeCall("+1 (415) 555-0100");
        runSipCommands();
        CallActivity call = callScreen();

        assertEquals(call.getString(R.string.calling), text(call, R.id.second_line_text));
        idle(Call.FAR_END_REPLY_DELAY_MS);
        assertEquals(call.getString(R.string.ringing), text(call, R.id.second_line_text));
        idle(Call.FAR_END_ANSWER_DELAY_MS - Call.FAR_END_REPLY_DELAY_MS + 5000);
        assertEquals("00:05", text(call, R.id.second_line_text));
        assertNotNull(inCallNotification());

        call.findViewById(R.id.fab_hangup).performClick();
        runSipCommands();
        idle(0);
        assertTrue(call.isFinishing());
        assertNull(inCallNotification());
        assertNotNull(findLog("14155550100", 2, 5));
    }

    @Test
    public void dialledCallOverAnHour_showsHours_andTheNextCallStartsUnmuted() {
        MainActivity.instance.makeCall("14155550116");
        runSipCommands();
        CallActivity call = callScreen();
        idle(Call.FAR_END_ANSWER_DELAY_MS + 3725000);
        assertEquals("1:02:05", text(call, R.id.second_line_text));
        call.findViewById(R.id.call_action_mute).performClick();
        call.findViewById(R.id.fab_hangup).performClick();
        runSipCommands();
        idle(0);

        MainActivity.instance.makeCall("14155550117");
        runSipCommands();
        CallActivity next = callScreen();
        idle(Call.FAR_END_ANSWER_DELAY_MS);
        AudioManager audio = mApp.getSystemService(AudioManager.class);
        assertFalse(audio.isMicrophoneMute());
        next.findViewById(R.id.call_action_mute).performClick();
        assertTrue(audio.isMicrophoneMute());
    }

    @Test
    public void muteSpeakerKeypadAndHold_reachTheCall() {
        MainActivity.instance.makeCall("14155550101");
        runSipCommands();
        CallActivity call = callScreen();
        idle(Call.FAR_END_ANSWER_DELAY_MS);
        AudioManager audio = mApp.getSystemService(AudioManager.class);

        call.findViewById(R.id.call_action_mute).performClick();
        assertTrue(audio.isMicrophoneMute());
        call.findViewById(R.id.call_action_speaker).performClick();
        assertTrue(audio.isSpeakerphoneOn());

        call.findViewById(R.id.call_action_keyboard).performClick();
        assertEquals(View.VISIBLE, call.findViewById(R.id.keyboard_layout).getVisibility());
        call.findViewById(R.id.keyboard_button_5).performClick();
        runSipCommands();
        assertEquals("5", text(call, R.id.first_line_text));
        assertTrue(ShadowLog.getLogsForTag("PJLOG").stream().anyMatch(l -> l.msg.endsWith("DTMF 5 sent")));
        call.findViewById(R.id.keyboard_close_button).performClick();
        assertEquals(View.GONE, call.findViewById(R.id.keyboard_layout).getVisibility());
        assertEquals(View.VISIBLE, call.findViewById(R.id.action_container_layout).getVisibility());

        View hold = call.findViewById(R.id.call_action_hold);
        hold.performClick();
        idle(0);
        assertTrue(ActivityObserver.currentCall.isLocalHold());
        assertFalse(hold.isEnabled());
        idle(3000);
        assertTrue(hold.isEnabled());
    }

    @Test
    public void incomingCallPush_opensCallScreen_andAnswerConnects() throws Exception {
        CallActivity call = pushIncomingCall("14155550102", "c1");
        assertEquals(View.VISIBLE, call.findViewById(R.id.fab_answer).getVisibility());
        assertEquals(View.VISIBLE, call.findViewById(R.id.call_answer_text).getVisibility());
        assertEquals(View.GONE, call.findViewById(R.id.fab_hangup).getVisibility());
        assertTrue(text(call, R.id.first_line_text).replaceAll("[^0-9]", "").endsWith("4155550102"));
        TestSupport.idleUntil(() -> mServer.accountState(PHONE).get("push_acks").toString().contains("ack-c1"));
        call.findViewById(R.id.call_action_add_contact).performClick();
        assertEquals("14155550102", shadowOf(call).getNextStartedActivity().getStringExtra("phone_number"));

        call.findViewById(R.id.fab_answer).performClick();
        runSipCommands();
        idle(Call.FAR_END_ANSWER_DELAY_MS);
        assertEquals(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, ActivityObserver.currentCall.getInfo().getState());
        assertEquals(View.GONE, call.findViewById(R.id.fab_answer).getVisibility());
        assertEquals(View.VISIBLE, call.findViewById(R.id.fab_hangup).getVisibility());
    }

    @Test
    public void answeredIncomingCall_hungUp_isLoggedOnceAsIncoming() throws Exception {
        CallActivity call = pushIncomingCall("14155550118", "c11");
        call.findViewById(R.id.fab_answer).performClick();
        runSipCommands();
        idle(Call.FAR_END_ANSWER_DELAY_MS + 5000);
        call.findViewById(R.id.fab_hangup).performClick();
        runSipCommands();
        idle(0);
        List<RecentCallsData> rows = CallLogRealmControl.getAllCallLogs(mRealm, "14155550118");
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getCallType());
    }

    @Test
    public void pushWithoutPickup_answerPlacesNoCall_andInCallControlsAreIgnored() throws Exception {
        deliverPush(voip("incoming_call", "14155550113", "c8").put("id", "ack-c8"));
        CallActivity call = callScreen();
        AudioManager audio = mApp.getSystemService(AudioManager.class);
        call.findViewById(R.id.call_action_mute).performClick();
        call.findViewById(R.id.call_action_speaker).performClick();
        call.findViewById(R.id.call_action_keyboard).performClick();
        assertFalse(audio.isMicrophoneMute());
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(View.GONE, call.findViewById(R.id.keyboard_layout).getVisibility());

        call.findViewById(R.id.fab_answer).performClick();
        assertNull(shadowOf(mApp).getNextStartedService());
        assertNull(ActivityObserver.currentCall);
    }

    @Test
    public void callFromAContact_showsItsName_andCannotBeAddedAgain() throws Exception {
        // the contacts load in the background after the start
        TestSupport.idleUntil(() -> GlobalContactManager.getInstance().getContactInfoByPhoneNumber(CONTACT_PHONE) != null);
        CallActivity call = pushIncomingCall("1" + CONTACT_PHONE, "c9");
        assertEquals("Dana Caller", text(call, R.id.first_line_text));
        assertEquals("Dana Caller", inCallNotification().extras.getString(Notification.EXTRA_TITLE));
        View add = call.findViewById(R.id.call_action_add_contact);
        assertFalse(add.isEnabled());
        assertEquals(0.24f, add.getAlpha(), 0.001f);
    }

    @Test
    public void dialledCallToAContact_showsItsName() {
        TestSupport.idleUntil(() -> GlobalContactManager.getInstance().getContactInfoByPhoneNumber(CONTACT_PHONE) != null);
        MainActivity.instance.makeCall("1" + CONTACT_PHONE);
        runSipCommands();
        CallActivity call = callScreen();
        assertEquals("Dana Caller", text(call, R.id.first_line_text));
        idle(Call.FAR_END_ANSWER_DELAY_MS);
        assertEquals("Dana Caller", text(call, R.id.first_line_text));
    }

    @Test
    public void declinedIncomingCall_closesTheScreenAndIsLogged() throws Exception {
        CallActivity call = pushIncomingCall("14155550103", "c2");
        assertNotNull(inCallNotification());

        call.findViewById(R.id.fab_decline).performClick();
        assertTrue(call.isFinishing());
        assertNull(inCallNotification());
        assertNotNull(findLog("14155550103", 1, 0));
        assertNull(shadowOf(mApp).peekNextStartedService());
    }

    @Test
    public void pickedElsewherePush_closesOnlyTheMatchingCall() throws Exception {
        CallActivity call = pushIncomingCall("14155550104", "c3");
        deliverPush(voip("piked_elsewere", "14155550104", "another-call"));
        assertFalse(call.isFinishing());
        deliverPush(voip("piked_elsewere", "14155550104", "c3"));
        assertTrue(call.isFinishing());
    }

    @Test
    public void missedCallPush_closesTheRingingScreen_andLogsAMissedCall() throws Exception {
        CallActivity call = pushIncomingCall("14155550115", "c10");
        assertTrue(shadowOf(mApp.getSystemService(Vibrator.class)).isVibrating());
        deliverPush(voip("call_missed", "14155550115", "c10"));
        assertTrue(call.isFinishing());
        assertFalse(shadowOf(mApp.getSystemService(Vibrator.class)).isVibrating());
        assertNotNull(findLog("14155550115", 3, 0));
    }

    @Test
    public void sip484_showsAddressIncomplete_andLogsTheCallWithoutDuration() {
        MainActivity.instance.makeCall("12");
        runSipCommands();
        CallActivity call = callScreen();
        idle(Call.FAR_END_REPLY_DELAY_MS);
        assertEquals("Address Incomplete", ShadowToast.getTextOfLatestToast());
        assertTrue(call.isFinishing());
        assertNotNull(findLog("12", 2, 0));
    }

    @Test
    public void notificationHangUpAction_endsTheCall() {
        MainActivity.instance.makeCall("14155550105");
        runSipCommands();
        CallActivity call = callScreen();
        idle(Call.FAR_END_ANSWER_DELAY_MS);
        Notification n = inCallNotification();
        assertEquals("+1 415-555-0105", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(CallActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        mCallScreens.get(0).newIntent(shadowOf(n.actions[0].actionIntent).getSavedIntent());
        runSipCommands();
        idle(0);
        assertTrue(call.isFinishing());
        assertNull(inCallNotification());
        assertNull(ActivityObserver.currentCall);
    }

    @Test
    public void callEndedPush_closesTheAnsweredCall_andHangsUpTwoSecondsLater() throws Exception {
        CallActivity call = pushIncomingCall("14155550106", "c6");
        call.findViewById(R.id.fab_answer).performClick();
        runSipCommands();
        idle(Call.FAR_END_ANSWER_DELAY_MS);

        deliverPush(voip("call_ended", "14155550106", "c6"));
        assertTrue(call.isFinishing());
        runSipCommands();
        assertNotNull(ActivityObserver.currentCall);
        idle(2000);
        runSipCommands();
        idle(0);
        assertNull(ActivityObserver.currentCall);
    }

    @Test
    public void newCallBroadcast_placesTheCall_butNotASecondOneDuringIt() throws Exception {
        mApp.sendBroadcast(new Intent(ActivityObserver.NEW_CALL_NOTIFICATION).putExtra("destination", "14155550107"));
        idle(0);
        runSipCommands();
        callScreen();
        idle(Call.FAR_END_ANSWER_DELAY_MS);
        assertTrue(ActivityObserver.outside_call);
        SipCall first = ActivityObserver.currentCall;
        assertEquals(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, first.getInfo().getState());

        mApp.sendBroadcast(new Intent(ActivityObserver.NEW_CALL_NOTIFICATION).putExtra("destination", "14155550108"));
        idle(0);
        assertNull(shadowOf(mApp).getNextStartedService());
        assertEquals(first, ActivityObserver.currentCall);
    }

    @Test
    public void bluetoothHeadsetTakesTheAudio_andThePopupSwitchesToSpeaker() throws Exception {
        BluetoothDevice kit = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(kit).setName("Car Kit");
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(kit);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
        AudioManager audio = mApp.getSystemService(AudioManager.class);

        MainActivity.instance.makeCall("14155550109");
        runSipCommands();
        CallActivity call = callScreen();
        idle(Call.FAR_END_ANSWER_DELAY_MS);
        call.findViewById(R.id.call_action_speaker).performClick();
        RecyclerView rows = shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.selection_list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        assertEquals(3, rows.getAdapter().getItemCount());
        View headsetRow = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Car Kit", ((TextView) headsetRow.findViewById(R.id.selection_title)).getText().toString());
        assertEquals(View.VISIBLE, headsetRow.findViewById(R.id.check_view).getVisibility());
        View speaker = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.INVISIBLE, speaker.findViewById(R.id.check_view).getVisibility());
        assertFalse(audio.isSpeakerphoneOn());
        speaker.performClick();
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void withoutMicrophonePermission_anIncomingPushAsksForItInstead() throws Exception {
        shadowOf(mApp).denyPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(mApp).clearNextStartedActivities();
        deliverPush(voip("incoming_call", "14155550110", "c7").put("id", "ack-c7"));
        assertNull(shadowOf(mApp).getNextStartedActivity());

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(mMain.get()).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void sipInviteDuringACall_isRefusedBusy() throws Exception {
        MainActivity.instance.makeCall("14155550111");
        runSipCommands();
        callScreen();
        idle(Call.FAR_END_ANSWER_DELAY_MS);
        SipCall current = ActivityObserver.currentCall;

        SipService.mActiveSipAccounts.get("sip:" + ApiUserData.SIP_LOGIN).farEndCalls("sip:14155550112@127.0.0.1");
        idle(0);
        assertTrue(ShadowLog.getLogsForTag("PJLOG").stream().anyMatch(l -> l.msg.endsWith("(486)")));
        assertEquals(current, ActivityObserver.currentCall);
        assertEquals(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, current.getInfo().getState());
    }

    /** Runs the SipService commands the app sent, as the system would: one service, created on the first. */
    private void runSipCommands() {
        for (Intent i; (i = shadowOf(mApp).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && SipService.class.getName().equals(i.getComponent().getClassName())) {
                if (mSip == null) {
                    mSip = Robolectric.buildService(SipService.class, i).create();
                }
                mSip.withIntent(i).startCommand(0, ++mStartId);
            }
        }
    }

    /** Opens the call screen the app asked for. */
    private CallActivity callScreen() {
        Intent i = shadowOf(mApp).getNextStartedActivity();
        while (i != null && (i.getComponent() == null || !CallActivity.class.getName().equals(i.getComponent().getClassName()))) {
            i = shadowOf(mApp).getNextStartedActivity();
        }
        assertNotNull("the call screen was started", i);
        ActivityController<CallActivity> controller = Robolectric.buildActivity(CallActivity.class, i).setup();
        mCallScreens.add(controller);
        return controller.get();
    }

    private CallActivity pushIncomingCall(String caller, String callId) throws Exception {
        JSONObject voip = voip("incoming_call", caller, callId)
                .put("id", "ack-" + callId)
                .put("pickup", new JSONArray().put("sip:pickup" + callId + "@127.0.0.1:5060;transport=udp"));
        deliverPush(voip);
        return callScreen();
    }

    private static JSONObject voip(String action, String caller, String callId) throws Exception {
        return new JSONObject().put("action", action).put("caller_number", caller).put("call_id", callId);
    }

    /** A data push as the push service delivers it. */
    private static void deliverPush(JSONObject voip) {
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("voip", voip.toString());
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        idle(0);
    }

    private RecentCallsData findLog(String number, int type, long duration) {
        for (RecentCallsData row : CallLogRealmControl.getAllCallLogs(mRealm, number)) {
            if (row.getCallType() == type && row.getDuration() == duration) {
                return row;
            }
        }
        return null;
    }

    private Notification inCallNotification() {
        return shadowOf(mApp.getSystemService(NotificationManager.class)).getNotification(IN_CALL_NOTIFICATION_ID);
    }

    private static String text(CallActivity call, int id) {
        return ((TextView) call.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
