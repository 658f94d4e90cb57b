/*
 * Hosts either the settings fragment or the security fragment, chosen by the ARG_INTENT extra,
 * under a toolbar with an up button. When a PIN is enabled and stored for the current account, it
 * starts a PIN check activity at creation and finishes if that check is cancelled. Back presses
 * and the up button first go to the hosted fragment's handleBackPress and close the activity only
 * when the fragment declines. A Realm instance opened in onCreate is closed in onDestroy.
 */
package com.melvitra.voip.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.melvitra.voip.MainActivity;
import com.melvitra.voip.R;
import com.melvitra.voip.contact.LocalContactManager;
import com.melvitra.voip.local.ApplicationSetting;
import com.melvitra.voip.settings.security.SecurityCheckActivity;
import com.melvitra.voip.settings.security.SecurityFragment;
import com.melvitra.voip.utils.GLog;

import io.realm.Realm;

public class SettingsActivity extends AppCompatActivity {
    private static final String TAG = "SettingsActivity";

    public static final String ARG_INTENT = "ARG_INTENT";
    public static final int INTENT_FOR_SETTING = 100;
    public static final int INTENT_FOR_SECURITY = 1000;
    /**
     * Request code for the PIN check; a cancelled result for it closes this activity.
     */
    public static final int ENTER_PIN_REQUEST_CODE = 9993;

    Fragment mMainFragment;

    /**
     * Opened in onCreate and closed in onDestroy; showPinCodeIfNeed reads the stored PIN through
     * it.
     */
    protected Realm mRealm;
    private View mProgressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRealm = Realm.getDefaultInstance();

        // Without the extra the settings screen is used; any other value, such as
        // INTENT_FOR_SECURITY, selects the security fragment.
        int intent = getIntent().getIntExtra(ARG_INTENT, INTENT_FOR_SETTING);
        if (intent == INTENT_FOR_SETTING) {
            getSupportActionBar().setTitle(R.string.title_activity_settings);
            mMainFragment = SettingFragment.newInstance();
        } else {
            getSupportActionBar().setTitle(R.string.title_activity_security);
            mMainFragment = SecurityFragment.newInstance();
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, mMainFragment)
                .commit();
        // The fragment is committed whatever the PIN state, so access is governed by the PIN
        // activity's result in onActivityResult.
        showPinCodeIfNeed();
        // Looked up after setContentView; showProgress and hideProgress check it for null before
        // use.
        mProgressView = findViewById(R.id.load_progress);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.appbar_layout).setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // If the fragment handles the up press, the activity stays. Otherwise finish()
                // runs and control falls into the default branch, so the superclass still handles
                // the item.
                if (mMainFragment != null && mMainFragment instanceof MainActivity.BackPressHandler
                        && ((MainActivity.BackPressHandler) mMainFragment).handleBackPress()) {
                    handled = true;
                    break;
                }
                finish();
                // falls through to the default handling
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance, such as popping a pushed settings screen; only when
        // it returns false does the default back behaviour close the activity.
        if (mMainFragment != null && mMainFragment instanceof MainActivity.BackPressHandler
                && ((MainActivity.BackPressHandler) mMainFragment).handleBackPress()) {
            // do nothing.
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled PIN check closes the activity; RESULT_OK or other request codes leave
        // the settings open.
        if (requestCode == ENTER_PIN_REQUEST_CODE && resultCode == RESULT_CANCELED) {
            Log.d(TAG, "Can't access to settings without pin code");
            finish();
        }
    }

    private void showPinCodeIfNeed() {
        // A check needs both the pin-enabled setting and a non-empty stored PIN; if either is
        // missing, the settings open without a check.
        if (ApplicationSetting.getPinCodeEnable(this)) {
            String pinCode = LocalContactManager.getInstance().getPinCodeForCurrAccount(mRealm);
            GLog.d(TAG, "PIN CODE EXIST : " + !TextUtils.isEmpty(pinCode));
            if (!TextUtils.isEmpty(pinCode)) {
                Intent intent = new Intent(this, SecurityCheckActivity.class);
                intent.putExtra("arg_mode", 1002);
                startActivityForResult(intent, ENTER_PIN_REQUEST_CODE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRealm.close();
    }

    public void showProgress() {
        if (mProgressView != null) mProgressView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        if (mProgressView != null) mProgressView.setVisibility(View.GONE);
    }
}
