/*
 * Hosts the main five-tab screen: a ViewPager of dialer, favorites, recent, contacts and account
 * fragments tied to a TabLayout, with a shared toolbar search view, floating action button,
 * balance label and snackbar host. On creation it loads stored preferences. If none are loaded it
 * opens the login screen; for an authorized user it fetches account data, starts the SIP service,
 * imports device contacts and follows a Realm CRM record so the balance stays current. Fragments
 * drive the shared toolbar by handing MenuItemListener bit flags back to updateMenuItems. They
 * receive tab swaps, back presses and FAB clicks through the nested interfaces. Missed calls are
 * counted in ApplicationSetting and shown as one reused notification, whose tap and call-back
 * actions come back through onNewIntent.
 */
package com.melvitra.voip;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvitra.voip.callui.FragmentDialer;
import com.melvitra.voip.contact.BaseFragment;
import com.melvitra.voip.contact.ContactFragment;
import com.melvitra.voip.contact.ContactInfo;
import com.melvitra.voip.contact.FavoriteFragment;
import com.melvitra.voip.contact.GlobalContactManager;
import com.melvitra.voip.contact.ListCardView;
import com.melvitra.voip.contact.RecentFragment;
import com.melvitra.voip.db.server.CRMObject;
import com.melvitra.voip.db.server.ServerDataRealmControl;
import com.melvitra.voip.http.ApiUserData;
import com.melvitra.voip.http.JsonDataHandle;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.lib.ActivityObserver;
import com.melvitra.voip.lib.MyDevice;
import com.melvitra.voip.local.ApplicationSetting;
import com.melvitra.voip.local.LocalPreferences;
import com.melvitra.voip.payment.Payment;
import com.melvitra.voip.settings.MyAccountFragment;
import com.melvitra.voip.sipservice.SipAccountData;
import com.melvitra.voip.sipservice.SipServiceCommand;
import com.melvitra.voip.utils.ContactPhotoUtils;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.LocalUtils;
import com.melvitra.voip.utils.PermissionManager;
import com.melvitra.voip.utils.PhoneNumberUtils;
import com.melvitra.voip.utils.ThemeUtils;
import com.melvitra.voip.utils.Utilities;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmModel;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Single activity behind every tab. It listens to its own views: FAB clicks through onClick, tab
 * selection through the TabLayout callbacks, and page-scroll starts from CustomViewPager through
 * startScroll.
 */
public class MainActivity extends ActivityObserver implements
        View.OnClickListener,
        TabLayout.OnTabSelectedListener,
        CustomViewPager.OnStartScrollListener {
    private static final String TAG = "MainActivity";

    /**
     * Request codes matched in onRequestPermissionsResult and onActivityResult; each must stay
     * distinct from the others.
     */
    public static final int PHONE_PERMISSIONS_REQUEST_CODE = 9992;
    public static final int CONTACTS_PERMISSION_REQUEST_CODE = 9991;
    public static final int ID_ACTIVITY_PAYMENT = 2222;
    public static final int ID_ACTIVITY_LOGIN = 1111;
    public static final int ID_ACTIVITY_DID_NUMBERS = 3224;
    public static final int ADD_TO_EXISTING_CONTACT_REQUEST_CODE = 12345;
    /**
     * Every missed-call notification is posted and cancelled under this one id, so a newer post
     * replaces the older one instead of stacking.
     */
    private static final int MISS_CALL_NOTIFICATION_ID = 888;

    /**
     * Intent actions carried by the missed-call notification's PendingIntents and told apart in
     * onNewIntent; the dismiss action is sent as a broadcast rather than to this activity.
     */
    private static final String MISSED_CALL_VIEW_ACTION = "com.melvitra.voip.misscall.view";
    private static final String VIEW_MISSED_CALL_BACK_ACTION = "com.melvitra.voip.misscall.callback";
    public static final String VIEW_MISSED_CALL_DISMISS_ACTION = "com.melvitra.voip.misscall.dismiss";

    /**
     * Tab positions. They must match the order of cases in SectionsPagerAdapter.getItem, the icon
     * arrays below and the tab_titles arrays, because every lookup uses the position as an index.
     */
    public static final int TAB_CALL = 0;
    public static final int TAB_FAVORITES = 1;
    public static final int TAB_RECENT = 2;
    public static final int TAB_CONTACT = 3;
    public static final int TAB_MY_ACCOUNT = 4;

    /**
     * Indexed by tab position in setupTabLayout; entry i becomes the icon of tab i.
     */
    public static final int[] TAB_ICON_DRAWABLE = {
            R.drawable.tab_dialpad_drawable,
            R.drawable.tab_favorite_drawable,
            R.drawable.tab_recent_drawable,
            R.drawable.tab_contact_drawable,
            R.drawable.tab_myaccount_drawable
    };

    /**
     * Same as TAB_ICON_DRAWABLE except in the account slot, which holds the icon variant that
     * updateMyAccountIcon sets directly.
     */
    public static final int[] TAB_ICON_DRAWABLE_UPDATE = {
            R.drawable.tab_dialpad_drawable,
            R.drawable.tab_favorite_drawable,
            R.drawable.tab_recent_drawable,
            R.drawable.tab_contact_drawable,
            R.drawable.tab_myaccount_drawable_update
    };

    /**
     * Stays null until onCreateOptionsMenu runs; updateMenuItems does nothing while it is null, so
     * earlier calls have no effect.
     */
    Menu mMenu;

    private ProsceniumLayout mProsceniumLayout;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private Toolbar toolbar;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mMissedCallNotifiBuilder;
    /**
     * Built lazily for each notification post, then recycled and nulled right after posting, so
     * the next post loads a fresh photo.
     */
    private Bitmap mMissedCallBitmap;

    private SearchView mSearchView;
    /**
     * Created once in onCreate by setProgressDialog and nulled in onDestroy; showProgress and
     * hideProgress reuse this single dialog.
     */
    private ProgressDialog progress = null;

    /**
     * Realm-managed record read once it exists. Its change listener keeps the balance label and
     * the dialer fragment up to date.
     */
    private CRMObject mCRMObject;

    /**
     * Shows the CRM balance with two decimals. It is hidden in edit, dialer and search modes by
     * updateMenuItems.
     */
    private TextView globieDollarsAmount;

    public SipAccountData mSipAccount;
    private FloatingActionButton mFloatingButton;
    /**
     * Created lazily by getFloatingButtonLayout, which also inflates the FAB layout into it the
     * first time.
     */
    private ViewGroup mFloatingButtonLayout;

    private AppBarLayout mAppBarLayout;

    /**
     * Default Realm instance opened in onCreate and closed in onDestroy. It is shared with
     * GlobalContactManager, ServerDataRealmControl and ApplicationSetting, all from the main
     * thread.
     */
    protected Realm mRealm;

    /**
     * The holders are kept so each show or hide can retarget the same animator from the tab bar's
     * current alpha and offset instead of building a new one.
     */
    private PropertyValuesHolder mTabBarTranslationYHolder;
    private PropertyValuesHolder mTabBarAlphaHolder;
    private ObjectAnimator mTabBarAnimator;
    private ObjectAnimator mSubCoordinatorAnimator;
    /**
     * Snackbar host. Its bottom margin is animated together with the tab bar so snackbars sit
     * above the tabs when shown and at the bottom when they hide.
     */
    public CoordinatorLayout mSubCoordinatorView;

    /**
     * True from the moment the search field takes focus until the search view closes. While it is
     * true, animateShowTab does nothing and updateMenuItems takes its search branch.
     */
    private boolean mIsInSearching;
    /**
     * Starts at 0 (TAB_CALL), the pager's first page. onTabSelected compares against it to tell a
     * real tab change from a repeat and to pass the previous tab to onFragmentSwap.
     */
    private int mLastSelectedTab;

    /**
     * Static handle to the live activity, set in onCreate and cleared in onDestroy; readers must
     * allow for null.
     */
    public static MainActivity instance = null;

    /**
     * Dialer-only panel; updateMenuItems shows it only when the mode carries MENU_DIALER_MODE.
     */
    private ViewGroup callTableLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate " + this);
        // The font scale is forced before super.onCreate and inflation, so every view built below
        // uses scale 1.0 whatever the system setting is.
        setFontScaleInResources();
        super.onCreate(savedInstanceState);
        instance = this;
        GLog.i("test", "***** GLog test!!!!! ****** ");
        // The theme is set before setContentView so the inflated layout picks up the dialer tab's
        // theme.
        setTheme(ThemeUtils.getThemeByFragment(TAB_CALL));

        DataBindingUtil.setContentView(MainActivity.this, R.layout.activity_main);

        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mSubCoordinatorView = (CoordinatorLayout) findViewById(R.id.for_snack_bar_layout);
        globieDollarsAmount = (TextView) findViewById(R.id.globie_dollars);
        mProsceniumLayout = (ProsceniumLayout) findViewById(R.id.proscenium_layout);
        callTableLayout = (ViewGroup)findViewById(R.id.tableview_dialer);

        // The adapter must be on the pager before setupWithViewPager. The TabLayout builds one tab
        // per adapter page with its page title, and setupTabLayout reads those tabs.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);

        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(this);
        setupTabLayout();

        mFloatingButton = (FloatingActionButton) findViewById(R.id.fab);
        mFloatingButton.setOnClickListener(this);
        // Hides the FAB with zero duration, since the dialer tab shown first has no FAB and no
        // hide animation should play at startup.
        updateFABVisible(false, true);

        mSearchView = (SearchView) findViewById(R.id.search_contact);
        setupSearchView();
        // Realm is opened before the authorized-user branch below, which passes it to the contact
        // manager, settings sync and CRM lookup.
        mRealm = Realm.getDefaultInstance();
        // Keeps up to three pages on each side of the current one. With five pages, the dialer at
        // 0 keeps 1 to 3 and may lose 4. This is why getFragmentByPosition can return null and
        // every caller checks for it.
        mViewPager.setOffscreenPageLimit(3);
        // Runs after setupTabLayout because it walks the tab views that the TabLayout has already
        // created.
        interceptTouchInTabLayout();

        // The dialog must exist before getAccountData's callbacks call hideProgress.
        setProgressDialog();
        GLog.i(TAG, "fcm token -> " + FirebaseInstanceId.getInstance().getToken());

        GLog.i(TAG, "pjsip: starting sip service!!!!!");
        //set device-id
        LocalPreferences.setDeviceID(this);
        GLog.i(TAG, "test -> *** ");
        GLog.i(TAG, "pjsip: load settings -> " + loadSettings());

        // Without loaded preferences the user goes to login and this activity finishes, so none of
        // the account, SIP or balance setup below runs.
        if (!loadSettings()) { //Reading config
            Log.d(TAG, "onCreate: Not authorized. Calling login activity.");
            showLoginActivity();
        } else {
            GLog.i(TAG, "pjsip: load settings true");
            if (LocalPreferences.isPreviouslyAuthorized()) {
                GLog.i(TAG, "pjsip: dump account data -> " + LocalPreferences.mAccountData);
                // With no cached account data, it is fetched with setupT true so SIP starts only
                // once the data has arrived. With cached data, the SIP service starts right away.
                if (!LocalPreferences.isAccountDataSet()) {
                    Log.d(TAG, "pjsip: onCreate: Account Data NOT set : retrieve...");
                    getAccountData(true);
                    Utilities.updateFCMToken(this);
                } else {
                    Log.d(TAG, "pjsip: onCreate: Account Data already set.");
                    SipServiceCommand.start(this);
                }
                // Loads device contacts, or asks for the contacts permission on API 23 and up; the
                // answer arrives in onRequestPermissionsResult.
                importUserSystemContacts();
            }

            // Sync of settings from DB to SharedPref.
            ApplicationSetting.syncSettingFromDBtoPreference(this, mRealm);
            GLog.i(TAG, "pjsip: fcm token -> " + FirebaseInstanceId.getInstance().getToken());
            // May find no CRM record yet when account data is still being fetched;
            // getAccountData's success path calls this again after it fills the database.
            retrieveCrmObjForBalance();

            // Set only on this branch. The missed-call methods check it for null and skip posting
            // or cancelling without it.
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Applies only below API 21. Newer devices keep the layout's app bar padding, stacking
            // and default layer types.
            if (Build.VERSION.SDK_INT < 21) {
                mAppBarLayout.setPadding(0, 0, 0, 0);
                mAppBarLayout.bringToFront();
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                mViewPager.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                mTabLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                mFloatingButton.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            // Only informs the user; nothing here is retried when the connection comes back.
            if (!MyDevice.isInternetConnected(getApplicationContext())) {
                Snackbar.make(mSubCoordinatorView, R.string.no_network_connection, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Public method with a View parameter, the form a layout click attribute calls. Its request
     * code is matched in onActivityResult, whose payment branch takes no action.
     */
    public void onClickGoToPayment(View v) {
        Intent intent = new Intent(this, Payment.class);
        startActivityForResult(intent, ID_ACTIVITY_PAYMENT);
    }

    private boolean loadSettings() {
        // Whatever LocalPreferences reports; false is what sends the user to the login screen in
        // onCreate.
        return LocalPreferences.loadPreferences(getApplicationContext());
    }

    private void setupSearchView() {
        // Each keystroke is forwarded to the current tab's fragment if it implements
        // MenuItemListener. Returning false from both callbacks leaves the SearchView's default
        // handling in place.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d(TAG, "search view onQueryTextChange " + newText);
                // Looked up by the selected tab on every change, so a query typed before a tab
                // switch goes only to the tab that was current at that moment.
                Fragment fragment = getFragmentByPosition(mTabLayout.getSelectedTabPosition());
                if (fragment != null && fragment instanceof MenuItemListener) {
                    ((MenuItemListener)fragment).onSearchViewQueryTextChange(newText);
                }
                return false;
            }
        });

        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                GLog.d(TAG, "search view onFocusChange " + hasFocus);
                if (hasFocus) {
                    // When updateSearchView(false) has made the view non-focusable, focus is taken
                    // back from the inner text field so a disabled search can't open. Otherwise
                    // search mode starts: tabs hide, the menu switches to search mode, the flag is
                    // set and the proscenium layout closes.
                    if (!mSearchView.isFocusable()) {
                        View searchTextView = mSearchView.findViewById(R.id.search_src_text);
                        if (searchTextView != null) {
                            searchTextView.clearFocus();
                        }
                    } else {
                        animateHideTab(false);
                        updateMenuItems(MenuItemListener.MENU_SEARCH_MODE);
                        mIsInSearching = true;
                        if (mProsceniumLayout != null) {
                            mProsceniumLayout.closeLayout();
                            mProsceniumLayout.setIsFragmentInSearch(mIsInSearching);
                        }
                    }
                }
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                GLog.d(TAG, "search view onClose");
                // The flag is cleared before animateShowTab because that method refuses to run
                // while searching; the menu is rebuilt from the current fragment first.
                mIsInSearching = false;
                if (mProsceniumLayout != null) {
                    mProsceniumLayout.setIsFragmentInSearch(mIsInSearching);
                }
                updateMenuItemByCurrFragment();
                animateShowTab(false);
                return false;
            }
        });
        // Search starts disabled; a fragment's menu setup enables it later through
        // updateMenuItems.
        updateSearchView(false);
    }

    /**
     * The enabled state covers both the collapsed search icon and the SearchView itself. Disabled
     * means grey-tinted, not clickable and not focusable; the focus listener checks that last
     * state. The icon lookup can return null, so only the SearchView flags are certain to change.
     */
    private void updateSearchView(boolean isEnabled) {
        ImageView searchIcon = (ImageView) mSearchView.findViewById(R.id.search_button);
        if (isEnabled) {
            if (searchIcon != null) {
                searchIcon.setColorFilter(null);
                searchIcon.setClickable(true);
                searchIcon.setFocusable(true);
            }
            mSearchView.setClickable(true);
            mSearchView.setFocusable(true);
        } else {
            if (searchIcon != null) {
                searchIcon.setColorFilter(Color.GRAY);
                searchIcon.setClickable(false);
                searchIcon.setFocusable(false);
            }
            mSearchView.setClickable(false);
            mSearchView.setFocusable(false);
        }
    }

    private void setupTabLayout() {
        // The count of five is fixed and assumes the adapter produced at least five tabs; getTabAt
        // returns null for a missing position, and the next line would fail on it.
        for (int i = 0; i < 5; i++) {
            GLog.i(TAG, "setupTabLayout top");
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            // Replaces the default tab content with a custom icon and title view. The title comes
            // from the tab text, which setupWithViewPager took from getPageTitle.
            tab.setCustomView(R.layout.tab_layout);

            ImageView icon = (ImageView) tab.getCustomView().findViewById(R.id.icon);
            if (icon != null) {
                GLog.i(TAG, "setupTabLayout icon not null");
                icon.setImageResource(TAB_ICON_DRAWABLE[i]);
            }
            TextView title = (TextView) tab.getCustomView().findViewById(R.id.title);
            if (title != null) {
                title.setText(tab.getText());
            }
        }

        // Builds the tab bar animator once, after the TabLayout exists.
        setupAnimatorForTab();
    }

    public void goToContacts() {
        // A smooth scroll that changes the selected tab, so onTabSelected runs its usual FAB, menu
        // and proscenium updates.
        mViewPager.setCurrentItem(TAB_CONTACT, true);
        GLog.i(TAG, "go to contacts");
    }

    /**
     * Swaps in the account icon variant that marks an available update. Called from
     * getUserAppUpdateStatus's network callback, which Retrofit delivers on the main thread on
     * Android.
     */
    private void updateMyAccountIcon() {
        GLog.i(TAG, "** update updateMyAccountIcon top hit");
        //1. Update image
        ImageView icon = (ImageView)mTabLayout.getTabAt(TAB_MY_ACCOUNT).getCustomView().findViewById(R.id.icon);
        icon.setImageResource(R.drawable.tab_myaccount_drawable_update);

        //2. Toggle selection twice to refresh the view
        icon.setSelected(!icon.isSelected());
        icon.setSelected(!icon.isSelected());
    }

    @Override
    protected void onStart() {
        super.onStart();
        GLog.d(TAG, "pjsip: ***** MainActivity onStart hit!");
        // Runs on every onStart, so a contacts permission changed in system settings while the app
        // was in the background is noticed on return.
        checkContactPermissionChange();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GLog.i(TAG, "pjsip: ******** MainActivity onPause hit *************");
        // Paired with networkMonitorSubscriptions in onResume; network monitoring is active only
        // while this activity is in the foreground.
        MelviTraApp.getInstance().unsubscribeNetworking();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GLog.d(TAG, "pjsip: ***** MainActivity onResume ");
        // Turned back on here after onStop turned it off, so contact data change notices are
        // delivered only while the activity is visible.
        GlobalContactManager.getInstance().setDataChangeNotifyAbility(true);
        // A search left open when the user left the screen is closed on return, clearing its query
        // and search mode.
        if (!mSearchView.isIconified()) {
            closeSearchView();
        }

        // Only the device id is set again when preferences are not loaded; nothing here reloads
        // the other settings.
        if (!LocalPreferences.isLoaded()) {
            GLog.i(TAG, "pjsip: onResume have prefs been loaded?");
            LocalPreferences.setDeviceID(this);
        }

        // outside_call is reset to false on every resume.
        if (outside_call) {
            GLog.i(TAG, "pjsip: ****** onResume outside_call is true, set to false ");
            outside_call = false;
        }

        // The menu is rebuilt from whichever fragment is current on return.
        updateMenuItemByCurrFragment();

        MelviTraApp.getInstance().networkMonitorSubscriptions();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent " + intent + " " + this);
        // Notification and login intents reach the existing activity here through SINGLE_TOP. The
        // restart action recreates and then finishes this instance. A "login" extra equal to
        // "user" refetches account data and starts SIP.
        if (intent.getAction() != null && intent.getAction().equals("android.intent.action.RESTART_APPLICATION")) {
            Log.d(TAG, "onNewIntent " + intent + ", restart and back to login screen. ");
            recreate();
            this.finish();
        } else if (intent.hasExtra("login")) {
            if (intent.getStringExtra("login").equals("user")) {
                getAccountData(true);
            }
        } else if (MISSED_CALL_VIEW_ACTION.equals(intent.getAction())) {
            if (mViewPager != null) {
                Log.d(TAG, "call back from notification, scroll to recent page");
                mViewPager.setCurrentItem(TAB_RECENT, true);
            }
            ApplicationSetting.clearMissedCall(this);
            cancelMissedCallNotification();
        } else if (VIEW_MISSED_CALL_BACK_ACTION.equals(intent.getAction())) {
            String phoneNumber = intent.getStringExtra("phone_number");
            Log.d(TAG, "call back from notification, phone number: " + phoneNumber);
            // An empty or absent phone number skips the call, but the count and the notification
            // are still cleared.
            if (!TextUtils.isEmpty(phoneNumber)) {
                makeCall(phoneNumber);
            }
            ApplicationSetting.clearMissedCall(this);
            cancelMissedCallNotification();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Order matters on teardown: the progress dialog goes first, the static instance is
        // cleared, the shared contact cache is emptied and the Realm instance is closed last.
        progress.dismiss();
        progress = null;
        instance = null;
        GlobalContactManager.getInstance().clearCache();
        mRealm.close();
        Log.d(TAG, "pjsip: onDestroy hit : bottom " + this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
        // Saves the current write-contacts permission so onRestoreInstanceState can tell whether
        // the process was restarted because that permission changed.
        outState.putBoolean("contact_permission", PermissionManager.checkWriteContactPermission());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "onRestoreInstanceState");
        boolean currState = PermissionManager.checkWriteContactPermission();
        // The current state is the default, so a bundle without the key counts as no change and
        // the contact manager is not reset.
        boolean lastState = savedInstanceState.getBoolean("contact_permission", currState);
        if (currState != lastState) {
            Log.d(TAG, "activity restarts caused by contact permission change");
            GlobalContactManager.getInstance().reset(mRealm, this);
        }
        updateMenuItemByCurrFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        Log.d(TAG, "pjsip: onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The menu is kept before the refresh, because updateMenuItems does nothing while mMenu is
        // null.
        mMenu = menu;
        updateMenuItemByCurrFragment();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action and returns true. Every other item goes
        // first to the current fragment, if it implements MenuItemListener, and then to the
        // superclass, whose answer is returned.
        boolean handled = true;

        if (item.getItemId() == R.id.action_settings) {

        } else {
            Fragment fragment = getFragmentByPosition(mTabLayout.getSelectedTabPosition());
            if (fragment != null && fragment instanceof MenuItemListener) {
                ((MenuItemListener) fragment).onMenuItemClicked(item);
            }
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The payment result is accepted with no action. An add-to-existing-contact result is
        // passed on only when it succeeded with data and the recent tab is the one showing.
        if (requestCode == ID_ACTIVITY_PAYMENT) {

        } else if (requestCode == ADD_TO_EXISTING_CONTACT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Fragment fragment = getFragmentByPosition(mTabLayout.getSelectedTabPosition());
                if (fragment != null && fragment instanceof RecentFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CONTACTS_PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On grant the contact manager is reset, the favorites and contacts tabs
                    // rebuild their data if the pager has created them, and contacts are reloaded.
                    // The casts assume those two tabs hold BaseFragment subclasses.
                    GlobalContactManager.getInstance().reset(mRealm, this);
                    if (getFragmentByPosition(TAB_FAVORITES) != null) {
                        ((BaseFragment)getFragmentByPosition(TAB_FAVORITES)).resetDataSource();
                    }
                    if (getFragmentByPosition(TAB_CONTACT) != null) {
                        ((BaseFragment)getFragmentByPosition(TAB_CONTACT)).resetDataSource();
                    }
                    // Records the new permission state so checkContactPermissionChange in onStart
                    // doesn't handle this same grant a second time.
                    ApplicationSetting.setHasContactPermissionPreference(this, PermissionManager.checkWriteContactPermission());
                    GlobalContactManager.getInstance().loadBasicInfos(mRealm, this);
                    Snackbar.make(mSubCoordinatorView, R.string.permission_granted_contacts, Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(mSubCoordinatorView, R.string.permission_denied_contacts, Snackbar.LENGTH_LONG).show();
                }
                break;
            }
            case PHONE_PERMISSIONS_REQUEST_CODE: {
                GLog.i(TAG, "pjsip: onRequestPermission PHONE_PERMISSIONS_REQUEST_CODE " + mTargetPhoneNumber + " " +  PermissionManager.checkWithCompatCallingPerms());
                // On grant the pending number is dialled if one was saved. The number is cleared
                // either way, so a later grant can't dial a stale number.
                if (PermissionManager.checkWithCompatCallingPerms()) {
                    if (!TextUtils.isEmpty(mTargetPhoneNumber)) {
                        makeCall(mTargetPhoneNumber);
                    }
                } else {
                    Snackbar.make(mSubCoordinatorView, R.string.permission_denied_calling, Snackbar.LENGTH_LONG).show();
                }
                mTargetPhoneNumber = null;
                break;
            }
            default: {
                GLog.i(TAG, "pjsip: onRequestPermission default case " + requestCode);
                break;
            }
        }
    }

    /**
     * Compares the live write-contacts permission with the stored preference. Worked case: stored
     * false and now granted means contacts load, the manager resets and true is stored, so the
     * next onStart sees both true and does nothing. A permission that was lost only updates the
     * preference.
     */
    private void checkContactPermissionChange() {
        boolean currState = PermissionManager.checkWriteContactPermission();
        boolean lastState = ApplicationSetting.getHasContactPermissionPreference(this);
        if (currState && !lastState) {
            GLog.d(TAG, "checkContactPermissionChange get contact permission");
            GlobalContactManager.getInstance().loadBasicInfos(mRealm, this);
        }

        if (!currState && lastState) {
            GLog.d(TAG, "checkContactPermissionChange lost contact permission");
            ApplicationSetting.setHasContactPermissionPreference(this, currState);
        } else if (currState && !lastState) {
            GLog.d(TAG, "checkContactPermissionChange get contact permission");
            GlobalContactManager.getInstance().reset(mRealm, this);
            ApplicationSetting.setHasContactPermissionPreference(this, currState);
        }
    }

    public void updateMenuItems(int mode) {
        // The mode is a bitmask of MenuItemListener flags. Sort, add and cancel are first all made
        // visible, then hidden by each flag. Worked case, contacts tab with no data, mode
        // 2|256=258: cancel is hidden, add gets the add-contact icon, the call table is hidden,
        // sort is greyed and disabled, search is disabled and the FAB hides.
        if (mMenu != null) {
            GLog.d(TAG, "updateMenuItems " + mode);
            mMenu.findItem(R.id.action_sort).setVisible(true);
            mMenu.findItem(R.id.action_add).setVisible(true);
            mMenu.findItem(R.id.action_cancel).setVisible(true);
            mSearchView.setVisibility(View.VISIBLE);

            // No mode hides all three items but leaves the search view visible, and it does not
            // touch enabled states or the FAB.
            if (mode == MenuItemListener.MENU_NO_MODE) {
                mMenu.findItem(R.id.action_sort).setVisible(false);
                mMenu.findItem(R.id.action_add).setVisible(false);
                mMenu.findItem(R.id.action_cancel).setVisible(false);

            } else if (((mode & MenuItemListener.MENU_SEARCH_MODE) == 0) && !mIsInSearching) {
                if ((mode & MenuItemListener.MENU_EDIT_MODE) != 0) {
                    mMenu.findItem(R.id.action_add).setVisible(false);
                    mSearchView.setVisibility(View.GONE);
                    globieDollarsAmount.setVisibility(View.GONE);
                } else {
                    mMenu.findItem(R.id.action_cancel).setVisible(false);
                    mSearchView.setVisibility(View.VISIBLE);
                    globieDollarsAmount.setVisibility(View.VISIBLE);
                }

                // The add item's icon depends only on the contact flag, even when add ends up
                // hidden.
                if ((mode & MenuItemListener.MENU_CONTACT_MODE) != 0) {
                    mMenu.findItem(R.id.action_add).setIcon(R.drawable.ic_add_contact);
                } else {
                    mMenu.findItem(R.id.action_add).setIcon(R.drawable.ic_add_s);
                }

                if ((mode & MenuItemListener.MENU_RECENT_MODE) != 0) {
                    mMenu.findItem(R.id.action_add).setVisible(false);
                }

                // Dialer mode hides search, sort, add and the balance and shows the call table.
                // Every other mode hides the call table and shows the balance and the proscenium
                // layout again.
                if((mode & MenuItemListener.MENU_DIALER_MODE) != 0){
                    mSearchView.setVisibility(View.GONE);
                    mMenu.findItem(R.id.action_sort).setVisible(false);
                    mMenu.findItem(R.id.action_add).setVisible(false);

                    globieDollarsAmount.setVisibility(View.GONE);
                    callTableLayout.setVisibility(View.VISIBLE);
                }else{
                    //make this available to all tabs other than dialer
                    callTableLayout.setVisibility(View.GONE);
                    globieDollarsAmount.setVisibility(View.VISIBLE);
                    getProsceniumLayout().setVisibility(View.VISIBLE);
                }

                // Account mode hides every item and the search view, but the balance set just
                // above stays visible.
                if((mode & MenuItemListener.MENU_MY_ACCOUNT_MODE) != 0){
                    mMenu.findItem(R.id.action_add).setVisible(false);
                    mMenu.findItem(R.id.action_cancel).setVisible(false);
                    mMenu.findItem(R.id.action_sort).setVisible(false);
                    mSearchView.setVisibility(View.GONE);
                }

                // No-permission takes priority over no-data. Both grey and disable sort and turn
                // off search and the FAB; only no-permission also disables add.
                if ((mode & MenuItemListener.MENU_NO_PERMISSION_MODE) != 0) {
                    mMenu.findItem(R.id.action_sort).setEnabled(false);
                    mMenu.findItem(R.id.action_sort).getIcon().setColorFilter(getResources().getColor(R.color.dark_theme_menu_icon_disable_color), PorterDuff.Mode.SRC_IN);
                    mMenu.findItem(R.id.action_add).setEnabled(false);
                    mMenu.findItem(R.id.action_add).getIcon().setColorFilter(getResources().getColor(R.color.dark_theme_menu_icon_disable_color), PorterDuff.Mode.SRC_IN);
                    updateSearchView(false);
                    updateFABVisible(false, false);

                } else if ((mode & MenuItemListener.MENU_NO_DATA_MODE) != 0) {
                    mMenu.findItem(R.id.action_sort).getIcon().setColorFilter(getResources().getColor(R.color.dark_theme_menu_icon_disable_color), PorterDuff.Mode.SRC_IN);
                    mMenu.findItem(R.id.action_sort).setEnabled(false);
                    updateSearchView(false);
                    updateFABVisible(false, false);

                } else {
                    mMenu.findItem(R.id.action_sort).setEnabled(true);
                    mMenu.findItem(R.id.action_sort).getIcon().setColorFilter(null);
                    mMenu.findItem(R.id.action_add).setEnabled(true);
                    mMenu.findItem(R.id.action_add).getIcon().setColorFilter(null);
                    updateSearchView(true);
                    if (((mode & MenuItemListener.MENU_CONTACT_MODE) == 0) && ((mode & MenuItemListener.MENU_RECENT_MODE) == 0)
                            && ((mode & MenuItemListener.MENU_FAVORITE_MODE) == 0)) {
                        updateFABVisible(false, false);
                    } else {
                        updateFABVisible(true, false);
                    }
                }

            } else {
                mMenu.findItem(R.id.action_add).setVisible(false);
                mMenu.findItem(R.id.action_cancel).setVisible(false);
                mMenu.findItem(R.id.action_sort).setVisible(false);
                globieDollarsAmount.setVisibility(View.GONE);
            }
        }
    }


    public void getUserAppUpdateStatus() {
        // Runs only while online. A successful reply is read through
        // JsonDataHandle.getResultForJason, then its "version" string is compared by
        // LocalUtils.isGreaterVersion. A newer version stores the update flag and swaps the
        // account tab icon; otherwise the flag is cleared. A network failure is only logged.
        if (MyDevice.isInternetConnected(MelviTraApp.getInstance())) {
            RemoteAPI.getAppVersion().enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    GLog.d(TAG, "getUserAppUpdateStatus " + String.valueOf(response.body()));
                    if (response != null && JsonDataHandle.getResultForJason(response.body())) {
                        String latestVersion = response.body().get("version").getAsString();
                        if (LocalUtils.isGreaterVersion(latestVersion)) {
                            GLog.i(TAG, "** update new version **");
                            LocalPreferences.setUserAppUpdateStatus(true);
                            updateMyAccountIcon();
                        } else {
                            GLog.i(TAG, "** same or this is newer than server **");
                            LocalPreferences.setUserAppUpdateStatus(false);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    GLog.d(TAG, "getUserAppUpdateStatus onFailure " + t.toString());
                }
            });
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        GLog.d(TAG, "pjsip: onTabSelected tag.getPosition() -> " + tab.getPosition());
        // Selecting the dialer tab triggers a balance check against the local Realm data.
        if (tab.getPosition() == TAB_CALL) {
            Utilities.checkAccountBalanceCall(mRealm);
        }

        int currentTab = tab.getPosition();

        // The proscenium layout closes only on a real tab change, not on a repeated selection of
        // the current tab.
        if(currentTab != mLastSelectedTab) {
            mProsceniumLayout.closeLayout();
        }

        updateFABVisibility(currentTab);

        mProsceniumLayout.setCurrentFragmentTitle(mSectionsPagerAdapter.getPageTitleInProscenium(currentTab));

        // Runs after the title update. By now getSelectedTabPosition already reports the new tab,
        // so the new fragment sets up the menu.
        updateMenuItemByCurrFragment();
        // Swap callbacks and bringing the tab bar back happen only on a real change, and they need
        // the old value of mLastSelectedTab. That is why the field is updated last.
        if (currentTab != mLastSelectedTab) {
            onFragmentSwap(mLastSelectedTab, currentTab);
            animateShowTab(false);
        }


        if (mSearchView != null && !mSearchView.isIconified()) {
            closeSearchView();
        }

        mLastSelectedTab = currentTab;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        GLog.d(TAG, "onTabUnselected " + tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        GLog.d(TAG, "onTabReselected " + tab.getPosition());
    }

    /**
     * Assumes the TabLayout's first child is the strip holding one view per tab, so a child's
     * index equals its tab position.
     */
    private void interceptTouchInTabLayout() {
        LinearLayout tabStrip = ((LinearLayout)mTabLayout.getChildAt(0));
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean consumed = false;
                    // On finger-up over a tab, if the current fragment is in edit mode with
                    // checked items, the touch is consumed so the tab doesn't switch and a confirm
                    // dialog asks first. Every other event or state returns false and the
                    // TabLayout handles it as usual.
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        Fragment fragment = getFragmentByPosition(mTabLayout.getSelectedTabPosition());
                        if (fragment != null && fragment instanceof BaseFragment && ((BaseFragment) fragment).isInEditNModeWithCheckedItem()) {
                            int select = tabStrip.indexOfChild(v);

                            showPageSwapConfirmDialog(select);

                            consumed = true;
                        }
                    }

                    return consumed;
                }
            });
        }
    }

    /**
     * Cancel only dismisses. Confirm selects the chosen tab in code, which goes around the touch
     * listener and runs onTabSelected as usual, leaving the edit state to the fragment's swap
     * callbacks.
     */
    private void showPageSwapConfirmDialog(final int index) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.confirm_leave_in_edit_mode_string))
                .setTitle(getResources().getString(R.string.confirm_leave_in_edit_mode_title))
                .setCancelable(true)
                .setNegativeButton(getResources().getString(R.string.cancel_string),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton(getResources().getString(R.string.confirm_string), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        mTabLayout.getTabAt(index).select();
                    }
                });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private void updateMenuItemByCurrFragment() {
        // The current fragment sets up the menu itself, receiving mMenu even while it is still
        // null. With no fragment created yet, or one that doesn't implement MenuItemListener, it
        // falls back to no mode.
        Fragment fragment = getFragmentByPosition(mTabLayout.getSelectedTabPosition());
        GLog.d(TAG, "updateMenuItemByCurrFragment " + fragment);
        if (fragment != null && fragment instanceof MenuItemListener) {
            ((MenuItemListener) fragment).onMenuItemSetup(mMenu);
        } else {
            updateMenuItems(MenuItemListener.MENU_NO_MODE);
        }
    }

    /**
     * The old page is told it is hiding before the new one is told it is showing. Either may be
     * null if the pager hasn't created that page or has dropped it.
     */
    private void onFragmentSwap(int lastTab, int currTab) {
        GLog.d(TAG, "onFragmentSwap from " + lastTab + " to " + currTab);
        Fragment lastFragment = getFragmentByPosition(lastTab);
        if (lastFragment != null && lastFragment instanceof OnFragmentSwapListener) {
            ((OnFragmentSwapListener)lastFragment).onFragmentHiding();
        }

        Fragment currFragment = getFragmentByPosition(currTab);
        if (currFragment != null && currFragment instanceof OnFragmentSwapListener) {
            ((OnFragmentSwapListener)currFragment).onFragmentShowing();
        }
    }

    @Override
    public void onClick(View view) {
        // The FAB click goes to the current tab's fragment only if it implements FABClickHandler;
        // otherwise the click does nothing.
        if (view.getId() == R.id.fab) {
            Fragment currentFragment = getFragmentByPosition(mTabLayout.getSelectedTabPosition());
            if (currentFragment != null && currentFragment instanceof FABClickHandler) {
                ((FABClickHandler)currentFragment).onFABClicked();
            }
        }
    }

    public void updateFABVisibility(int currTab) {
        // The dialer and account tabs never show the FAB; every other tab shows it with the normal
        // animation.
        if(currTab == TAB_CALL || currTab == TAB_MY_ACCOUNT) {
            updateFABVisible(false, false);
        } else {
            updateFABVisible(true, false);
        }
    }

    public void updateFABVisible(boolean visible, boolean immidiate) {
        // Checked for null because the FAB field is set partway through onCreate.
        if (mFloatingButton != null) {
            if(visible) {
                animateShowFab(mFloatingButton, immidiate);
            }else{
                animateHideFab(mFloatingButton, immidiate);
            }
        }
    }

    public void updateFABIcon(boolean isInEdit) {
        // Edit mode shows the cancel icon and normal mode the edit icon; mFloatingButton must
        // already be set.
        if(isInEdit) {
            mFloatingButton.setImageResource(R.drawable.ic_cancel);
        } else {
            mFloatingButton.setImageResource(R.drawable.ic_edit_s);
        }
    }

    @Override
    public void onBackPressed() {
        boolean backPressed = false;

        // Back first collapses an open search. Next it goes to the current fragment if that
        // implements BackPressHandler. If neither handles it, the whole task is sent to the
        // background instead of finishing, so this activity stays alive.
        if(!closeSearchView()) {
            Fragment currentFragment = getFragmentByPosition(mTabLayout.getSelectedTabPosition());
            if(currentFragment != null && currentFragment instanceof BackPressHandler) {
                backPressed = ((BackPressHandler)currentFragment).handleBackPress();
            }

            if(!backPressed) {
                GLog.d(TAG, "onBackPressed");
                moveTaskToBack(true);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the same call in onResume, so contact change notices stop while the activity
        // is hidden.
        GlobalContactManager.getInstance().setDataChangeNotifyAbility(false);
    }

    private boolean closeSearchView() {
        // Returns true only when it collapsed an expanded search view, after first clearing its
        // query. A view that was already collapsed returns false, and onBackPressed then moves on.
        boolean closed = true;
        if(mSearchView != null && !mSearchView.isIconified()) {
            mSearchView.setQuery(null, false);
            mSearchView.setIconified(true);
        } else {
            closed = false;
        }

        return closed;
    }

    @Override
    public void startScroll() {
        // Called when the pager starts scrolling to another page; the proscenium layout closes and
        // the current card's hiding animation starts.
        if (mProsceniumLayout != null) {
            mProsceniumLayout.closeLayout();
            ListCardView.startHidingAnimatorForCurr(false);
        }
    }

    public ProsceniumLayout getProsceniumLayout() {
        return mProsceniumLayout;
    }

    public ViewGroup getFloatingButtonLayout() {
        // The FAB layout is inflated into its placeholder once; later calls return the same group
        // without inflating again.
        if (mFloatingButtonLayout == null) {
            mFloatingButtonLayout = (ViewGroup) findViewById(R.id.floating_button_layout);
            getLayoutInflater().inflate(R.layout.floating_action_button_layout, mFloatingButtonLayout);
        }
        return mFloatingButtonLayout;
    }

    public Fragment getFragmentByPosition(int position) {
        // Builds the tag that FragmentPagerAdapter gives its fragments, "android:switcher:" +
        // container view id + ":" + item id, where the item id defaults to the position. Position
        // 2 therefore finds the recent fragment if the pager has created it; otherwise the result
        // is null.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
    }

    private void showLoginActivity() {
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        // Finishing here means Back from the login screen can't return to an unauthorized main
        // screen.
        finish();
    }

    public void getAccountData(final boolean setupT) {
        // Needs API authorization and a connection. Without either it only logs, or shows a
        // snackbar, and returns without touching the progress dialog.
        if (!RemoteAPI.isAuthorized()) {
            Log.d(TAG, "pjsip: **********  getmAccountData: Not yet API authentiated *****");
        } else if (!MyDevice.isInternetConnected(getApplicationContext())) {
            Snackbar.make(mSubCoordinatorView, R.string.no_network_connection, Snackbar.LENGTH_SHORT).show();
            Log.d(TAG, "pjsip: ****** getmAccountData: No internet connection ******");
        } else {

            RemoteAPI.getAccountData().enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // A reply counts as success only when its body isn't JSON-null and has a
                    // "result" set to true; a missing key counts as false. A failed result is
                    // dropped silently and the progress dialog stays as it was.
                    if (!Utilities.isJSONNull(response.body())) {
                        boolean result = false;
                        if (response.body().has("result")) {
                            result = response.body().get("result").getAsBoolean();
                        }

                        if (result) {
                            try {
                                GLog.i(TAG, "pjsip: setAuth : convert auth data to JSONObject ");
                                // Order matters. The reply is stored in preferences and written to
                                // Realm before the CRM lookup, so the balance record can be found.
                                // ApiUserData is filled before startSIP, whose log line reads its
                                // SIP fields.
                                JSONObject accountData = new JSONObject(String.valueOf(response.body()));
                                LocalPreferences.setmAccountData(accountData);

                                ServerDataRealmControl.updateDatabase(mRealm, response.body());
                                ApiUserData.setData();
                                hideProgress();
                                retrieveCrmObjForBalance();
                                if (setupT) {
                                    startSIP();
                                }
                                getUserAppUpdateStatus();

                            } catch (JSONException e) {
                                GLog.i(TAG, "pjsip: getmAccountData : convert account data exception error **** ex ->  " + e.getMessage() + " : " + e.getCause());
                                hideProgress();
                                e.printStackTrace();
                            }
                        }
                    } else {

                        GLog.i(TAG, "pjsip: get account data api result false (error) -> " + response.message() + " : " + String.valueOf(response.body()));
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // A network failure shows the exception's localized message in a snackbar and
                    // hides the progress dialog.
                    GLog.i(TAG, "pjsip: get account data api failure -> " + t.getMessage() + " " +  t.getLocalizedMessage() +  " : " +  t.getCause());
                    Snackbar.make(mSubCoordinatorView, t.getLocalizedMessage(), Snackbar.LENGTH_SHORT).show();
                    hideProgress();
                }
            });
        }

    }

    private void importUserSystemContacts() {
        // Runtime permissions exist from API 23 (M). Below that the permission is granted at
        // install, so contacts load directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionManager.checkReadContactPermission()) {
                GlobalContactManager.getInstance().loadBasicInfos(mRealm, this);
            } else {
                // Permission has not been granted.
                PermissionManager.requestContactsPermission(this);

            }
        } else {
            GlobalContactManager.getInstance().loadBasicInfos(mRealm, this);
        }
    }

    private void startSIP() {
        // Logs the SIP fields that ApiUserData.setData filled, then starts the SIP service.
        GLog.i(TAG, "pjsip: startSIP api user data -> " + ApiUserData.SIP_HOST + " : " + ApiUserData.SIP_PORT + " : " + ApiUserData.SIP_LOGIN + " : " + ApiUserData.SIP_PROTO);
        SipServiceCommand.start(this);
    }

    /**
     * progress display dialog
     */

    private void setProgressDialog() {
        // Indeterminate spinner built once in onCreate; showProgress replaces its message on each
        // use.
        progress = new ProgressDialog(this);
        progress.setMessage("Working...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
    }

    public void showProgress(String... msg) {
        // Only the first argument is used as the message; with no argument the message is set to
        // empty. The dialog is shown only if it isn't already showing.
        if (msg.length > 0) {
            progress.setMessage(msg[0]);
        } else {
            progress.setMessage("");
        }

        if (progress != null && !progress.isShowing()) {
            progress.show();
        }
    }

    public void hideProgress() {
        // Calling it when the dialog is not showing does nothing, so several callbacks can call it
        // in turn.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    public void checkPhoneCallPermissions() {
        // The answer arrives in onRequestPermissionsResult. Its phone branch dials
        // mTargetPhoneNumber if one is set and then clears it.
        PermissionManager.requestCompatCallingPermissions(this);
    }

    public void animateHideFab(FloatingActionButton fab, boolean immediate) {
        // Immediate sets the duration to 0 so the animator jumps to its end values. The view stays
        // VISIBLE and the animator alone hides it; turning off clicks stops a hidden FAB from
        // taking taps.
        Animator fabHide = AnimatorInflater.loadAnimator(this, R.animator.fab_hide);
        fabHide.setTarget(fab);
        if (immediate) {
            fabHide.setDuration(0);
        }
        fabHide.start();
        fab.setVisibility(View.VISIBLE);
        fab.setClickable(false);
    }

    public void animateShowFab(FloatingActionButton fab, boolean immediate) {
        // Same as animateHideFab but with the show animator, and the FAB can be clicked again.
        Animator fabShow = AnimatorInflater.loadAnimator(this, R.animator.fab_show);
        fabShow.setTarget(fab);
        if (immediate) {
            fabShow.setDuration(0);
        }
        fabShow.start();
        fab.setVisibility(View.VISIBLE);
        fab.setClickable(true);
    }

    private void setupAnimatorForTab() {
        // Built only once. The holder values here are placeholders; each show or hide sets new
        // start and end values before starting.
        if (mTabLayout != null && mTabBarAnimator == null) {
            mTabBarAlphaHolder = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
            mTabBarTranslationYHolder = PropertyValuesHolder.ofFloat("translationY", 0, 0);

            mTabBarAnimator = ObjectAnimator.ofPropertyValuesHolder(mTabLayout, mTabBarAlphaHolder, mTabBarTranslationYHolder);
            mTabBarAnimator.setDuration(400);
        }
    }

    public void animateHideTab(boolean isDelay) {
        // A running animation is cancelled, then the tab bar animates from its current alpha and
        // offset. A bar halfway at offset 150 and alpha 0.5 therefore goes 150 to 300 and 0.5 to 0
        // with no jump. A bar already at 300 is left alone. The delay is 1000 ms or none.
        if (mTabLayout != null) {
            setupAnimatorForTab();

            if (mTabBarAnimator.isRunning()) {
                mTabBarAnimator.cancel();
            }

            if (mTabLayout.getTranslationY() != 300) {
                mTabBarAnimator.setStartDelay(isDelay ? 1000 : 0);
                mTabBarAlphaHolder.setFloatValues(mTabLayout.getAlpha(), 0.0f);
                mTabBarTranslationYHolder.setFloatValues(mTabLayout.getTranslationY(), 300);

                mTabBarAnimator.start();
                animateSubCoordinatorLayout(false);
            }
        }
    }

    public void animateShowTab(boolean isDelay) {
        // Does nothing while a search is active. Otherwise it mirrors animateHideTab: from the
        // current values back to offset 0 and alpha 1, skipped when the offset is already 0, and
        // the snackbar host's margin follows.
        if (mTabLayout != null && !mIsInSearching) {
            setupAnimatorForTab();
            if (mTabBarAnimator.isRunning()) {
                mTabBarAnimator.cancel();
            }

            if (mTabLayout.getTranslationY() != 0) {
                mTabBarAnimator.setStartDelay(isDelay ? 1000 : 0);
                mTabBarAlphaHolder.setFloatValues(mTabLayout.getAlpha(), 1.0f);
                mTabBarTranslationYHolder.setFloatValues(mTabLayout.getTranslationY(), 0);
                mTabBarAnimator.start();
                animateSubCoordinatorLayout(true);
            }
        }
    }

    /**
     * The animator is built once. Its update listener copies each animated value into the layout's
     * bottomMargin and requests layout. Each run starts from the current margin: showing with a
     * tab bar height of 56 px from margin 0 animates 0 to 56, and hiding animates back to 0.
     */
    private void animateSubCoordinatorLayout(boolean isTabShow) {
        if (mSubCoordinatorView != null) {
            if(mSubCoordinatorAnimator == null) {
                mSubCoordinatorAnimator = ObjectAnimator.ofInt(mSubCoordinatorView, "marginBottom", getResources().getDimensionPixelSize(R.dimen.tab_bar_height), 0);
                mSubCoordinatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int marginBottom = (int)animation.getAnimatedValue("marginBottom");
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mSubCoordinatorView.getLayoutParams();
                        params.bottomMargin = marginBottom;
                        mSubCoordinatorView.requestLayout();
                    }
                });
                mSubCoordinatorAnimator.setDuration(400);
            }

            if(mSubCoordinatorAnimator.isRunning()) {
                mSubCoordinatorAnimator.cancel();
            }

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mSubCoordinatorView.getLayoutParams();
            if(isTabShow) {
                mSubCoordinatorAnimator.setIntValues(params.bottomMargin, getResources().getDimensionPixelSize(R.dimen.tab_bar_height));
            } else {
                mSubCoordinatorAnimator.setIntValues(params.bottomMargin, 0);
            }
            mSubCoordinatorAnimator.start();
        }
    }

    private void retrieveCrmObjForBalance() {
        // The lookup succeeds at most once. While the record is missing the field stays null, so a
        // later call, such as the one after account data arrives, tries again. Once found, a Realm
        // change listener refreshes the balance on every update.
        if(mCRMObject == null) {
            mCRMObject = ServerDataRealmControl.getCRMObject(mRealm);
            if(mCRMObject != null) {
                mCRMObject.addChangeListener(new RealmChangeListener<RealmModel>() {
                    @Override
                    public void onChange(RealmModel element) {
                        updateBalanceAmount();
                    }
                });
                updateBalanceAmount();
            }
        }
    }

    private void updateBalanceAmount() {
        // isValid guards against a record that has been deleted or whose Realm is closed. The
        // amount uses two decimals in the default locale, so 12.5 shows as "12.50", and it is also
        // passed to the dialer fragment if the pager has created it.
        if(mCRMObject != null && mCRMObject.isValid()) {
            float amount = mCRMObject.getBalance_amount();
            GLog.d(TAG, "updateBalanceAmount " + amount);
            if(globieDollarsAmount != null) {
                globieDollarsAmount.setText(String.format("%.2f", amount));
            }

            Fragment fragment = getFragmentByPosition(TAB_CALL);
            if(fragment != null && fragment instanceof FragmentDialer) {
                ((FragmentDialer)fragment).setBalance(amount);
            }
        }
    }

    /**
     * Inner adapter, so it can read the activity's resources. The page count and both title arrays
     * are fixed when it is built, and every lookup uses the tab position as its index.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        String[] mPageTitle;
        String[] mPageTitleInProscenium;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            GLog.d(TAG, "SectionsPagerAdapter " + this);
            mPageTitle = getResources().getStringArray(R.array.tab_titles);
            mPageTitleInProscenium = getResources().getStringArray(R.array.tab_titles_in_proscenium);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment;
            // Called only when the FragmentManager has no fragment under that page's switcher tag.
            // Positions 0 to 4 map to the tab constants; any other position gets a placeholder
            // numbered from 1.
            switch (position) {
                case TAB_CALL:
                    fragment = FragmentDialer.newInstance();
                    break;
                case TAB_FAVORITES:
                    fragment = FavoriteFragment.newInstance();
                    break;
                case TAB_RECENT:
                    fragment = RecentFragment.newInstance();
                    break;
                case TAB_CONTACT:
                    fragment = ContactFragment.newInstance();
                    break;
                case TAB_MY_ACCOUNT:
                    fragment = MyAccountFragment.newInstance();
                    break;
                default:
                    // Return a PlaceholderFragment (defined as a static inner class below).
                    fragment = PlaceholderFragment.newInstance(position + 1);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // The length of tab_titles sets the page count; setupTabLayout and the icon arrays
            // expect it to be five.
            return mPageTitle.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Out-of-range positions return null instead of throwing.
            return position >= 0 && position < mPageTitle.length ? mPageTitle[position] : null;
        }

        /**
         * Title for the proscenium layout, taken from a separate array with the same range check.
         */
        public CharSequence getPageTitleInProscenium(int position) {
            return position >= 0 && position < mPageTitleInProscenium.length ? mPageTitleInProscenium[position] : null;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The public no-argument constructor lets the framework recreate the fragment; its data
         * travels only in the arguments bundle.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Shows its section number in the label, formatted with section_format; page 5 would
            // show section 6.
            View rootView = inflater.inflate(R.layout.fragment_call, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            textView.setText(getString(R.string.section_format, getArguments().getInt(ARG_SECTION_NUMBER)));
            return rootView;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        GLog.d(TAG, "onConfigurationChanged ");
        super.onConfigurationChanged(newConfig);
        // Applied again after every configuration change, which can bring back the system font
        // scale.
        setFontScaleInResources();
    }

    public void setFontScaleInResources() {
        // Changes the live configuration object in place, then calls updateConfiguration so the
        // resources apply it.
        Resources res = getResources();

        // force font scale to 1.0f regardless the system display font setting
        res.getConfiguration().fontScale = 1.0f;
        res.updateConfiguration(null, null);
    }

    /**
     * Mode flags are separate bits, so fragments combine them with OR; for example EDIT|CONTACT is
     * 1|2 = 3. Zero is kept for no mode, which updateMenuItems tests by equality rather than by
     * bit.
     */
    public interface MenuItemListener {
        int MENU_NO_MODE = 0;
        int MENU_EDIT_MODE = 1 << 0;
        int MENU_CONTACT_MODE = 1 << 1;
        int MENU_RECENT_MODE = 1 << 2;
        int MENU_SEARCH_MODE = 1 << 3;
        int MENU_MY_ACCOUNT_MODE = 1 << 4;
        int MENU_SUB_SETTING_MODE = 1 << 5;
        int MENU_DIALER_MODE = 1 << 6;
        int MENU_FAVORITE_MODE = 1 << 7;
        int MENU_NO_DATA_MODE = 1 << 8;
        int MENU_NO_PERMISSION_MODE = 1 << 9;

        /**
         * Gets every options item except settings, before the superclass handles it.
         */
        void onMenuItemClicked(MenuItem item);
        /**
         * Called with the activity's menu, which may still be null, whenever this fragment becomes
         * the current tab or the menu is rebuilt.
         */
        void onMenuItemSetup(Menu menu);
        /**
         * Gets each change of the search text while this fragment's tab is selected; the return
         * value is not used by the caller here.
         */
        boolean onSearchViewQueryTextChange(String query);
    }

    public interface OnFragmentSwapListener {
        /**
         * On a tab change, the previous page's onFragmentHiding runs before the new page's
         * onFragmentShowing.
         */
        void onFragmentHiding();
        void onFragmentShowing();
    }

    public interface BackPressHandler {
        /**
         * Return true to consume the back press; false lets the activity move the task to the
         * background.
         */
        boolean handleBackPress();
    }

    public interface FABClickHandler {
        /**
         * Called only when this fragment's tab is current at the moment the FAB is clicked.
         */
        void onFABClicked();
    }

    public void notifyMissedCall(String phone_number) {
        // Stores the call first, because showMissedCallNotification reads the count and number
        // back from ApplicationSetting.
        ApplicationSetting.addMissedCall(this, phone_number);
        showMissedCallNotification();
    }

    private void setupMissedCallNotifications() {
        // Built once and reused for every post. The body intent uses CLEAR_TOP and SINGLE_TOP so a
        // running instance gets it in onNewIntent, and the delete intent is a broadcast. Both use
        // request code 0 without colliding, because activity and broadcast PendingIntents are kept
        // apart.
        if(mMissedCallNotifiBuilder == null) {
            mMissedCallNotifiBuilder = new NotificationCompat.Builder(this);
            PendingIntent pendingCallOpenIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).setAction(MISSED_CALL_VIEW_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(this, 0, new Intent(VIEW_MISSED_CALL_DISMISS_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);

            mMissedCallNotifiBuilder.setColor(ThemeUtils.getWhiteFragmentAccentColor(this))
                    .setSmallIcon(R.drawable.ic_melvitra_status_missed_call_icon)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingCallOpenIntent)
                    .setDeleteIntent(pendingDeleteIntent)
                    .setOngoing(false);
        }
    }

    public void showMissedCallNotification() {
        // A count of 1 shows the single form. Above 1, the single form is used when a stored
        // number exists and the compound form when it is empty; for example 3 calls with no number
        // shows the app name and the count. Zero or less posts nothing.
        int missed_call_amount = ApplicationSetting.getMissedCallAmount(this);
        String missed_call_phonenumber = ApplicationSetting.getMissedCallPhoneNumber(this);
        if(missed_call_amount == 1) {
            showSingleMissedCallNotification(missed_call_amount, missed_call_phonenumber);
        } else if(missed_call_amount > 1) {
            if(TextUtils.isEmpty(missed_call_phonenumber)) {
                showCompoundMissedCallNotification(missed_call_amount);
            } else {
                showSingleMissedCallNotification(missed_call_amount, missed_call_phonenumber);
            }
        }
    }

    private void showSingleMissedCallNotification(int missed_call_amount, String phone_number) {
        if(mMissedCallNotifiBuilder == null) {
            setupMissedCallNotifications();
        }

        // The contact lookup may return null; the photo helper is then passed null, and the title
        // falls back to the number.
        ContactInfo info = GlobalContactManager.getInstance().getContactInfoByPhoneNumber(phone_number);
        if(mMissedCallBitmap == null) {
            mMissedCallBitmap = ContactPhotoUtils.getBitmapForContact(this, info);
        }

        // Actions are cleared because the builder is reused; without this each update would add
        // another call-back button.
        mMissedCallNotifiBuilder.mActions.clear();

        // FLAG_UPDATE_CURRENT replaces the extras, so the call-back action always carries the
        // latest number. Its action differs from the body intent's, so the two PendingIntents stay
        // separate.
        PendingIntent pendingCallBackIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).setAction(VIEW_MISSED_CALL_BACK_ACTION).putExtra("phone_number", phone_number), PendingIntent.FLAG_UPDATE_CURRENT);

        String title = "";
        if(info != null && info.getNameInfo() != null) {
            title = info.getNameInfo().getFullName();
        } 
        // Falls back to the formatted phone number when no contact name exists or the name is
        // empty.
        if(TextUtils.isEmpty(title)) {
            title = PhoneNumberUtils.formatPhoneNumberByNumber(phone_number);
        }

        String content = getString(R.string.missed_call);
        // For more than one call the count follows in parentheses, so 2 calls gives the
        // missed-call text followed by " (2)".
        if(missed_call_amount > 1) {
            content = content + " (" + missed_call_amount + ")";
        }
        mMissedCallNotifiBuilder.setContentTitle(title)
                .setContentText(content)
                .setLargeIcon(mMissedCallBitmap)
                .setWhen(System.currentTimeMillis())
                .setNumber(missed_call_amount)
                .addAction(R.drawable.ic_call_s, getString(R.string.callback), pendingCallBackIntent);
        // Posts under the shared id, replacing any earlier missed-call notification, then recycles
        // the photo. Without a notification manager nothing is posted and the bitmap is kept for
        // the next try.
        if(mNotificationManager != null) {
            mNotificationManager.notify(MISS_CALL_NOTIFICATION_ID, mMissedCallNotifiBuilder.build());
            if(mMissedCallBitmap != null) {
                mMissedCallBitmap.recycle();
                mMissedCallBitmap = null;
            }
        }
    }

    /**
     * Used when calls came from several numbers. The title is the app name, the photo is the
     * default one from a null contact, and there is no call-back action, because no single number
     * fits.
     */
    private void showCompoundMissedCallNotification(int missed_call_amount) {
        if(mMissedCallNotifiBuilder == null) {
            setupMissedCallNotifications();
        }

        if(mMissedCallBitmap == null) {
            mMissedCallBitmap = ContactPhotoUtils.getBitmapForContact(this, null);
        }

        mMissedCallNotifiBuilder.mActions.clear();

        String content = getString(R.string.missed_call);
        // Here the count is added with no space, so 3 calls gives the missed-call text followed by
        // "(3)".
        if(missed_call_amount > 1) {
            content = content + "(" + missed_call_amount + ")";
        }
        mMissedCallNotifiBuilder.setContentText(content)
                .setContentTitle(getString(R.string.app_name))
                .setLargeIcon(mMissedCallBitmap)
                .setWhen(System.currentTimeMillis())
                .setNumber(missed_call_amount);

        if(mNotificationManager != null) {
            mNotificationManager.notify(MISS_CALL_NOTIFICATION_ID, mMissedCallNotifiBuilder.build());
            if(mMissedCallBitmap != null) {
                mMissedCallBitmap.recycle();
                mMissedCallBitmap = null;
            }
        }
    }

    public void cancelMissedCallNotification() {
        // Removes the notification and clears the stored count and number. Both happen only when
        // the notification manager was set up in onCreate.
        if(mNotificationManager != null) {
            mNotificationManager.cancel(MISS_CALL_NOTIFICATION_ID);
            ApplicationSetting.clearMissedCall(this);
        }
    }

}
