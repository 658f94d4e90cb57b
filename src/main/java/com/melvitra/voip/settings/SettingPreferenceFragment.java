/*
 * Drives the settings UI from one preference XML, run either as the root screen or, when given a
 * root key, as the nested PIN screen; the flag set in onCreatePreferences decides which fields
 * initPreferences looks up. On the root screen, tapping a main item toggles its hidden sub row,
 * and mLastOpenedMainItemKey with hideLastVisibleSub closes the previously opened item by
 * replaying a tree click on it, except for call forwarding while it is really enabled. Setting
 * values live in the default SharedPreferences; switch changes schedule a delayed copy into the
 * Realm database through updateLocalDatabase, and onStop does that copy at once. PIN, touch ID and
 * reset flows open SecurityCheckActivity or custom dialogs and reconcile the switches afterwards,
 * with the parent fragment acting as callback fragment and launching the PIN type check.
 */
package com.melvitra.voip.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melvitra.voip.MelviTraApp;
import com.melvitra.voip.R;
import com.melvitra.voip.contact.ContactDetailActivity;
import com.melvitra.voip.contact.LocalContactManager;
import com.melvitra.voip.http.ApiUserData;
import com.melvitra.voip.local.ApplicationSetting;
import com.melvitra.voip.registration.UpdateAccountActivity;
import com.melvitra.voip.settings.security.SecurityCheckActivity;
import com.melvitra.voip.utils.GLog;

import io.realm.Realm;

/**
 * Setting Fragment
 */
public class SettingPreferenceFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Request code for the add-PIN check started by startAddPinActivity. A cancelled result
     * unchecks the PIN switch, or clears the PIN-enabled setting when this instance has no switch.
     */
    public static final int REQUEST_CODE_ADD_PIN_CODE = 10;
    private static final String TAG = "SettingPrefFragment";
    /**
     * Request code for the PIN type check launched through the parent fragment in pinTypeChanged;
     * a cancelled result rebuilds the stored type from the saved PIN length.
     */
    private static final int REQUEST_CODE_CHANGE_PIN_TYPE = 100;
    /**
     * True when this fragment shows the root setting screen (no root key)
     */
    private boolean mIsMainSettingScreen;
    private boolean mIsMainScreen;

    /**
     * Opened in onCreate and closed in onDestroy; used to read the PIN in syncPinStatusWithDB and
     * for the immediate flush in onStop. The delayed sync runnable opens its own instance instead.
     */
    protected Realm mRealm;

    //  Main Setting Screen Preference
    private MainItemSwitchPreference mTouchIDPreference;
    private MainItemPreference mPinCodePreference;
    /**
     * Hidden nested screen; clicking the PIN main item calls performClick on it, so navigation to
     * the PIN sub screen goes through the usual PreferenceScreen click handling.
     */
    private PreferenceScreen mPinCodePreferenceScreen;
    private MainItemPreference mPasswordPreference;
    private MainItemPreference mMyAccountPreference;
    private MainItemPreference mCallForwardPreference;
    private MainItemPreference mNGNPreference;
    /**
     * Sub rows like this one start hidden and are shown or hidden only by their main item's click
     * handler.
     */
    private Preference mSubNGNPreference;
    private MainItemPreference mResetPreference;
    private Preference mSubResetPreference;
    public MainItemPreference mAppUpdatePreference;
    private MainItemPreference mFeedbackPreference;

    //  Sub Setting Screen Preference
    private MainItemSwitchPreference mSubPinCodeSwitchPref;
    private MainItemPreference mChangePinCodePreference;
    private CustomListPreference mPinUsedForListPref;
    private CustomListPreference mPinTypeListPref;
    private DescriptionItemPreference mPinDisableDescPref;
    private CallForwardingPreference mSubCallForWordingPref;
    /**
     * Handler and pending runnable for the debounced sync in updateLocalDatabase; onStop nulls the
     * handler so the next update creates a fresh one.
     */
    private Handler mHandler;
    private Runnable mSyncRunnable;
    /**
     * Key of the main item whose sub row was opened last, or null once that item is closed again;
     * hideLastVisibleSub uses it to close that item when another opens.
     */
    private String mLastOpenedMainItemKey;

    /**
     * Decoration with zero offsets, created once, added to each new list view and removed in
     * onDestroyView.
     */
    RecyclerView.ItemDecoration mItemDecoration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closed in onDestroy, so every use of mRealm must fall between onCreate and onDestroy.
        mRealm = Realm.getDefaultInstance();
    }

    public static SettingPreferenceFragment newInstance() {
        // No arguments are set; the screen type is decided only by the root key given to
        // onCreatePreferences.
        SettingPreferenceFragment fragment = new SettingPreferenceFragment();
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        GLog.d(TAG, "onCreatePreferences " + this + " " + rootKey);
        // A null or empty root key means the root screen; any other key inflates only the nested
        // screen with that key from the same XML.
        mIsMainSettingScreen = TextUtils.isEmpty(rootKey);
        setPreferencesFromResource(R.xml.setting_main_preference, rootKey);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated " + this);
        // Removes the default dividers, then adds bottom padding from a dimension resource to the
        // list.
        setDivider(null);
        getListView().setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.setting_layout_padding_bottom));
        addItemDecoration();
        // Preferences are looked up again each time the view is created, so the fields point at
        // the items of the current screen.
        initPreferences();
    }

    private void addItemDecoration() {
        // Reuses the same decoration object when the view is recreated.
        if (mItemDecoration == null) {
            mItemDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                }
            };
        }
        getListView().addItemDecoration(mItemDecoration);
    }

    @Override
    public void onDestroyView() {
        // Removed before super because the list view is released there.
        getListView().removeItemDecoration(mItemDecoration);
        super.onDestroyView();
        Log.d(TAG, "onDestroyView " + this);
    }

    private void initPreferences() {
        GLog.i(TAG, " ** mIsMainSettingScreen init Prefs -> " + mIsMainSettingScreen);
        // Only the fields of the screen being shown are set; the others stay null, which is why
        // the later sync methods null-check them.
        if (mIsMainSettingScreen) {
            mPinCodePreference = (MainItemPreference)
                    getPreferenceScreen().findPreference("pin_code_preference");
            mTouchIDPreference = (MainItemSwitchPreference)
                    getPreferenceScreen().findPreference(getString(R.string.use_touch_id_preference_key));
            mTouchIDPreference.setOnPreferenceChangeListener(this);
            mPinCodePreferenceScreen  = (PreferenceScreen)
                    getPreferenceScreen().findPreference("sub_pin_code_preference_screen");
            // Hidden so the row never shows; it exists only as the target of the PIN main item's
            // click.
            mPinCodePreferenceScreen.setVisible(false);
            mPasswordPreference = (MainItemPreference)
                    getPreferenceScreen().findPreference(getString(R.string.password_preference_key));
            // Shows the SIP password when one is set, otherwise a fixed dotted placeholder.
            mPasswordPreference.setSummary(TextUtils.isEmpty(ApiUserData.SIP_PASSWORD) ?
                    "......." : ApiUserData.SIP_PASSWORD);
            mPasswordPreference.setIsForPassword();
            // Runs before the fingerprint check, so the touch ID switch state is set even when the
            // switch is then hidden.
            syncStatusForMainScreenPref();
            if (!ApplicationSetting.isFingerprintSupport(getContext())) {
                mTouchIDPreference.setVisible(false);
            }
            mMyAccountPreference = (MainItemPreference)
                    getPreferenceScreen().findPreference(getString(R.string.my_account_preference_key));
            mAppUpdatePreference = (MainItemPreference)
                    getPreferenceScreen().findPreference(getString(R.string.application_update_preference_key));
            mNGNPreference = (MainItemPreference)
                    getPreferenceScreen().findPreference(getString(R.string.globie_number_preference_key));
            mSubNGNPreference =
                    getPreferenceScreen().findPreference(getString(R.string.sub_globie_number_preference_key));
            mSubNGNPreference.setVisible(false);
            mResetPreference = (MainItemPreference)
                    getPreferenceScreen().findPreference(getString(R.string.reset_preference_key));
            mSubResetPreference =
                    getPreferenceScreen().findPreference(getString(R.string.sub_reset_preference_key));
            mSubResetPreference.setVisible(false);
            mFeedbackPreference = (MainItemPreference)
                    getPreferenceScreen().findPreference(getString(R.string.feedback_preference_key));
            mCallForwardPreference = (MainItemPreference)
                    getPreferenceScreen().findPreference(getString(R.string.call_forwarding_preference_key));
            mSubCallForWordingPref = (CallForwardingPreference)
                    getPreferenceScreen().findPreference(getString(R.string.sub_call_forwarding_preference_key));
            mSubCallForWordingPref.setOnPreferenceChangeListener(this);
            // Gets the parent fragment, the same one returned by getCallbackFragment.
            mSubCallForWordingPref.setParentFragment(getParentFragment());
            mSubCallForWordingPref.setVisible(false);
            // Fills the call forwarding and number summaries; the account item is hidden right
            // after.
            syncStatusToUI();
            mMyAccountPreference.setVisible(false);
        } else {
            GLog.i(TAG, "** initPreferences ** sub screen else hit");
            mSubPinCodeSwitchPref = (MainItemSwitchPreference)
                    getPreferenceScreen().findPreference(getString(R.string.sub_pin_code_preference_key));
            mSubPinCodeSwitchPref.setOnPreferenceChangeListener(this);
            mChangePinCodePreference = (MainItemPreference)
                    getPreferenceScreen().findPreference(getString(R.string.change_pin_preference_key));
            mPinUsedForListPref = (CustomListPreference)
                    getPreferenceScreen().findPreference(getString(R.string.use_pin_for_list_preference_key));
            mPinTypeListPref = (CustomListPreference)
                    getPreferenceScreen().findPreference(getString(R.string.choose_pin_type_list_preference_key));
            mPinTypeListPref.setOnPreferenceClickListener(this);
            mPinDisableDescPref = (DescriptionItemPreference)
                    getPreferenceScreen().findPreference(getString(R.string.disable_pin_description_preference_key));
            // Shows either the disable description or the change-PIN item according to the stored
            // PIN switch, and turns touch ID off when PIN is off.
            syncStatusForSubScreenPref();
        }
    }

    /**
     * Public so the summaries can be refreshed later; does nothing on the PIN sub screen, where
     * the fields these methods use are null.
     */
    public void syncStatusToUI() {
        if (mIsMainSettingScreen) {
            syncStatusForCallForwarding();
            syncStatusForNGNPref();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Defaults to true so the new value is stored; only the call forwarding branch can reject
        // it.
        boolean consumed = true;
        GLog.d(TAG, "onPreferenceChange " + preference + " " + newValue);
        if (preference == mSubCallForWordingPref) {
            // If preferenceChanged returns false the switch keeps its old value and the summary is
            // left unchanged.
            consumed = mSubCallForWordingPref.preferenceChanged((boolean) newValue);
            if (consumed) {
                syncStatusForCallFording((boolean) newValue);
            }
        } else if (preference.getKey().equals(getString(R.string.sub_pin_code_preference_key))) {
            GLog.i(TAG, "onPreferenceChange : sub pin code -> " +  newValue);
            // The switch stays off only if the dialog is confirmed; cancel or back sets it checked
            // again.
            if (!((boolean) newValue)){
                GLog.i(TAG, "onPreferenceChange : sub pin showDisablePinDialog");
                showDisablePinDialog();
            } else {
                GLog.i(TAG, "onPreferenceChange : sub pin startAddPinActivity -> " +  newValue);
                // The change-PIN item is shown at once; a cancelled add-PIN result in
                // onActivityResult unchecks the switch and hides it again.
                startAddPinActivity();
                syncStatusForSubScreenPref(true);
            }
        }  else if (preference.getKey().equals(getString(R.string.use_touch_id_preference_key))) {
            // Returns true here too, so the touch ID switch turns on even when enabling is not
            // allowed; the not-available dialog then unchecks it.
            touchIdPinPrefClicked((boolean) newValue);
        }

        return consumed;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        GLog.d(TAG, "onPreferenceClick " + preference.getKey());
        // The PIN type check runs only while PIN is enabled; returning true marks the click
        // handled either way.
        boolean isEnable = PreferenceManager.getDefaultSharedPreferences(getContext()).
                getBoolean(getResources().getString(R.string.sub_pin_code_preference_key), false);
        if (isEnable && preference.getKey().equals(getString(R.string.choose_pin_type_list_preference_key))) {
            pinTypeChanged();
        }
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        GLog.d(TAG, "onPreferenceTreeClick " + preference.getKey());
        // Keys are compared with equals below, so keyless preferences go straight to the default
        // handling.
        if (TextUtils.isEmpty(preference.getKey())) {
            GLog.i(TAG, "**** onPreferenceTreeClick looping back to itself!!!");
            return super.onPreferenceTreeClick(preference);
        }
        // A separate if, outside the else-if chain below, so the remaining key checks still run
        // after it.
        if (preference.getKey().equals(getString(R.string.my_account_preference_key))) {
            startMyProfileActivity();
        }
        if (preference.getKey().equals(getString(R.string.pin_code_preference_key))) {
            GLog.i(TAG, "** pin code preference hit pref ->  " +  preference.getKey());
            // Forwards to the hidden nested screen, whose own click opens the PIN sub screen.
            mPinCodePreferenceScreen.performClick();
        }  else if (preference.getKey().equals(getString(R.string.change_pin_preference_key))) {
            changePinPrefClicked();
        } else if (preference.getKey().equals(getString(R.string.password_preference_key))) {
            Intent updatePasswordIntent = new Intent(getContext(), UpdateAccountActivity.class);
            updatePasswordIntent.putExtra("update_type", "update_password");
            startActivity(updatePasswordIntent);
        } else if (preference.getKey().equals(getString(R.string.globie_number_preference_key))) {
            ngnPrefClicked();
        } else if (preference.getKey().equals(getString(R.string.reset_preference_key))) {
            resetPrefClicked();
        } else if (preference.getKey().equals(getString(R.string.sub_reset_preference_key))) {
            resetAppPrefClicked();
        } else if (preference.getKey().equals(getString(R.string.feedback_preference_key))) {
            feedbackPrefClicked();
        } else if (preference.getKey().equals(getString(R.string.application_update_preference_key))) {
            showAppUpdateDetails();
        } else if (preference.getKey().equals(getString(R.string.call_forwarding_preference_key))) {
            callForwardPrefClicked();
        }

        // Each branch still falls through to the default handling, which is what opens nested
        // screens.
        return super.onPreferenceTreeClick(preference);
    }

    /**
     * Toggles the call forwarding sub row. Opening it first closes a different open item through
     * hideLastVisibleSub and then records this key; closing it clears the key only if it was this
     * one.
     */
    private void callForwardPrefClicked() {
        boolean isSubPrefVisible = mSubCallForWordingPref.isVisible();
        mCallForwardPreference.updatePreferenceView(!isSubPrefVisible);
        mSubCallForWordingPref.setVisible(!isSubPrefVisible);
        if(!isSubPrefVisible) {
            if (!mCallForwardPreference.getKey().equals(mLastOpenedMainItemKey)) {
                hideLastVisibleSub();
            }
            mLastOpenedMainItemKey = mCallForwardPreference.getKey();
        } else {
            if (mCallForwardPreference.getKey().equals(mLastOpenedMainItemKey)) {
                mLastOpenedMainItemKey = null;
            }
            // Called only when the sub row is being hidden.
            mSubCallForWordingPref.updateWheClipped();
        }
    }

    /**
     * Same toggle as call forwarding, for the number item and its sub row.
     */
    private void ngnPrefClicked() {
        boolean isSubPrefVisible = mSubNGNPreference.isVisible();
        mNGNPreference.updatePreferenceView(!isSubPrefVisible);
        mSubNGNPreference.setVisible(!isSubPrefVisible);
        if (!isSubPrefVisible) {
            if (!mNGNPreference.getKey().equals(mLastOpenedMainItemKey)) {
                hideLastVisibleSub();
            }
            mLastOpenedMainItemKey = mNGNPreference.getKey();
        } else {
            if (mNGNPreference.getKey().equals(mLastOpenedMainItemKey)) {
                mLastOpenedMainItemKey = null;
            }
        }
    }

    /**
     * Same toggle again; the reset sub row's own click opens the reset confirmation dialog.
     */
    private void resetPrefClicked() {
        boolean isSubPrefVisible = mSubResetPreference.isVisible();
        mResetPreference.updatePreferenceView(!isSubPrefVisible);
        mSubResetPreference.setVisible(!isSubPrefVisible);
        if (!isSubPrefVisible) {
            if (!mResetPreference.getKey().equals(mLastOpenedMainItemKey)) {
                hideLastVisibleSub();
            }
            mLastOpenedMainItemKey = mResetPreference.getKey();
        } else {
            if (mResetPreference.getKey().equals(mLastOpenedMainItemKey)) {
                mLastOpenedMainItemKey = null;
            }
        }
    }

    private void resetAppPrefClicked() {
        showResetAppDialog();
    }

    private void feedbackPrefClicked() {
        Intent intent = new Intent(getContext(), FeedbackActivity.class);
        // Started as a new task; the app update screen is started the same way.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Built on the shared custom dialog layout, whose title, message and button views use the
     * platform's standard ids; cancel only dismisses.
     */
    private void showResetAppDialog() {
        final Dialog dialog = new Dialog(getContext());
        // hide the default window title before Lollipop
        if (Build.VERSION.SDK_INT < 21) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setContentView(R.layout.setting_custom_dialog_layout);
        TextView title = dialog.findViewById(android.R.id.title);
        title.setText(getResources().getString(R.string.reset_app_title));
        TextView message = dialog.findViewById(android.R.id.message);
        message.setText(getResources().getString(R.string.reset_app_message));
        TextView cancelBtn = dialog.findViewById(android.R.id.button2);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView confirmBtn = dialog.findViewById(android.R.id.button1);
        confirmBtn.setText(getResources().getString(R.string.reset));
        confirmBtn.setTextColor(getResources().getColor(R.color.setting_item_alert_text_color));
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset runs before the dialog is dismissed.
                resetApp();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Uses the value just accepted, because the change listener runs before the preference stores
     * it.
     */
    private void syncStatusForCallFording(boolean newValue) {
        mCallForwardPreference.setSummary(newValue? getResources().getString(R.string.enabled)
                : getResources().getString(R.string.disabled));
    }

    private void syncStatusForCallForwarding() {
        if (mSubCallForWordingPref != null) {
            mSubCallForWordingPref.syncStatusFromDB();
            boolean isEnable = PreferenceManager.getDefaultSharedPreferences(getContext()).
                    getBoolean(mSubCallForWordingPref.getKey(), false);
            // Summary comes from the shared preference stored under the sub row's own key,
            // defaulting to disabled.
            mCallForwardPreference.setSummary(isEnable? getResources().getString(R.string.enabled)
                    : getResources().getString(R.string.disabled));
        }
    }

    /**
     * Reads a separate key and sets the summary on the sub row, not on the main number item.
     */
    private void syncStatusForNGNPref() {
        boolean isEnable = PreferenceManager.getDefaultSharedPreferences(getContext()).
                getBoolean(getString(R.string.third_globie_number_preference_key), false);
        mSubNGNPreference.setSummary(isEnable? getResources().getString(R.string.enabled)
                : getResources().getString(R.string.disabled));
    }

    private void resetApp() {
        Log.d(TAG, "Reset Application");
        MelviTraApp.getInstance().resetApplication();
    }

    @Override
    public Fragment getCallbackFragment() {
        GLog.d(TAG, "getCallbackFragment " + getParentFragment());
        return getParentFragment();
    }

    private void hideLastVisibleSub() {
        // Example: with the number item open, tapping reset shows the reset row; the stored key
        // differs, so this replays a click on the number item, whose handler sees its row visible,
        // hides it and nulls the key, and then reset's key is stored.
        if (!TextUtils.isEmpty(mLastOpenedMainItemKey)) {
            Preference pref = getPreferenceScreen().findPreference(mLastOpenedMainItemKey);
            // An open call forwarding row stays open while call forwarding is really enabled, and
            // its key is kept.
            if (mCallForwardPreference != null && pref == mCallForwardPreference
                    &&mSubCallForWordingPref.isCallForwardingRealEnabled()) {
                return;
            }
            if (pref != null) {
                GLog.i(TAG, "hideLastVisible Sub calling back to onPreferenceTreeClick");
                // Recursion ends because the replayed handler sees its own sub row visible and
                // takes the closing branch.
                onPreferenceTreeClick(pref);
            }
        }
    }

    protected void startMyProfileActivity() {
        GLog.d(TAG, "startMyProfileActivity");
        Intent myProfileIntent = new Intent(getContext(), ContactDetailActivity.class);
        myProfileIntent.putExtra("is_my_profile", true);
        // Started from the context rather than the fragment, so no result returns here.
        getContext().startActivity(myProfileIntent);
    }

    private void showAppUpdateDetails() {
        Intent intent = new Intent(getContext(), AppUpdateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void syncStatusForMainScreenPref() {
        // Reads the PIN and touch ID switches from default SharedPreferences, both defaulting to
        // false, and mirrors them on the main screen; public and null-checked so it can run on
        // either screen.
        boolean isEnable = PreferenceManager.getDefaultSharedPreferences(getContext()).
                getBoolean(getResources().getString(R.string.sub_pin_code_preference_key), false);
        GLog.i(TAG, "isEnable syncStatusForMainScreenPref -> "  +isEnable);

        GLog.i(TAG, "set enable isEnable -> "  +isEnable);
        if (mPinCodePreference!= null) {
            GLog.i(TAG, "mPinCodePreference is not null : set enable isEnable -> "  +isEnable);
            mPinCodePreference.setSummary(isEnable? getResources().getString(R.string.enabled)
                    : getResources().getString(R.string.disabled));
        }
        boolean isToucIDEnabled = PreferenceManager.getDefaultSharedPreferences(getContext()).
                getBoolean(getResources().getString(R.string.use_touch_id_preference_key), false);
        if (mTouchIDPreference!= null){
            mTouchIDPreference.setChecked(isToucIDEnabled);
        }
    }

    private void syncStatusForSubScreenPref() {
        boolean isEnable = PreferenceManager.getDefaultSharedPreferences(getContext()).
                getBoolean(getResources().getString(R.string.sub_pin_code_preference_key), false);
        // When PIN is off, touch ID is turned off in the stored settings too.
        if (!isEnable) {
            ApplicationSetting.setTouchIDDisabled(getContext());
        }
        syncStatusForSubScreenPref(isEnable);
    }

    /**
     * true shows change-PIN and hides the disable description, false does the reverse; both may be
     * null on the root screen.
     */
    private void syncStatusForSubScreenPref(boolean newValue) {
        if (mPinDisableDescPref != null) {
            mPinDisableDescPref.setVisible(!newValue);
        }
        if (mChangePinCodePreference != null) {
            mChangePinCodePreference.setVisible(newValue);
        }
    }

    private void changePinPrefClicked() {
        Intent intent = new Intent(getContext(), SecurityCheckActivity.class);
        // Same mode value as pinTypeChanged, but started without a result.
        intent.putExtra("arg_mode", 1000);
        startActivity(intent);
    }

    private void touchIdPinPrefClicked(boolean enabled) {
        // Turning touch ID off is always allowed and only schedules the database sync.
        if (!enabled) {
            updateLocalDatabase();
        } else {
            // Enabling needs both PIN enabled and fingerprint auth available; otherwise the dialog
            // is shown and unchecks the switch.
            if (!ApplicationSetting.getPinCodeEnable(getContext()) || !ApplicationSetting.isFingerprintAuthAvailable(getContext())) {
                if (enabled) {
                    showNotAvailableTouchIDDialog();
                }
            } else {
                updateLocalDatabase();
            }
        }
    }

    private void pinTypeChanged() {
        Intent intent = new Intent(getContext(), SecurityCheckActivity.class);
        intent.putExtra("arg_mode", 1000);
        // Launched by the parent fragment with REQUEST_CODE_CHANGE_PIN_TYPE.
        getParentFragment().startActivityForResult(intent, REQUEST_CODE_CHANGE_PIN_TYPE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GLog.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
        if (requestCode == REQUEST_CODE_CHANGE_PIN_TYPE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                // On cancel the stored PIN type is rebuilt from the saved PIN and the list
                // redrawn, undoing the type picked before the check.
                syncPinStatusWithDB();
                if (mPinTypeListPref != null) {
                    mPinTypeListPref.updateUI();
                }
            }
        } else if (requestCode == REQUEST_CODE_ADD_PIN_CODE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                // The switch exists only on the PIN sub screen; on the root screen the PIN-enabled
                // setting is cleared directly.
                if (mSubPinCodeSwitchPref != null) {
                    mSubPinCodeSwitchPref.setChecked(false);
                    syncStatusForSubScreenPref();
                } else {
                    ApplicationSetting.setPinCodeEnable(getContext(), false);
                }
            }
        }
    }

    private void syncPinStatusWithDB() {
        // The type is the PIN length as a string, e.g. a saved PIN 123456 gives "6"; with no saved
        // PIN it falls back to "4".
        String pinCode = LocalContactManager.getInstance().getPinCodeForCurrAccount(mRealm);
        if (TextUtils.isEmpty(pinCode)) {
            ApplicationSetting.setPinCodeTypePreference(getContext(), "4");
        } else {
            ApplicationSetting.setPinCodeTypePreference(getContext(), String.valueOf(pinCode.length()));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed after super, ending the instance opened in onCreate.
        mRealm.close();
    }

    private void showDisablePinDialog() {
        final Dialog dialog = new Dialog(getContext());
        // hide the default window title before Lollipop
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        dialog.setContentView(R.layout.setting_custom_dialog_layout);

        TextView title = dialog.findViewById(android.R.id.title);
        title.setText(R.string.disable_pin_title);

        TextView message = dialog.findViewById(android.R.id.message);
        // The message resource is parsed as HTML so its markup is rendered.
        message.setText(Html.fromHtml(getContext().getResources().getString(R.string.disable_pin_message)));
        TextView cancelBtn = dialog.findViewById(android.R.id.button2);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel undoes the change, which was already stored as off when
                // onPreferenceChange returned true.
                if (mSubPinCodeSwitchPref != null) {
                    mSubPinCodeSwitchPref.setChecked(true);
                }
                dialog.dismiss();
            }
        });

        TextView confirmBtn = dialog.findViewById(android.R.id.button1);
        confirmBtn.setText(getString(android.R.string.ok));
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm keeps PIN off: schedules the database sync and refreshes the sub screen,
                // which also turns touch ID off.
                updateLocalDatabase();
                syncStatusForSubScreenPref();
                dialog.dismiss();
            }
        });
        // Back or an outside touch restores the switch the same way as cancel.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mSubPinCodeSwitchPref != null) {
                    mSubPinCodeSwitchPref.setChecked(true);
                }
            }
        });
        dialog.show();
    }

    private void showNotAvailableTouchIDDialog() {
        final Dialog dialog = new Dialog(getContext());
        // hide the default window title before Lollipop
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        dialog.setContentView(R.layout.setting_custom_dialog_layout);

        TextView title = dialog.findViewById(android.R.id.title);
        title.setText(R.string.touch_id_no_available_title);

        TextView message = dialog.findViewById(android.R.id.message);
        // The message follows why enabling failed: with PIN enabled the failing condition was
        // fingerprint availability, otherwise it was the disabled PIN.
        if (ApplicationSetting.getPinCodeEnable(getContext())) {
            message.setText(R.string.system_touch_id_no_available_message);
        } else {
            message.setText(R.string.touch_id_no_available_since_pin_message);
        }
        TextView cancelBtn = dialog.findViewById(android.R.id.button2);
        // Only the OK button is shown; it and cancelling both uncheck the touch ID switch.
        cancelBtn.setVisibility(View.GONE);
        TextView confirmBtn = dialog.findViewById(android.R.id.button1);
        confirmBtn.setText(getString(android.R.string.ok));
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTouchIDPreference != null) {
                    mTouchIDPreference.setChecked(false);
                }
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mTouchIDPreference != null) {
                    mTouchIDPreference.setChecked(false);
                }
            }
        });
        dialog.show();
    }

    private void startAddPinActivity() {
        // Built with the application context but started by this fragment, so the result returns
        // to onActivityResult with REQUEST_CODE_ADD_PIN_CODE.
        Intent intent = new Intent(MelviTraApp.getInstance(), SecurityCheckActivity.class);
        intent.putExtra("arg_mode", 100);
        startActivityForResult(intent, REQUEST_CODE_ADD_PIN_CODE);
    }

    public void updateLocalDatabase() {
        // Debounces the copy from SharedPreferences into Realm: each call cancels the pending
        // runnable and posts a new one 2000 ms out, so three toggles within two seconds give one
        // sync two seconds after the last.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        if (mSyncRunnable != null) {
            mHandler.removeCallbacks(mSyncRunnable);
        }
        mSyncRunnable = new Runnable() {
            @Override
            public void run() {
                // Opens and closes its own Realm instance rather than using mRealm.
                Realm realm = Realm.getDefaultInstance();
                ApplicationSetting.syncSettingFromPreferenceToDB(getContext(), realm);
                realm.close();
            }
        };
        // The handler is bound to the looper of the thread that first called this method.
        mHandler.postDelayed(mSyncRunnable, 2000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // If a sync was scheduled since the last stop, the pending one is cancelled and the copy
        // done at once with mRealm. This also runs when the runnable already ran, since
        // mSyncRunnable is not cleared after running.
        if (mHandler != null && mSyncRunnable != null) {
            mHandler.removeCallbacks(mSyncRunnable);
            ApplicationSetting.syncSettingFromPreferenceToDB(getContext(), mRealm);
        }
        // With the handler dropped, the check above is false until updateLocalDatabase runs again.
        mHandler = null;
    }
}
