/*
 * Hosts the registration flow as a two-page ViewPager: a phone-number page followed by a
 * code-confirmation page. The pages share data through the static storedValues map; fragments fill
 * it, and this activity reads it to show the SMS-sent message and to run the resend countdown from
 * a stored timestamp. onCreate sets up Facebook login first, then the layout and the pager. The
 * page-change listener reacts to each selected page through the fragment recorded in
 * registeredFragments. A successful Facebook login stores the token, opens LoginActivity and
 * closes this activity.
 */
package com.melvitra.voip.registration;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitra.voip.LoginActivity;
import com.melvitra.voip.R;
import com.melvitra.voip.contact.LocalContactManager;
import com.melvitra.voip.settings.security.PinCodeFragment;
import com.melvitra.voip.utils.GLog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import io.realm.Realm;

import java.util.HashMap;

import org.json.JSONObject;

public class RegistrationActivity extends FragmentActivity implements View.OnClickListener {

    static JSONObject usernameCheckResponse = null;
    public static Button nextButton;
    private static final String TAG = "RegistrationActivity";
    /**
     * Static so the values survive while the process lives; keys used in this document are
     * phoneNumber, codeSentTimestamp, firstName, lastName, password and facebookToken.
     */
    public static HashMap<String, String> storedValues = new HashMap<>();
    static SectionsPagerAdapter mSectionsPagerAdapter;
    public static ViewPager mViewPager;
    /**
     * Last page reported by onPageSelected; it starts at the phone page.
     */
    public static int currentIndex = 0;
    CallbackManager mFBCallbackManager;
    FacebookCallback mFacebookCallback;
    private LinearLayout bottomLayoutSignUp;
    private CoordinatorLayout mainLayout;

    /**
     * Maps each pager position to the fragment most recently created or restored for it; getItem
     * and instantiateItem both write here.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    // number of fragments used during registration
    private static final int NUMBER_OF_PAGES = 2;
    /**
     * Pager positions; getItem maps them to PhoneFragment and ConfirmFragment.
     */
    public static final int PHONE_FRAGMENT_ID = 0;
    public static final int CONFIRM_FRAGMENT_ID = 1;

    private static volatile RegistrationActivity instance;

    /**
     * Shared by every countdownText call, so starting a new countdown cancels the running one and
     * onDestroy can stop it.
     */
    private static CountDownTimer resendTimer;

    @Override
    protected void onResume() {
        super.onResume();
        // Together with getItemPosition returning POSITION_NONE, this makes the pager drop and
        // rebuild its pages on every resume.
        if (mSectionsPagerAdapter != null) {
            mSectionsPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back steps to the previous page; only on the first page does it close the activity as
        // usual.
        if (mViewPager.getCurrentItem() > 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataBindingUtil.setContentView(this, R.layout.register_fragment_activity);
        setupRegisterFacebookEnv();

        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        bottomLayoutSignUp = (LinearLayout) findViewById(R.id.bottom_layout);
        bottomLayoutSignUp.setVisibility(View.VISIBLE);
        mainLayout = (CoordinatorLayout) findViewById(R.id.register_coordinator);

        // Set the activity layout to use all available space.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A limit of three is more than the two pages, so both pages stay attached whichever page
        // is shown.
        mViewPager.setOffscreenPageLimit(NUMBER_OF_PAGES + 1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                mViewPager.setCurrentItem(position);

                currentIndex = position;

                try {

                    Fragment currentFragment = mSectionsPagerAdapter.getFragmentAtPosition(position);
                    // Pages are told apart by the "msg" argument that each fragment received from
                    // its newInstance call in getItem.
                    String fragmentName = currentFragment.getArguments().getString("msg");

                    // show phone number if this is ConfirmFragment
                    if (storedValues.get("phoneNumber") != null && fragmentName != null && fragmentName.equals("ConfirmFragment")) {
                        TextView mRegisterMessage = (TextView) currentFragment.getView().findViewById(R.id.register_message);
                        mRegisterMessage.setVisibility(View.VISIBLE);
                        mRegisterMessage.setText(String.format(getString(R.string.register_text_sms_sent), storedValues.get("phoneNumber")));

                    // focus on phoneNumber field if this is PhoneFragment
                    } else if (fragmentName.equals("PhoneFragment")) {
                        View mEditText = currentFragment.getView().findViewById(R.id.edit_phone_number);
                        mEditText.requestFocus();
                    }

                    // Reaching the confirm page restarts the resend countdown from the stored
                    // codeSentTimestamp.
                    if (currentFragment instanceof ConfirmFragment) {

                        Button resendCodeButton = (Button) currentFragment.getView().findViewById(R.id.resend_button_confirm);
                        countdownText(resendCodeButton, getString(R.string.resend_in));
                    }

                } catch (Exception e) {
                    // Any failure, such as a page whose view or arguments are not yet set, is
                    // printed and the page change goes on.
                    e.printStackTrace();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Stops the static timer so it no longer ticks against a button of the destroyed activity.
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Adds the local profile for the new account inside a Realm instance that is always closed in
     * the finally block. It then passes the account id to the fragment stored under key 5, but
     * only when that entry exists and is a PinCodeFragment; otherwise nothing more happens.
     */
    public void afterRegisterSuccess(long accountId) {
        Realm realm = Realm.getDefaultInstance();
        try {
            LocalContactManager.getInstance().addProfileForAccountId(realm,accountId);
        } finally {
            realm.close();
        }

        GLog.d(TAG, "afterRegisterSuccess "+registeredFragments.get(5));

        if (registeredFragments!= null
                && registeredFragments.get(5)!= null
                && registeredFragments.get(5) instanceof PinCodeFragment) {
            GLog.d(TAG, "afterRegisterSuccess set account id");
            ((PinCodeFragment)registeredFragments.get(5)).setAccountId(accountId);
        }
    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Left empty, so the base adapter's primary-page handling, which updates the fragments'
         * menu visibility and user-visible hint, never runs.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
        }

        /**
         * Records the fragment the base class returns, which may be one it restored from saved
         * state rather than a new one from getItem.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        /**
         * Marks every page as changed, so each notifyDataSetChanged call destroys the pages and
         * builds them again through instantiateItem.
         */
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Returns the fragment instantiateItem recorded for the position, a restored one included;
         * null until the position has been instantiated.
         */
        public Fragment getFragmentAtPosition(int position) {
            return registeredFragments.get(position);
        }

        /**
         * Positions 0 and 1 give the phone and confirm fragments, each tagged through newInstance
         * with the name onPageSelected compares against.
         */
        @Override
        public Fragment getItem(int position) {

            GLog.i(TAG, "getItem position -> " + position);

            Fragment fragment;

            switch (position) {

                case PHONE_FRAGMENT_ID:
                    GLog.i(TAG, "phone fragment id hit");
                    fragment = PhoneFragment.newInstance("PhoneFragment");
                    registeredFragments.put(position, fragment);
                    break;
                case CONFIRM_FRAGMENT_ID:
                        GLog.i(TAG, "confirm fragment id hit");
                        fragment = ConfirmFragment.newInstance("ConfirmFragment");
                        registeredFragments.put(position, fragment);
                    break;
                // Any other position shows an error toast and returns an empty Fragment so the
                // pager still has a page.
                default:

                    Toast.makeText(RegistrationActivity.this, "Could Not Load Registration", Toast.LENGTH_SHORT).show();

                    fragment = new Fragment();
                    break;
            }

            return fragment;
        }


        @Override
        public int getCount() {
            return NUMBER_OF_PAGES;
        }
    }


    /**
     * Only the sign-in button is handled; it closes this activity.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.sign_in_button:
                finish();
            break;
        }
        
    }

    /**
     * Does nothing without a button or a stored codeSentTimestamp, and nothing once 60000 ms have
     * passed since that timestamp. The timestamp must be an elapsedRealtime value in milliseconds.
     * For example, with a code sent at 100000 and a current time of 130000, remaining is 30000:
     * the button is disabled and dimmed to half opacity, the label counts down once a second, and
     * onFinish restores the resend text, enabling and full opacity.
     */
    public static void countdownText(final Button button, final String msg) {
        if (button==null || !storedValues.containsKey("codeSentTimestamp")) return;

        long expiry= Long.parseLong(storedValues.get("codeSentTimestamp")) + 60000L;
        if (expiry <= SystemClock.elapsedRealtime()) return;

        long remaining = expiry - SystemClock.elapsedRealtime();
        if (remaining > 0) {
            button.setEnabled(false);
            button.setAlpha(0.5f);
        }
        GLog.d(TAG, "Resend Code Button - remaining "+remaining);
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        resendTimer = new CountDownTimer(remaining,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (button!=null) {
                    // Pads seconds below ten to two digits; at 9500 ms left the label ends in "
                    // :09", and at 25000 ms it ends in " :25".
                    String prefix = millisUntilFinished < 10000 ? " :0": " :";
                    button.setText(msg + prefix + millisUntilFinished / 1000);
                }
            }

            @Override
            public void onFinish() {
                if (button!=null) {
                    button.setText(R.string.resend);
                    button.setEnabled(true);
                    button.setAlpha(1.0f);
                }
            }
        }.start();

    }

    /**
     * Lazily creates a single shared object with double-checked locking on the volatile field,
     * using the LoginManager class as the lock.
     */
    public static RegistrationActivity getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new RegistrationActivity();
                }
            }
        }
        return instance;
    }

    /**
     * Forwards every result to the Facebook callback manager so that login results reach
     * mFacebookCallback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFBCallbackManager != null) {
            mFBCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Creates the callback manager and registers the login callback with LoginManager. Results
     * only arrive because onActivityResult passes them to mFBCallbackManager. Cancel and error are
     * only logged.
     */
    private void setupRegisterFacebookEnv() {

        GLog.i(TAG, "pjsip: setupRegisterFacebookEnv top hit");

        mFBCallbackManager = CallbackManager.Factory.create();

        mFacebookCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                Log.d(TAG, "fb pjsip: onSuccess: Facebook: Callback Access Token Being Retrieved");
                String callBackFBAccessToken = loginResult.getAccessToken().getToken();
                storedValues.put("facebookToken", callBackFBAccessToken);

                Intent intent = new Intent(RegistrationActivity.this, LoginActivity.class);
                intent.putExtra("fb_login", 1);
                startActivity(intent);

                // Closes registration once LoginActivity has been started with the fb_login extra
                // set to 1.
                finish();
            }

            @Override
            public void onCancel() {

                Log.d(TAG, "fb onCancel: Facebook");

            }

            @Override
            public void onError(FacebookException error) {

                Log.d(TAG, "fb onError: Facebook");

            }
        };

        LoginManager.getInstance().registerCallback(mFBCallbackManager, mFacebookCallback);
    }

}
