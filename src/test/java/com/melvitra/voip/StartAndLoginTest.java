/*
 * Exercises the app from the launcher through sign-in into the tab shell and on to logout, against
 * the shared stub account server. Each test adds its own account. loggedInMain then signs in on
 * the login screen, takes the intent that login started, builds MainActivity from it and waits
 * until the account data is set. Tests click views, select tabs or answer dialogs, idle the main
 * looper, and then check the screen, the preferences, Realm or the account stored on the server.
 * signIn, loggedInMain and PASSWORD have package access so other test classes in the package can
 * reuse them.
 */
package com.melvitra.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitra.voip.contact.AddAndEditContactActivity;
import com.melvitra.voip.contact.ContactDetailActivity;
import com.melvitra.voip.db.server.ServerDataRealmControl;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.local.LocalPreferences;
import com.melvitra.voip.payment.Payment;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import contactsprovider.ContactsProviderStub;
import stubserver.AccountServer;

/** The app's start, the login screen, the tab shell, the update check, my profile and logout. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
    /**
     * Password given to every account these tests add; one test checks it never appears among the
     * stored preference values.
     */
    static final String PASSWORD = "secret123";

    /** Up before the first application starts, so its start fetches the pre-register data from it. */
    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.server();
    }

    /**
     * Only the shell kept here is torn down after the test; shells a test builds and destroys
     * itself are not kept here.
     */
    private ActivityController<MainActivity> mMain;

    /** The tab shell goes as it would, so the next one registers its push receiver again. */
    @After
    public void tearDown() {
        if (mMain != null) {
            mMain.pause().stop().destroy();
        }
    }

    @Test
    public void notLoggedInLauncherShowsLogin() {
        // Only create() runs: with no saved login, the shell finishes itself there and starts the
        // login screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(main.get().isFinishing());
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Destroyed here because it is not kept in mMain for tearDown.
        main.destroy();
        // Login is built from the intent the shell sent, and its login button is visible.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_button).getVisibility());
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        TestSupport.server().addAccount("4155550102", PASSWORD);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView error = login.findViewById(R.id.login_error);

        // With an empty password, the missing-fields message is set at once, without any server
        // round trip.
        signIn(login, "4155550102", "");
        assertEquals(login.getString(R.string.login_missing_fields), error.getText().toString());

        signIn(login, "4155550102", "wrong-password");
        // Polling until the text leaves the missing-fields message waits for the server's reply,
        // whose error text is then shown verbatim.
        TestSupport.idleUntil(() -> !error.getText().toString().equals(login.getString(R.string.login_missing_fields)));
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Wrong username or password.", error.getText().toString());
        // After a refused sign-in, no preferences load and no next screen is started.
        assertFalse(LocalPreferences.loadPreferences(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rightPasswordOpensTheTabShellWithTheAccountData() throws Exception {
        TestSupport.server().addAccount("4155550103", PASSWORD);
        // A balance of 12.5 on the server is stored in Realm, compared within 0.001, and shown
        // with two decimals as 12.50.
        TestSupport.server().setBalance("4155550103", 12.5f);
        mMain = loggedInMain("4155550103");
        MainActivity main = mMain.get();

        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Dialer", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.title)).getText());
        assertEquals("My account", ((TextView) tabs.getTabAt(4).getCustomView().findViewById(R.id.title)).getText());
        Realm realm = Realm.getDefaultInstance();
        assertEquals(12.5f, ServerDataRealmControl.getBalanceAmount(realm), 0.001f);
        realm.close();
        assertEquals("12.50", ((TextView) main.findViewById(R.id.globie_dollars)).getText().toString());
        assertEquals("4155550103", main.getSharedPreferences(LocalPreferences.USER_PREFERENCES, 0)
                .getString(LocalPreferences.FIELD.AUTH_USERNAME, null));
        assertFalse(main.getSharedPreferences(LocalPreferences.USER_PREFERENCES, 0).getAll().containsValue(PASSWORD));
    }

    @Test
    public void offlineStartOfASignedInUserSaysSo() throws Exception {
        TestSupport.server().addAccount("4155550111", PASSWORD);
        // A normal sign-in first stores the user, then that shell is fully torn down and the
        // network is cleared, so the next start is a signed-in start with no network.
        loggedInMain("4155550111").pause().stop().destroy();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Built without the login intent, as a launcher start would be. It must stay open and show
        // the no-network snackbar.
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(mMain.get().isFinishing());
        TextView snackbar = mMain.get().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(mMain.get().getString(R.string.no_network_connection), snackbar.getText().toString());
    }

    @Test
    public void logoutGoesBackToLoginWithTheAccountWiped() throws Exception {
        TestSupport.server().addAccount("4155550104", PASSWORD);
        mMain = loggedInMain("4155550104");
        MainActivity main = mMain.get();

        // Logout runs through the application object, so the start of the login screen is read
        // from the application's shadow, not from the activity's.
        MelviTraApp.getInstance().logoutApplication();

        Intent next = shadowOf(MelviTraApp.getInstance()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(LocalPreferences.loadPreferences(main));
        assertFalse(RemoteAPI.isAuthorized());
        Realm realm = Realm.getDefaultInstance();
        assertNull(ServerDataRealmControl.getCRMObject(realm));
        realm.close();
    }

    @Test
    public void leavingATabInEditModeWithCheckedItemsAsksFirst() throws Exception {
        // A stub provider under the contacts authority, with read and write permission granted,
        // lets the contacts tab load rows.
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        // Two inserts: a raw contact, then a name row whose raw-contact id back-references result
        // 0, giving one contact with the given name Anna.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.GIVEN_NAME, "Anna").build());
        RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        TestSupport.server().addAccount("4155550105", PASSWORD);
        mMain = loggedInMain("4155550105");
        MainActivity main = mMain.get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(MainActivity.TAB_CONTACT).select();
        TestSupport.idleUntil(() -> main.getFragmentByPosition(MainActivity.TAB_CONTACT).getView() != null);
        RecyclerView list = main.getFragmentByPosition(MainActivity.TAB_CONTACT).getView().findViewById(R.id.contact_list);
        // Waits until the adapter holds at least two items before the list is edited.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() >= 2);

        // The fab and check_all put the tab into the edited, all-checked state that makes leaving
        // the tab ask first.
        main.findViewById(R.id.fab).performClick();
        main.findViewById(R.id.check_all).performClick();
        // The tab strip is the TabLayout's first child, and the favourites tab view is picked from
        // it by tab index.
        View favouritesTab = ((ViewGroup) tabs.getChildAt(0)).getChildAt(MainActivity.TAB_FAVORITES);
        // An ACTION_UP at (1, 1) reaches the tab view as a tap would, and the test expects it to
        // raise the confirmation dialog.
        favouritesTab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A negative answer closes the dialog and keeps the contacts tab selected. The second tap,
        // answered positively, moves to favourites.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(MainActivity.TAB_CONTACT, tabs.getSelectedTabPosition());

        favouritesTab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.TAB_FAVORITES, tabs.getSelectedTabPosition());
    }

    @Test
    public void balanceLabelOpensTheTopUp_andSearchIsOffWithoutContactsPermission() throws Exception {
        TestSupport.server().addAccount("4155550106", PASSWORD);
        mMain = loggedInMain("4155550106");
        ((TabLayout) mMain.get().findViewById(R.id.tabs)).getTabAt(MainActivity.TAB_CONTACT).select();
        shadowOf(Looper.getMainLooper()).idle();
        // READ_CONTACTS is not granted in this test, so the search field is not focusable and the
        // add menu item is disabled.
        assertFalse(mMain.get().findViewById(R.id.search_contact).isFocusable());
        assertFalse(((Toolbar) mMain.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_add).isEnabled());
        mMain.get().findViewById(R.id.globie_dollars).performClick();
        // The balance label starts Payment for a result under ID_ACTIVITY_PAYMENT.
        ShadowActivity.IntentForResult payment = shadowOf(mMain.get()).getNextStartedActivityForResult();
        assertEquals(Payment.class.getName(), payment.intent.getComponent().getClassName());
        assertEquals(MainActivity.ID_ACTIVITY_PAYMENT, payment.requestCode);
    }

    @Test
    public void backClosesAnOpenSearchFirst_thenKeepsTheAppAlive() throws Exception {
        TestSupport.server().addAccount("4155550107", PASSWORD);
        mMain = loggedInMain("4155550107");
        MainActivity main = mMain.get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(MainActivity.TAB_RECENT).select();
        shadowOf(Looper.getMainLooper()).idle();
        SearchView search = main.findViewById(R.id.search_contact);
        // The search button expands the view; setQuery with submit false only fills in the text.
        search.findViewById(R.id.search_button).performClick();
        search.setQuery("415", false);
        assertFalse(search.isIconified());

        // The first back collapses the search and empties its query. The second back leaves the
        // activity open on the same tab.
        main.onBackPressed();
        assertTrue(search.isIconified());
        assertEquals("", search.getQuery().toString());
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(MainActivity.TAB_RECENT, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());
    }

    @Test
    public void newerAppVersionOnTheServerMarksTheAccountTab() throws Exception {
        TestSupport.server().addAccount("4155550108", PASSWORD);
        // The server reports 99.0 to the update check. The finally block restores 2.0.1 and clears
        // the static update flag, because both are shared beyond this test.
        TestSupport.server().setAppVersion("99.0");
        try {
            mMain = loggedInMain("4155550108");
            // UPDATE_APP is the static flag the update check sets. The tab icon is then identified
            // by the drawable resource it was created from.
            TestSupport.idleUntil(() -> LocalPreferences.UPDATE_APP);
            TabLayout tabs = mMain.get().findViewById(R.id.tabs);
            ImageView icon = tabs.getTabAt(MainActivity.TAB_MY_ACCOUNT).getCustomView().findViewById(R.id.icon);
            assertEquals(R.drawable.tab_myaccount_drawable_update, shadowOf(icon.getDrawable()).getCreatedFromResId());
        } finally {
            TestSupport.server().setAppVersion("2.0.1");
            LocalPreferences.setUserAppUpdateStatus(false);
        }
    }

    @Test
    public void profilePromptOnTheAccountTab_opensMyCard_orStopsWhenTicked() throws Exception {
        TestSupport.server().addAccount("4155550109", PASSWORD);
        mMain = loggedInMain("4155550109");
        MainActivity main = mMain.get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // No prompt has appeared before the account tab is chosen.
        assertNull(ShadowDialog.getLatestDialog());
        tabs.getTabAt(MainActivity.TAB_MY_ACCOUNT).select();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Answering yes starts the contact card with is_my_profile set to true.
        Intent card = nextScreen(main);
        assertEquals(ContactDetailActivity.class.getName(), card.getComponent().getClassName());
        assertTrue(card.getBooleanExtra("is_my_profile", false));

        // Switching away and back reselects the account tab, which shows the prompt again.
        tabs.getTabAt(MainActivity.TAB_CALL).select();
        tabs.getTabAt(MainActivity.TAB_MY_ACCOUNT).select();
        shadowOf(Looper.getMainLooper()).idle();
        prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) prompt.findViewById(R.id.myCheckBox)).setChecked(true);
        // Ticking the box and then answering no turns the prompt off in preferences. After
        // ShadowDialog.reset, the next visit must show no dialog at all.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertFalse(LocalPreferences.getShowProfileSettingAlertBoolean(main));
        ShadowDialog.reset();
        tabs.getTabAt(MainActivity.TAB_CALL).select();
        tabs.getTabAt(MainActivity.TAB_MY_ACCOUNT).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        LocalPreferences.setShowProfileSettingAlertBoolean(main, true);
    }

    @Test
    public void editMyProfileNameFromTheAccountTab_anEmptyNameIsRefused() throws Exception {
        AccountServer server = TestSupport.server();
        server.addAccount("4155550110", PASSWORD);
        mMain = loggedInMain("4155550110");
        MainActivity main = mMain.get();
        // With the prompt off, no prompt dialog appears, so getLatestDialog later returns the
        // form's own dialog.
        LocalPreferences.setShowProfileSettingAlertBoolean(main, false);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(MainActivity.TAB_MY_ACCOUNT).select();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.item_my_contact).performClick();
        // Each screen is built from the intent the previous one started: the account item opens
        // the card, and the card's edit menu item opens the form.
        ActivityController<ContactDetailActivity> card = Robolectric.buildActivity(ContactDetailActivity.class,
                nextScreen(main)).setup();
        shadowOf(card.get()).clickMenuItem(R.id.action_edit);
        ActivityController<AddAndEditContactActivity> form = Robolectric.buildActivity(AddAndEditContactActivity.class,
                nextScreen(card.get())).setup();
        // The first field of the name layout is filled as the first name and the second as the
        // surname, matching the server fields checked below.
        List<EditText> names = TestSupport.editTexts(form.get().findViewById(R.id.name_info_layout));
        // With every name field blank, save shows the enter-name dialog and the form stays open.
        names.forEach(name -> name.setText(""));
        form.get().findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(form.get().getString(R.string.enter_name_before_save),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(form.get().isFinishing());

        ShadowDialog.getLatestDialog().dismiss();
        names.get(0).setText("Mia");
        names.get(1).setText("Lund");
        form.get().findViewById(R.id.save_button).performClick();
        // Waits for the form to finish and for the server to hold the surname, so the firstname
        // check reads a saved record.
        TestSupport.idleUntil(() -> form.get().isFinishing()
                && "Lund".equals(server.accountState("4155550110").get("surname").getAsString()));
        assertEquals("Mia", server.accountState("4155550110").get("firstname").getAsString());
        form.pause().stop().destroy();
        card.pause().stop().destroy();
        // Turns the prompt back on before the test ends.
        LocalPreferences.setShowProfileSettingAlertBoolean(main, true);
    }

    /**
     * Skips started intents that have no component and returns the first one that names its
     * target.
     */
    private static Intent nextScreen(Activity from) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity(); // after what the start sent to the system
        } while (next.getComponent() == null);
        return next;
    }

    /**
     * Fills both fields and clicks login. The server's answer arrives later, so callers idle until
     * its result shows.
     */
    static void signIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /** Signs in on the login screen and starts the tab shell it hands over to, with the account data fetched. */
    static ActivityController<MainActivity> loggedInMain(String user) throws Exception {
        LocalPreferences.setmAccountData(null); // a new process: no account data cached by an earlier test
        TestSupport.freshFileProviderRoots();
        // Waits until the default Realm is non-empty before signing in, then closes the instance
        // used for the check.
        Realm realm = Realm.getDefaultInstance();
        TestSupport.idleUntil(() -> !realm.isEmpty());
        realm.close();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, user, PASSWORD);
        // Login finishes on success. The intent it started carries login=user and is used to build
        // the shell.
        TestSupport.idleUntil(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals("user", next.getStringExtra("login"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Returns only once the account data is set and the static MainActivity.instance is
        // non-null.
        TestSupport.idleUntil(LocalPreferences::isAccountDataSet);
        assertNotNull(MainActivity.instance);
        return main;
    }
}
