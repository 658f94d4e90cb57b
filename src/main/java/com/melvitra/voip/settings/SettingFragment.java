/*
 * Hosts the settings screens in one container and keeps its own stack of pushed child fragments
 * next to the child fragment manager's back stack. onCreateView shows the main preference fragment
 * as the base of that stack. Clicks on nested preference screens and the public show methods push
 * more fragments through addFragment. Back presses from the activity, or the home menu item, pop
 * them through handleBackPress. The stack size sets both the child fragment tags and whether a
 * MainActivity host shows back navigation. Results from the country picker go to a one-shot
 * listener; other results go to the sub security fragment while it is shown.
 */
package com.melvitra.voip.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.melvitra.voip.MainActivity;
import com.melvitra.voip.R;
import com.melvitra.voip.SelectCountryActivity;
import com.melvitra.voip.lib.NewDIDNumberObject;
import com.melvitra.voip.utils.GLog;

import java.util.Stack;

public class SettingFragment extends Fragment
        implements MainActivity.MenuItemListener, MainActivity.BackPressHandler,
                   PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
    private static final String TAG = "SettingFragment";

    private static final String SUB_SECURITY_FRAGMENT_TAG = "SUB_SECURITY_FRAGMENT_TAG";
    private static final String SETTING_FRAGMENT_TAG = "main_setting_fragment_";
    private static final int SELECT_COUNTRY_REQUEST_CODE = 2000;
    

    /**
     * Holds the fragments pushed through showMainSettingPreference and addFragment, with the main
     * preference fragment at the bottom, so a size above 1 means a pushed screen is showing.
     */
    private Stack<Fragment> mFragmentStack;
    private SettingPreferenceFragment mMainSettingPrefFragment;
    private SettingPreferenceFragment mSubSettingPrefFragment;
    /**
     * Set true when the main fragment is shown or returned to, and false when the sub security
     * screen replaces it; onActivityResult forwards results to the sub fragment only while this is
     * false.
     */
    private boolean mIsInMainScreen;

    public interface OnCountryCodeListener {
        void countryCodeResult(String countryISO, String dialCode);
    }

    /**
     * Use this factory method to create a new instance of this fragment
     *
     * @return A new instance of fragment SettingFragment.
     */
    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        return fragment;
    }

    public SettingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView, so it exists before onCreateView calls
        // showMainSettingPreference.
        mFragmentStack = new Stack<Fragment>();
        GLog.d(TAG, "onCreate " + this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView " + this);
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // Runs on every view creation; after onDestroyView has cleared the stack and the main
        // fragment, a new main fragment is created and pushed here.
        showMainSettingPreference();

        return view;
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView " + this);
        super.onDestroyView();
        // Empties the stack and drops the main fragment, so the next onCreateView builds them
        // again instead of reusing a fragment from the destroyed view.
        clearAllChildFragment();
    }

    @Override
    public void onMenuItemSetup(Menu menu) {
        updateMenuItem();
    }

    @Override
    public void onMenuItemClicked(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBackPress();
        }
    }

    @Override
    public boolean onSearchViewQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
        GLog.d(TAG, "onPreferenceStartScreen " + pref.getKey());
        // Only two screen keys are acted on here: the number screen pushes the NGN preference
        // fragment, and the pin code screen replaces the main fragment with the sub security
        // fragment; any other key does nothing.
        if (pref.getKey()
                .equals(getResources().getString(R.string.sub_globie_number_preference_key))) {
            showNGNSettingPreference(pref);
        } else if (pref.getKey().equals("sub_pin_code_preference_screen")) {
            showSubSecurityPreference(pref.getKey());
        }
        return false;
    }

    private void showMainSettingPreference() {
        // Creates and pushes the fragment only once per view lifetime, so repeated calls never add
        // a second base entry to the stack.
        if (mMainSettingPrefFragment == null) {
            mMainSettingPrefFragment = SettingPreferenceFragment.newInstance();
            mFragmentStack.push(mMainSettingPrefFragment);
        }

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The tag is built after the push, so the first main fragment gets suffix 1, giving
        // main_setting_fragment_1.
        ft.replace(R.id.setting_fragment_container, mMainSettingPrefFragment, getFragmentTag());
        ft.commit();
        mIsInMainScreen = true;
    }

    private void showSubSecurityPreference(final String key) {
        // One sub fragment instance is reused across visits, and its arguments are replaced before
        // each transaction.
        if (mSubSettingPrefFragment == null) {
            mSubSettingPrefFragment = SettingPreferenceFragment.newInstance();
        }
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle args = new Bundle();
        // The key goes in as ARG_PREFERENCE_ROOT, so the fragment can root its preferences at that
        // nested screen.
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, key);
        mSubSettingPrefFragment.setArguments(args);
        mFragmentStack.push(mSubSettingPrefFragment);
        ft.replace(R.id.setting_fragment_container, mSubSettingPrefFragment,
                SUB_SECURITY_FRAGMENT_TAG);
        // Recorded on the back stack under the screen key, so popping it brings back the main
        // fragment that this replace removed.
        ft.addToBackStack(key);
        ft.commit();
        updateMenuItem();
        mIsInMainScreen = false;
    }

    private void backToLastFragment() {
        // Pops the child back stack and removes the top tracked fragment in a separate
        // transaction, keeping both in step with the two records that addFragment makes.
        getChildFragmentManager().popBackStack();
        Fragment currFragment = mFragmentStack.pop();
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(currFragment);
        ft.commit();
        updateMenuItem();
        // A size of 1 means only the main fragment remains, so its UI is refreshed from the
        // current state.
        if (mFragmentStack.size() == 1) {
            // if back to main setting prefs, we need to update status for main prefs
            mMainSettingPrefFragment.syncStatusToUI();
            mMainSettingPrefFragment.syncStatusForMainScreenPref();
        }
        // Always marks the main screen as shown, whichever fragment was popped.
        mIsInMainScreen = true;
    }

    private void showNGNSettingPreference(PreferenceScreen pref) {
        GLog.d(TAG, "showNGNSettingPreference " + pref);
        addFragment(NGNPreferenceFragment.newInstance());
    }

    public void showNGNFreeListFragment() {
        GLog.d(TAG, "showNGNFreeListFragment");
        addFragment(NGNFreeListFragment.newInstance());
    }

    public void showNGNRegisterFragment(NewDIDNumberObject obj) {
        Fragment fragment = NGNRegisterFragment.newInstance();
        Bundle bundle = new Bundle();
        // The DID number reaches the register fragment as its did_number argument.
        bundle.putString("did_number", obj.getmDIDNumber());
        fragment.setArguments(bundle);
        addFragment(fragment);
    }

    private void addFragment(Fragment fragment) {
        // The push comes before getFragmentTag, so the tag suffix equals the new depth; the first
        // screen pushed over the main one gets suffix 2.
        mFragmentStack.push(fragment);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_slide_in, R.anim.fragment_slide_out,
                R.anim.fragment_slide_in, R.anim.fragment_slide_out);
        // add keeps the fragments below in the container, under the new one.
        ft.add(R.id.setting_fragment_container, fragment, getFragmentTag());
        // The back stack entry is named after the fragment class; the same slide animations play
        // on push and on pop.
        ft.addToBackStack(fragment.getClass().getName());
        ft.commit();
        updateMenuItem();
    }

    private String getFragmentTag() {
        return SETTING_FRAGMENT_TAG + mFragmentStack.size();
    }

    private void updateMenuItem() {
        // 0x10: setting menu items, 0x20: back navigation
        int mode = 16;
        // At depth 2 the mode becomes 0x10 | 0x20 = 0x30 and back navigation shows; at depth 1 it
        // stays 0x10.
        if (mFragmentStack.size() > 1) mode |= 0x20;
        // Only a MainActivity host receives the mode; under any other activity nothing is updated.
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).updateMenuItems(mode);
    }

    @Override
    public boolean handleBackPress() {
        boolean handled = false;
        if (mFragmentStack.size() > 1) {
            handled = true;
            // The keyboard is hidden before popping, so it does not stay open over the screen
            // returned to.
            hideSoftKeyBoard();
            backToLastFragment();
        }
        return handled;
    }

    private void clearAllChildFragment() {
        mFragmentStack.clear();
        mMainSettingPrefFragment = null;
    }

    protected void hideSoftKeyBoard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        View focusedView = getActivity().getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (focusedView != null) {
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Held until one successful country result is delivered, then cleared.
     */
    private OnCountryCodeListener mCountryCodeListener;

    public void startSelectCountryCode(OnCountryCodeListener listener) {
        // Stored before the picker starts, so onActivityResult can reach it; a second call before
        // the result arrives replaces the first listener.
        mCountryCodeListener = listener;
        Intent intent = new Intent(getContext(), SelectCountryActivity.class);
        startActivityForResult(intent, SELECT_COUNTRY_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GLog.d(TAG, "onActivityResult " + requestCode);
        // A country result carries the country_iso and country_code extras and is delivered only
        // on RESULT_OK.
        if (requestCode == SELECT_COUNTRY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String countryISO = data.getStringExtra("country_iso");
            String dialCode = data.getStringExtra("country_code");
            if (mCountryCodeListener != null) {
                mCountryCodeListener.countryCodeResult(countryISO, dialCode);
                mCountryCodeListener = null;
            }
        } else if (!mIsInMainScreen && mSubSettingPrefFragment != null) {
            mSubSettingPrefFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
