/*
 * Drives the Dialer tab of MainActivity against the stub account server. Each test makes or reuses
 * an account, logs it in through RemoteAPI and builds MainActivity. It then presses keypad views
 * by id and reads back the dialed number, the country code, the rate and the contact labels. setUp
 * points the app at the shared server, fakes a US SIM and marks both tours as shown, so only the
 * tests that clear those flags see an overlay. Calls, caller ID and the tour are checked through
 * the server's account state, the started services and activities, or the saved settings. start()
 * and tearDown destroy any MainActivity and SIP service controller still alive.
 */
package com.melvitra.voip.callui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvitra.voip.MainActivity;
import com.melvitra.voip.R;
import com.melvitra.voip.SelectCountryActivity;
import com.melvitra.voip.TestSupport;
import com.melvitra.voip.contact.CallLogInfo;
import com.melvitra.voip.contact.CallLogManager;
import com.melvitra.voip.http.ApiUserData;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.local.ApplicationSetting;
import com.melvitra.voip.local.LocalPreferences;
import com.melvitra.voip.payment.Payment;
import com.melvitra.voip.registration.UpdateAccountActivity;
import com.melvitra.voip.sipservice.SipService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import contactsprovider.ContactsProviderStub;
import io.realm.Realm;
import stubserver.AccountServer;

/** The Dialer tab, the country picker and the welcome tour, logged in against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FragmentDialerTest {
    /**
     * PHONE is the login of most tests; hidden() reads the server state of this account only, so
     * the caller-ID test must log in with it.
     */
    private static final String PHONE = "14155550180";
    /**
     * An account made with this login has no phone, which the test at the setup dialog relies on.
     */
    private static final String EMAIL = "nophone@example.com";
    private static final String PASSWORD = "Dialer#2024";

    private Application mApp;
    private AccountServer mServer;
    /**
     * Held between calls to start() so the previous activity can be destroyed before a new one is
     * built, and again in tearDown.
     */
    private ActivityController<MainActivity> mMain;
    private ServiceController<SipService> mSip;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mServer = TestSupport.server();
        // The SIM country sets the starting prefix: with "us" the dialer opens at "+1" with
        // country "US", which the tests below take as their first state.
        shadowOf(mApp.getSystemService(TelephonyManager.class)).setSimCountryIso("us");
        // Both tours are marked as shown so no overlay covers the keypad; the tour tests set these
        // flags back to false themselves.
        ApplicationSetting.setIsTutorialShowedPreference(mApp, true);
        ApplicationSetting.setIsContactTutorialShowedPref(mApp, true);
    }

    @After
    public void tearDown() {
        if (mMain != null) {
            mMain.pause().stop().destroy();
        }
        if (mSip != null) {
            // The SIP service is only built by tests that call startSip, so it is destroyed only
            // when one was made.
            mSip.destroy();
        }
    }

    @Test
    public void typedNumber_isFormattedWithItsCountryAndTheServersRate() throws Exception {
        // The balance is set before logging in so the account data fetched at start carries it;
        // 3.5 is shown with two decimals as "3.50".
        mServer.setBalance(PHONE, 3.5f);
        start(PHONE);
        // The balance arrives from the server after start() returns, so the test waits for it
        // before checking the initial "+1".
        TestSupport.idleUntil(() -> text(R.id.globie_dollars_dialer).equals("3.50"));
        assertEquals("+1", dialed());
        assertEquals("US", text(R.id.country_iso));

        // Typed after "+1", "2125550100" is grouped as "+1 212-555-0100".
        type("2125550100");
        assertEquals("+1 212-555-0100", dialed());
        TestSupport.idleUntil(() -> !text(R.id.textview_dst_rate).isEmpty());
        assertEquals("Rate: United States New York: 0.0090 USD", text(R.id.textview_dst_rate));
        // The registration rate is kept in ApiUserData apart from the destination rate shown on
        // screen, and the server gives it a different value.
        assertEquals("0.0100 USD", ApiUserData.regRateStr);

        // a new country prefix switches the country
        longPress(R.id.small_backspace_button);
        // The first long press cuts the number back to its country code "+1" and the second clears
        // that to "+", so "44" then starts a new prefix.
        longPress(R.id.small_backspace_button);
        assertEquals("+", dialed());
        type("44");
        assertEquals("GB", text(R.id.country_iso));
        // fewer than 4 characters clear the rate
        assertEquals("", text(R.id.textview_dst_rate));
    }

    @Test
    public void backspaceAndLongPressedKeys() throws Exception {
        start(PHONE);
        type("2125");
        // From "+1" plus "2125", one backspace drops the last digit; digits() strips the grouping,
        // leaving "+1212".
        click(R.id.small_backspace_button);
        assertEquals("+1212", digits());
        // A long press goes back to the country code only, not to an empty field.
        longPress(R.id.small_backspace_button);
        assertEquals("+1", dialed());
        click(R.id.small_backspace_button);
        // Only "1" is left to delete after "+1", yet two presses still end at "+", so backspace
        // does not remove the leading plus.
        click(R.id.small_backspace_button);
        assertEquals("+", dialed());

        // Long presses put in the second symbol of a key: 0 gives "+", star gives "," and pound
        // gives ";". Short presses give "*" and "#". Traced from "+": "+", "+", "1", ",", "2",
        // ";", "*", "#" gives "++1,2;*#".
        longPress(R.id.keyboard_button_0);
        type("1");
        longPress(R.id.keyboard_button_star);
        type("2");
        longPress(R.id.keyboard_button_pound);
        click(R.id.keyboard_button_star);
        click(R.id.keyboard_button_pound);
        assertEquals("++1,2;*#", digits());

        // a separator deleted by backspace stays deleted
        longPress(R.id.small_backspace_button);
        // These two long presses must leave just "+" for the typed number to be grouped as "+1
        // 212-555-0100" again.
        longPress(R.id.small_backspace_button);
        type("12125550100");
        ((EditText) mMain.get().findViewById(R.id.textview_dialed_number)).setSelection(7);
        // Position 7 in "+1 212-555-0100" lies just after the hyphen (characters +, 1, space, 2,
        // 1, 2, -), so this backspace removes that hyphen, and regrouping must not put it back.
        click(R.id.small_backspace_button);
        assertEquals("+1 212555-0100", dialed());
    }

    @Test
    public void typedNumberOfAContact_showsItsNameAndPhoneType() throws Exception {
        // A stub provider under the contacts authority, with read and write granted, lets the
        // batch below insert a contact for the dialer to look up.
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).build());
        // Both data rows point back to the result at index 0, the raw contact inserted first, so
        // name and phone belong to one contact.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.GIVEN_NAME, "Anna")
                .withValue(StructuredName.FAMILY_NAME, "Zeller").build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, "4155550110")
                .withValue(Phone.TYPE, Phone.TYPE_WORK).build());
        mApp.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        start(PHONE);

        // A partial number matches no contact, so no name is shown yet.
        type("41555");
        assertEquals("", text(R.id.phone_contact_name));
        type("50110");
        // The full number, typed after "+1", matches the contact stored without a country code;
        // the name shows the given name, then the family name.
        assertEquals("Anna Zeller", text(R.id.phone_contact_name));
        assertEquals("Work", text(R.id.phone_contact_type));
        click(R.id.small_backspace_button);
        // Once a digit is removed the number no longer matches, and the name is cleared.
        assertEquals("", text(R.id.phone_contact_name));
    }

    @Test
    public void numberPast18Characters_isRefusedWithAToast() throws Exception {
        start(PHONE);
        type("21255501001234");
        String full = dialed();
        // With "+1" and these 14 digits the grouped field already has 18 or more characters, so
        // the next key is refused.
        assertTrue(full, full.length() > 17);
        type("5");
        assertEquals("Incorrect number", ShadowToast.getTextOfLatestToast());
        // The refused key leaves the field as it was.
        assertEquals(full, dialed());
        click(R.id.small_backspace_button);
        // Backspace still works at this length and removes exactly one character, grouping
        // included.
        assertEquals(full.length() - 1, dialed().length());
    }

    @Test
    public void pickedCountry_setsItsFlagAndCode_andIsListedFirstNextTime() throws Exception {
        MainActivity main = start(PHONE);
        click(R.id.country_iso);
        // The country field starts the picker for a result; the request intent is kept so the
        // result can be matched to it later.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelectCountryActivity.class.getName(), request.intent.getComponent().getClassName());

        // The picker is built from the request intent, as the app would start it.
        SelectCountryActivity picker = Robolectric.buildActivity(SelectCountryActivity.class, request.intent).setup().get();
        // a first use: the header, then the whole list from its first country
        assertEquals(mApp.getString(R.string.all_countries), ((TextView) row(picker, 0).findViewById(R.id.country_name)).getText().toString());
        assertEquals("+93", ((TextView) row(picker, 1).findViewById(R.id.country_code)).getText().toString());
        ((SearchView) picker.findViewById(R.id.search_contact)).setQuery("germ", false);
        // row() idles the looper first, so the list is already filtered by the query when row 1 is
        // read.
        View germany = row(picker, 1);
        assertEquals("Germany", ((TextView) germany.findViewById(R.id.country_name)).getText().toString());
        assertEquals("+49", ((TextView) germany.findViewById(R.id.country_code)).getText().toString());
        germany.performClick();
        assertTrue(picker.isFinishing());
        // The picker and MainActivity are built separately, so the picker's result intent is
        // handed to MainActivity by hand through receiveResult.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("DE", text(R.id.country_iso));
        assertEquals("+49", dialed());

        // A new picker, built without the request intent, lists the picked country first under the
        // recently used header, so the pick was stored.
        SelectCountryActivity again = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        assertEquals(mApp.getString(R.string.most_recently_used), ((TextView) row(again, 0).findViewById(R.id.country_name)).getText().toString());
        assertEquals("+49", ((TextView) row(again, 1).findViewById(R.id.country_code)).getText().toString());
    }

    @Test
    public void callButton_callsTheDialedNumber_butNotOneWithoutCountryCode() throws Exception {
        // Audio and storage permissions are granted up front, so the call is not held back by a
        // permission request.
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = start(PHONE);
        // The SIP service must be running and registered before a call can be placed.
        mSip = TestSupport.startSip(mApp);
        longPress(R.id.small_backspace_button);
        // After clearing to "+", "999123" starts with no known country code, so the call button
        // shows the no-country-code text somewhere in the window instead of calling.
        type("999123");
        click(R.id.button_make_call);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(main.getWindow().getDecorView(), main.getString(R.string.no_country_code)));

        longPress(R.id.small_backspace_button);
        type("442071234567");
        click(R.id.button_make_call);
        // The queue also holds the SIP service start and others, so only the start intent carrying
        // a "number" extra counts as the placed call.
        for (Intent i; (i = shadowOf(mApp).getNextStartedService()) != null; ) {
            if (i.hasExtra("number")) {
                // The SIP address takes the digits without "+" and the transport from
                // ApiUserData.SIP_PROTO.
                assertEquals("sip:442071234567@127.0.0.1:5060;transport=" + ApiUserData.SIP_PROTO, i.getStringExtra("number"));
                return;
            }
        }
        throw new AssertionError("no call was placed");
    }

    @Test
    public void connectionStatus_followsTheSipRegistration() throws Exception {
        start(PHONE);
        assertEquals(mApp.getString(R.string.no_connected), text(R.id.connection_status));
        // Before SIP registers, the status reads not connected and the call button is disabled.
        assertFalse(mMain.get().findViewById(R.id.button_make_call).isEnabled());
        mSip = TestSupport.startSip(mApp);
        // Registration finishes asynchronously, so the test waits for the status text before
        // checking the button.
        TestSupport.idleUntil(() -> text(R.id.connection_status).equals(mApp.getString(R.string.connected)));
        assertTrue(mMain.get().findViewById(R.id.button_make_call).isEnabled());
    }

    @Test
    public void callButtonWithOnlyACountryCode_redialsTheLastNumber() throws Exception {
        // the call log singleton outlives the previous tests' applications and their Realm stores
        Field instance = CallLogManager.class.getDeclaredField("mMe");
        instance.setAccessible(true);
        // Clearing the static instance makes getInstance build a new manager on this test's Realm.
        instance.set(null, null);
        start(PHONE);
        Realm realm = Realm.getDefaultInstance();
        click(R.id.button_make_call);
        // With only the country code typed and no call log, the call button does nothing.
        assertEquals("with no call log nothing changes", "+1", dialed());

        CallLogManager.getInstance().addCallLog(realm, new CallLogInfo("442071234567", null, CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis(), 30));
        // With only "+1" typed, the call button fills in the last logged number, grouped, and
        // switches the country to GB.
        click(R.id.button_make_call);
        assertEquals("+44 20 7123 4567", dialed());
        assertEquals("GB", text(R.id.country_iso));
        realm.close();
    }

    @Test
    public void accountWithoutPhone_isAskedToSetOneUpBeforeCalling() throws Exception {
        MainActivity main = start(EMAIL);
        // The account has no phone, so ApiUserData.PHONE stays empty after the account data loads.
        assertEquals("", ApiUserData.PHONE);
        type("2125550100");
        click(R.id.button_make_call);

        // Instead of calling, the app shows a dialog asking to set the account up.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mApp.getString(R.string.setup_the_app), ((TextView) dialog.findViewById(R.id.profile_text)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Other activities the app started, such as permission requests, are skipped by
        // nextStarted.
        Intent next = nextStarted(UpdateAccountActivity.class);
        assertEquals("new_phone_number", next.getStringExtra("update_type"));
    }

    @Test
    public void callerIdSwitch_reachesTheServer_andIsSwitchedBackOnResume() throws Exception {
        start(PHONE);
        // The server is first set to hidden, so the test starts from a known state whatever an
        // earlier test left.
        RemoteAPI.hideCallerID("true").execute();
        // Tapping the layout flips the setting on the server to not hidden; the switch itself
        // flips it back.
        click(R.id.caller_id_layout);
        TestSupport.idleUntil(() -> !hidden());
        click(R.id.caller_id_switch_button);
        TestSupport.idleUntil(this::hidden);

        click(R.id.caller_id_layout);
        TestSupport.idleUntil(() -> !hidden());
        // Pausing and resuming the activity sets the server back to hidden, and the switch shows
        // unchecked.
        mMain.pause().resume();
        TestSupport.idleUntil(this::hidden);
        assertFalse(((android.widget.Checkable) mMain.get().findViewById(R.id.caller_id_switch_button)).isChecked());
    }

    @Test
    public void welcomeTour_canBeSkipped_orSteppedThrough_andShowsOnce() throws Exception {
        // Both tour flags are cleared, so the welcome screen shows on this start.
        ApplicationSetting.setIsTutorialShowedPreference(mApp, false);
        ApplicationSetting.setIsPaymentTutorialShowedPreference(mApp, false);
        MainActivity main = start(PHONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tutorial_welcome).getVisibility());
        // Skip marks both the welcome tour and the payment tour as shown, and MainActivity is
        // started again.
        click(R.id.skip);
        assertTrue(ApplicationSetting.getIsTutorialShowedPreference(mApp));
        assertTrue(ApplicationSetting.getIsPaymentTutorialShowedPreference(mApp));
        nextStarted(MainActivity.class);

        // Only the welcome flag is cleared now; the payment flag stays set from the skip above.
        ApplicationSetting.setIsTutorialShowedPreference(mApp, false);
        main = start(PHONE);
        click(R.id.tap_to_continue);
        View overlay = main.findViewById(R.id.tutorial_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(mApp.getString(R.string.no_connected), text(R.id.connection_status));
        // The first overlay step shows the status as connected, though no SIP service runs in this
        // test.
        overlay.performClick();
        assertEquals(mApp.getString(R.string.connected), text(R.id.connection_status));
        // Four more taps step through the rest of the overlay; after the last one it is hidden and
        // the Payment screen is started.
        for (int step = 0; step < 4; step++) {
            overlay.performClick();
        }
        assertEquals(View.GONE, overlay.getVisibility());
        nextStarted(Payment.class);

        // With both flags now set, a third start shows neither the welcome screen nor the overlay.
        main = start(PHONE);
        assertEquals(View.GONE, main.findViewById(R.id.tutorial_welcome).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tutorial_overlay).getVisibility());
    }

    @Test
    public void contactsHint_followsTheTour_andLeadsToTheContactsTab() throws Exception {
        // Only the contacts hint flag is cleared, so the overlay shows that hint alone.
        ApplicationSetting.setIsContactTutorialShowedPref(mApp, false);
        MainActivity main = start(PHONE);
        View overlay = main.findViewById(R.id.tutorial_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.TAB_CONTACT, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
    }

    /** Logs the account in (made on the server if new) and opens the app on the Dialer tab. */
    private MainActivity start(String login) throws Exception {
        // The server lives for the whole run, so an account made by an earlier test or start is
        // reused, not added again.
        if (mServer.accountState(login) == null) {
            mServer.addAccount(login, PASSWORD);
        }
        // Any previous MainActivity is destroyed before a new one is built for the new login.
        if (mMain != null) {
            mMain.pause().stop().destroy();
        }
        LocalPreferences.logOut(mApp);
        // A real login fetches the auth object that setAuthorized stores together with the
        // credentials.
        JsonObject auth = RemoteAPI.login(login, PASSWORD).execute().body();
        LocalPreferences.setAuthorized(login, PASSWORD, LocalPreferences.LOGIN_VIA.USERNAME, auth, mApp);
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        // Account data is fetched after the activity starts, so the test waits for it and then
        // idles once more to run the work its arrival posts.
        TestSupport.idleUntil(LocalPreferences::isAccountDataSet);
        shadowOf(Looper.getMainLooper()).idle();
        return mMain.get();
    }

    private boolean hidden() {
        // Reads the server state of PHONE's account, not of whatever account is logged in.
        return mServer.accountState(PHONE).get("hide_caller_id").getAsBoolean();
    }

    private void type(String keys) {
        for (char key : keys.toCharArray()) {
            // Each character is resolved to a view named "keyboard_button_" plus that character,
            // so only keys named that way can be typed; star and pound are pressed by their own
            // ids.
            click(mApp.getResources().getIdentifier("keyboard_button_" + key, "id", mApp.getPackageName()));
        }
    }

    private void click(int id) {
        mMain.get().findViewById(id).performClick();
    }

    private void longPress(int id) {
        mMain.get().findViewById(id).performLongClick();
    }

    private String text(int id) {
        return ((TextView) mMain.get().findViewById(id)).getText().toString();
    }

    private String dialed() {
        return text(R.id.textview_dialed_number);
    }

    /** The dialed number without the formatting. */
    private String digits() {
        // Removes spaces, parentheses and hyphens: "+1 212" becomes "+1212".
        return dialed().replaceAll("[ ()-]", "");
    }

    /** The next activity the app started of this class (others, e.g. permission requests, are passed over). */
    private Intent nextStarted(Class<?> type) {
        // Each read takes the intent off Robolectric's queue, so later calls only see activities
        // started after the match.
        for (Intent i; (i = shadowOf(mApp).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /**
     * Searches the view tree depth first and stops at the first TextView whose text is exactly
     * equal.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View row(Activity picker, int position) {
        // Idling first lets the list lay out pending changes, such as a new query; a position that
        // is not laid out has no holder, hence the assert.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = picker.findViewById(R.id.country_list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is shown", holder);
        return holder.itemView;
    }
}
