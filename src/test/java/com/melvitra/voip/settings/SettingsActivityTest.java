/*
 * Robolectric tests of the settings list and the My account tab against the stub AccountServer.
 * They cover call forwarding, feedback, app reset, log-out, top-up and its tour, renting and
 * releasing a number, app updates, the password row and balance refresh. setUp signs in through
 * SettingsFlow. Each test then reaches screens by preference key, fragment tag or visible text,
 * and checks both the UI (dialogs, field errors, started intents) and the server's JSON account
 * through account(). Replies are asynchronous, so tests idle or poll with TestSupport.idleUntil
 * before asserting.
 */
package com.melvitra.voip.settings;

import static com.melvitra.voip.settings.SettingsFlow.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceCategory;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvitra.voip.LoginActivity;
import com.melvitra.voip.MainActivity;
import com.melvitra.voip.R;
import com.melvitra.voip.TestSupport;
import com.melvitra.voip.db.contact.MyProfileData;
import com.melvitra.voip.http.ApiUserData;
import com.melvitra.voip.registration.UpdateAccountActivity;
import com.melvitra.voip.local.ApplicationSetting;
import com.melvitra.voip.local.LocalPreferences;
import com.melvitra.voip.payment.Payment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import io.realm.Realm;
import stubserver.AccountServer;

/**
 * Call forwarding, feedback, app update, reset, password, log out,
 * balance, top-up with its tour and the account's numbers. Native graphics decode the passport photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private AccountServer mServer;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        // Stub server shared through TestSupport; the account data checked by the tests is read
        // back from it.
        mServer = TestSupport.server();
        // signIn returns a controller; only its activity is kept here.
        mMain = signIn(mServer).get();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    private JsonObject account() {
        // The server stores accounts by login, and the signed-in login is read from
        // LocalPreferences.mAuthUserName.
        return mServer.accountState(LocalPreferences.mAuthUserName);
    }

    private void done(EditText field, String text) {
        // Sets the text and fires the keyboard's Done action, which is how these fields submit.
        // Idling afterwards lets the request and its reply run.
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    @Test
    public void callForwardingIsSetAndRemovedOnTheServer() throws Exception {
        SettingsActivity settings = openSettings(mMain);
        SettingPreferenceFragment prefs = screen(settings, MAIN_SCREEN);
        // The first tap opens the call-forwarding entry. The second taps its sub item, whose row
        // holds the number field.
        tap(prefs, R.string.call_forwarding_preference_key);
        tap(prefs, R.string.sub_call_forwarding_preference_key);
        EditText number = (EditText) row(prefs, R.string.sub_call_forwarding_preference_key).findViewById(R.id.call_forward_number);

        // "12345" is refused: phone_not_available is shown and the server keeps no forwarding.
        done(number, "12345");
        assertNotNull(find(settings.getWindow().getDecorView(), mApp.getString(R.string.phone_not_available)));
        assertTrue(account().get("call_forwarding").isJsonNull());

        // A full number is accepted. The server stores a destination that ends in these digits.
        done(number, "2025550123");
        click(dialog(R.string.call_forwarding_enable_success_message).findViewById(android.R.id.button1));
        assertTrue(account().getAsJsonObject("call_forwarding").get("destination").getAsString().endsWith("2025550123"));

        // Tapping the sub item again removes the forwarding and shows the disable message.
        tap(prefs, R.string.sub_call_forwarding_preference_key);
        dialog(R.string.call_forwarding_disable_success_message);
        assertTrue(account().get("call_forwarding").isJsonNull());
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
        SettingsActivity settings = openSettings(mMain);
        tap(screen(settings, MAIN_SCREEN), R.string.feedback_preference_key);
        FeedbackActivity feedback = next(settings);
        // Sending with nothing filled in sets feedback_empty_error on the subject field.
        click(feedback.findViewById(R.id.send_button));
        assertEquals(mApp.getString(R.string.feedback_empty_error),
                ((EditText) feedback.findViewById(R.id.feedback_subject)).getError().toString());

        click(feedback.findViewById(R.id.feedback_subject));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("Calls drop after a minute");
        click(feedback.findViewById(R.id.send_button));
        Dialog sent = dialog(R.string.feedback_send_success_message);
        JsonObject stored = account().getAsJsonArray("feedback").get(0).getAsJsonObject();
        // The server stores the subject as the text of the array's first entry, not as its index.
        assertEquals(mApp.getResources().getStringArray(R.array.feedback_subject)[0], stored.get("subject").getAsString());
        assertEquals("Calls drop after a minute", stored.get("content").getAsString());
        // Confirming the success dialog closes the feedback screen.
        click(sent.findViewById(android.R.id.button1));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void resetAsksFirstThenSignsOut() throws Exception {
        // A PIN is set up first, so the empty profile table afterwards shows that the reset
        // removed it.
        pinSetUp("1234");
        SettingPreferenceFragment prefs = screen(openSettings(mMain), MAIN_SCREEN);
        tap(prefs, R.string.reset_preference_key);
        tap(prefs, R.string.sub_reset_preference_key);
        // The negative button cancels the reset, and the user stays signed in.
        click(dialog(R.string.reset_app_message).findViewById(android.R.id.button2));
        assertTrue(LocalPreferences.isPreviouslyAuthorized());

        tap(prefs, R.string.sub_reset_preference_key);
        click(dialog(R.string.reset_app_message).findViewById(android.R.id.button1));
        assertFalse(LocalPreferences.isPreviouslyAuthorized());
        // as on a fresh install: no profile (and PIN) left in the database to bring the lock back
        Realm realm = Realm.getDefaultInstance();
        assertTrue(realm.where(MyProfileData.class).findAll().isEmpty());
        // Confirming the reset signs out and sends the user to LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        // and as after a first start: it fetches the pre-register data, so a new sign-in stores its profile
        TestSupport.idleUntil(() -> !realm.isEmpty());
        signIn(mServer);
        assertFalse(realm.where(MyProfileData.class).findAll().isEmpty());
        // The Realm stays open until here because the poll above keeps reading it.
        realm.close();
    }

    @Test
    public void logOut() {
        click(myAccount(mMain).getView().findViewById(R.id.logout));
        // The log-out button opens a popup, and the entry labelled with the logout string confirms
        // it.
        clickText(shadowOf(mApp).getLatestPopupWindow().getContentView(), mApp.getString(R.string.logout));
        assertFalse(LocalPreferences.isPreviouslyAuthorized());
        assertEquals(LoginActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void topUpChoosesAnAmountAndComesBackUnpaid() throws Exception {
        // The tour is marked as seen, so the payment screen opens without its overlay.
        ApplicationSetting.setIsPaymentTutorialShowedPreference(mApp, true);
        click(myAccount(mMain).getView().findViewById(R.id.item_balance));
        Payment payment = next(mMain);
        clickText(payment.findViewById(R.id.options_layout), "$9.99");
        click(payment.findViewById(R.id.add_balance_button));

        WebView page = (WebView) payment.findViewById(R.id.payment_web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        // The loaded URL must carry the chosen amount and the account id. The URL itself is the
        // failure message.
        assertTrue(url, url.contains("amount=9.99") && url.contains("account_id="));
        // the billing page, as the web view's engine gets it
        String html = new String(new URL(url).openStream().readAllBytes(), UTF_8);
        // The regex keeps only the text between the title tags; (?s) lets it span lines, so
        // "<title>Paid</title>" gives "Paid". Passing that title to the chrome client is what the
        // payment screen reacts to.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, html.replaceAll("(?s).*<title>(.*)</title>.*", "$1"));
        dialog(R.string.payment_failed_message);
        // On failure the web view is hidden and the balance stays at zero.
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(0f, account().get("balance_amount").getAsFloat(), 0f);
    }

    @Test
    public void freeNumberIsListedRegisteredWithItsDocumentAndReleased() throws Exception {
        SettingsActivity settings = openSettings(mMain);
        SettingPreferenceFragment prefs = screen(settings, MAIN_SCREEN);
        tap(prefs, R.string.globie_number_preference_key);
        tap(prefs, R.string.sub_globie_number_preference_key);
        // The settings screens are fragments looked up by tag; "main_setting_fragment_2" is the
        // numbers list.
        NGNPreferenceFragment numbers = screen(settings, "main_setting_fragment_2");
        tap(numbers, R.string.third_globie_number_preference_key);
        click(row(numbers, R.string.ngn_register_preference_key).findViewById(R.id.melvitra_number));

        NGNFreeListFragment free = screen(settings, "main_setting_fragment_3");
        PreferenceCategory offers = (PreferenceCategory) free.findPreference(free.getString(R.string.free_ngn_list_category_key));
        // Offers are loaded from the server, so the test waits until the free list shows four.
        TestSupport.idleUntil(() -> offers.getPreferenceCount() == 4);
        click(row(free, offers.getPreference(0)).findViewById(R.id.melvitra_number_register));

        NGNRegisterFragment register = screen(settings, "main_setting_fragment_4");
        View form = register.getView();
        ((EditText) ((ViewGroup) form.findViewById(R.id.name_info_layout)).getFocusables(View.FOCUS_FORWARD).get(0)).setText("Ann");
        ((EditText) form.findViewById(R.id.street)).setText("1 Main St");
        ((EditText) form.findViewById(R.id.city)).setText("London");
        // the passport photo, picked from the gallery
        click(form.findViewById(R.id.upload_passport_layout));
        // The positive button picks the gallery; the pick is returned to settings below as an
        // activity result.
        click(((AlertDialog) dialog(R.string.upload_photo_option_content)).getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        File photo = new File(mApp.getCacheDir(), "passport.jpg");
        // Writes a real 40×30 JPEG, so the photo has something to decode.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The app copies the picked image into its cache under the last path segment of
        // mTempPhotoUri. The form is confirmed only once that copy exists.
        TestSupport.idleUntil(new File(mApp.getCacheDir(), register.mTempPhotoUri.getLastPathSegment())::exists);

        click(form.findViewById(R.id.confirm_button));
        click(dialog(R.string.register_did_number_success_message).findViewById(android.R.id.button1));
        assertEquals(1, account().getAsJsonArray("dids").size());
        // Registration leaves one number on the account and a stored document that mentions the
        // passport.
        assertTrue(account().getAsJsonArray("documents").toString().contains("passport"));

        // Back returns to the numbers list, which then shows the newly rented number.
        settings.onBackPressed();
        PreferenceCategory mine = (PreferenceCategory) numbers.findPreference(numbers.getString(R.string.allocated_ngn_list_category_key));
        TestSupport.idleUntil(() -> mine.getPreferenceCount() == 1);
        click(row(numbers, mine.getPreference(0)).findViewById(R.id.setting_item_icon));
        // The release dialog is matched by the start of its message, since the full text
        // presumably includes the number.
        click(dialog(m -> m.startsWith("Release the number")).findViewById(android.R.id.button1));
        // gone once the account data is fetched again
        TestSupport.idleUntil(() -> mine.getPreferenceCount() == 0);
        assertEquals(0, account().getAsJsonArray("dids").size());
    }

    @Test
    public void appUpdateShowsTheNewerVersionAndLeadsToTheStore() throws Exception {
        // The server reports a newer version. The finally block sets it back to 2.0.1 even when an
        // assertion fails, so later tests do not see an update.
        mServer.setAppVersion("2.1.0");
        try {
            SettingsActivity settings = openSettings(mMain);
            tap(screen(settings, MAIN_SCREEN), R.string.application_update_preference_key);
            AppUpdateActivity update = next(settings);
            TestSupport.idleUntil(() -> mApp.getString(R.string.update_available).equals(text(update, R.id.update_status)));
            assertEquals(mApp.getString(R.string.latest_version_format, "2.1.0"), text(update, R.id.latest_version));
            click(update.findViewById(R.id.update_button));
            // The update button opens the store page for this app's own package.
            assertEquals("market://details?id=" + mApp.getPackageName(), shadowOf(update).getNextStartedActivity().getDataString());
        } finally {
            mServer.setAppVersion("2.0.1");
        }
    }

    @Test
    public void passwordItemShowsTheSipPasswordAndOpensThePasswordChange() throws Exception {
        SettingsActivity settings = openSettings(mMain);
        SettingPreferenceFragment prefs = screen(settings, MAIN_SCREEN);
        // A non-empty SIP password keeps the summary check from passing on two empty strings.
        assertFalse(ApiUserData.SIP_PASSWORD.isEmpty());
        assertEquals(ApiUserData.SIP_PASSWORD, prefs.findPreference(mApp.getString(R.string.password_preference_key)).getSummary());
        tap(prefs, R.string.password_preference_key);
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(UpdateAccountActivity.class.getName(), started.getComponent().getClassName());
        // The password row opens the same password change flow that UpdateAccountActivityTest
        // drives, chosen by its update_type extra.
        assertEquals("update_password", started.getStringExtra("update_type"));
    }

    @Test
    public void balanceIsRefreshedWhenTheDialerIsSelected() {
        // Opens the My account tab first. The server balance is changed only afterwards, so only a
        // refresh can show the new value.
        myAccount(mMain);
        mServer.setBalance(LocalPreferences.mAuthUserName, 7.25f);
        ((TabLayout) mMain.findViewById(R.id.tabs)).getTabAt(0).select();
        TestSupport.idleUntil(() -> "7.25".contentEquals(((TextView) mMain.findViewById(R.id.globie_dollars)).getText()));
    }

    @Test
    public void paymentTourShowsTheOptionsThenReturnsToTheTabsOnce() throws Exception {
        // The tour is marked unseen, so the payment screen shows its overlay.
        ApplicationSetting.setIsPaymentTutorialShowedPreference(mApp, false);
        click(myAccount(mMain).getView().findViewById(R.id.item_balance));
        Payment payment = next(mMain);
        View overlay = payment.findViewById(R.id.tutorial_overlay);
        TestSupport.idleUntil(() -> overlay.getVisibility() == View.VISIBLE);
        assertNotNull(find(overlay, mApp.getString(R.string.tapping_this_bar)));
        // Two taps go through the tour. The overlay is then hidden, the tour is marked as seen,
        // and MainActivity is started again.
        click(overlay);
        click(overlay);
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(ApplicationSetting.getIsPaymentTutorialShowedPreference(mApp));
        assertEquals(MainActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }
}
