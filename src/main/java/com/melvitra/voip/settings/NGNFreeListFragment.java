/*
 * Shows two lists on one settings page: the numbers already held, read from the local Realm
 * `DIDsObject` records, and the numbers still free, fetched from the server. `onViewCreated` looks
 * up the categories and helper rows, fills the held list from local data, then starts the
 * free-list request. A change listener on the live Realm result rebuilds the held list and fetches
 * the free list again whenever the stored records change. After the free-list request finishes, or
 * after the offline check fails, `updateUI` reveals the description row and shows the placeholder
 * row only when both categories are empty. The Realm instance and its live result are opened once
 * and released in `onDestroy`.
 */
package com.melvitra.voip.settings;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvitra.voip.MelviTraApp;
import com.melvitra.voip.R;
import com.melvitra.voip.db.server.DIDsObject;
import com.melvitra.voip.db.server.RealmServerObjectSwitcher;
import com.melvitra.voip.http.JsonDataHandle;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.lib.MyDIDNumberObject;
import com.melvitra.voip.lib.MyDevice;
import com.melvitra.voip.lib.NewDIDNumberObject;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.JsonObjectConvertUtils;
import com.google.gson.JsonObject;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Show my allocated DIDNumbers and get other free DIDNumber list from server.
 *
 */
public class NGNFreeListFragment extends PreferenceFragmentCompat implements
        RealmChangeListener<RealmResults<DIDsObject>> {
    private static final String TAG = "NGNFreeListFragment";

    /**
     * Both categories are emptied and refilled on every rebuild, and `updateUI` reads their row
     * counts to decide whether the placeholder row is shown.
     */
    private PreferenceCategory mAllocatedNGNCategory;
    private PreferenceCategory mFreeNGNListCategory;
    /**
     * Placeholder row that `updateUI` shows only when neither category holds a row.
     */
    private Preference mNoNGNPreference;
    private Preference mNGNDescPreference;

    /**
     * Opened on first use by `loadMyMelvitraNumbers` and closed in `onDestroy`. `mMyDidObjects` is
     * a live query on this instance, so the instance has to stay open while that result is read.
     */
    private Realm mRealm;
    private RealmResults<DIDsObject> mMyDidObjects;

    public static NGNFreeListFragment newInstance() {
        NGNFreeListFragment fragment = new NGNFreeListFragment();
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        GLog.d(TAG, "onCreatePreferences " + this + " " + rootKey);
        // The lookups in `onViewCreated` fetch the categories and rows by keys that must exist in
        // this resource, or the casts and `setVisible` calls there fail.
        addPreferencesFromResource(R.xml.setting_ngn_register_preference);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        GLog.d(TAG, "onViewCreated " + this + " " + view);
        super.onViewCreated(view, savedInstanceState);
        setDivider(new ColorDrawable(getResources().getColor(
                R.color.dark_theme_non_item_background_color)));
        setDividerHeight(getResources().getDimensionPixelSize(R.dimen.or_divider_height));
        getListView().setPadding(0, getResources().getDimensionPixelSize(R.dimen.ex_standard_margin_s), 0,
                getResources().getDimensionPixelSize(R.dimen.ngn_setting_layout_padding_top));
        getListView().setBackgroundColor(getResources().getColor(
                R.color.dark_theme_non_item_background_color));

        mAllocatedNGNCategory =
                (PreferenceCategory) findPreference(
                        getString(R.string.allocated_ngn_list_category_key));
        mFreeNGNListCategory =
                (PreferenceCategory) findPreference(
                        getString(R.string.free_ngn_list_category_key));
        mNoNGNPreference = findPreference(
                getString(R.string.no_free_ngn_list_preference_key));
        mNGNDescPreference = findPreference(getString(R.string.ngn_description_preference_key));
        // Both rows start hidden. The description only appears once `updateUI` runs, which happens
        // only on the authorized path of `listFreeDIDs`.
        mNoNGNPreference.setVisible(false);
        mNGNDescPreference.setVisible(false);

        // Held numbers come from local data first, so they can appear while the network request
        // for free numbers is still pending.
        loadMyMelvitraNumbers();
        listFreeDIDs();
    }

    /**
     * Rebuilds the free category from scratch. A null or empty list leaves it empty, and if the
     * held category is also empty, `updateUI` then shows the placeholder.
     */
    private void showMelvitraNumbersFreeList(ArrayList<NewDIDNumberObject> dids) {
        mFreeNGNListCategory.removeAll();
        if (dids == null || dids.size() == 0) { return; }

        for (NewDIDNumberObject obj : dids) {
            MelvitraNumberPreference preference =
                    new MelvitraNumberPreference(getActivity());
            // The free rows are bound with action code 100, while allocated rows use 10000;
            // MelvitraNumberPreference receives these codes to tell the two kinds of row apart.
            preference.setDatas(getParentFragment(), obj, 100);
            mFreeNGNListCategory.addPreference(preference);
        }
    }

    /**
     * Does nothing at all without authorization, so `updateUI` never runs and both helper rows
     * stay hidden. When offline, the existing rows are kept and only `updateUI` and a toast run.
     * Otherwise the request runs asynchronously, and the progress indicator covers it until either
     * callback calls `hideProgress`.
     */
    private void listFreeDIDs() {
        if (RemoteAPI.isAuthorized()) {
            if (!MyDevice.isInternetConnected(MelviTraApp.getInstance())) {
                updateUI();
                Toast.makeText(getContext(), R.string.no_network_connection, Toast.LENGTH_SHORT).show();
            } else {
                showProgress();
                RemoteAPI.listFreeDIDs().enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        GLog.d(TAG, "listFreeDIDs " + response.body());
                        // On a response the server reports as unsuccessful, or once the page is
                        // detached, the previous free list is left in place; only updateUI and
                        // hideProgress run.
                        if (response != null && getActivity() != null &&
                                JsonDataHandle.getResultForJason(response.body())) {
                            // Converts the response body into the list that
                            // `showMelvitraNumbersFreeList` turns into rows.
                            ArrayList<NewDIDNumberObject> result =
                                    JsonObjectConvertUtils.getDidsObjectFromJason(response.body());
                            showMelvitraNumbersFreeList(result);
                        }
                        updateUI();
                        hideProgress();
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Log.d(TAG, "listFreeDIDs onFailure " + t);
                        updateUI();
                        hideProgress();
                    }
                });
            }
        }
    }

    /**
     * The Realm instance and the query are created only on the first call, so the change listener
     * is registered once. Every call still rebuilds the held rows.
     */
    private void loadMyMelvitraNumbers() {
        if (mRealm == null) {
            mRealm = Realm.getDefaultInstance();
        }

        if (mMyDidObjects == null) {
            mMyDidObjects = mRealm.where(DIDsObject.class).findAll();
            mMyDidObjects.addChangeListener(this);
        }

        showAllocatedNumbers();
    }

    /**
     * Converts the live Realm result to `MyDIDNumberObject` items, then adds one row per item
     * bound with action code 10000. An empty result leaves the category empty.
     */
    private void showAllocatedNumbers() {
        mAllocatedNGNCategory.removeAll();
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
     * Runs when the stored `DIDsObject` records change. The free list is fetched again as well, so
     * the server's current free numbers replace the old rows.
     */
    @Override
    public void onChange(RealmResults<DIDsObject> element) {
        showAllocatedNumbers();
        listFreeDIDs();
    }

    private void updateUI() {
        if (mNGNDescPreference != null) {
            mNGNDescPreference.setVisible(true);
        }

        // Example: 2 held rows and 0 free rows hides the placeholder, while 0 and 0 shows it. The
        // description row is made visible in both cases.
        if ((mAllocatedNGNCategory != null && mAllocatedNGNCategory.getPreferenceCount() > 0) ||
                (mFreeNGNListCategory != null && mFreeNGNListCategory.getPreferenceCount() > 0)) {
            mNoNGNPreference.setVisible(false);
        } else {
            mNoNGNPreference.setVisible(true);
        }
    }

    /**
     * Only has an effect when the hosting activity is a `SettingsActivity`. Under any other host
     * no progress indicator appears, and `hideProgress` likewise does nothing.
     */
    public void showProgress() {
        if (getActivity() instanceof SettingsActivity) {
            ((SettingsActivity) getActivity()).showProgress();
        }
    }

    public void hideProgress() {
        if (getActivity() instanceof SettingsActivity) {
            ((SettingsActivity) getActivity()).hideProgress();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener goes too: a later change would fetch the free list for a fragment gone.
        if (mMyDidObjects != null) mMyDidObjects.removeAllChangeListeners();
        mMyDidObjects = null;
        // Nulling both fields means a later call to `loadMyMelvitraNumbers` would open a fresh
        // instance and query.
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
    }
}
