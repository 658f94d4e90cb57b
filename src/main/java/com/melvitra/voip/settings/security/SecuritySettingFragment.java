/*
 * Shows the security settings as a preference list in one of two modes. With no root key it is the
 * main screen with the PIN summary row, the fingerprint switch and the account password row. With
 * a root key it is the PIN sub screen with the enable switch, the change-PIN row, the PIN type
 * list and a hint shown while the PIN is off. Each view creation binds the widgets for its mode
 * and copies the stored default SharedPreferences values into them. Toggling a switch either
 * launches SecurityCheckActivity for a result or calls updateLocalDatabase, which pushes
 * preference values to Realm through ApplicationSetting after a 2 second delay or at once in
 * onStop.
 */
package com.melvitra.voip.settings.security;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.melvitra.voip.MelviTraApp;
import com.melvitra.voip.R;
import com.melvitra.voip.contact.LocalContactManager;
import com.melvitra.voip.http.ApiUserData;
import com.melvitra.voip.local.ApplicationSetting;
import com.melvitra.voip.registration.UpdateAccountActivity;
import com.melvitra.voip.settings.CustomListPreference;
import com.melvitra.voip.settings.DescriptionItemPreference;
import com.melvitra.voip.settings.MainItemPreference;
import com.melvitra.voip.settings.MainItemSwitchPreference;
import com.melvitra.voip.utils.GLog;

import io.realm.Realm;

/**
 * One class serves both screens, and onCreatePreferences decides which. Only the fields of the
 * current screen are non-null, which is why most helpers null-check them.
 */
public class SecuritySettingFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    private static final String TAG = "SecuritySettingFragment";

    /**
     * The activity for this code is started by the parent fragment, so its result arrives at that
     * fragment first.
     */
    private static final int REQUEST_CODE_CHANGE_PIN_TYPE = 100;
    /**
     * Public so other code can recognise the add-PIN result; when that result is canceled,
     * onActivityResult clears the PIN state.
     */
    public static final int REQUEST_CODE_ADD_PIN_CODE = 10;


    private MainItemPreference mPinCodePreference, mChangePinCodePreference, mPasswordPreference;
    private MainItemSwitchPreference mTouchIDPreference, mSubPinCodeSwitchPref;
    private CustomListPreference mPinTypeListPref, mPinUsedForListPref;
    private DescriptionItemPreference mPinDisableDescPref;
    private PreferenceScreen mPinCodePreferenceScreen;

    /**
     * True when the fragment was created without a root key, so it shows the top-level screen
     * rather than the nested PIN screen.
     */
    private boolean mIsMainScreen;

    /**
     * Held open from onCreate to onDestroy and used for the PIN lookup and for the immediate sync
     * in onStop; the delayed sync opens its own instance.
     */
    protected Realm mRealm;

    /**
     * Both are created lazily by updateLocalDatabase, and at most one sync is pending at a time;
     * onStop drops the handler so the next update builds a new one.
     */
    private Handler mHandler;
    private Runnable mSyncRunnable;

    public static SecuritySettingFragment newInstance() {
        SecuritySettingFragment instance = new SecuritySettingFragment();
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRealm = Realm.getDefaultInstance();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        GLog.d(TAG, "onCreatePreferences " + this + " " + rootKey);
        // An empty or null root key inflates the whole XML; a key such as the nested PIN screen's
        // key inflates only that subtree.
        mIsMainScreen = TextUtils.isEmpty(rootKey);
        setPreferencesFromResource(R.xml.security_preference, rootKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        GLog.d(TAG, "onCreateView " + this);

        setDivider(new ColorDrawable(getResources().getColor(R.color.dark_theme_non_item_background_color)));
        setDividerHeight(getResources().getDimensionPixelSize(R.dimen.or_divider_height));

        getListView().setPadding(0, getResources().getDimensionPixelSize(R.dimen.ngn_setting_layout_padding_top), 0, 0);
        getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Runs after super.onCreateView, when the preference screen already exists. Because it
        // runs on every view creation, coming back to this screen rebinds the fields and re-reads
        // the stored values.
        initPreferences();

        return rootView;
    }

    private void initPreferences() {
        if (mIsMainScreen) {
            mPinCodePreference = (MainItemPreference) getPreferenceScreen().
                    findPreference(getString(R.string.pin_code_preference_key));

            mTouchIDPreference = (MainItemSwitchPreference) getPreferenceScreen().
                    findPreference(getString(R.string.use_touch_id_preference_key));
            mTouchIDPreference.setOnPreferenceChangeListener(this);

            mPinCodePreferenceScreen = (PreferenceScreen) getPreferenceScreen().
                    findPreference(getString(R.string.sub_pin_code_preference_screen_key));
            // The nested PIN screen stays hidden in the list; clicking the visible PIN row opens
            // it from code (see onPreferenceTreeClick).
            mPinCodePreferenceScreen.setVisible(false);

            mPasswordPreference = (MainItemPreference) getPreferenceScreen().
                    findPreference(getString(R.string.password_preference_key));
            // Shows the stored SIP password as the summary, or a row of dots when it is empty.
            mPasswordPreference.setSummary(TextUtils.isEmpty(ApiUserData.SIP_PASSWORD) ? "......." : ApiUserData.SIP_PASSWORD);
            mPasswordPreference.setIsForPassword();

            syncStatusForMainScreenPref();

            // Devices without fingerprint support do not see the switch at all.
            if (!ApplicationSetting.isFingerprintSupport(getContext())) {
                mTouchIDPreference.setVisible(false);
            }
        } else {
            GLog.i(TAG, "** initPreferences ** sub screen else hit");

            mSubPinCodeSwitchPref = (MainItemSwitchPreference) getPreferenceScreen().
                    findPreference(getString(R.string.sub_pin_code_preference_key));
            mSubPinCodeSwitchPref.setOnPreferenceChangeListener(this);

            mChangePinCodePreference = (MainItemPreference) getPreferenceScreen().
                    findPreference(getString(R.string.change_pin_preference_key));

            mPinUsedForListPref = (CustomListPreference) getPreferenceScreen().
                    findPreference(getString(R.string.use_pin_for_list_preference_key));

            mPinTypeListPref = (CustomListPreference) getPreferenceScreen().
                    findPreference(getString(R.string.choose_pin_type_list_preference_key));
            // The type list reacts to clicks rather than value changes, so that a PIN check can
            // run first (see onPreferenceClick).
            mPinTypeListPref.setOnPreferenceClickListener(this);
            mPinDisableDescPref = (DescriptionItemPreference) getPreferenceScreen().
                    findPreference(getString(R.string.disable_pin_description_preference_key));

            syncStatusForSubScreenPref();
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        GLog.d(TAG, "onPreferenceTreeClick " + preference.getKey());

        // Preferences without a key go straight to the default handling.
        if (TextUtils.isEmpty(preference.getKey()))
            return super.onPreferenceTreeClick(preference);

        if (preference.getKey().equals(getString(R.string.pin_code_preference_key))) {
            // Clicking the hidden nested screen makes the library ask the callback fragment, which
            // is the parent (see getCallbackFragment), to show the PIN sub screen.
            mPinCodePreferenceScreen.performClick();
        } else if (preference.getKey().equals(getString(R.string.change_pin_preference_key))) {
            changePinPrefClicked();
        } else if (preference.getKey().equals(getString(R.string.password_preference_key))) {
            // Opens the account update activity in password mode; no result is awaited.
            Intent intent = new Intent(getContext(), UpdateAccountActivity.class);
            intent.putExtra("update_type", "update_password");
            startActivity(intent);
        }

        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        GLog.d(TAG, "onPreferenceChange " + preference + " " + newValue);

        // This runs before the new value is stored, so the stored flag still holds the old state
        // here.
        if (preference.getKey().equals(getString(R.string.sub_pin_code_preference_key))) {
            // Turning the PIN off needs confirmation, and the dialog reverts the switch if the
            // user declines.
            if (!(Boolean) newValue) {
                showDisablePinDialog();
            } else {
                startAddPinActivity();
                // True is passed in because the stored flag is not yet updated. This shows the
                // change-PIN row right away, and a canceled add-PIN result undoes it.
                syncStatusForSubScreenPref(true);
            }
        } else if (preference.getKey().equals(getString(R.string.use_touch_id_preference_key))) {
            touchIdPinPrefClicked((Boolean) newValue);
        }

        // Returning true always accepts the new value, so any revert happens afterwards by setting
        // the switch back.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        GLog.d(TAG, "onPreferenceClick " + preference.getKey());

        // The PIN type can be changed only while the PIN is enabled; otherwise the click does
        // nothing further.
        boolean isEnable = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(getResources().getString(R.string.sub_pin_code_preference_key), false);
        if (isEnable) {
            if (preference.getKey().equals(getString(R.string.choose_pin_type_list_preference_key))) {
                pinTypeChanged();
            }
        }

        return true;
    }

    @Override
    public Fragment getCallbackFragment() {
        // PreferenceFragmentCompat sends its screen and dialog navigation callbacks to this
        // fragment, so the parent handles opening the nested PIN screen.
        return getParentFragment();
    }

    /**
     * The PIN row summary reads enabled or disabled, and the fingerprint switch takes the stored
     * value; both flags default to off when they are missing.
     */
    private void syncStatusForMainScreenPref() {
        boolean isEnable = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(getResources().getString(R.string.sub_pin_code_preference_key), false);
        if (mPinCodePreference != null) {
            mPinCodePreference.setSummary(isEnable ? getResources().getString(R.string.enabled)
                    : getResources().getString(R.string.disabled));
        }

        boolean isToucIDEnabled = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(getResources().getString(R.string.use_touch_id_preference_key), false);
        if (mTouchIDPreference != null) {
            mTouchIDPreference.setChecked(isToucIDEnabled);
        }
    }

    private void syncStatusForSubScreenPref() {
        boolean isEnable = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(getResources().getString(R.string.sub_pin_code_preference_key), false);

        // With the PIN off, fingerprint unlock is switched off as well, so the two settings cannot
        // disagree.
        if (!isEnable) {
            ApplicationSetting.setTouchIDDisabled(getContext());
        }

        syncStatusForSubScreenPref(isEnable);
    }

    /**
     * Exactly one of the two rows is visible: the hint when the PIN is off, the change-PIN row
     * when it is on.
     */
    private void syncStatusForSubScreenPref(boolean isEnable) {
        if (mPinDisableDescPref != null) {
            mPinDisableDescPref.setVisible(!isEnable);
        }
        if (mChangePinCodePreference != null) {
            mChangePinCodePreference.setVisible(isEnable);
        }
    }

    private void changePinPrefClicked() {
        Intent intent = new Intent(getContext(), SecurityCheckActivity.class);
        // Uses the same mode value as the PIN type check, but the activity is started without
        // waiting for a result.
        intent.putExtra("arg_mode", 1000);
        startActivity(intent);
    }

    private void touchIdPinPrefClicked(boolean isOn) {
        // Turning fingerprint off is always saved. Turning it on is saved only when a PIN is
        // enabled and fingerprint authentication is available; otherwise a dialog explains why and
        // turns the switch back off.
        if (!isOn) {
            updateLocalDatabase();
        } else {
            if (ApplicationSetting.getPinCodeEnable(getContext())
                    && ApplicationSetting.isFingerprintAuthAvailable(getContext())) {
                updateLocalDatabase();
            } else if (isOn) {
                showNotAvailableTouchIDDialog();
            }
        }
    }

    private void pinTypeChanged() {
        Intent intent = new Intent(getContext(), SecurityCheckActivity.class);
        intent.putExtra("arg_mode", 1000);
        getParentFragment().startActivityForResult(intent, REQUEST_CODE_CHANGE_PIN_TYPE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GLog.d(TAG, "onActivityResult " + requestCode + " " + resultCode);

        if (requestCode == REQUEST_CODE_CHANGE_PIN_TYPE) {
            // A canceled check rolls the stored PIN type back to match the saved PIN and redraws
            // the list.
            if (resultCode == Activity.RESULT_CANCELED) {
                syncPinStatusWithDB();
                if (mPinTypeListPref != null) {
                    mPinTypeListPref.updateUI();
                }
            }
        } else if (requestCode == REQUEST_CODE_ADD_PIN_CODE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                // pin was not added
                if (mSubPinCodeSwitchPref != null) {
                    mSubPinCodeSwitchPref.setChecked(false);
                    syncStatusForSubScreenPref();
                } else {
                    // With no sub-screen switch bound, the stored PIN flag is cleared directly.
                    ApplicationSetting.setPinCodeEnable(getContext(), false);
                }
            }
        }
    }

    /**
     * Takes the PIN type from the length of the saved PIN; for example, a saved PIN "123456" gives
     * "6", and with no saved PIN it falls back to "4".
     */
    private void syncPinStatusWithDB() {
        String pin = LocalContactManager.getInstance().getPinCodeForCurrAccount(mRealm);
        if (TextUtils.isEmpty(pin)) {
            ApplicationSetting.setPinCodeTypePreference(getContext(), "4");
        } else {
            ApplicationSetting.setPinCodeTypePreference(getContext(), String.valueOf(pin.length()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in onCreate; onStop, which uses it, has already run by now.
        mRealm.close();
    }

    private void showDisablePinDialog() {
        final Dialog dialog = new Dialog(getContext());
        // Below Lollipop the default title bar is removed, because the custom layout supplies its
        // own title view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setContentView(R.layout.setting_custom_dialog_layout);

        TextView titleView = (TextView) dialog.findViewById(android.R.id.title);
        titleView.setText(R.string.disable_pin_title);

        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        messageView.setText(Html.fromHtml(getContext().getResources().getString(R.string.disable_pin_message)));

        TextView cancel = (TextView) dialog.findViewById(android.R.id.button2);
        // The Cancel button calls dismiss rather than cancel, so it must revert the switch itself;
        // the cancel listener below covers the back key.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Revert
                if (mSubPinCodeSwitchPref != null) {
                    mSubPinCodeSwitchPref.setChecked(true);
                }
                dialog.dismiss();
            }
        });

        TextView ok = (TextView) dialog.findViewById(android.R.id.button1);
        ok.setText(getString(android.R.string.ok));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch value false has been stored by now, so the sync hides the change-PIN
                // row and turns fingerprint off, and the delayed write saves the result.
                updateLocalDatabase();
                syncStatusForSubScreenPref();
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Revert
                if (mSubPinCodeSwitchPref != null) {
                    mSubPinCodeSwitchPref.setChecked(true);
                }
            }
        });

        dialog.show();
    }

    private void showNotAvailableTouchIDDialog() {
        final Dialog dialog = new Dialog(getContext());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setContentView(R.layout.setting_custom_dialog_layout);

        TextView titleView = (TextView) dialog.findViewById(android.R.id.title);
        titleView.setText(R.string.touch_id_no_available_title);

        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        // The message depends on why enabling failed: with a PIN set, the system's fingerprint
        // support is missing; without one, the PIN is missing.
        if (ApplicationSetting.getPinCodeEnable(getContext())) {
            messageView.setText(R.string.system_touch_id_no_available_message);
        } else {
            messageView.setText(R.string.touch_id_no_available_since_pin_message);
        }

        TextView cancel = (TextView) dialog.findViewById(android.R.id.button2);
        // Only an OK button is offered, and both it and cancelling turn the switch back off.
        cancel.setVisibility(View.GONE);

        TextView ok = (TextView) dialog.findViewById(android.R.id.button1);
        ok.setText(getString(android.R.string.ok));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Revert
                if (mTouchIDPreference != null) {
                    mTouchIDPreference.setChecked(false);
                }
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Revert
                if (mTouchIDPreference != null) {
                    mTouchIDPreference.setChecked(false);
                }
            }
        });

        dialog.show();
    }

    private void startAddPinActivity() {
        Intent intent = new Intent(MelviTraApp.getInstance(), SecurityCheckActivity.class);
        intent.putExtra("arg_mode", 100);
        // Started for a result so that a canceled PIN entry can revert the switch in
        // onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_ADD_PIN_CODE);
    }

    /**
     * Debounces saves: each call drops any pending sync and schedules a new one 2 seconds later,
     * so quick toggles cause a single write. For example, calls at 0 s and 1.5 s give one sync at
     * about 3.5 s.
     */
    public void updateLocalDatabase() {
        if (mHandler == null) {
            // The handler is bound to the looper of the calling thread, which here is the UI
            // thread of the preference listeners, so the sync runs there too.
            mHandler = new Handler();
        }
        if (mSyncRunnable != null) {
            mHandler.removeCallbacks(mSyncRunnable);
        }

        mSyncRunnable = new Runnable() {
            @Override
            public void run() {
                // Opens a fresh Realm for the delayed sync and closes it afterwards, independent
                // of mRealm.
                Realm realm = Realm.getDefaultInstance();
                ApplicationSetting.syncSettingFromPreferenceToDB(getContext(), realm);
                realm.close();
            }
        };

        mHandler.postDelayed(mSyncRunnable, 2000); // 2 seconds delay pending
    }

    @Override
    public void onStop() {
        super.onStop();

        // Flushes a pending sync at once rather than letting it fire after the screen is gone.
        // mSyncRunnable is not cleared after it runs, so this also syncs again when a scheduled
        // sync has already run.
        if (mHandler != null && mSyncRunnable != null) {
            mHandler.removeCallbacks(mSyncRunnable);
            // sync right now
            ApplicationSetting.syncSettingFromPreferenceToDB(getContext(), mRealm);
        }
        // Dropping the handler means the next updateLocalDatabase starts fresh, and a later onStop
        // with no new changes skips the sync.
        mHandler = null;
    }
}
