/*
 * Drives the app's push, missed-call notification, push-token, network and registration paths
 * under Robolectric. Each test feeds intents to the app's services or screens, then reads what the
 * app did from the shadow notification manager, the broadcast log, the queues of started
 * activities and services, or the stub account server. setUp grants permissions, registers a badge
 * receiver and ringtone media before every test, and tearDown winds down whichever controllers the
 * test built. Tests that need a call screen run startLoggedIn before openCallScreen, and each test
 * adds its account under its own phone number.
 */
package com.melvitra.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.melvitra.voip.callui.CallActivity;
import com.melvitra.voip.local.ApplicationSetting;
import com.melvitra.voip.registration.RegistrationActivity;
import com.melvitra.voip.sipservice.SipService;
import com.melvitra.voip.utils.MyFirebaseInstanceIDService;
import com.melvitra.voip.utils.MyFirebaseMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.AccountServer;

/** Push messages, the missed-call notification and badge, the push token, Facebook sign-in, network loss. */
@RunWith(RobolectricTestRunner.class)
public class PushAndBackgroundTest {
    /**
     * Action whose broadcasts lastBadgeCount scans for counts; setUp registers a resolve entry for
     * the same action so a badge receiver can be found.
     */
    private static final String BADGE_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

    private Application mApp;
    /**
     * JUnit makes a new instance for each test, so these controllers start null and tearDown skips
     * any that the test never built.
     */
    private ActivityController<MainActivity> mMain;
    private ActivityController<CallActivity> mCall;
    private ActivityController<RegistrationActivity> mRegistration;
    private ServiceController<SipService> mSip;

    @BeforeClass
    public static void startServer() throws Exception {
        // Brings up the stub account server before any test adds accounts to it.
        TestSupport.server();
    }

    @Before
    public void setUp() {
        // Granted on the shadow application, so permission checks in the code under test pass
        // without prompts.
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a launcher that takes badge counts, as ShortcutBadger looks one up
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "test.launcher";
        launcher.activityInfo.name = "test.launcher.BadgeReceiver";
        // The resolve entry is keyed on an intent that carries only the badge action, so a
        // package-manager query for that action finds test.launcher.
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(BADGE_ACTION), launcher);
        // Gives the shadow media player media info for the default ringtone: a duration of 1000 ms
        // and no preparation delay. Without it, a player given that data source finds no info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mApp, Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        if (mCall != null) {
            mCall.pause().stop().destroy();
        }
        if (mMain != null) {
            mMain.pause().stop().destroy();
        }
        if (mRegistration != null) {
            mRegistration.pause().stop().destroy();
        }
        if (mSip != null) {
            mSip.destroy();
        }
    }

    @Test
    public void missedCallPushesRaiseTheNotificationAndBadgeUntilDismissed() throws Exception {
        // The call screen for c1 is open before the missed-call pushes arrive for the same call
        // id.
        startLoggedIn("4155550201");
        openCallScreen("c1");

        push("{\"action\":\"call_missed\",\"call_id\":\"c1\",\"caller_number\":\"4155550299\"}");
        Notification notification = missedCallNotification();
        // The count starts at 1 after one missed-call push, and the badge broadcast carries the
        // same number.
        assertEquals(1, notification.number);
        assertEquals(mApp.getString(R.string.missed_call), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, lastBadgeCount());

        // a second caller: one combined notification without a call-back action
        push("{\"action\":\"call_missed\",\"call_id\":\"c1\",\"caller_number\":\"4155550288\"}");
        // A second push with the same call id but another caller raises the count to 2 and merges
        // both into one notification under the app name.
        notification = missedCallNotification();
        assertEquals(2, notification.number);
        assertEquals(mApp.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertNull(notification.actions);
        assertEquals(2, lastBadgeCount());

        // Sending the deleteIntent acts as a swipe-away. Idling the main looper lets the delete
        // handling run before the stored count and the badge are read.
        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ApplicationSetting.getMissedCallAmount(mApp));
        assertEquals(0, lastBadgeCount());
    }

    @Test
    public void callBackActionOfTheNotificationDials() throws Exception {
        startLoggedIn("4155550202");
        openCallScreen("c2");
        push("{\"action\":\"call_missed\",\"call_id\":\"c2\",\"caller_number\":\"4155550298\"}");
        Notification notification = missedCallNotification();

        // actions[0] is the call-back action, which the single-caller notification carries and the
        // combined one does not.
        notification.actions[0].actionIntent.send();
        // The action's intent starts an activity. Handing it to the running tab shell as a new
        // intent is what produces the MAKE_CALL start of SipService.
        mMain.newIntent(shadowOf(mApp).getNextStartedActivity());
        Intent dial = nextStarted(SipService.class.getName());
        assertTrue(dial.getStringExtra("number").contains("4155550298"));
        // After the call-back, the notification under id 888 is cancelled and the stored
        // missed-call count is reset to 0.
        assertNull(shadowOf(notificationManager()).getNotification(888));
        assertEquals(0, ApplicationSetting.getMissedCallAmount(mApp));
    }

    @Test
    public void lostNetworkDisablesCallingUntilItIsBack_whileTheShellIsInFront() throws Exception {
        startLoggedIn("4155550206");
        TextView status = mMain.get().findViewById(R.id.connection_status);
        // Waits for the first connect to be shown, so the later text change can only come from the
        // loss of the network.
        TestSupport.idleUntil(() -> status.getText().toString().equals(mApp.getString(R.string.connected)));
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so that the same network info and Network can be restored afterwards.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        Network network = connectivity.getActiveNetwork();

        // Clears the active network, then calls onLost on every callback the app registered, and
        // idles so the UI updates.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onLost(network));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mApp.getString(R.string.no_connected), status.getText().toString());
        assertFalse(mMain.get().findViewById(R.id.button_make_call).isEnabled());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onAvailable(network));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mApp.getString(R.string.connected), status.getText().toString());
        // Pausing must unregister every network callback. Resuming afterwards leaves the shell in
        // the state that tearDown's pause expects.
        mMain.pause();
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        mMain.resume();
    }

    @Test
    public void pushIsIgnoredWithoutDataAndStartsTheAppWithIt() throws Exception {
        // signedInWithoutMainScreen clears MainActivity.instance, so no tab shell is running when
        // the pushes arrive.
        TestSupport.server().addAccount("4155550203", StartAndLoginTest.PASSWORD);
        signedInWithoutMainScreen("4155550203");

        // A message without the voip member starts nothing.
        push(null);
        assertNull(shadowOf(mApp).getNextStartedActivity());

        // With data present and no shell running, the messaging service starts MainActivity and
        // passes the raw JSON in the message extra.
        push("{\"action\":\"incoming_call\",\"call_id\":\"c3\"}");
        Intent start = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getStringExtra("message").contains("incoming_call"));
    }

    @Test
    public void refreshedPushTokenIsSentToTheServer() throws Exception {
        AccountServer server = TestSupport.server();
        server.addAccount("4155550204", StartAndLoginTest.PASSWORD);
        signedInWithoutMainScreen("4155550204");
        // The token the instance-id API reports; the server must end up holding this same value.
        String token = FirebaseInstanceId.getInstance().getToken();

        // Starting the instance-id service with the token-refresh action triggers the upload. The
        // test then polls the server until push_tokens contains the token.
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)).create().startCommand(0, 1);
        TestSupport.idleUntil(() -> server.accountState("4155550204").get("push_tokens").toString().contains(token));
    }

    @Test
    public void facebookSignInOnTheRegistrationScreenEndsInCancel() {
        // The registration intent comes from the login screen's register link, so the registration
        // screen is built with whatever extras login gives it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        Intent register = shadowOf(login).getNextStartedActivity();
        mRegistration = Robolectric.buildActivity(RegistrationActivity.class, register).setup();
        Activity registration = mRegistration.get();

        // the Facebook login screen hands its result back under the SDK's login request code
        shadowOf(registration).callOnActivityResult(0xface, Activity.RESULT_OK, new Intent());
        // With an empty result intent, the screen stays open, starts nothing and stores no token.
        assertFalse(registration.isFinishing());
        assertNull(shadowOf(registration).getNextStartedActivity());
        assertFalse(RegistrationActivity.storedValues.containsKey("facebookToken"));
    }

    /**
     * Sets mMain and mSip, which tearDown later destroys.
     */
    private void startLoggedIn(String phone) throws Exception {
        TestSupport.server().addAccount(phone, StartAndLoginTest.PASSWORD);
        mMain = StartAndLoginTest.loggedInMain(phone);
        mSip = TestSupport.startSip(mApp);
    }

    private void signedInWithoutMainScreen(String phone) {
        // Cleared so the app acts as though no tab shell exists.
        MainActivity.instance = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        StartAndLoginTest.signIn(login, phone, StartAndLoginTest.PASSWORD);
        TestSupport.idleUntil(login::isFinishing);
        // Drains the intent that login started, so the test's next getNextStartedActivity sees
        // only what the push starts.
        shadowOf(login).getNextStartedActivity();
    }

    private void openCallScreen(String callId) {
        // The incoming_call push carries an ack id, a caller number and one pickup SIP address on
        // localhost at port 5060 over UDP.
        push("{\"action\":\"incoming_call\",\"call_id\":\"" + callId + "\",\"id\":\"ack-" + callId
                + "\",\"caller_number\":\"4155550299\",\"pickup\":[\"sip:pickup@127.0.0.1:5060;transport=udp\"]}");
        // One-element array so the lambda can keep the intent it polled. Each poll consumes one
        // started intent and drops any that has no component or is not for CallActivity.
        Intent[] call = new Intent[1];
        TestSupport.idleUntil(() -> (call[0] = shadowOf(mApp).getNextStartedActivity()) != null
                && call[0].getComponent() != null && call[0].getComponent().getClassName().equals(CallActivity.class.getName()));
        // The call screen is built from the exact intent the app started.
        mCall = Robolectric.buildActivity(CallActivity.class, call[0]).setup();
    }

    /** Delivers a push message as the push service would, with the "voip" data member when given. */
    private static void push(String voip) {
        // The messaging-event action and the from extra match what the messaging service receives
        // from the push service.
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "push-server");
        // A null argument leaves the voip member out entirely, which the ignore test relies on.
        if (voip != null) {
            message.putExtra("voip", voip);
        }
        // startCommand(0, 1) delivers the intent with no flags and start id 1. Idling the main
        // looper then runs any work the service posted.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next call request to the given service class, skipping other service starts. */
    private Intent nextStarted(String serviceClass) {
        Intent intent;
        // Consumes started services one by one and drops each whose component is not serviceClass
        // or whose action does not end in MAKE_CALL. It fails once the queue is empty.
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(serviceClass)
                    && intent.getAction().endsWith("MAKE_CALL")) {
                return intent;
            }
        }
        throw new AssertionError("no start of " + serviceClass);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification missedCallNotification() {
        // Reads the notification posted under id 888, which the tests use for missed calls; null
        // means none is showing.
        Notification notification = shadowOf(notificationManager()).getNotification(888);
        assertTrue("missed-call notification", notification != null);
        return notification;
    }

    private int lastBadgeCount() {
        // Keeps the badge_count of the last badge broadcast in send order. The result is -1 when
        // no badge broadcast was sent or the extra is absent.
        int count = -1;
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if (BADGE_ACTION.equals(intent.getAction())) {
                count = intent.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }
}
