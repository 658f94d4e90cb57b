/*
 * Robolectric tests of the PIN lock as configured from SettingsActivity. They cover setting up a
 * PIN, checks on opening settings and on returning to the app, changing the PIN, switching its
 * length, resetting it with the account password, disabling it, limiting it to settings, and
 * fingerprint unlock. Each test signs in through SettingsFlow, taps preference rows, and runs the
 * SecurityCheckActivity those rows start for a result. Where the caller needs that result, the
 * test hands it back with receiveResult. Stored state is checked through storedPin,
 * ApplicationSetting and the Realm profile.
 */
package com.melvitra.voip.settings;

import static com.melvitra.voip.settings.SettingsFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.v7.preference.TwoStatePreference;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvitra.voip.ForegroundCallbacks;
import com.melvitra.voip.MainActivity;
import com.melvitra.voip.R;
import com.melvitra.voip.TestSupport;
import com.melvitra.voip.contact.LocalContactManager;
import com.melvitra.voip.db.contact.MyProfileData;
import com.melvitra.voip.local.ApplicationSetting;
import com.melvitra.voip.settings.security.SecurityCheckActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import io.realm.Realm;

/** The PIN lock, set up and changed in the account's settings. */
@RunWith(RobolectricTestRunner.class)
public class PinLockTest {
    /**
     * Test application, used for strings, permissions and system services.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * A controller rather than a plain activity, so the lock test can pause and resume
     * MainActivity.
     */
    private ActivityController<MainActivity> mMain;

    @Before
    public void setUp() throws Exception {
        mMain = SettingsFlow.signIn(TestSupport.server());
    }

    @After
    public void tearDown() {
        SettingsFlow.closeAll();
    }

    /** The account's profile as stored, after the settings' delayed write. */
    private MyProfileData profile() {
        // Advances the main looper three seconds so the settings' delayed profile write has run
        // before the read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A default Realm is opened just for this read and closed before the profile is returned.
        Realm realm = Realm.getDefaultInstance();
        MyProfileData profile = LocalContactManager.getInstance().getMyProfileForCurrAccount(realm);
        realm.close();
        return profile;
    }

    /** A fingerprint reader, with a finger enrolled or not. */
    private ShadowFingerprintManager reader(boolean enrolled) {
        // Grants the fingerprint permission, so the app is allowed to query the reader.
        shadowOf(mApp).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager reader = Shadow.extract(mApp.getSystemService(FingerprintManager.class));
        // Hardware is always reported present; only enrollment varies, which lets tests tell "no
        // reader" apart from "no finger".
        reader.setIsHardwareDetected(true);
        reader.setHasEnrolledFingerprints(enrolled);
        return reader;
    }

    /** Runs the PIN check that a started activity asked for, and returns its result to it. */
    private SecurityCheckActivity check(Activity from, String pin) throws Exception {
        // Takes the check that the caller started for a result, the way the system would start it.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        SecurityCheckActivity check = (SecurityCheckActivity) launch(started.intent).get();
        // A null pin means the user backs out of the check instead of entering a PIN.
        if (pin == null) {
            check.onBackPressed();
        } else {
            enterPin(check, pin);
        }
        // Delivers the check's result code back to the caller as its activity result, since
        // Robolectric does not do this by itself.
        shadowOf(from).receiveResult(started.intent, shadowOf(check).getResultCode(), null);
        return check;
    }

    private SettingPreferenceFragment openPinScreen(SettingsActivity settings) {
        // Taps the PIN row on the main list, which swaps in the PIN screen fragment that is
        // returned.
        tap(screen(settings, MAIN_SCREEN), R.string.pin_code_preference_key);
        return screen(settings, PIN_SCREEN);
    }

    /** Settings with a PIN set up, past the PIN check they ask for. */
    private SettingsActivity openUnlockedSettings() throws Exception {
        // With a PIN of 1234 stored, opening settings starts a check. Passing it with RESULT_OK
        // leaves the settings usable.
        pinSetUp("1234");
        SettingsActivity settings = openSettings(mMain.get());
        assertEquals(Activity.RESULT_OK, shadowOf(check(settings, "1234")).getResultCode());
        return settings;
    }

    @Test
    public void setUpPinRefusesAMismatch() throws Exception {
        SettingsActivity settings = openSettings(mMain.get());
        tap(openPinScreen(settings), R.string.sub_pin_code_preference_key);
        SecurityCheckActivity check = (SecurityCheckActivity) launch(
                shadowOf(settings).getNextStartedActivityForResult().intent).get();
        // The set-up check asks for the PIN twice. A different second entry is refused and the
        // activity stays open.
        enterPin(check, "1234");
        enterPin(check, "5678");
        assertEquals(mApp.getString(R.string.pin_not_match), text(check, R.id.error_text));
        assertFalse(check.isFinishing());

        // After the mismatch, a matching pair completes set-up, stores the PIN and enables the
        // lock.
        enterPin(check, "1234");
        enterPin(check, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertEquals(mApp.getString(R.string.set_up_pin_success_message), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", storedPin());
        assertTrue(ApplicationSetting.getPinCodeEnable(mApp));
    }

    @Test
    public void settingsCloseWhenThePinCheckIsCancelled() throws Exception {
        // A PIN is stored, so opening settings asks for it.
        pinSetUp("1234");
        SettingsActivity settings = openSettings(mMain.get());
        // Backing out of that check closes the settings as well.
        check(settings, null);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void lockAsksForThePinOnReturnAndRefusesAWrongOne() throws Exception {
        pinSetUp("1234");
        // the lifecycle watcher is made once per process: make it this test application's
        Field watcher = ForegroundCallbacks.class.getDeclaredField("mMe");
        // The static instance is cleared through reflection so that init registers a fresh watcher
        // on this application.
        watcher.setAccessible(true);
        watcher.set(null, null);
        ForegroundCallbacks.init(mApp);

        // Pausing, letting a second pass, then resuming makes the app count as left and returned
        // to, which starts the lock screen.
        mMain.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mMain.resume();
        SecurityCheckActivity lock = next(mMain.get());
        assertEquals(mApp.getString(R.string.unlock_melvitra), text(lock, R.id.hint_text));
        // A wrong PIN shows wrong_pin and leaves the lock open for another try.
        enterPin(lock, "9999");
        assertEquals(mApp.getString(R.string.wrong_pin), text(lock, R.id.error_text));
        assertFalse(lock.isFinishing());
        enterPin(lock, "1234");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void changePin() throws Exception {
        SettingsActivity settings = openUnlockedSettings();
        tap(openPinScreen(settings), R.string.change_pin_preference_key);
        // The change check opened from the PIN screen takes the new PIN twice and then finishes,
        // storing it.
        SecurityCheckActivity check = next(settings);
        enterPin(check, "4321");
        enterPin(check, "4321");
        assertTrue(check.isFinishing());
        assertEquals(mApp.getString(R.string.change_pin_success_message), ShadowToast.getTextOfLatestToast());
        assertEquals("4321", storedPin());

        // Back leaves the PIN screen for the settings list, without asking for the PIN again
        settings.onBackPressed();
        // Idles so the fragment swap caused by Back has run before visibility is checked.
        idle();
        assertFalse(settings.isFinishing());
        assertTrue(screen(settings, MAIN_SCREEN).isVisible());
    }

    @Test
    public void switchPinLengthAndBackOnCancel() throws Exception {
        SettingsActivity settings = openUnlockedSettings();
        SettingPreferenceFragment pinScreen = openPinScreen(settings);
        // Choosing the 6-digit option starts a check for a PIN of that length.
        clickText(pinScreen.getListView(), "6-digit PIN");
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        SecurityCheckActivity check = (SecurityCheckActivity) launch(started.intent).get();
        // The PIN pad has one child per digit, so six children for this length.
        assertEquals(6, ((ViewGroup) check.findViewById(R.id.pin_code_layout)).getChildCount());
        enterPin(check, "123456");
        enterPin(check, "123456");
        // Hands the check's result back to settings; only after that does the new six-digit PIN
        // show as stored.
        shadowOf(settings).receiveResult(started.intent, shadowOf(check).getResultCode(), null);
        assertEquals("123456", storedPin());

        // a new length whose PIN is not entered falls back to the stored PIN's
        clickText(pinScreen.getListView(), "4-digit PIN");
        // Cancelling the check for the 4-digit length leaves the stored length at "6" and the PIN
        // unchanged.
        check(settings, null);
        assertEquals("6", ApplicationSetting.getPinCodeTypePreference(mApp));
        assertEquals("123456", storedPin());
    }

    @Test
    public void forgotPinIsResetWithTheAccountPassword() throws Exception {
        pinSetUp("1234");
        SettingsActivity settings = openSettings(mMain.get());
        SecurityCheckActivity check = (SecurityCheckActivity) launch(
                shadowOf(settings).getNextStartedActivityForResult().intent).get();
        // Forgot PIN swaps the check into a password form inside the same activity.
        click(check.findViewById(R.id.forgot_pin_code));

        ((TextView) check.findViewById(R.id.edit_text_curr_password_value)).setText("wrong-password");
        click(check.findViewById(R.id.continue_button_curr_pass));
        // The server rejects the wrong password, so the test waits for password_incorrect to
        // appear.
        TestSupport.idleUntil(() -> mApp.getString(R.string.password_incorrect).equals(text(check, R.id.error_text)));

        ((TextView) check.findViewById(R.id.edit_text_curr_password_value)).setText(SettingsFlow.PASSWORD);
        click(check.findViewById(R.id.continue_button_curr_pass));
        // After the right password the PIN pad is shown again, this time asking for a new PIN.
        TestSupport.idleUntil(() -> check.findViewById(R.id.pin_code_layout) != null);
        assertEquals(mApp.getString(R.string.enter_new_pin), text(check, R.id.hint_text));
        enterPin(check, "2468");
        enterPin(check, "2468");
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertEquals("2468", storedPin());
    }

    @Test
    public void disablePinAfterConfirmingOnly() throws Exception {
        SettingPreferenceFragment pinScreen = openPinScreen(openUnlockedSettings());
        // Tapping the switch asks for confirmation in a dialog before anything changes.
        tap(pinScreen, R.string.sub_pin_code_preference_key);
        // button2 is the dialog's negative button, so the lock stays enabled.
        click(dialog(R.string.disable_pin_message).findViewById(android.R.id.button2));
        assertTrue(ApplicationSetting.getPinCodeEnable(mApp));

        tap(pinScreen, R.string.sub_pin_code_preference_key);
        // button1 confirms the dialog.
        click(dialog(R.string.disable_pin_message).findViewById(android.R.id.button1));
        // The three-second idle lets the delayed write run; the lock is then off and the stored
        // PIN is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ApplicationSetting.getPinCodeEnable(mApp));
        assertEquals("", storedPin());
    }

    @Test
    public void pinCanGuardTheSettingsOnly() throws Exception {
        SettingPreferenceFragment pinScreen = openPinScreen(openUnlockedSettings());
        // Limiting the PIN to opening settings stores "1" in the profile and turns off the PIN on
        // app entry.
        clickText(pinScreen.getListView(), "Opening the settings");
        assertEquals("1", profile().getPinUsedFor());
        assertFalse(ApplicationSetting.isPinUsedForEnterApp(mApp));
    }

    @Test
    public void touchIdIsRefusedWithoutAFingerAndOnWithOne() throws Exception {
        // The reader has no enrolled finger, so turning Touch ID on has to be refused.
        ShadowFingerprintManager reader = reader(false);
        SettingPreferenceFragment prefs = screen(openUnlockedSettings(), MAIN_SCREEN);
        TwoStatePreference touchId = (TwoStatePreference) prefs.findPreference(mApp.getString(R.string.use_touch_id_preference_key));
        tap(prefs, R.string.use_touch_id_preference_key);
        // The not-available dialog is dismissed, and the switch stays off.
        click(dialog(R.string.system_touch_id_no_available_message).findViewById(android.R.id.button1));
        assertFalse(touchId.isChecked());

        // Once a finger is enrolled, the same tap turns the switch on and the profile records
        // Touch ID.
        reader.setHasEnrolledFingerprints(true);
        tap(prefs, R.string.use_touch_id_preference_key);
        assertTrue(touchId.isChecked());
        assertTrue(profile().isTouchIDEnabled());
    }

    @Test
    public void fingerprintOpensTheSettings() throws Exception {
        ShadowFingerprintManager reader = reader(true);
        pinSetUp("1234");
        // A stored PIN together with Touch ID enabled makes the settings check offer the
        // fingerprint prompt, found by its "fingerprint" tag.
        ApplicationSetting.setTouchIDEnabled(mApp);
        SettingsActivity settings = openSettings(mMain.get());
        SecurityCheckActivity check = (SecurityCheckActivity) launch(
                shadowOf(settings).getNextStartedActivityForResult().intent).get();
        assertNotNull(check.getSupportFragmentManager().findFragmentByTag("fingerprint"));
        // A successful fingerprint read alone finishes the check with RESULT_OK, after a second of
        // idling lets the callback run.
        reader.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
    }
}
