/*
 * Holds the security settings inside its own child container, so nested preference screens open
 * and close without leaving this fragment. On first creation the container gets the root settings
 * fragment; opening a nested screen swaps in a new settings fragment rooted at that screen's key
 * and records the swap on the child back stack. Back presses unwind that stack before reaching the
 * caller, and activity results go to whichever fragment currently fills the container.
 */
package com.melvitra.voip.settings.security;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvitra.voip.MainActivity;
import com.melvitra.voip.R;
import com.melvitra.voip.utils.GLog;

/**
 * The security screen of SettingsActivity: hosts SecuritySettingFragment, and pushes its nested
 * PIN screen (a second SecuritySettingFragment rooted at that screen) on the child back stack.
 */
public class SecurityFragment extends Fragment
        implements MainActivity.BackPressHandler, PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
    private static final String TAG = "SecurityFragment";

    public static SecurityFragment newInstance() {
        return new SecurityFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // On recreation the child fragment manager restores the fragment already in the container,
        // so adding one again here would put a second root screen on top of it.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.setting_fragment_container, SecuritySettingFragment.newInstance())
                    .commit();
        }
        return view;
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
        GLog.d(TAG, "onPreferenceStartScreen " + pref.getKey());
        SecuritySettingFragment fragment = SecuritySettingFragment.newInstance();
        Bundle args = new Bundle();
        // PreferenceFragmentCompat reads this argument to build its preferences from the named
        // nested screen instead of the whole hierarchy.
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.getKey());
        fragment.setArguments(args);
        // Replacing rather than adding keeps one screen in the container, and the back stack
        // entry, named after the screen key, restores the previous screen when popped.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.setting_fragment_container, fragment)
                .addToBackStack(pref.getKey())
                .commit();
        // True reports that the nested screen was shown here.
        return true;
    }

    @Override
    public boolean handleBackPress() {
        // A non-empty child stack means a nested screen is showing: popping it returns to the
        // screen below, and true tells the caller the press is consumed. At the root screen false
        // leaves the press to the caller.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    /**
     * SecuritySettingFragment starts the PIN-type check through this fragment, so its result is
     * handed on to the screen shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a nested screen is pushed this finds the nested fragment, not the root one, so the
        // result reaches the screen that is shown.
        Fragment shown = getChildFragmentManager().findFragmentById(R.id.setting_fragment_container);
        if (shown != null) {
            shown.onActivityResult(requestCode, resultCode, data);
        }
    }
}
