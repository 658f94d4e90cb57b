/*
 * Settings page that lists the numbers held, read from Realm `DIDsObject` records, beneath a
 * boolean preference that controls whether the register row and the require-info row are visible.
 * `onViewCreated` looks up the rows through `initPreferences`, which also applies the stored
 * boolean. It then loads the live Realm result and registers a change listener so the held list is
 * rebuilt on each change. Toggling the boolean updates visibility at once through
 * `onPreferenceChange`. The listener and the Realm instance are released in `onDestroy`.
 */
package com.melvitra.voip.settings;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.melvitra.voip.R;
import com.melvitra.voip.db.server.DIDsObject;
import com.melvitra.voip.db.server.RealmServerObjectSwitcher;
import com.melvitra.voip.lib.MyDIDNumberObject;
import com.melvitra.voip.utils.GLog;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * List my allocated numbers and show 'register' and 'require info' preference.
 *
 */
public class NGNPreferenceFragment extends PreferenceFragmentCompat implements
        Preference.OnPreferenceChangeListener,
        RealmChangeListener<RealmResults<DIDsObject>> {
    private static final String TAG = "NGNPreferenceFragment";

    private PreferenceCategory mAllocatedNGNCategory;
    private Preference mNgnPreference;
    /**
     * Register row, configured in `initPreferences` with action mode 10 and the parent fragment so
     * that it can act when tapped.
     */
    private MelvitraNumberPreference mNGNRegPreference;
    private Preference mRequireInfoPref;

    private Realm mRealm;
    private RealmResults<DIDsObject> mMyDidObjects;

    public static NGNPreferenceFragment newInstance() {
        NGNPreferenceFragment fragment = new NGNPreferenceFragment();
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        GLog.d(TAG, "onCreatePreferences " + this + " " + rootKey);
        addPreferencesFromResource(R.xml.setting_ngn_preference);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated " + this + " " + view);
        super.onViewCreated(view, savedInstanceState);
        setDivider(new ColorDrawable(getResources().getColor(
                R.color.dark_theme_non_item_background_color)));
        setDividerHeight(getResources().getDimensionPixelSize(R.dimen.or_divider_height));
        getListView().setPadding(0,
                getResources().getDimensionPixelSize(R.dimen.ngn_setting_layout_padding_top),
                0, 0);
        getListView().setBackgroundColor(getResources().getColor(
                R.color.dark_theme_non_item_background_color));

        // `initPreferences` must run first, because `showAllocatedNumbers` empties
        // `mAllocatedNGNCategory`, which is only assigned there.
        initPreferences();
        loadMyMelvitraNumbers();
    }

    private void initPreferences() {
        mNgnPreference = getPreferenceScreen().findPreference(
                getString(R.string.third_globie_number_preference_key));
        mNgnPreference.setOnPreferenceChangeListener(this);

        mNGNRegPreference = (MelvitraNumberPreference) getPreferenceScreen().findPreference(
                getString(R.string.ngn_register_preference_key));
        // Action mode 10 differs from the codes 10000 used for the held rows, so
        // `MelvitraNumberPreference` can tell this register row apart from them.
        mNGNRegPreference.setActionMode(10);
        mNGNRegPreference.setParentFragment(getParentFragment());
        mRequireInfoPref = getPreferenceScreen().findPreference(
                getString(R.string.ngn_require_info_preference_key));

        mAllocatedNGNCategory =
                (PreferenceCategory) findPreference(
                        getString(R.string.allocated_ngn_list_category_key));

        // Applies the stored boolean, defaulting to false, so both rows stay hidden until it has
        // been turned on.
        setPrefVisibility();
    }

    private void loadMyMelvitraNumbers() {
        // Created only once, so repeated calls reuse the same instance, and the listener below is
        // added a single time.
        if (mRealm == null) {
            mRealm = Realm.getDefaultInstance();
        }

        if (mMyDidObjects == null) {
            mMyDidObjects = mRealm.where(DIDsObject.class).findAll();
            mMyDidObjects.addChangeListener(this);
        }

        showAllocatedNumbers();
    }

    private void showAllocatedNumbers() {
        mAllocatedNGNCategory.removeAll();
        // With no stored records the category is simply left empty; no placeholder row exists on
        // this page.
        if (mMyDidObjects == null || mMyDidObjects.size() == 0) { return; }

        ArrayList<MyDIDNumberObject> didObjects = RealmServerObjectSwitcher
                .getMyDIDNumberListFromRealmList(mMyDidObjects);
        for (MyDIDNumberObject obj : didObjects) {
            MelvitraNumberPreference preference = new MelvitraNumberPreference(getContext());
            preference.setDatas(getParentFragment(), obj, 10000);
            mAllocatedNGNCategory.addPreference(preference);
        }
    }

    /**
     * The listener runs before the new value is stored, so visibility follows `newValue` rather
     * than the saved setting. Returning true lets the change be kept.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        GLog.d(TAG, "onPreferenceChange " + preference + " " + newValue);
        if (preference == mNgnPreference) {
            // The cast assumes this preference holds a boolean value, as the `getBoolean` read in
            // `setPrefVisibility` also does.
            setPrefVisibility((Boolean) newValue);
        }
        return true;
    }

    private void setPrefVisibility() {
        boolean isEnable = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(getString(R.string.third_globie_number_preference_key), false);
        setPrefVisibility(isEnable);
    }

    /**
     * Both rows always share one visibility state.
     */
    private void setPrefVisibility(boolean isEnable) {
        mNGNRegPreference.setVisible(isEnable);
        mRequireInfoPref.setVisible(isEnable);
    }

    /**
     * Only the held list is rebuilt here; this page has no free list to refresh.
     */
    @Override
    public void onChange(RealmResults<DIDsObject> element) {
        showAllocatedNumbers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed and the Realm instance closed along with the references.
        if (mMyDidObjects != null) {
            mMyDidObjects.removeAllChangeListeners();
        }
        mMyDidObjects = null;
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
    }
}
