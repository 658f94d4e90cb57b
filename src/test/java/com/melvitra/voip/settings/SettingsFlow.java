/*
 * Drives the app under Robolectric as a user would, for the settings tests. launch builds an
 * activity from an explicit intent, runs it through setup and pushes its controller on a static
 * stack, which closeAll empties newest first; next follows whatever activity another one started.
 * signIn makes a new account on the AccountServer, clears stored account data, types the account
 * into the login screen and waits until the main shell holds it; openSettings then reaches
 * settings through the account tab. Lookups of screens, rows, texts and dialogs either wait for
 * their target or fail with an assertion, and most steps end by running the main looper briefly so
 * posted work is done before the next step.
 */
package com.melvitra.voip.settings;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvitra.voip.LoginActivity;
import com.melvitra.voip.MainActivity;
import com.melvitra.voip.R;
import com.melvitra.voip.TestSupport;
import com.melvitra.voip.contact.LocalContactManager;
import com.melvitra.voip.http.ApiUserData;
import com.melvitra.voip.local.ApplicationSetting;
import com.melvitra.voip.local.LocalPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Random;
import java.util.function.Predicate;

import io.realm.Realm;
import stubserver.AccountServer;

/** Steps the settings tests share: a signed-in start, the screens on the way, taps and PIN entry. */
final class SettingsFlow {
    static final String PASSWORD = "Secret1!x";
    static final String MAIN_SCREEN = "main_setting_fragment_1";
    static final String PIN_SCREEN = "SUB_SECURITY_FRAGMENT_TAG";
    /**
     * Controllers of every activity launch started, newest on top; being static, it outlives a
     * single test until closeAll empties it.
     */
    private static final Deque<ActivityController<?>> sControllers = new ArrayDeque<>();

    private SettingsFlow() {
    }

    static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        // The class comes from the intent's component, so the intent must be explicit; setup()
        // takes the activity through create, start and resume until it is visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        sControllers.push(controller);
        // Lets work the activity posted while starting run before the caller reads its views.
        idle();
        return controller;
    }

    /** Launches the activity that from started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        // Takes the intent off the shadow's queue of started activities, so each started activity
        // is launched once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started by " + from, intent);
        return (T) launch(intent).get();
    }

    static void closeAll() {
        while (!sControllers.isEmpty()) {
            // Pause comes before stop and stop before destroy, as in a real lifecycle; popping
            // leaves the stack empty, so calling this again does nothing.
            sControllers.pop().pause().stop().destroy();
        }
    }

    /** A new account signed in on the login screen, and the tab shell it opens with its data loaded. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> signIn(AccountServer server) throws Exception {
        // Always 11 digits: nextInt gives 0 to 8999999, so the added part is 1000000 to 9999999,
        // and nextInt 234567 gives 12121234567.
        String phone = "1212" + (1000000 + new Random().nextInt(9000000));
        server.addAccount(phone, PASSWORD);
        // a new process starts without account data, and with what its first start fetched
        // (this JVM may keep an earlier test's data, and the app started before the server did)
        LocalPreferences.setmAccountData(null);
        TestSupport.firstStartData();
        Activity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).get();
        ((TextView) login.findViewById(R.id.login_username)).setText(phone);
        ((TextView) login.findViewById(R.id.login_password)).setText(PASSWORD);
        click(login.findViewById(R.id.login_button));
        // The login activity finishes once sign-in succeeds; only then has it started the main
        // one, which the next line launches.
        TestSupport.idleUntil(login::isFinishing);
        ActivityController<MainActivity> main = (ActivityController<MainActivity>) launch(shadowOf(login).getNextStartedActivity());
        // Returns only after the app has stored this account's phone, so account data from an
        // earlier test cannot pass for it.
        TestSupport.idleUntil(() -> phone.equals(ApiUserData.PHONE));
        return main;
    }

    /**
     * Page 4 of the pager is taken as the account tab; the idle lets the pager attach it before
     * the activity's fragments are searched, and an AssertionError reports it absent.
     */
    static MyAccountFragment myAccount(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(4);
        idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyAccountFragment) {
                return (MyAccountFragment) fragment;
            }
        }
        throw new AssertionError("no account tab");
    }

    /** My account → Settings. */
    static SettingsActivity openSettings(MainActivity main) throws Exception {
        // The item's click starts the settings activity, which next then launches.
        click(myAccount(main).getView().findViewById(R.id.item_setting));
        return next(main);
    }

    /** A screen of the settings fragment's stack, by its tag. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T screen(SettingsActivity settings, String tag) {
        // Settings screens live in the child manager of the fragment in fragment_container, found
        // by the tag they were added with.
        Fragment host = settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        T screen = (T) host.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull("no screen " + tag, screen);
        return screen;
    }

    static View row(PreferenceFragmentCompat screen, int key) {
        // key is a string resource whose text is the preference key.
        return row(screen, screen.findPreference(screen.getString(key)));
    }

    /** The preference's row in its list, scrolled into view. */
    static View row(PreferenceFragmentCompat screen, Preference preference) {
        idle();
        RecyclerView list = screen.getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(preference);
        list.scrollToPosition(position);
        // A row scrolled into place has no view holder until the list lays it out, hence the wait.
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tap(PreferenceFragmentCompat screen, int key) {
        click(row(screen, key));
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** Clicks the clickable view that holds the text. */
    static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull("no " + text, view);
        // The text is often a plain TextView inside a clickable row, so parents are climbed until
        // one takes clicks.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    static View find(View root, String text) {
        // Depth-first, parent before children, and the first match is returned; contentEquals
        // compares characters only.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Views that are not groups skip the loop through its instanceof test.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for a shown dialog whose message passes the test. */
    static Dialog dialog(Predicate<String> message) {
        // A one-slot array, because the lambda can only capture effectively final locals.
        Dialog[] found = new Dialog[1];
        TestSupport.idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView text = (TextView) dialog.findViewById(android.R.id.message);
                // isShowing keeps dismissed dialogs out, dialogs without a message view are
                // skipped, and if several match the last one in the list wins.
                if (dialog.isShowing() && text != null && message.test(text.getText().toString())) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static Dialog dialog(int message) {
        // The message must equal the string resource's text exactly.
        return dialog(RuntimeEnvironment.getApplication().getString(message)::equals);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the PIN on the keypad and lets the screen check it. */
    static void enterPin(Activity activity, String pin) {
        for (char digit : pin.toCharArray()) {
            // Buttons are found by id name, so PIN 1234 clicks keyboard_button_1 through
            // keyboard_button_4 in order.
            click(activity.findViewById(activity.getResources().getIdentifier("keyboard_button_" + digit, "id",
                    activity.getPackageName())));
        }
        // 500 ms rather than idle's 100, so work the screen delays after the last digit has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The PIN kept for the signed-in account. */
    static String storedPin() {
        // Opened and closed here, so the caller gets the PIN without holding a Realm instance.
        Realm realm = Realm.getDefaultInstance();
        String pin = LocalContactManager.getInstance().getPinCodeForCurrAccount(realm);
        realm.close();
        return pin;
    }

    /** The state a PIN set up earlier leaves: the PIN stored for the account and the lock on. */
    static void pinSetUp(String pin) {
        Realm realm = Realm.getDefaultInstance();
        LocalContactManager.getInstance().savePinCodeForCurrAccount(realm, pin);
        realm.close();
        ApplicationSetting.setPinCodeEnable(RuntimeEnvironment.getApplication(), true);
    }

    static void idle() {
        // Advances the main looper's clock by 100 ms and runs each task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
