/*
 * Robolectric tests that drive the app's Favourites and Recents tabs and its call-log detail
 * screen from end to end. Each test seeds contacts into a stub contacts provider and call logs
 * through CallLogManager into Realm, then logs a new account in on the stub server and opens a
 * tab. It then acts on views, popups and dialogs, and checks list rows, Realm contents and the
 * intents the app started. Every activity controller a test starts goes into mScreens, and
 * tearDown destroys them all. Lists update asynchronously, so most checks poll with
 * TestSupport.idleUntil instead of asserting right after a click.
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
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.design.widget.TabLayout;
import android.telephony.TelephonyManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvitra.voip.contact.AddAndEditContactActivity;
import com.melvitra.voip.contact.CallLogDetailActivity;
import com.melvitra.voip.contact.CallLogInfo;
import com.melvitra.voip.contact.CallLogManager;
import com.melvitra.voip.contact.ContactDetailActivity;
import com.melvitra.voip.contact.FavoriteFragment;
import com.melvitra.voip.contact.RecentFragment;
import com.melvitra.voip.contact.SelectContactActivity;
import com.melvitra.voip.db.contact.FavoritePhoneNumbers;
import com.melvitra.voip.db.contact.RecentCallsData;
import com.melvitra.voip.sipservice.SipService;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import contactsprovider.ContactsProviderStub;
import io.realm.Realm;

/** The Favourites and Recents tabs and the call-log detail screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesAndRecentsTest {
    /**
     * Action on the service intents that place a call; nextCall skips started services until it
     * finds one carrying it.
     */
    private static final String MAKE_CALL = "com.melvitra.voip.sipservice.MAKE_CALL";
    /**
     * Written with the leading country code 1, so it matches the ten-digit number that seed stores
     * for the first contact and the app can resolve the call to that contact.
     */
    private static final String ANNA = "14155550110";
    /**
     * Matches no seeded contact, so its Recents row shows the formatted number "+1 415-555-0199"
     * instead of a name.
     */
    private static final String STRANGER = "14155550199";
    /**
     * Static, so it keeps rising across every test in the class; each openTab call takes the next
     * value as a new user name, and no test reuses an account another test already registered on
     * the shared server.
     */
    private static long sAccount = 4155550400L;

    private Application mApp;
    /**
     * Every activity controller that openTab or start creates, in start order; tearDown walks it
     * backwards.
     */
    private final List<ActivityController<?>> mScreens = new ArrayList<>();
    private MainActivity mMain;
    /**
     * Set by openTab; it stays null in a test that never opens a tab, which is why tearDown checks
     * it.
     */
    private ServiceController<SipService> mSip;
    /**
     * The test's own Realm, used to read what the app wrote; it is opened in setUp and closed in
     * tearDown.
     */
    private Realm mRealm;

    /**
     * Runs once for the whole class, so every test talks to the same server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.server(); // before the app starts, so its first requests reach the stub server
    }

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Registers the stub under the contacts authority, so that seed's batch inserts and the
        // app's contact queries reach the same provider.
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        // Granted up front so the screens' permission checks pass without a runtime prompt.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Gives code that reads the SIM country a US value to work with.
        shadowOf(mApp.getSystemService(TelephonyManager.class)).setSimCountryIso("us");
        // the call-log manager is a process-wide singleton; each test runs on a new, empty store
        Field me = CallLogManager.class.getDeclaredField("mMe");
        // setAccessible lifts Java access checks on the field, and the null target works because
        // the field is static; clearing it makes the next getInstance build a fresh manager.
        me.setAccessible(true);
        me.set(null, null);
        mRealm = Realm.getDefaultInstance();
    }

    @After
    public void tearDown() {
        // Reverse order destroys screens started later, such as a detail or picker activity,
        // before the MainActivity that opened them.
        for (int i = mScreens.size() - 1; i >= 0; i--) {
            // The controllers were left resumed by setup(), so they are stepped through pause and
            // stop before destroy.
            mScreens.get(i).pause().stop().destroy();
        }
        if (mSip != null) {
            // The service is torn down after the screens that may still be bound to it.
            mSip.destroy();
        }
        mRealm.close();
    }

    // ---- Favourites

    @Test
    public void favouritesStartEmpty_andAContactWithOneNumberIsAddedFromThePicker() throws Exception {
        // One contact with a single number; pick adds it directly, with no number popup.
        seed("Anna", "Zeller", "4155550110");
        RecyclerView list = openTab(MainActivity.TAB_FAVORITES);
        // The tutorial layout is shown while the favourites list is empty and hidden once a row
        // exists.
        View tutorial = fragment(FavoriteFragment.class).getView().findViewById(R.id.tutorial_layout);
        assertEquals(View.VISIBLE, tutorial.getVisibility());

        pick(0);
        shows(list, 1);
        assertEquals(View.GONE, tutorial.getVisibility());
        assertEquals("Anna Zeller", name(list, 0));
        // Exactly one FavoritePhoneNumbers record is stored, one for each picked number.
        assertEquals(1, mRealm.where(FavoritePhoneNumbers.class).findAll().size());
    }

    @Test
    public void aContactWithSeveralNumbersIsAddedThroughThePopup() throws Exception {
        // With three numbers, picking the contact opens a popup to choose among them instead of
        // adding at once.
        seed("Boris", "Young", "4155550111", "4155550112", "4155550113");
        RecyclerView list = openTab(MainActivity.TAB_FAVORITES);
        pick(0);
        PopupWindow popup = latestPopup();
        RecyclerView numbers = rows(popup);
        assertEquals(3, numbers.getAdapter().getItemCount());

        // Checking positions 0 and 2 selects …0111 and …0113; after confirm the list holds one row
        // for each checked number, so 2 rows.
        check(numbers, 0);
        check(numbers, 2);
        popup.getContentView().findViewById(R.id.confirm).performClick();
        assertFalse(popup.isShowing());
        shows(list, 2);
        // The third text line ends with the number in national format, so raw 4155550111 shows as
        // "(415) 555-0111".
        assertTrue(text(list, 0, R.id.contact_third_text).endsWith("(415) 555-0111"));
        assertTrue(text(list, 1, R.id.contact_third_text).endsWith("(415) 555-0113"));
    }

    @Test
    public void thePopupRefusesAnEmptySelection_andTakesAtMost30Numbers() throws Exception {
        // Builds 31 ten-digit numbers: i = 0 gives "4155550210" and i = 30 gives "4155550240".
        String[] phones = new String[31];
        for (int i = 0; i < phones.length; i++) {
            phones[i] = "41555502" + (10 + i);
        }
        seed("Carl", "Xu", phones);
        openTab(MainActivity.TAB_FAVORITES);
        pick(0);
        PopupWindow popup = latestPopup();
        TextView subtitle = popup.getContentView().findViewById(R.id.favorite_popup_sub_title);
        // Confirming with nothing checked leaves the popup open and turns the subtitle yellow as a
        // warning.
        popup.getContentView().findViewById(R.id.confirm).performClick();
        assertTrue(popup.isShowing());
        assertEquals(Color.YELLOW, ((ColorDrawable) subtitle.getBackground()).getColor());

        RecyclerView numbers = rows(popup);
        // Tries to check all 31; positions 0 to 29 take the check, but the 31st click is refused
        // and the yellow warning shows again.
        for (int i = 0; i < 31; i++) {
            check(numbers, i);
        }
        assertTrue(box(numbers, 29).isChecked());
        assertFalse(box(numbers, 30).isChecked());
        assertEquals(Color.YELLOW, ((ColorDrawable) subtitle.getBackground()).getColor());
    }

    @Test
    public void renameAFavourite_anEmptyNameIsRefused() throws Exception {
        seed("Anna", "Zeller", "4155550110");
        RecyclerView list = favourites(1);

        // An empty alias sets the required-field error on the input and leaves the stored alias
        // null.
        EditText name = rename(list, "");
        assertEquals(mApp.getString(R.string.error_field_required), name.getError().toString());
        assertNull(mRealm.where(FavoritePhoneNumbers.class).findFirst().getAliasName());

        rename(list, "Boss");
        // The row's title switches to the alias only after the list refreshes, hence the polling
        // wait.
        TestSupport.idleUntil(() -> "Boss".equals(name(list, 0)));
        assertEquals("Boss", mRealm.where(FavoritePhoneNumbers.class).findFirst().getAliasName());
    }

    @Test
    public void removeAFavourite() throws Exception {
        seed("Anna", "Zeller", "4155550110");
        RecyclerView list = favourites(1);

        // action_button_2 removes the row from the adapter at once; the Realm delete is only
        // polled for after a tab switch, not checked right after the click.
        row(list, 0).findViewById(R.id.action_button_2).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        selectTab(MainActivity.TAB_RECENT);
        TestSupport.idleUntil(() -> mRealm.where(FavoritePhoneNumbers.class).findAll().isEmpty());
    }

    @Test
    public void sortReversesTheFavourites_andTappingOneCallsIt() throws Exception {
        seed("Anna", "Zeller", "4155550110");
        seed("Boris", "Young", "4155550111");
        RecyclerView list = favourites(2);
        assertEquals("Anna Zeller", name(list, 0));

        // Sort reverses the order: with the first contact added first and the second added next,
        // the second moves to position 0.
        shadowOf(mMain).clickMenuItem(R.id.action_sort);
        TestSupport.idleUntil(() -> "Boris Young".equals(name(list, 0)));
        assertEquals("Anna Zeller", name(list, 1));

        // After the reverse, row 1 is the first contact; tapping it places a SIP call whose target
        // starts with the number plus country code, "sip:14155550110@".
        row(list, 1).performClick();
        assertTrue(nextCall().startsWith("sip:14155550110@"));
    }

    @Test
    public void starAndUnstarFromTheContactCard() throws Exception {
        String id = seed("Anna", "Zeller", "4155550110");
        RecyclerView list = openTab(MainActivity.TAB_FAVORITES);
        // The detail screen is started directly with the id that seed returned as its contact_id
        // extra.
        ContactDetailActivity card = start(ContactDetailActivity.class,
                new Intent(mApp, ContactDetailActivity.class).putExtra("contact_id", id));
        // Waits until the card has loaded its single phone row before the star is pressed.
        TestSupport.idleUntil(() -> ((ViewGroup) card.findViewById(R.id.contact_phones)).getChildCount() == 1);

        // On the card, the star opens the number popup even for a contact with one number, so the
        // one row is checked and confirmed.
        card.findViewById(R.id.action_favorite).performClick();
        PopupWindow popup = latestPopup();
        check(rows(popup), 0);
        popup.getContentView().findViewById(R.id.confirm).performClick();
        shows(list, 1);
        assertEquals("Anna Zeller", name(list, 0));

        // A second star press removes the favourite with no popup, and both the list and Realm
        // become empty.
        card.findViewById(R.id.action_favorite).performClick();
        shows(list, 0);
        assertTrue(mRealm.where(FavoritePhoneNumbers.class).findAll().isEmpty());
    }

    @Test
    public void shareAFavouriteAsVCard_withoutATargetAppAToastSays() throws Exception {
        seed("Anna", "Zeller", "4155550110");
        RecyclerView list = favourites(1);

        // action_button_1 shares the favourite as a vCard through a chooser; nextShare unwraps the
        // chooser to reach the inner intent.
        row(list, 0).findViewById(R.id.action_button_1).performClick();
        Intent send = nextShare();
        assertEquals("text/x-vcard", send.getType());
        assertTrue(vCard(send).contains("FN:Anna Zeller"));

        // With activity checking on, Robolectric makes startActivity throw when no activity
        // resolves the intent, so the share hits the app's error path and its toast.
        shadowOf(mApp).checkActivities(true);
        row(list, 0).findViewById(R.id.action_button_1).performClick();
        assertEquals(mApp.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareTheCheckedFavouriteInEditMode() throws Exception {
        seed("Anna", "Zeller", "4155550110");
        seed("Boris", "Young", "4155550111");
        RecyclerView list = favourites(2);

        // The floating button switches the list into edit mode, in which rows gain check boxes;
        // the wait ensures row 1's box exists before it is clicked.
        mMain.findViewById(R.id.fab).performClick();
        TestSupport.idleUntil(() -> row(list, 1).findViewById(R.id.check_box) != null);
        row(list, 1).findViewById(R.id.check_box).performClick();
        // action_button_0 of the floating layout shares only the checked rows.
        mMain.getFloatingButtonLayout().findViewById(R.id.action_button_0).performClick();
        String vcard = vCard(nextShare());
        assertTrue(vcard, vcard.contains("FN:Boris Young") && !vcard.contains("Anna"));
        // Splitting with limit -1 keeps trailing empty parts, so a single "BEGIN:VCARD" yields two
        // parts and length minus 1 gives 1 card.
        assertEquals(vcard, 1, vcard.split("BEGIN:VCARD", -1).length - 1);
    }

    @Test
    public void longPressOnMoreOffersAQuickCall_andATapOpensTheCard() throws Exception {
        String id = seed("Anna", "Zeller", "4155550110");
        RecyclerView list = favourites(1);

        // A long press on the more button opens a quick-call popup, while a plain click on the
        // same button opens the contact card.
        row(list, 0).findViewById(R.id.action_more).performLongClick();
        latestPopup().getContentView().findViewById(R.id.call).performClick();
        assertTrue(nextCall().startsWith("sip:14155550110@"));

        row(list, 0).findViewById(R.id.action_more).performClick();
        assertEquals(id, nextStarted(ContactDetailActivity.class).getStringExtra("contact_id"));
    }

    @Test
    public void searchFavouritesByNameOrAlias() throws Exception {
        seed("Anna", "Zeller", "4155550110");
        seed("Boris", "Young", "4155550111");
        // The first contact is added and renamed to "Boss" before the second contact is added, so
        // one favourite has an alias and the other has only its name.
        RecyclerView list = openTab(MainActivity.TAB_FAVORITES);
        pick(0);
        shows(list, 1);
        rename(list, "Boss");
        TestSupport.idleUntil(() -> "Boss".equals(name(list, 0)));
        pick(1);
        shows(list, 2);
        SearchView search = mMain.findViewById(R.id.search_contact);

        // "you" matches the second contact's family name "Young"; "bos" matches the alias "Boss"
        // despite the case difference, and the empty query brings both rows back.
        search.setQuery("you", false);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1 && "Boris Young".equals(name(list, 0)));
        search.setQuery("bos", false);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1 && "Boss".equals(name(list, 0)));
        search.setQuery("", false);
        shows(list, 2);
    }

    // ---- Recents

    @Test
    public void recentsGroupConsecutiveCalls_showMissedInRed_andANewCallArrives() throws Exception {
        seed("Anna", "Zeller", "4155550110");
        RecyclerView list = openTab(MainActivity.TAB_RECENT);
        View tutorial = fragment(RecentFragment.class).getView().findViewById(R.id.tutorial_layout);
        assertEquals(View.VISIBLE, tutorial.getVisibility());

        // Calls are placed 4, 3, 2 and 1 minutes ago. Newest first, the two newest calls to the
        // same number fold into "Name (2)". The missed call at 3 minutes stays a separate row, and
        // the stranger's call makes the third row.
        call(STRANGER, CallLog.Calls.OUTGOING_TYPE, 4, 0);
        call(ANNA, CallLog.Calls.MISSED_TYPE, 3, 0);
        call(ANNA, CallLog.Calls.INCOMING_TYPE, 2, 30);
        call(ANNA, CallLog.Calls.OUTGOING_TYPE, 1, 60);
        shows(list, 3);
        assertEquals(View.GONE, tutorial.getVisibility());
        assertEquals("Anna Zeller (2)", text(list, 0, R.id.contact_first_text));
        assertEquals("Anna Zeller", text(list, 1, R.id.contact_first_text));
        assertEquals("+1 415-555-0199", text(list, 2, R.id.contact_first_text));
        int red = mApp.getResources().getColor(R.color.miss_call_first_text_color);
        // The grouped outgoing and incoming row is not red. The missed row is red, and so is the
        // stranger's outgoing call of 0 seconds.
        assertTrue(red != textView(list, 0, R.id.contact_first_text).getCurrentTextColor());
        assertEquals(red, textView(list, 1, R.id.contact_first_text).getCurrentTextColor());
        assertEquals(red, textView(list, 2, R.id.contact_first_text).getCurrentTextColor());

        // A new call made 0 minutes ago lands at the top of the open list without reopening the
        // tab, making 4 rows.
        call(STRANGER, CallLog.Calls.INCOMING_TYPE, 0, 5);
        shows(list, 4);
        assertEquals("+1 415-555-0199", text(list, 0, R.id.contact_first_text));
        row(list, 0).performClick();
        assertTrue(nextCall().contains("4155550199"));
    }

    @Test
    public void filterMissedCalls_andTheMostFrequentNumbers() throws Exception {
        String[] numbers = {"14155550101", "14155550101", "14155550101", "14155550102", "14155550102",
                "14155550103", "14155550103", "14155550104", "14155550105"};
        for (int i = 0; i < numbers.length; i++) {
            // Nine calls at 20 down to 12 minutes ago, so a higher index is newer. Only index 7
            // (…0104) is missed, with 0 seconds. Runs of the same number group into 5 rows: 0101
            // ×3, 0102 ×2, 0103 ×2, 0104 and 0105.
            call(numbers[i], i == 7 ? CallLog.Calls.MISSED_TYPE : CallLog.Calls.OUTGOING_TYPE, 20 - i, i == 7 ? 0 : 10);
        }
        RecyclerView list = openTab(MainActivity.TAB_RECENT);
        shows(list, 5);

        // The missed category keeps only the …0104 call.
        filter(1);
        shows(list, 1);
        assertEquals("+1 415-555-0104", text(list, 0, R.id.contact_first_text));

        // The most-frequent category leaves 3 rows: 0103 with count 2 at the top and 0101 with
        // count 3 at position 2.
        filter(2);
        shows(list, 3);
        assertEquals("+1 415-555-0103 (2)", text(list, 0, R.id.contact_first_text));
        assertEquals("+1 415-555-0101 (3)", text(list, 2, R.id.contact_first_text));
    }

    @Test
    public void searchRecentsByNameOrNumber() throws Exception {
        seed("Anna", "Zeller", "4155550110");
        call(STRANGER, CallLog.Calls.OUTGOING_TYPE, 2, 10);
        call(ANNA, CallLog.Calls.OUTGOING_TYPE, 1, 10);
        RecyclerView list = openTab(MainActivity.TAB_RECENT);
        shows(list, 2);
        SearchView search = mMain.findViewById(R.id.search_contact);

        // "zel" matches the saved contact's name, and "1415555019" matches a prefix of the
        // stranger's digits; an empty query restores both rows.
        search.setQuery("zel", false);
        shows(list, 1);
        assertEquals("Anna Zeller", text(list, 0, R.id.contact_first_text));
        search.setQuery("1415555019", false);
        shows(list, 1);
        assertEquals("+1 415-555-0199", text(list, 0, R.id.contact_first_text));
        search.setQuery("", false);
        shows(list, 2);
    }

    @Test
    public void jumpToADate_scrollsToItsFirstCall_orToTheTopWithoutOne() throws Exception {
        for (int day = 0; day < 20; day++) {
            // Day d's call is placed d × 1440 + 1 minutes ago to "141555502" + (10 + d). For d =
            // 10 that is 14401 minutes ago to 14155550220. Every number differs, so nothing groups
            // and row d is day d's call.
            call("141555502" + (10 + day), CallLog.Calls.OUTGOING_TYPE, day * 1440 + 1, 10);
        }
        RecyclerView list = openTab(MainActivity.TAB_RECENT);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 20);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        RecentFragment recents = fragment(RecentFragment.class);

        Calendar day = Calendar.getInstance();
        // Now minus 10 days minus 1 minute is the moment of the day-10 call, so jumping to that
        // date must bring position 10 into view.
        day.setTimeInMillis(System.currentTimeMillis() - 10 * 86400000L - 60000L);
        recents.onMiddleViewChanged(day);
        TestSupport.idleUntil(() -> layout.findFirstVisibleItemPosition() > 0);
        assertTrue(layout.findFirstVisibleItemPosition() <= 10 && layout.findLastVisibleItemPosition() >= 10);
        assertEquals("+1 415-555-0220", text(list, 10, R.id.contact_first_text));

        // Thirty days before that, no call falls on the chosen date, and the list scrolls back to
        // position 0.
        day.add(Calendar.DAY_OF_MONTH, -30);
        recents.onMiddleViewChanged(day);
        TestSupport.idleUntil(() -> layout.findFirstVisibleItemPosition() == 0);
    }

    @Test
    public void openTheDetailOfAnUnknownNumber_andDeleteItsLogs() throws Exception {
        // The first number is not seeded here, so both numbers are unknown. The stranger's
        // incoming 42 s call and outgoing 0 s call group into the top row, and the other call
        // forms row 1.
        call(ANNA, CallLog.Calls.OUTGOING_TYPE, 3, 10);
        call(STRANGER, CallLog.Calls.INCOMING_TYPE, 2, 42);
        call(STRANGER, CallLog.Calls.OUTGOING_TYPE, 1, 0);
        RecyclerView list = openTab(MainActivity.TAB_RECENT);
        shows(list, 2);

        row(list, 0).findViewById(R.id.action_more).performClick();
        Intent intent = nextStarted(CallLogDetailActivity.class);
        // The detail intent carries the group's size, here the stranger's 2 calls.
        assertEquals(2, intent.getIntExtra("call_log_amount", 0));
        CallLogDetailActivity detail = start(CallLogDetailActivity.class, intent);
        ViewGroup logs = detail.findViewById(R.id.call_logs);
        TestSupport.idleUntil(() -> logs.getChildCount() == 2);
        // The logs run newest first: the 0-second outgoing call shows an empty duration, and the
        // 42-second incoming call shows "42s".
        assertEquals(mApp.getString(R.string.outgoing_call), logText(logs, 0, R.id.call_type));
        assertEquals("", logText(logs, 0, R.id.call_duration));
        assertEquals(mApp.getString(R.string.incoming_call), logText(logs, 1, R.id.call_type));
        assertEquals("42s", logText(logs, 1, R.id.call_duration));
        // For an unknown number, the container of the create-contact action is shown; for a saved
        // contact it is hidden.
        assertEquals(View.VISIBLE, ((View) detail.findViewById(R.id.action_create_new_contact).getParent()).getVisibility());

        // Delete finishes the screen and removes both of the group's logs, leaving only the other
        // number's record in Realm and one row in the list.
        detail.findViewById(R.id.action_delete).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(1, mRealm.where(RecentCallsData.class).findAll().size());
        shows(list, 1);
    }

    @Test
    public void theDetailOfASavedContactsCallShowsTheContact() throws Exception {
        seed("Anna", "Zeller", "4155550110");
        call(ANNA, CallLog.Calls.OUTGOING_TYPE, 1, 10);
        RecyclerView list = openTab(MainActivity.TAB_RECENT);
        TestSupport.idleUntil(() -> "Anna Zeller".equals(text(list, 0, R.id.contact_first_text)));

        row(list, 0).findViewById(R.id.action_more).performClick();
        CallLogDetailActivity detail = start(CallLogDetailActivity.class, nextStarted(CallLogDetailActivity.class));
        TextView name = detail.findViewById(R.id.contact_name);
        TestSupport.idleUntil(() -> "Anna Zeller".equals(name.getText().toString()));
        assertEquals(View.GONE, ((View) detail.findViewById(R.id.action_create_new_contact).getParent()).getVisibility());
    }

    @Test
    public void deleteOneEntry_andSeveralInEditMode() throws Exception {
        for (int i = 0; i < 4; i++) {
            // Calls to 14155550120 through …0123 at 10, 9, 8 and 7 minutes ago, then …0123 again
            // at 1 minute ago. The two newest are both …0123 and group, which gives 4 rows with
            // …0123 (2) on top.
            call("1415555012" + i, CallLog.Calls.OUTGOING_TYPE, 10 - i, 10);
        }
        call("14155550123", CallLog.Calls.OUTGOING_TYPE, 1, 10);
        RecyclerView list = openTab(MainActivity.TAB_RECENT);
        shows(list, 4);

        // action_button_1 deletes the top group, leaving …0122, …0121 and …0120.
        row(list, 0).findViewById(R.id.action_button_1).performClick();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("+1 415-555-0122", text(list, 0, R.id.contact_first_text));

        mMain.findViewById(R.id.fab).performClick();
        View remove = mMain.getFloatingButtonLayout().findViewById(R.id.action_button_0);
        // Remove with nothing checked deletes nothing. Checking rows 0 and 2 (…0122 and …0120) and
        // removing leaves only …0121.
        remove.performClick();
        assertEquals(3, list.getAdapter().getItemCount());
        TestSupport.idleUntil(() -> row(list, 2).findViewById(R.id.check_box) != null);
        row(list, 0).findViewById(R.id.check_box).performClick();
        row(list, 2).findViewById(R.id.check_box).performClick();
        remove.performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("+1 415-555-0121", text(list, 0, R.id.contact_first_text));

        selectTab(MainActivity.TAB_CONTACT);
        // Realm is polled only after a tab switch; only …0121's log remains, since both …0123
        // calls were deleted with their group.
        TestSupport.idleUntil(() -> mRealm.where(RecentCallsData.class).findAll().size() == 1);
        assertEquals("14155550121", mRealm.where(RecentCallsData.class).findFirst().getPhoneNumber());
    }

    @Test
    public void checkAllInTheMissedCategory_deletesOnlyTheMissedLogs() throws Exception {
        call("14155550101", CallLog.Calls.OUTGOING_TYPE, 4, 10);
        call("14155550102", CallLog.Calls.MISSED_TYPE, 3, 0);
        call("14155550103", CallLog.Calls.INCOMING_TYPE, 2, 10);
        call("14155550104", CallLog.Calls.MISSED_TYPE, 1, 0);
        RecyclerView list = openTab(MainActivity.TAB_RECENT);
        shows(list, 4);
        // The missed filter leaves the two missed calls. In edit mode, check-all then selects only
        // those visible rows, so the two non-missed logs survive in Realm.
        filter(1);
        shows(list, 2);

        mMain.findViewById(R.id.fab).performClick();
        mMain.findViewById(R.id.check_all).performClick();
        mMain.getFloatingButtonLayout().findViewById(R.id.action_button_0).performClick();
        selectTab(MainActivity.TAB_CONTACT);
        TestSupport.idleUntil(() -> mRealm.where(RecentCallsData.class).findAll().size() < 4);
        List<String> left = new ArrayList<>();
        for (RecentCallsData log : mRealm.where(RecentCallsData.class).findAll()) {
            left.add(log.getPhoneNumber());
        }
        assertEquals(2, left.size());
        assertTrue(left.toString(), left.contains("14155550101") && left.contains("14155550103"));
    }

    @Test
    public void addAnUnknownNumberToContacts() throws Exception {
        seed("Anna", "Zeller", "4155550110");
        call(ANNA, CallLog.Calls.OUTGOING_TYPE, 2, 10);
        call(STRANGER, CallLog.Calls.OUTGOING_TYPE, 1, 10);
        RecyclerView list = openTab(MainActivity.TAB_RECENT);
        TestSupport.idleUntil(() -> "Anna Zeller".equals(text(list, 1, R.id.contact_first_text)));
        // action_button_0 reads "share" on a saved contact's row and "add" on an unknown number's
        // row.
        assertEquals(mApp.getString(R.string.share_string), text(list, 1, R.id.action_button_0));
        TextView add = row(list, 0).findViewById(R.id.action_button_0);
        assertEquals(mApp.getString(R.string.add_string), add.getText().toString());

        add.performClick();
        // "Add" opens a popup whose create-new-contact entry starts the contact form with the raw
        // number as the phone_number extra.
        latestPopup().getContentView().findViewById(R.id.create_new_contact).performClick();
        Intent intent = nextStarted(AddAndEditContactActivity.class);
        assertEquals(STRANGER, intent.getStringExtra("phone_number"));
        AddAndEditContactActivity form = start(AddAndEditContactActivity.class, intent);
        // Types a name into the first text field of the form's name section, then saves and waits
        // for the form to finish.
        TestSupport.editTexts(form.findViewById(R.id.name_info_layout)).get(0).setText("Dora");
        form.findViewById(R.id.save_button).performClick();
        TestSupport.idleUntil(form::isFinishing);
        List<String> phones = new ArrayList<>();
        // Reads every phone data row from the provider and strips non-digits, so a stored "+1
        // 415-555-0199" compares equal to "14155550199".
        try (Cursor c = mApp.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{Phone.NUMBER},
                ContactsContract.Data.MIMETYPE + " = ?", new String[]{Phone.CONTENT_ITEM_TYPE}, null)) {
            while (c.moveToNext()) {
                phones.add(c.getString(0).replaceAll("[^0-9]", ""));
            }
        }
        assertTrue(phones.toString(), phones.contains(STRANGER));
        // Once the contact exists, the unknown row at position 0 takes its name.
        TestSupport.idleUntil(() -> "Dora".equals(name(list, 0)));
    }

    // ---- helpers

    /** Logs in and opens the tab; returns its list. */
    private RecyclerView openTab(int tab) throws Exception {
        // Each call registers a new user name, so openTab is meant to be called once in each test.
        String user = String.valueOf(sAccount++);
        TestSupport.server().addAccount(user, StartAndLoginTest.PASSWORD);
        // The returned controller is recorded so tearDown destroys the MainActivity along with the
        // test's other screens.
        ActivityController<MainActivity> main = StartAndLoginTest.loggedInMain(user);
        mScreens.add(main);
        mMain = main.get();
        // Starts the SIP service, which nextCall's MAKE_CALL intents are addressed to.
        mSip = TestSupport.startSip(mApp);
        selectTab(tab);
        // Any tab other than Recents is treated as Favourites, so this helper only serves those
        // two tabs.
        Class<? extends Fragment> type = tab == MainActivity.TAB_RECENT ? RecentFragment.class : FavoriteFragment.class;
        // The fragment may be added and inflated after the tab switch, so the wait covers both
        // attachment and view creation.
        TestSupport.idleUntil(() -> fragment(type) != null && fragment(type).getView() != null);
        return fragment(type).getView().findViewById(R.id.contact_list);
    }

    /** Logs in, opens Favourites and adds the first count contacts of the picker, one by one. */
    private RecyclerView favourites(int count) throws Exception {
        RecyclerView list = openTab(MainActivity.TAB_FAVORITES);
        // Waiting after each pick lets the list settle before the next pick; each contact must
        // have one number, or pick would open the number popup instead.
        for (int i = 0; i < count; i++) {
            pick(i);
            shows(list, i + 1);
        }
        return list;
    }

    /** The share that the chooser the app started next hands on. */
    private Intent nextShare() {
        Intent chooser;
        // Discards other started activities until the chooser appears; the share itself sits
        // inside it as EXTRA_INTENT.
        do {
            chooser = shadowOf(mApp).getNextStartedActivity();
        } while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The vCard text a share carries. */
    private String vCard(Intent send) throws Exception {
        // The share's EXTRA_STREAM is a content Uri, read back through the resolver and decoded as
        // UTF-8.
        try (InputStream in = mApp.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Waits until the list holds count rows, laid out. */
    private static void shows(RecyclerView list, int count) {
        // For count 0 there is no row to wait for. Otherwise the last row must also have a bound
        // view holder, so later row() lookups do not get null.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == count && (count == 0 || row(list, count - 1) != null));
    }

    private void selectTab(int tab) {
        ((TabLayout) mMain.findViewById(R.id.tabs)).getTabAt(tab).select();
    }

    /**
     * Returns the first fragment of the given type held by the support manager, or null before the
     * tab's fragment is added; openTab polls on that.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : mMain.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Favourites menu "add", then the position-th contact of the picker, handed back to the tab. */
    private void pick(int position) {
        // The picker is started for a result, and the intent must carry is_select_favorite set to
        // true.
        shadowOf(mMain).clickMenuItem(R.id.action_add);
        ShadowActivity.IntentForResult request = shadowOf(mMain).getNextStartedActivityForResult();
        assertTrue(request.intent.getBooleanExtra("is_select_favorite", false));
        // Robolectric does not launch the started activity, so the picker is built here from the
        // recorded intent.
        SelectContactActivity picker = start(SelectContactActivity.class, request.intent);
        RecyclerView contacts = picker.findViewById(R.id.contact_list);
        TestSupport.idleUntil(() -> contacts.findViewHolderForAdapterPosition(position) != null);
        // Clicking a contact sets the picker's result, which is then handed to MainActivity as if
        // the picker had finished.
        contacts.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(mMain).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Swipe action "Rename", types the name and presses OK; returns the name field. */
    private EditText rename(RecyclerView list, String name) {
        // Always renames the favourite at row 0, through its action_button_0.
        row(list, 0).findViewById(R.id.action_button_0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's first EditText is the alias field.
        EditText field = TestSupport.editTexts(dialog.getWindow().getDecorView()).get(0);
        field.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-thread work so the click's effects, such as the field error or the
        // Realm write, are in place before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return field;
    }

    /** Picks a category of the Recents sort menu: 1 missed, 2 most frequent. */
    private void filter(int category) {
        // The Recents sort menu item opens a popup listing the categories.
        shadowOf(mMain).clickMenuItem(R.id.action_sort);
        RecyclerView options = latestPopup().getContentView().findViewById(R.id.selection_list);
        // The popup's list is measured and laid out by hand at 480 by 800 so its view holders
        // exist for the click.
        layOut(options, 800);
        options.findViewHolderForAdapterPosition(category).itemView.performClick();
    }

    /** Records a call as the call screen does when it ends. */
    private void call(String number, int type, int minutesAgo, int seconds) {
        // A call made minutesAgo minutes ago: 3 gives a start time of now minus 180000 ms. seconds
        // is the duration, and 0 shows an empty duration in the detail screen.
        CallLogManager.getInstance().addCallLog(mRealm, new CallLogInfo(number, null, type,
                System.currentTimeMillis() - minutesAgo * 60000L, seconds));
    }

    /**
     * Inserts a raw contact with one name row and one mobile phone row for each number. It returns
     * the last path segment of the raw contact's insert Uri, which the tests pass as contact_id.
     */
    private String seed(String given, String family, String... phones) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).build());
        ops.add(data(StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.GIVEN_NAME, given)
                .withValue(StructuredName.FAMILY_NAME, family).build());
        for (String phone : phones) {
            ops.add(data(Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, phone).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        }
        return mApp.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops)[0].uri.getLastPathSegment();
    }

    private static ContentProviderOperation.Builder data(String mimeType) {
        // The back reference fills RAW_CONTACT_ID from the result of operation 0 in the same
        // batch, the raw contact insert.
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() carries the activity through create, start, resume and becoming visible; the
        // controller is recorded for tearDown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mScreens.add(controller);
        return controller.get();
    }

    private Intent nextStarted(Class<?> type) {
        Intent intent;
        // Discards started activities of other classes. The loop stops on a match or when the
        // queue is empty, and the empty case fails the assertion.
        do {
            intent = shadowOf(mApp).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        assertNotNull(intent);
        return intent;
    }

    /** The number of the next call the app placed through the SIP service. */
    private String nextCall() {
        Intent intent;
        // Same draining over started services, keeping the first whose action is MAKE_CALL; its
        // "number" extra holds the call target, for example a "sip:14155550110@…" URI.
        do {
            intent = shadowOf(mApp).getNextStartedService();
        } while (intent != null && !MAKE_CALL.equals(intent.getAction()));
        assertNotNull(intent);
        return intent.getStringExtra("number");
    }

    private PopupWindow latestPopup() {
        // The most recently shown popup window.
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        assertNotNull(popup);
        return popup;
    }

    private static RecyclerView rows(PopupWindow popup) {
        // Measured at a fixed 480 by 3000 pixels so the rows the tests click, up to position 30 in
        // the 30-number test, are bound.
        RecyclerView rows = popup.getContentView().findViewById(R.id.favorite_selections);
        layOut(rows, 3000);
        return rows;
    }

    private static CheckBox box(RecyclerView rows, int position) {
        // The check box inside the row bound at that adapter position.
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.check_box);
    }

    private static void check(RecyclerView rows, int position) {
        box(rows, position).performClick();
    }

    private static void layOut(View view, int height) {
        // EXACTLY specs force the given size whatever the view's own layout parameters ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
    }

    private static View row(RecyclerView list, int position) {
        // Null when no holder is bound at that position yet; the waiting helpers treat null as
        // "not laid out".
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static TextView textView(RecyclerView list, int position, int id) {
        View row = row(list, position);
        return row == null ? null : row.findViewById(id);
    }

    /**
     * Passes null through when the row or view is missing, so polling lambdas can compare without
     * a null check.
     */
    private static String text(RecyclerView list, int position, int id) {
        TextView view = textView(list, position, id);
        return view == null ? null : view.getText().toString();
    }

    /** The first line of a row without the trailing space a name may end with, or null. */
    private static String name(RecyclerView list, int position) {
        String text = text(list, position, R.id.contact_first_text);
        return text == null ? null : text.trim();
    }

    /**
     * Text of a view in the index-th child of the detail screen's log container; the tests expect
     * that container to list newest first.
     */
    private static String logText(ViewGroup logs, int index, int id) {
        return ((TextView) logs.getChildAt(index).findViewById(id)).getText().toString();
    }
}
