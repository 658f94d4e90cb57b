/*
 * Robolectric tests that drive UpdateAccountActivity against the stub AccountServer for four
 * flows: phone number change, e-mail change, password change and forgotten-password reset. Each
 * test registers a fresh phone with the shared PASSWORD, signs in or starts at the login screen,
 * types into the activity's fields, and then checks both the screen and the server's stored
 * account. Progress through a flow is read from the activity's static mViewPager. Confirmation
 * codes are read back with lastActionCode instead of being hard-coded. setUp clears the activity's
 * static state and the local login, and tearDown lets late replies land before every activity is
 * closed.
 */
package com.melvitra.voip.registration;

import static com.melvitra.voip.registration.RegistrationActivityTest.PASSWORD;
import static com.melvitra.voip.registration.RegistrationActivityTest.click;
import static com.melvitra.voip.registration.RegistrationActivityTest.launch;
import static com.melvitra.voip.registration.RegistrationActivityTest.login;
import static com.melvitra.voip.registration.RegistrationActivityTest.newPhone;
import static com.melvitra.voip.registration.RegistrationActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountServer;

/** Reset a forgotten password, change phone number, e-mail and password. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAccountActivityTest {
    /**
     * Stub server from TestSupport; each test adds its own account to it in setUp.
     */
    private AccountServer mServer;
    /**
     * Fresh number from newPhone, registered with PASSWORD, so accounts from different tests never
     * collide.
     */
    private String mPhone;
    /**
     * Set only by openFromAccountTab; changeEmail reads this activity's My account tab after the
     * change.
     */
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.server();
        // updateStoredValues is static, so values collected by an earlier test's flow would still
        // be there without this clear.
        UpdateAccountActivity.updateStoredValues.clear();
        // Logs out first, so signIn and startAtLogin begin from a signed-out app.
        LocalPreferences.logOut(RuntimeEnvironment.getApplication());
        mPhone = newPhone();
        mServer.addAccount(mPhone, PASSWORD);
    }

    @After
    public void tearDown() {
        // a change sends its update and an account refresh at once: both replies reach the screens
        // they were meant for, not the next test's
        long end = System.currentTimeMillis() + 1000;
        // Keeps idling until one wall-clock second has passed, which gives the update's reply and
        // the refresh's reply time to arrive.
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
        // Closes the activities only after that wait, so no reply is delivered to a screen that is
        // already gone.
        RegistrationActivityTest.closeAll();
    }

    /** Signs in and starts the tab shell, as the app's start does. */
    private MainActivity signIn() {
        // Prepares the first-start data before MainActivity is launched with the intent that login
        // returns.
        TestSupport.firstStartData();
        MainActivity main = launch(MainActivity.class, login(mPhone, PASSWORD));
        // Sign-in completes asynchronously. Waiting until ApiUserData.PHONE holds this account's
        // number means later steps see loaded user data.
        TestSupport.idleUntil(() -> mPhone.equals(ApiUserData.PHONE));
        return main;
    }

    /** Opens an account change from its row on the My account tab. */
    private UpdateAccountActivity openFromAccountTab(int itemId) {
        mMain = signIn();
        ((ViewPager) mMain.findViewById(R.id.container)).setCurrentItem(4);
        click(mMain, itemId);
        // Robolectric only records the intent from the click. The test launches that recorded
        // intent itself to get the activity.
        return launch(UpdateAccountActivity.class, shadowOf(mMain).getNextStartedActivity());
    }

    private UpdateAccountActivity open(String updateType) {
        // Skips the tab and opens the flow directly, choosing it by the update_type extra, for
        // example "update_password".
        return launch(UpdateAccountActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UpdateAccountActivity.class).putExtra("update_type", updateType));
    }

    private static void waitForPage(int page) {
        // Pages change only after the server replies, so the helper polls the static pager until
        // it shows the wanted page.
        TestSupport.idleUntil(() -> UpdateAccountActivity.mViewPager.getCurrentItem() == page);
    }

    private static String text(UpdateAccountActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void changePhoneNumber() {
        UpdateAccountActivity activity = openFromAccountTab(R.id.item_phone_number);
        // The screen may show only the tail of the number, so the check is that mPhone ends with
        // the displayed text.
        assertTrue(mPhone.endsWith(text(activity, R.id.display_registered_number_right)));
        click(activity, R.id.continue_button);
        waitForPage(1);
        String newPhone = newPhone();
        // The new number is typed in international form with a leading plus.
        type(activity, R.id.edit_phone_number, "+" + newPhone);
        click(activity, R.id.next_button_phone);
        waitForPage(2);

        // "123" is a wrong code. The next two asserts show the error and expect the code field to
        // be emptied for a retry.
        type(activity, R.id.edit_text_confirmation_code, "123");
        click(activity, R.id.next_button_confirm);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_text).getVisibility());
        assertEquals("", text(activity, R.id.edit_text_confirmation_code));

        // The real code is the one the server issued most recently for the new number.
        type(activity, R.id.edit_text_confirmation_code, mServer.lastActionCode(newPhone));
        click(activity, R.id.next_button_confirm);
        // The change is complete once ApiUserData.PHONE switches to the new number; the activity
        // is then finishing.
        TestSupport.idleUntil(() -> newPhone.equals(ApiUserData.PHONE));
        assertTrue(activity.isFinishing());
        JsonObject account = mServer.accountState(newPhone);
        // Exactly one phone remains on the account and it is the new one, so the old number was
        // replaced rather than added.
        assertEquals(1, account.getAsJsonArray("phones").size());
        assertEquals(newPhone, account.getAsJsonArray("phones").get(0).getAsJsonObject().get("number").getAsString());
    }

    @Test
    public void changeEmail() {
        UpdateAccountActivity activity = openFromAccountTab(R.id.item_email);
        click(activity, R.id.continue_button);
        waitForPage(1);
        String email = "u" + mPhone + "@example.com";
        type(activity, R.id.edit_text_email, email);
        click(activity, R.id.next_button_email);
        waitForPage(2);
        // The same confirmation page is reused, with its heading switched to say the code arrives
        // by e-mail.
        assertEquals(activity.getString(R.string.enter_the_verification_code_via_email),
                text(activity, R.id.verification_code_phone));

        // For this flow the server keys the code by the e-mail address, not by the phone.
        type(activity, R.id.edit_text_confirmation_code, mServer.lastActionCode(email));
        click(activity, R.id.next_button_confirm);
        TestSupport.idleUntil(() -> email.equals(ApiUserData.EMAIL));
        assertEquals(email, mServer.accountState(mPhone).get("email").getAsString());
        // the My account tab shows the new address at once
        shadowOf(Looper.getMainLooper()).idle();
        View item = mMain.findViewById(R.id.item_email);
        assertEquals(email, ((TextView) item.findViewById(R.id.item_content)).getText().toString());
    }

    @Test
    public void changePasswordThenLogInWithIt() {
        // The sign-in result is not kept, because this flow is opened directly rather than from
        // the tab.
        signIn();
        UpdateAccountActivity activity = open("update_password");
        type(activity, R.id.edit_text_curr_password_value, PASSWORD);
        click(activity, R.id.continue_button_curr_pass);
        waitForPage(1);
        type(activity, R.id.edit_text_new_pass_one_value, "Changed2#pw");
        type(activity, R.id.edit_text_new_pass_two_value, "Changed2#pw");
        click(activity, R.id.continue_button_new_pass);
        // The activity finishing is the signal that the server accepted the change.
        TestSupport.idleUntil(activity::isFinishing);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.password_has_changed)));

        // Signing in with the new password must lead to MainActivity, which proves the server now
        // holds the new password.
        Intent main = login(mPhone, "Changed2#pw");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void resetForgottenPasswordFromLogin() {
        LoginActivity login = RegistrationActivityTest.startAtLogin();
        click(login, R.id.login_forgot_password);
        UpdateAccountActivity activity = launch(UpdateAccountActivity.class, shadowOf(login).getNextStartedActivity());
        // The code step stays hidden until a code has been sent for the typed login.
        View codeStep = activity.findViewById(R.id.reset_code_step);
        type(activity, R.id.reset_login, mPhone);
        click(activity, R.id.reset_send_code_button);
        TestSupport.idleUntil(() -> codeStep.getVisibility() == View.VISIBLE);
        // Back from the code step hides it and keeps the activity open, instead of leaving the
        // reset.
        activity.onBackPressed();
        assertEquals(View.GONE, codeStep.getVisibility());
        assertFalse(activity.isFinishing());
        // Sending again issues a new code, and lastActionCode below returns that latest one.
        click(activity, R.id.reset_send_code_button);
        TestSupport.idleUntil(() -> codeStep.getVisibility() == View.VISIBLE);

        type(activity, R.id.reset_code, mServer.lastActionCode(mPhone));
        type(activity, R.id.reset_password, "Reset3$word");
        type(activity, R.id.reset_password_two, "Reset3$word");
        click(activity, R.id.reset_button);
        TestSupport.idleUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), login(mPhone, "Reset3$word").getComponent().getClassName());
    }

    // ----- rules and error paths -----

    @Test
    public void wrongCurrentOrMismatchedNewPasswordIsRefused() {
        signIn();
        UpdateAccountActivity activity = open("update_password");
        // The wrong current password is rejected by the server, so the test waits until error_text
        // has been filled in.
        type(activity, R.id.edit_text_curr_password_value, "Wrong1!pw");
        click(activity, R.id.continue_button_curr_pass);
        TestSupport.idleUntil(() -> !text(activity, R.id.error_text).isEmpty());
        assertEquals(activity.getString(R.string.password_incorrect), text(activity, R.id.error_text));
        // The flow stays on page 0 until the current password is right.
        assertEquals(0, UpdateAccountActivity.mViewPager.getCurrentItem());

        type(activity, R.id.edit_text_curr_password_value, PASSWORD);
        click(activity, R.id.continue_button_curr_pass);
        waitForPage(1);
        type(activity, R.id.edit_text_new_pass_one_value, "Changed2#pw");
        // The two entries differ only in their last character. The error is read right after the
        // click with no wait, and it appears on the first field.
        type(activity, R.id.edit_text_new_pass_two_value, "Changed2#px");
        click(activity, R.id.continue_button_new_pass);
        assertEquals("Passwords do not match",
                String.valueOf(((TextView) activity.findViewById(R.id.edit_text_new_pass_one_value)).getError()));
        assertFalse(activity.isFinishing());
    }
}
