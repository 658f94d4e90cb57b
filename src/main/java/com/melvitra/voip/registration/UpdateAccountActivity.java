/*
 * Runs a multi-page account update flow in a ViewPager, where the "update_type" extra decides both
 * the page count and which fragment fills each page. onCreate turns the extra into updateType and
 * the static NUMBER_OF_PAGES, then builds the adapter. The adapter's instantiateItem records each
 * page's fragment in registeredFragments, so onPageSelected can later reach page views. On
 * the confirmation page, onPageSelected shows the number the code was sent to, limits the code
 * field length, and starts the resend countdown. The pager, current index and updateStoredValues
 * are static so page fragments can share them. Back and up step back one page before finishing.
 */
package com.melvitra.voip.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvitra.voip.R;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.ThemeUtils;

import java.util.HashMap;

/**
 * Hosts the pages for updating a user's account information: a new phone number,
 * a new password, a new e-mail address or a password reset.
 *
 * The page set is chosen by the "update_type" intent extra
 * ("new_phone_number", "update_password", "change_email" or "reset_password"),
 * and the matching fragments are loaded into the view pager.
 */
public class UpdateAccountActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "UpdateAccountActivity";
    /**
     * Static so code outside the activity can reach the current adapter; each onCreate replaces
     * it, and onResume uses it to refresh the pages.
     */
    static SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Static and public so page fragments can move between pages; each onCreate reassigns it to
     * the pager in the new layout.
     */
    public static ViewPager mViewPager;

    /**
     * Read by getCount; onCreate sets it to 3, 2, 3 or 1 by update type. It is static, so an
     * unrecognised "update_type" value leaves whatever an earlier instance stored, and the field
     * starts at 0.
     */
    private static int NUMBER_OF_PAGES = 0;
    public static final int DisplayOldPhoneFragmentId = 0;
    public static final int NewPhoneFragmentId = 1;
    public static final int ConfirmNewPhoneFragmentId = 2;
    public static final int DisplayOldEmailFragmentId = 0;
    public static final int ChangeEmailFragmentId = 1;
    public static final int ConfirmNewEmailFragmentId = 2;
    public static final int EnterCurrentPasswordFragmentId = 0;
    public static final int EnterNewPasswordFragmentId = 1;

    // Determines the update type on form
    private int updateType = 0;
    /**
     * Holds values shared across pages as strings. This class reads "code_length_phone",
     * "code_length_email" and "codeSentTimestamp" and parses them as numbers, so a non-numeric
     * value throws NumberFormatException.
     */
    public static HashMap<String, String> updateStoredValues = new HashMap<>();

    // The resend countdown currently running, if any.
    private static CountDownTimer resendCountdownTimer;

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;

    /**
     * Set to the selected page position on every page change.
     */
    public static int currentIndex = 0;

    @Override
    public void onClick(View v) {
        GLog.i("UpdateAccountActivity", "pjsip: onClick hit");
    }

    //Fragments created by the adapter, keyed by page position
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    /** Defines the constant values for the client to identify what update type the user picked */
    public static class UPDATE_TYPE {
        /**
         * No type uses 0, so updateType keeping its initial 0 means no type was recognised, and
         * getItem then returns null.
         */
        public static final int NEW_PHONE_NUMBER = 1;
        public static final int UPDATE_PASSWORD = 2;
        public static final int CHANGE_MAIL = 3;
        public static final int RESET_PASSWORD = 4;
    }

    @Override protected void onResume(){
        super.onResume();
        // Every page reports POSITION_NONE from getItemPosition, so this call makes the pager
        // re-evaluate all pages on each resume.
        if(mSectionsPagerAdapter != null){
            mSectionsPagerAdapter.notifyDataSetChanged();
        }

    }

    @Override protected void onDestroy(){
        if (resendCountdownTimer != null) {
            resendCountdownTimer.cancel();
            resendCountdownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the home button handled here; any other item returns what the
        // superclass returns.
        boolean retval = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                //on back return to previous page!
                if (mViewPager != null && mViewPager.getCurrentItem() > 0) {
                    // Hides the soft keyboard before the page slides, and only when a focused view
                    // holds the active input.
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && getCurrentFocus() != null && imm.isActive(getCurrentFocus())){
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                    // Up steps back one page with animation; on page 0 (or with no pager) the
                    // activity finishes instead.
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
                } else {
                    finish();
                }
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }

    @Override
    public void onBackPressed() {
        GLog.i(TAG, "pjsip: **** onBackPressed top hit");

        //clean the code field on e-mail change
        if(updateType == UPDATE_TYPE.CHANGE_MAIL) {
            // Clears codeId on the ChangeEmailFragment instance that newInstance returns. The back
            // handling below still runs afterwards.
            ChangeEmailFragment cef = ChangeEmailFragment.newInstance("ChangeEmailFragment");
            cef.codeId = null;
        }
        //if the back button was hit on the reset password fragment, let it handle the press first
        else if(updateType == UPDATE_TYPE.RESET_PASSWORD) {
            // The reset flow has one page, so position 0 is its only fragment. If handleBackPress
            // returns true, the press is consumed and the pager and activity stay as they are.
            Fragment f = registeredFragments.get(0);
            if(f != null && f instanceof ResetPasswordFragment && ((ResetPasswordFragment) f).handleBackPress()) {
                return;
            }
        }

        // Back first steps one page toward page 0 and only hands over to the default behaviour,
        // which closes the activity, on page 0.
        if (mViewPager != null && mViewPager.getCurrentItem() > 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
        }
        else {
            super.onBackPressed();
        } }

    /**
     * Needs appBarLayout and toolbar, which onCreate finds before calling this. It installs the
     * toolbar as the action bar with the up arrow and no title.
     */
    private void updateUI() {
        //Show app bar
        appBarLayout.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_fragment_activity);

        appBarLayout = findViewById(R.id.appbar_layout);
        toolbar = findViewById(R.id.toolbar);

        Intent extraIntent = getIntent();
        // The extra must be a non-null string when present, because a switch on a null String
        // throws NullPointerException. Without the extra, updateType stays 0 and no pages are
        // built.
        if (extraIntent.hasExtra("update_type")) {
            String updateType = extraIntent.getStringExtra("update_type");
            switch (updateType){
                case "new_phone_number":
                    // The phone and e-mail flows have three pages: show current value, enter new
                    // value, confirm code. The password update has two pages, current and new.
                    NUMBER_OF_PAGES = 3;
                    this.updateType = UPDATE_TYPE.NEW_PHONE_NUMBER;
                    updateUI();
                    break;
                case "update_password":
                    NUMBER_OF_PAGES = 2;
                    this.updateType = UPDATE_TYPE.UPDATE_PASSWORD;
                    updateUI();
                    break;
                case "change_email":
                    NUMBER_OF_PAGES = 3;
                    this.updateType = UPDATE_TYPE.CHANGE_MAIL;
                    updateUI();
                    break;
                case "reset_password":
                    // Reset password has a single page and skips updateUI, so the toolbar is not
                    // set up as the action bar for this flow.
                    NUMBER_OF_PAGES = 1;
                    this.updateType = UPDATE_TYPE.RESET_PASSWORD;
                    break;
            }
            if (extraIntent.getStringExtra("update_type").equals("phone")) {

            }
        }

        // Clearing the translucent status flag and letting the window draw bar backgrounds is what
        // allows setStatusBarColor below to take effect on Lollipop and later.
        Window window = getWindow();
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorBlack)); //status bar or the time bar at the top
        }

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter must exist before it is attached; getItem reads updateType, which the switch
        // above has already set.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With a limit of 1, the pages next to the current one stay built. When page 2 is
        // selected, page 1 (NewPhoneFragment) still has its view, which onPageSelected reads.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            // Runs after a page becomes current. It uses registeredFragments through
            // getFragmentAtPosition, which instantiateItem fills, restored fragments included.
            @Override public void onPageSelected(int position) {
                GLog.i(TAG, "pjsip: onPageSelected current position -> " + position);
                UpdateAccountActivity.mViewPager.setCurrentItem(position);
                UpdateAccountActivity.currentIndex = position;

                //on the phone confirmation page, show the number the code was sent to
                Fragment currentFragment = mSectionsPagerAdapter.getFragmentAtPosition(position);
                // Only in the phone flow and on the confirmation page (2): copy the number typed
                // on page 1 into page 2's register message, for example "…sent to 5551234".
                if( updateType == UPDATE_TYPE.NEW_PHONE_NUMBER &&
                        mSectionsPagerAdapter.getFragmentAtPosition(
                                NewPhoneFragmentId).getView() != null &&
                        position == 2) {

                    EditText editTextNewPhone = mSectionsPagerAdapter.getFragmentAtPosition(
                            NewPhoneFragmentId).getView().findViewById(R.id.edit_phone_number);
                    String valuePhone = editTextNewPhone.getText().toString();

                    GLog.i(TAG, "pjsip: onPageSelected valued of phone??? -> " + valuePhone);
                    if (!valuePhone.isEmpty() && valuePhone.length() > 0) {

                        GLog.i(TAG, "pjsip: onPageSelected conditional true phone not empty ??? -> " + valuePhone);
                        TextView mRegisterMessage = mSectionsPagerAdapter.getFragmentAtPosition(position).getView().findViewById(R.id.register_message);
                        mRegisterMessage.setVisibility(View.VISIBLE);
                        mRegisterMessage.setText(String.format(getString(R.string.register_text_sms_sent), valuePhone));

                    }
                }
                //check if it is the confirmation code fragment
                //call countdownText to mark the resend code button with the correct countdown timer
                if (currentFragment instanceof ConfirmNewPhoneFragment) {

                    Button resendButton = currentFragment.getView().findViewById(R.id.resend_button_confirm);
                    // Each time a confirmation page is shown, the resend button's countdown is
                    // rebuilt from the stored send timestamp.
                    countdownText(resendButton, getString(R.string.resend_in));

                    //limit the code field to the stored code length
                    if( ((ConfirmNewPhoneFragment) currentFragment).mMode == 0) { //phone mode

                        if(updateStoredValues.containsKey("code_length_phone") && updateStoredValues.get("code_length_phone") != null ) {

                            // The stored length becomes a LengthFilter on the code field. For
                            // example, "6" lets the user type at most six characters. Without a
                            // stored key, the field keeps its existing filters.
                            int storedPinLengthLimit = Integer.parseInt(updateStoredValues.get("code_length_phone"));
                            GLog.i(TAG, "onCreateView instance is in Phone Mode: set char limit for pin! _> " + storedPinLengthLimit );
                            ((ConfirmNewPhoneFragment) currentFragment).mConfirmationCode
                                    .setFilters(new InputFilter[]{new InputFilter.LengthFilter(storedPinLengthLimit)});
                        }

                    }
                    else if( ((ConfirmNewPhoneFragment) currentFragment).mMode == 1 ) { //email mode

                        if (updateStoredValues.containsKey("code_length_email") && updateStoredValues.get("code_length_email") != null) {
                            int storedPinLengthLimit = Integer.parseInt(updateStoredValues.get("code_length_email"));
                            GLog.i(TAG, "onCreateView instance is in Email Mode: set char limit for pin! _> " + storedPinLengthLimit );
                            ((ConfirmNewPhoneFragment) currentFragment).mConfirmationCode
                                    .setFilters(new InputFilter[]{new InputFilter.LengthFilter(storedPinLengthLimit)});
                        }

                    }
                }

            }
            @Override public void onPageScrollStateChanged(int state) { }
        });
        // before Lollipop, style the app bar with the current theme background
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            View appBar = findViewById(R.id.appbar_layout);
            if(appBar != null) {
                appBar.setPadding(0, 0, 0, 0);
                appBar.setBackgroundColor(ThemeUtils.getCurrentAppBarBackground(this));
                appBar.bringToFront();
            }
        }

    }

    /**
     * getItemPosition returns POSITION_NONE so that notifyDataSetChanged recreates the pages
     * @see #getItemPosition
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getItemPosition(Object object){
            // POSITION_NONE marks every page as changed, so notifyDataSetChanged treats none as
            // reusable in place.
            return POSITION_NONE;
        }

        /**
         * Returns null for a position that instantiateItem has not reached yet.
         */
        public Fragment getFragmentAtPosition(int position) { return  registeredFragments.get(position);}

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {

            // Stays null when no update type is set, or when the position has no case in the reset
            // branch.
            Fragment instance = null;

            //Create an object of the currently selected fragment, based on its Update type provided as value
            //to the parsed Intent or the extra information passed to the fragment which the user clicked on their setting screen.

            if(updateType == UPDATE_TYPE.NEW_PHONE_NUMBER) {
                // Each branch maps a position to a fragment and registers it under that position.
                // A later getItem for the same position overwrites the entry.
                switch(position) {

                    case DisplayOldPhoneFragmentId: //current one

                        instance = DisplayOldPhoneFragment.newInstance("DisplayOldPhoneFragment");
                        //Register the fragment instance
                        registeredFragments.put(position, instance);
                        GLog.i(TAG, "pjsip: display old phone fragment");
                        break;
                    case NewPhoneFragmentId: //change phone

                        instance = (Fragment) NewPhoneFragment.newInstance("NewPhoneFragment");
                        registeredFragments.put(position, instance);
                        break;
                    case ConfirmNewPhoneFragmentId: // confirm

                        instance = (Fragment) ConfirmNewPhoneFragment.newInstance("ConfirmNewPhoneFragment");
                        registeredFragments.put(position, instance);
                        break;
                    default:

                        //default is the first landing page for this activity
                        instance = (Fragment) DisplayOldPhoneFragment.newInstance("DisplayOldPhoneFragmentAsDefault");
                        registeredFragments.put(position, instance);

                        GLog.i(TAG, "pjsip: display old phone fragment");
                        break;
                }
            }

            else if(updateType == UPDATE_TYPE.UPDATE_PASSWORD) {

                GLog.i(TAG, "pjsip: getItem update password conditional hit!");

                switch(position) {

                    case EnterCurrentPasswordFragmentId:

                        instance = (Fragment)EnterCurrentPasswordFragment.newInstance("EnterCurrentPasswordFragment");
                        registeredFragments.put(position, instance); //updates fragment
                        GLog.i(TAG, "pjsip: getItem update password conditional creating Enter Curr Pass Fragment!");
                        break;

                    case EnterNewPasswordFragmentId:

                        instance  = (Fragment)EnterNewPasswordFragment.newInstance("EnterNewPasswordFragment");
                        registeredFragments.put(position, instance);
                        break;

                    default:

                        instance  = (Fragment)EnterCurrentPasswordFragment.newInstance("EnterCurrentPasswordFragment");
                        registeredFragments.put(position, instance);
                        GLog.i(TAG, "pjsip: getItem update password conditional creating Enter Curr Pass Fragment!");
                        break;
                }
            }

            else if(updateType == UPDATE_TYPE.CHANGE_MAIL) {

                GLog.i(TAG, "pjsip: getItem change email conditional hit!");

                switch(position) {

                    case DisplayOldEmailFragmentId: //current one

                        // The e-mail flow reuses DisplayOldPhoneFragment for its first page and
                        // ConfirmNewPhoneFragment for its third, told apart only by the text
                        // passed to newInstance. onPageSelected reads mMode to choose the e-mail
                        // code length.
                        instance = DisplayOldPhoneFragment.newInstance("DisplayOldEmailFragment");
                        //Register the fragment instance
                        registeredFragments.put(position, instance);
                        GLog.i(TAG, "pjsip: display old email fragment");
                        break;

                    case ChangeEmailFragmentId: //change email

                        instance = (Fragment) ChangeEmailFragment.newInstance("ChangeEmailFragment");
                        registeredFragments.put(position, instance);
                        break;

                    case ConfirmNewEmailFragmentId: //confirm

                        instance = (Fragment) ConfirmNewPhoneFragment.newInstance("ConfirmNewEmailFragment");
                        registeredFragments.put(position, instance);
                        break;

                    default:

                        instance  = (Fragment)ChangeEmailFragment.newInstance("ChangeEmailFragment");
                        registeredFragments.put(position, instance);
                        break;

                }

            }

            else if(updateType == UPDATE_TYPE.RESET_PASSWORD) {

                switch(position) {

                    case 0:

                        // Only position 0 exists in this flow, which matches NUMBER_OF_PAGES = 1.
                        instance = (Fragment)ResetPasswordFragment.newInstance();
                        registeredFragments.put(position, instance); //updates fragment
                        GLog.i(TAG, "pjsip: choose fragment position " + position);

                }

            }

            else {

                GLog.i(TAG, "pjsip: ******* Error could not load getItem method : no update type set!");

            }

            // May return null, as described where instance is declared.
            return instance;

        }

        /**
         * Reads the static page count that onCreate set.
         */
        @Override
        public int getCount() {
            // Show N total pages.
            return NUMBER_OF_PAGES;
        }
    }

    /**
     * Does nothing if the button is null or no "codeSentTimestamp" is stored. The timestamp is
     * compared with SystemClock.elapsedRealtime, so it must be on that clock.
     */
    public static void countdownText(final Button button, final String prefix) {

        if(button != null && updateStoredValues.containsKey("codeSentTimestamp")) {

            // The resend lockout is 60000 ms, that is 60 seconds, from the stored send time.
            final long secondsTimeOut = 60000;
            long storedLong = Long.parseLong(updateStoredValues.get("codeSentTimestamp"));
            long savedTimeSmsCodeSent = storedLong + secondsTimeOut;
            // Example: stored 100000 gives an expiry of 160000. At elapsedRealtime 130000, the
            // button is disabled for the remaining 30000 ms. At 170000 nothing happens, and the
            // button keeps its current state.
            if (savedTimeSmsCodeSent> SystemClock.elapsedRealtime()) {

                //reset button
                long remainingTimeBeforeTimestampExpires = (savedTimeSmsCodeSent - SystemClock.elapsedRealtime());

                // The button is dimmed to half opacity and disabled while time remains. onFinish
                // re-enables it.
                if(remainingTimeBeforeTimestampExpires > 0) {
                    button.setEnabled(false);
                    button.setAlpha(0.50f);
                }

                GLog.d(TAG, "Resend Code Button - remaining " + remainingTimeBeforeTimestampExpires);

                // Ticks every 1000 ms over the remaining time, rewriting the button label from
                // prefix plus seconds left. Each call cancels the previous timer before starting
                // a new one.
                if (resendCountdownTimer != null) {
                    resendCountdownTimer.cancel();
                }
                resendCountdownTimer = new CountDownTimer( remainingTimeBeforeTimestampExpires, 1000) {
                    public void onTick(long millisUntilFinished) {
                        if (button != null) {
                            String format = "";
                            // Below ten seconds a zero is added, so 9000 ms shows prefix + " :09"
                            // and 30000 ms shows prefix + " :30".
                            if (millisUntilFinished < 10000) {
                                format = " :0";
                            } else {
                                format = " :";
                            }
                            button.setText(prefix + format + millisUntilFinished / 1000);
                        }
                    }

                    // When time runs out, the label returns to the resend string and the button is
                    // fully enabled and opaque again.
                    public void onFinish() {
                        if (button != null) {
                            button.setText(R.string.resend);
                            button.setEnabled(true);
                            button.setAlpha(1.0f);
                        }
                    }
                }.start();
            }
        }
    }
}
