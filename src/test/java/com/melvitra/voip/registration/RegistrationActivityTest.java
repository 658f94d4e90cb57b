/*
 * Walks through registering a phone number. MainActivity without a login hands over to
 * LoginActivity, whose register button starts RegistrationActivity for a result. Page 0 of
 * RegistrationActivity takes phone and password, and page 1 takes the code the stub server
 * recorded for that phone. launch pushes every activity controller onto a static stack, and
 * closeAll destroys them newest first after each test. setUp clears RegistrationActivity's static
 * stored values and logs out, since both outlive a test. The tests cover success with auto-login,
 * the resend countdown, a taken number, a wrong code and a password that fails the rules.
 */
package com.melvitra.voip.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvitra.voip.LoginActivity;
import com.melvitra.voip.MainActivity;
import com.melvitra.voip.R;
import com.melvitra.voip.TestSupport;
import com.melvitra.voip.http.ApiUserData;
import com.melvitra.voip.local.LocalPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Random;

import stubserver.AccountServer;

/** Registering a phone number from the login screen, and the rules of its two pages. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {
    /**
     * Package-private so the other test class can use the same password.
     */
    static final String PASSWORD = "Secret1!x";

    /**
     * Static so the helpers, also static, can record the activities they open.
     */
    private static final Deque<ActivityController<?>> sControllers = new ArrayDeque<>();
    private AccountServer mServer;
    private Intent mRegistrationIntent;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.server();
        // These stored values, such as the code id, are static and would otherwise carry over from
        // the previous test.
        RegistrationActivity.storedValues.clear();
        LocalPreferences.logOut(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        closeAll();
    }

    // ----- helpers shared with UpdateAccountActivityTest -----

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        sControllers.push(controller);
        return controller.get();
    }

    /** Destroys the activities of a test, so the pages' shared fragment instances can be reused. */
    static void closeAll() {
        while (!sControllers.isEmpty()) {
            // Popping a deque used as a stack destroys the newest activity first.
            sControllers.pop().pause().stop().destroy();
        }
    }

    /** The app's start: MainActivity, not signed in, hands over to the login screen. */
    static LoginActivity startAtLogin() {
        // Only create runs, which is enough for MainActivity to ask for the login screen; the
        // activity is then destroyed.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        main.destroy();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return launch(LoginActivity.class, next);
    }

    static String newPhone() {
        // Adds a random seven-digit number from 1000000 to 9999999 to "1212", giving 11 digits, so
        // each test gets a number unlikely to be on the shared server already.
        return "1212" + (1000000 + new Random().nextInt(9000000));
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        // Idling runs the work that text watchers post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick would also fire a disabled view's listener, so the assert keeps tests from
        // pressing what a user could not.
        assertTrue("clickable " + view, view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in on the login screen and returns the intent it starts MainActivity with. */
    static Intent login(String username, String password) {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.login_username, username);
        type(login, R.id.login_password, password);
        click(login, R.id.login_button);
        // The login screen finishes once the server accepts the credentials; it then has started
        // MainActivity.
        TestSupport.idleUntil(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Opens the registration from the login screen and fills page 0 (phone and password). */
    private RegistrationActivity openAndFillPhonePage(LoginActivity login, String phone, String password) {
        click(login, R.id.login_register);
        // The request intent is kept in mRegistrationIntent so the result can be delivered back to
        // the login screen.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        mRegistrationIntent = started.intent;
        RegistrationActivity activity = launch(RegistrationActivity.class, started.intent);
        type(activity, R.id.edit_phone_number, "+" + phone);
        type(activity, R.id.edit_text_password, password);
        // The second password field is only shown for some passwords; with "abc" it stays hidden.
        if (activity.findViewById(R.id.pass_two_layout).getVisibility() == View.VISIBLE) {
            type(activity, R.id.edit_text_password_two, password);
        }
        return activity;
    }

    private RegistrationActivity reachConfirmPage(LoginActivity login, String phone) {
        RegistrationActivity activity = openAndFillPhonePage(login, phone, PASSWORD);
        click(activity, R.id.next_button_phone);
        // The view pager is static and moves to page 1 only after the server answers.
        TestSupport.idleUntil(() -> RegistrationActivity.mViewPager.getCurrentItem() == 1);
        return activity;
    }

    @Test
    public void registerWithTheSentCodeLogsInAutomatically() {
        LoginActivity login = startAtLogin();
        String phone = newPhone();
        RegistrationActivity activity = reachConfirmPage(login, phone);
        TextView message = (TextView) activity.findViewById(R.id.register_message);
        assertTrue(message.getText().toString().contains(phone));

        // The server records the code it sent for the phone, so the test types that code.
        type(activity, R.id.edit_text_confirmation_code, mServer.lastActionCode(phone));
        TestSupport.idleUntil(() -> activity.findViewById(R.id.next_button_confirm).isEnabled());
        click(activity, R.id.next_button_confirm);
        // On success the activity finishes with a result, after the server made the account.
        TestSupport.idleUntil(activity::isFinishing);
        assertNotNull(mServer.accountState(phone));

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1", result.getStringExtra("auto-login"));
        // The result is handed to the login screen by hand, since the two activities were built
        // separately.
        shadowOf(login).receiveResult(mRegistrationIntent, Activity.RESULT_OK, result);
        TestSupport.idleUntil(login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // With "auto-login" set, the login screen signs in by itself and starts MainActivity with
        // login "user".
        assertEquals("user", main.getStringExtra("login"));
        assertEquals(phone, LocalPreferences.mAuthUserName);
        launch(MainActivity.class, main);
        // The phone reaches ApiUserData only after MainActivity loads the account data.
        TestSupport.idleUntil(() -> phone.equals(ApiUserData.PHONE));
    }

    @Test
    public void resendIsDisabledDuringItsCountdown() {
        String phone = newPhone();
        RegistrationActivity activity = reachConfirmPage(startAtLogin(), phone);
        Button resend = (Button) activity.findViewById(R.id.resend_button_confirm);
        // The id of the first sent code, kept to check that a resend asks for a new one.
        String firstCodeId = RegistrationActivity.storedValues.get("codeIdPhone");
        // After 30 s the button is still counting down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(resend.isEnabled());
        assertTrue(resend.getText().toString().startsWith(activity.getString(R.string.resend_in)));

        // 61 s in all have passed, so the countdown ends somewhere between 30 and 61 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(resend.isEnabled());
        assertEquals(activity.getString(R.string.resend), resend.getText().toString());
        click(activity, R.id.resend_button_confirm);
        TestSupport.idleUntil(() -> !resend.isEnabled());
        // The resend starts a new countdown and stores a new code id.
        assertNotEquals(firstCodeId, RegistrationActivity.storedValues.get("codeIdPhone"));
    }

    @Test
    public void numberAlreadyTakenOffersSignIn() {
        String phone = newPhone();
        // The number is already on the server, so page 0 cannot go on.
        mServer.addAccount(phone, PASSWORD);
        RegistrationActivity activity = openAndFillPhonePage(startAtLogin(), phone, PASSWORD);
        click(activity, R.id.next_button_phone);
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Besides the dialog, the phone field shows the not-available error.
        assertEquals(activity.getString(R.string.register_phone_not_available),
                String.valueOf(((TextView) activity.findViewById(R.id.edit_phone_number)).getError()));

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sign-in offer opens LoginActivity filled with the entered phone and password, and
        // closes the registration.
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(phone, signIn.getStringExtra("username"));
        assertEquals(PASSWORD, signIn.getStringExtra("password"));
        assertTrue(activity.isFinishing());
    }

    // ----- rules and error paths -----

    @Test
    public void wrongCodeIsRefused() {
        String phone = newPhone();
        RegistrationActivity activity = reachConfirmPage(startAtLogin(), phone);
        String code = mServer.lastActionCode(phone);
        // Adds one to the code, wrapping at 1000000, and pads to six digits: "123456" gives
        // "123457" and "999999" gives "000000", so it never equals the real code.
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        type(activity, R.id.edit_text_confirmation_code, wrong);
        TextView field = (TextView) activity.findViewById(R.id.edit_text_confirmation_code);
        TestSupport.idleUntil(() -> field.getError() != null);
        // A refused code is cleared from the field, the confirm button stays disabled and no
        // account is made.
        assertEquals("", field.getText().toString());
        assertFalse(activity.findViewById(R.id.next_button_confirm).isEnabled());
        assertNull(mServer.accountState(phone));
    }

    @Test
    public void weakPasswordIsRefused() {
        RegistrationActivity activity = openAndFillPhonePage(startAtLogin(), newPhone(), "abc");
        // The password "abc" hides the second field and shows the password instructions.
        assertEquals(View.GONE, activity.findViewById(R.id.pass_two_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.table_password_instructions).getVisibility());
        click(activity, R.id.next_button_phone);
        // The next button shows a toast and leaves the pager on page 0.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.password_fields_must_match)));
        assertEquals(0, RegistrationActivity.mViewPager.getCurrentItem());
    }
}
