package com.melvitra.voip.settings.security;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.melvitra.voip.R;
import com.melvitra.voip.local.ApplicationSetting;
import com.melvitra.voip.registration.EnterCurrentPasswordFragment;
import com.melvitra.voip.utils.GLog;

/**
 * The PIN gate. The intent extra "arg_mode" picks what PinCodeFragment does: 100 sets up a PIN,
 * 1000 enters a new PIN (change or new length), 1001 unlocks the app on return to the
 * foreground, 1002 unlocks the settings. The fragment finishes this activity with RESULT_OK on
 * success and RESULT_CANCELED on back or skip. In the unlock modes Touch ID, when enabled, is
 * offered over the PIN pad. A forgotten PIN is replaced after the account password is checked.
 */
public class SecurityCheckActivity extends AppCompatActivity {
    private static final String TAG = "SecurityCheckActivity";

    private static final String EXTRA_MODE = "arg_mode";
    private static final int MODE_ADD_PIN = 100;
    private static final int MODE_NEW_PIN = 1000;
    private static final int MODE_UNLOCK_APP = 1001;
    private static final int MODE_UNLOCK_SETTINGS = 1002;
    private static final String FINGERPRINT_TAG = "fingerprint";

    private int mMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_check);
        mMode = getIntent().getIntExtra(EXTRA_MODE, MODE_ADD_PIN);
        GLog.d(TAG, "onCreate mode " + mMode);

        // Skipping only makes sense while setting up a PIN; anywhere else it would open the lock.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v,
                            Bundle savedState) {
                        if (f instanceof PinCodeFragment) {
                            v.findViewById(R.id.skip_add_pin).setVisibility(
                                    mMode == MODE_ADD_PIN ? View.VISIBLE : View.GONE);
                        }
                    }
                }, false);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, PinCodeFragment.newInstance(mMode))
                    .commit();
            if ((mMode == MODE_UNLOCK_APP || mMode == MODE_UNLOCK_SETTINGS)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ApplicationSetting.getTouchIDEnabled(this)) {
                FingerPrintDialogFragment.newInstance(FingerPrintDialogFragment.FALL_BACK_PIN)
                        .show(getSupportFragmentManager(), FINGERPRINT_TAG);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the password or new-PIN step first; on the first PIN screen the fragment
        // decides the result.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof PinCodeFragment) {
            ((PinCodeFragment) fragment).handleBackPress();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called by PinCodeFragment's "forgot PIN": the account password has to be entered first.
     */
    public void forgotPin() {
        GLog.d(TAG, "forgotPin");
        showStep(EnterCurrentPasswordFragment.newInstance("CheckForResetPin"));
    }

    /**
     * Called by EnterCurrentPasswordFragment once the account password is checked: a new PIN is
     * entered twice, saved, and the check ends with RESULT_OK.
     */
    public void resetPin() {
        GLog.d(TAG, "resetPin");
        showStep(PinCodeFragment.newInstance(MODE_NEW_PIN));
    }

    private void showStep(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
