/*
 * Runs the dialer tab: keypad presses are fed as key events into a dial field that lives in the
 * host activity's toolbar, and each text change goes through afterTextChanged, which keeps a
 * leading "+", works out the country code and flag, and looks up a matching contact. Every key
 * press also calls checkRate, which debounces a remote rate lookup whose strings land in shared
 * ApiUserData fields. The call button checks the balance and setup, then passes the cleaned number
 * to MainActivity.makeCall; an empty or country-code-only entry recalls the last outgoing number
 * instead. The country code and ISO fields are shared by key handling, the country picker result,
 * redial and afterTextChanged, and mIsChangedByFormat marks which text changes count as user
 * input. onCreate must run before onCreateView because the default country resolved there is
 * written into the dial field before any watcher is attached.
 */
package com.melvitra.voip.callui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitra.voip.MelviTraApp;
import com.melvitra.voip.KeyboardLayout;
import com.melvitra.voip.MainActivity;
import com.melvitra.voip.ProsceniumLayout;
import com.melvitra.voip.R;
import com.melvitra.voip.SelectCountryActivity;
import com.melvitra.voip.TutorialController;
import com.melvitra.voip.contact.CallLogManager;
import com.melvitra.voip.contact.ContactInfo;
import com.melvitra.voip.contact.GlobalContactManager;
import com.melvitra.voip.db.server.ServerDataRealmControl;
import com.melvitra.voip.http.ApiUserData;
import com.melvitra.voip.http.JsonDataHandle;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.local.ApplicationSetting;
import com.melvitra.voip.sipservice.SipService;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.ISOToTelephoneCode;
import com.melvitra.voip.utils.ImageUtils;
import com.melvitra.voip.utils.PhoneNumberUtils;
import com.melvitra.voip.utils.Utilities;
import com.google.gson.JsonObject;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click, long-click and text-change listener, so every keypad button and toolbar
 * view routes into onClick or onLongClick, and every edit of the dial field routes into
 * afterTextChanged.
 */
public class FragmentDialer extends Fragment implements MainActivity.MenuItemListener, MainActivity.OnFragmentSwapListener,
        View.OnClickListener,
        View.OnLongClickListener, TextWatcher {
    /**
     * Argument key written only by newInstance(int); nothing in this class reads it back.
     */
    private final static String ARG_SECTION_NUMBER = "section_number";
    /**
     * Request code for the country picker; onActivityResult only acts on results carrying this
     * code with RESULT_OK.
     */
    public final static int SELECT_COUNTRY_REQUEST_CODE = 1000;
    /**
     * Set in onCreate and cleared in onDestroy; checkRate does nothing while it is null.
     */
    public static FragmentDialer instance = null;
    public static String mIsoCode = null;
    public static String mDialCode = null;
    private static String TAG = "FragmentDialer";
    /**
     * Milliseconds passed to Vibrator.vibrate for each key, backspace and long press.
     */
    private static int vibrationSetting = 50;

    /**
     * Set when a call is handed to MainActivity; the next onResume consumes it and resets the dial
     * field to the current country code.
     */
    private boolean mIsNeedClearNumber;

    private TextView dstRateValue;
    private TextView globieDollarsDialer;

    /**
     * Bound to the looper of the thread that constructs the fragment; it delays the rate lookup.
     */
    private Handler rateUpdateHandler = new Handler();
    /**
     * Holds the pending rate lookup, so checkRate can cancel it before posting a newer one; run()
     * sets it back to null.
     */
    private Runnable rateUpdateRunnable = null;

    public ImageButton makeCallButton;
    private ImageButton smallBackspaceButton;

    /**
     * Lives in the activity toolbar rather than in this fragment's layout, so it outlives this
     * fragment's view.
     */
    private DigitsEditText mNumberDialView;
    private TextView mCountryISOView;
    private TextView mContactNameView;
    private TextView mPhoneTypeView;
    private KeyboardLayout mKeyboardLayout;
    public TextView mConnectionStatusView;
    private ViewGroup mCallerIDLayout;
    private SwitchCompat mCallerIDSwitcher;
    private CoordinatorLayout mainLayout;
    private Vibrator hapticBuzz;
    private ToneGenerator mToneGenerator;
    /**
     * While false, the next afterTextChanged pass adds the "+" prefix and runs country detection.
     */
    private boolean mIsChangedByFormat;
    /**
     * Matched as a prefix of the raw dial text in afterTextChanged and compared by length in
     * onLongBackSpace.
     */
    private String mCurrentCountryIso;
    private String mCurrentCountryCode;
    /**
     * Resolved once in onCreate from PhoneNumberUtils and used only by setDefaultCountryISO.
     */
    private String mDefaultCountryIso;

    private Snackbar mSnackAttack;

    /**
     * Non-null while a tutorial was started by showTutorialOverlayIfNeed; finishTutorial clears
     * it, which ends the tutorial checks in updateConnectionStatus and displaySnackBarMessage.
     */
    private TutorialController mTutorialController;

    TabLayout tabLayout;

    /**
     * Opened in onCreate and closed in onDestroy; it supplies the balance, the last outgoing
     * number and the balance check made after a call.
     */
    protected Realm mRealm;

    /**
     * Taken from MainActivity in onActivityCreated; it stays null under any other host, and
     * onFragmentShowing allows for that.
     */
    protected ProsceniumLayout mProsceniumLayout;

    /**
     * The toolbar dial field is hidden while this fragment is stopped; onResume makes it visible
     * again.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (mNumberDialView != null) {
            mNumberDialView.setVisibility(View.GONE);
        }
    }

    // newInstance constructor for creating fragment with arguments
    public static FragmentDialer newInstance(int sectionNumber) {
        FragmentDialer fragment = new FragmentDialer();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets no arguments bundle, so getArguments() returns null for a fragment made this way.
     */
    public static FragmentDialer newInstance() {
        FragmentDialer fragment = new FragmentDialer();
        return fragment;
    }

    /**
     * The static instance and Realm are set up before any view exists, and mDefaultCountryIso must
     * be ready here because onCreateView passes it to setDefaultCountryISO.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        mRealm = Realm.getDefaultInstance();

        mDefaultCountryIso = PhoneNumberUtils.getDefaultCountryISO(getContext());
        Log.d(TAG, "onCreate: DEFAULT COUNTRY ISO : " + mDefaultCountryIso);
    }

    /**
     * Inflates only the keypad, balance and rate views; the country label, contact labels, dial
     * field and backspace come from the activity toolbar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = DataBindingUtil.inflate(inflater, R.layout.fragment_dialer, container, false).getRoot();

        dstRateValue = (TextView) view.findViewById(R.id.textview_dst_rate);
        globieDollarsDialer = view.findViewById(R.id.globie_dollars_dialer);

        mIsChangedByFormat = false;

        // Requires the host activity's layout to contain a toolbar with these ids; a missing view
        // makes the listener calls that follow throw.
        Toolbar myToolBar = getActivity().findViewById(R.id.toolbar);
        mCountryISOView = myToolBar.findViewById(R.id.country_iso);
        mCountryISOView.setOnClickListener(this);

        mContactNameView = myToolBar.findViewById(R.id.phone_contact_name);
        mPhoneTypeView = myToolBar.findViewById(R.id.phone_contact_type);

        mNumberDialView = myToolBar.findViewById(R.id.textview_dialed_number);
        // Set up the dialpad editor: format, listeners.

        setDefaultCountryISO();

        mNumberDialView.setOnClickListener(this);

        mNumberDialView.setOnLongClickListener(this);

        mNumberDialView.setCursorVisible(false);

        // Attached only after setDefaultCountryISO has already written the default code, so that
        // first setText does not run afterTextChanged.
        mNumberDialView.addTextChangedListener(this);

        PhoneNumberFormatter.setPhoneNumberFormattingTextWatcher(getContext(), mNumberDialView);

        // Must be assigned before setupButtons, which sets listeners on this button.
        smallBackspaceButton = myToolBar.findViewById(R.id.small_backspace_button);

        hapticBuzz = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        makeCallButton = (ImageButton) view.findViewById(R.id.button_make_call);
        makeCallButton.setOnClickListener(this);
        setupButtons(view);

        mainLayout = (CoordinatorLayout) getActivity().findViewById(R.id.for_snack_bar_layout);
        tabLayout = getActivity().findViewById(R.id.tabs);

        // Initial balance read from Realm; later changes arrive through setBalance.
        setBalance(ServerDataRealmControl.getBalanceAmount(mRealm));

        return view;
    }

    /**
     * The menu is updated only when this tab is the visible one and the host is MainActivity; the
     * tutorial check follows in both cases.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        GLog.d(TAG, "onActivityCreated " + this);

        if (getActivity() instanceof MainActivity) {
            mProsceniumLayout = ((MainActivity) getActivity()).getProsceniumLayout();

            if (getUserVisibleHint()) {
                updateMenuItems();
            }
        }

        showTutorialOverlayIfNeed();
    }

    /**
     * After a call, the field is emptied first (the empty pass returns early in afterTextChanged),
     * then refilled with just the country code and the caret placed at its end.
     */
    @Override
    public void onResume() {
        super.onResume();
        GLog.d(TAG, "onResume " + mIsNeedClearNumber);
        if (mNumberDialView != null) {
            mNumberDialView.setVisibility(View.VISIBLE);

            if (mIsNeedClearNumber) {
                mIsNeedClearNumber = false;

                if (!TextUtils.isEmpty(mCurrentCountryCode)) {
                    mNumberDialView.setText("");
                    mNumberDialView.setText(mCurrentCountryCode);
                    mNumberDialView.setSelection(mCurrentCountryCode.length());
                }

                Utilities.checkAccountBalanceCall(mRealm);
            }
        }

        // Turning the switch off from code fires no click, so the "true" request that
        // callerIDSwitch would send for an unchecked switch is sent here directly.
        if (mCallerIDSwitcher.isChecked()) {
            mCallerIDSwitcher.setChecked(false);
            Log.i(TAG, "pjsip: is set to show caller id -- onResume -- ");
            hideCallerIDAPI("true");
        }
    }

    // For updating balance in dialer tab
    public void setBalance(float balanceAmount) {
        if (globieDollarsDialer != null) {
            globieDollarsDialer.setText(String.format("%.2f", balanceAmount));
        }
    }

    //get all the required onClick and onLongClick listeners here
    private void setupButtons(View view) {
        mKeyboardLayout = view.findViewById(R.id.keyboard_layout);
        mKeyboardLayout.setClickListener(this);
        mKeyboardLayout.setIsForDialer(true);

        mKeyboardLayout.findViewById(R.id.keyboard_button_0).setOnLongClickListener(this);
        mKeyboardLayout.findViewById(R.id.keyboard_button_star).setOnLongClickListener(this);
        mKeyboardLayout.findViewById(R.id.keyboard_button_pound).setOnLongClickListener(this);

        mConnectionStatusView = view.findViewById(R.id.connection_status);
        // makeCallButton was assigned in onCreateView before this call, so the call button is
        // enabled or dimmed from the start.
        updateConnectionStatus();

        mCallerIDLayout = view.findViewById(R.id.caller_id_layout);
        mCallerIDLayout.setOnClickListener(this);

        mCallerIDSwitcher = view.findViewById(R.id.caller_id_switch_button);
        mCallerIDSwitcher.setOnClickListener(this);

        smallBackspaceButton.setOnClickListener(this);
        smallBackspaceButton.setOnLongClickListener(this);

        // Below Lollipop the keypad is drawn on a hardware layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mKeyboardLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    /**
     * Returns the raw text, including "+" and any spaces the formatter inserted, or null when the
     * field is missing.
     */
    public String getCurrentDialString() {
        String dialString = null;
        if (mNumberDialView != null && mNumberDialView.getText() != null) {
            dialString = mNumberDialView.getText().toString();
        }
        return dialString;
    }

    /**
     * Counts characters after removing whitespace, e.g. "+1 415 555" becomes "+1415555", length 8;
     * returns 0 when the field is missing.
     */
    public int getCurrentDialStringLength() {
        int dialString = 0;
        if (mNumberDialView != null && mNumberDialView.getText() != null) {
            GLog.d(TAG, "getCurrentDialStringLength " + mNumberDialView.getText());
            String number = mNumberDialView.getText().toString().replaceAll("\\s+", "");
            dialString = number != null ? number.length() : 0;
        }
        return dialString;
    }

    /**
     * The toolbar field outlives this view, so its text listeners are cleared here; onCreateView
     * attaches them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mNumberDialView.clearAllTextChangedListener();
    }

    /**
     * Only schedules a rate lookup, and only when the dial field exists.
     */
    public void updateDialStringAndRate() {
        String dialString = getCurrentDialString();
        if (mNumberDialView != null)
        {
            checkRate();
        }
    }

    /**
     * Valid only when a country code is known and the cleaned string contains digits only, e.g.
     * "14155550100" passes while anything with "," fails without a message; with no country code a
     * snackbar is shown and false is returned.
     */
    private boolean verifyDialedNumber(String dialedNumberString) {
        boolean isValid = false;

        if (mCurrentCountryCode != null) {
            if (dialedNumberString != null) {
                isValid = TextUtils.isDigitsOnly(dialedNumberString);
            }
        } else {
            displaySnackBarMessage(getResources().getString(R.string.no_country_code));
        }

        return isValid;
    }

    /**
     * An empty entry or one that is only a country code acts as redial; otherwise a valid number
     * is passed to MainActivity, which assumes the host is MainActivity.
     */
    private void handleCallButtonAction(View view) {
        Log.d("TAG", "onDialPressed: ");

        String dialString = getCurrentDialString();
        String dialStringClean = PhoneNumberUtils.cleanNumberBeforeDial(dialString);
        if (TextUtils.isEmpty(dialStringClean) || PhoneNumberUtils.isCountryCode(dialStringClean)) {
            setLastDialNumberIntoDialer();
            updateDialStringAndRate();
        } else {
            boolean isValidNumber = verifyDialedNumber(dialStringClean);
            if (isValidNumber) {
                updateDialStringAndRate();
                MainActivity.outside_call = false;

                // Makes the next onResume reset the field to the country code once the call screen
                // returns.
                mIsNeedClearNumber = true;

                ((MainActivity) getActivity()).makeCall(dialStringClean);
                // Clears the shared rate strings and the rate label once the call is started.
                updateRate("", "");
                updateRegRate("");
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * If more characters than the country code have been typed, the field is cut back to the code;
     * otherwise it resets to "+" and the country is cleared. E.g. a 3-character code with 10
     * characters typed leaves just the code.
     */
    private void onLongBackSpace(View v) {
        if (mNumberDialView == null) {
            updateRate("", "");
            updateRegRate("");
        } else {
            if (!TextUtils.isEmpty(mCurrentCountryCode) && getCurrentDialStringLength() > mCurrentCountryCode.length()) {
                // The empty setText returns early in afterTextChanged; the next setText then runs
                // country detection, because onLongClick reset mIsChangedByFormat.
                mNumberDialView.setText("");
                mNumberDialView.setText(mCurrentCountryCode);

                String dialString = mNumberDialView.getText().toString();
                dialString = dialString.trim();
                mNumberDialView.setSelection(dialString.length());
            } else {
                mNumberDialView.setText("");
                mNumberDialView.setText("+");

                mNumberDialView.setSelection(1);

                mCurrentCountryCode = null;
                mCurrentCountryIso = null;

                updateCountryISO();
            }

            if (mContactNameView != null) {
                mContactNameView.setText("");
            }

            if (mPhoneTypeView != null) {
                mPhoneTypeView.setText("");
            }
        }
    }

    /**
     * Resetting the flag first makes the text change caused by this click count as user input in
     * afterTextChanged.
     */
    @Override
    public void onClick(View view) {
        mIsChangedByFormat = false;
        switch (view.getId()) {
            case R.id.keyboard_button_1:
                keyboardButtonPressed(KeyEvent.KEYCODE_1);
                break;

            case R.id.keyboard_button_2:
                keyboardButtonPressed(KeyEvent.KEYCODE_2);
                break;

            case R.id.keyboard_button_3:
                keyboardButtonPressed(KeyEvent.KEYCODE_3);
                break;

            case R.id.keyboard_button_4:
                keyboardButtonPressed(KeyEvent.KEYCODE_4);
                break;

            case R.id.keyboard_button_5:
                keyboardButtonPressed(KeyEvent.KEYCODE_5);
                break;

            case R.id.keyboard_button_6:
                keyboardButtonPressed(KeyEvent.KEYCODE_6);
                break;

            case R.id.keyboard_button_7:
                keyboardButtonPressed(KeyEvent.KEYCODE_7);
                break;

            case R.id.keyboard_button_8:
                keyboardButtonPressed(KeyEvent.KEYCODE_8);
                break;

            case R.id.keyboard_button_9:
                keyboardButtonPressed(KeyEvent.KEYCODE_9);
                break;

            case R.id.keyboard_button_star:
                keyboardButtonPressed(KeyEvent.KEYCODE_STAR);
                break;

            case R.id.keyboard_button_0:
                keyboardButtonPressed(KeyEvent.KEYCODE_0);
                break;

            case R.id.keyboard_button_pound:
                keyboardButtonPressed(KeyEvent.KEYCODE_POUND);
                break;

            // Deletes only when more than one non-space character remains, so a tap cannot remove
            // the lone leading "+".
            case R.id.small_backspace_button:
                hapticBuzz.vibrate(vibrationSetting);
                if (getCurrentDialStringLength() > 1) {
                    keyboardButtonPressed(KeyEvent.KEYCODE_DEL);
                }
                break;

            case R.id.country_iso:
                startSelectCountryActivity();
                break;

            // Tapping the field shows the cursor only when there is more than the "+".
            case R.id.textview_dialed_number:
                if (getCurrentDialStringLength() > 1) {
                    mNumberDialView.setCursorVisible(true);
                }
                break;

            // A call needs a configured phone account and a zero result from Utilities.testStatus
            // on the shown balance and dial text; this click cannot arrive while
            // updateConnectionStatus keeps the button disabled.
            case R.id.button_make_call:

                //to test balance
                int i = Utilities.testStatus(globieDollarsDialer.getText().toString(), getCurrentDialString());
                GLog.i(TAG, "call-state: dialer status -> " + i);
                GLog.i(TAG, "call-state: phone ? -> " + ApiUserData.PHONE);

                if (ApiUserData.PHONE.equals("")) {
                    Utilities.showPhoneAccountAlertDialog(getString(R.string.setup_the_app), getActivity());
                } else if (i == 0) {
                    handleCallButtonAction(view);
                }
                break;

            case R.id.caller_id_layout:
                if (mCallerIDSwitcher != null) {
                    mCallerIDSwitcher.performClick();
                }
                break;

            // A switch's click listener runs after it has toggled, so callerIDSwitch reads the new
            // checked state.
            case R.id.caller_id_switch_button:
                callerIDSwitch();
                break;

            // Any other view id is logged at the wtf level and otherwise ignored.
            default: {
                Log.wtf(TAG, "Unexpected onTouch(ACTION_DOWN) event from: " + view);
                break;
            }
        }
    }

    /**
     * Returns true for backspace, 0, star and pound so their click handling does not also run; for
     * the dial field it returns false, so the field's own long-press handling still happens.
     */
    @Override
    public boolean onLongClick(View view) {
        mIsChangedByFormat = false;
        boolean consumed = false;
        if (view.getId() == R.id.small_backspace_button) {
            hapticBuzz.vibrate(vibrationSetting);
            onLongBackSpace(view);
            consumed = true;
        } else if (view.getId() == R.id.keyboard_button_0) {
            keyboardButtonPressed(KeyEvent.KEYCODE_PLUS);
            consumed = true;
        } else if (view.getId() == R.id.keyboard_button_star) {
            keyboardButtonPressed(KeyEvent.KEYCODE_COMMA);
            consumed = true;
        } else if (view.getId() == R.id.keyboard_button_pound) {
            keyboardButtonPressed(KeyEvent.KEYCODE_SEMICOLON);
            consumed = true;
        } else if (view.getId() == R.id.textview_dialed_number) {
            mNumberDialView.setCursorVisible(true);
        }

        return consumed;
    }

    /**
     * Suppressed while a tutorial is running, and dropped when the activity has no snackbar
     * container.
     */
    public void displaySnackBarMessage(String message) {
        if(isInTutorialProcess()){
            GLog.i(TAG, "call-state: displaySnackBarMessage : isInTutorialProcess!");
        } else if (mainLayout != null) {
            GLog.i(TAG, "call-state: displaySnackBarMessage : mainLayout is not null, try to display snackbar!");

            Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * A KeyEvent with action 0 (ACTION_DOWN) is given to the field's onKeyDown, so it inserts or
     * deletes at the caret like a hardware key.
     */
    private void keyboardButtonPressed(int keycode) {

        Log.d("", "pjsip: keyboardButtonPressed dial codes -> " + mCurrentCountryCode + ", " + mCurrentCountryIso + " " + keycode);

        hapticBuzz.vibrate(vibrationSetting);

        String dialstring = getCurrentDialString();

        GLog.d(TAG, "keyboardButtonPressed " + dialstring);

        int commaInd = dialstring.indexOf(",");
        int colonInd = dialstring.indexOf(";");

        GLog.i(TAG, "comma index -> " + commaInd + " : colon index -> " + colonInd);

        KeyEvent keyEvent = new KeyEvent(0, keycode);

        GLog.i(TAG, "key event -> " + keyEvent.getCharacters() + " : "
                + keyEvent.getKeyCode() + " : "
                + keyEvent.getAction() + " : "
                + keyEvent.getDisplayLabel() + " : ");

        // Raw text over 17 characters accepts a key only if "," or ";" sits at index 17; otherwise
        // it toasts and beeps, and only delete gets through. E.g. a 20-character text with "," at
        // index 17 still takes keys, while one with "," at index 10 does not.
        if (dialstring.length() > 17) {
            if (commaInd == 17 || colonInd == 17) {
                GLog.i(TAG, "comma or pos found at index 17...");
                mNumberDialView.onKeyDown(keycode, keyEvent);

            } else {
                GLog.i(TAG, "comma or pos NOT found at index 17...");

                Toast.makeText(getActivity(), "Incorrect number", Toast.LENGTH_SHORT).show();

                // Created on first use and released in onDestroy.
                if (mToneGenerator == null) {
                    mToneGenerator = new ToneGenerator(
                            AudioManager.STREAM_NOTIFICATION, 100);
                }
                mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);

                // Length above 17 guarantees 18 characters, so the caret moves to position 18 and
                // a following delete removes the character at index 17.
                String cleanNumber = dialstring.substring(0, 18);

                mNumberDialView.setSelection(cleanNumber.length());

                GLog.i(TAG, "comma : clean number -> " + cleanNumber);

                if (keycode == KeyEvent.KEYCODE_DEL)
                    mNumberDialView.onKeyDown(keycode, keyEvent);
            }
        } else {
            mNumberDialView.onKeyDown(keycode, keyEvent);
        }

        // The cursor is hidden while the caret sits collapsed at the end, and shown once the user
        // has moved it inside the text.
        int length = mNumberDialView.length();

        GLog.d(TAG, "keyboardButtonPressed **T|-+ " + mNumberDialView.getSelectionStart() + " " + mNumberDialView.getSelectionEnd() + " " + length);
        if (length == mNumberDialView.getSelectionStart() && length == mNumberDialView.getSelectionEnd()) {
            mNumberDialView.setCursorVisible(false);
        } else {
            mNumberDialView.setCursorVisible(true);
        }

        // Uses the text from before this key, so the rate check runs only while that text was
        // under 22 characters.
        if (dialstring != null && dialstring.length() < 22) {
            updateDialStringAndRate();
        }
    }

    /**
     * The field shows the code from ISOToTelephoneCode, while mCurrentCountryCode comes from
     * PhoneNumberUtils for the same ISO; the contact labels are cleared because no number has been
     * typed yet.
     */
    private void setDefaultCountryISO() {
        String defaultCodeString;
        if (mNumberDialView != null) {
            defaultCodeString = ISOToTelephoneCode.getTelephoneCode(mDefaultCountryIso);
            mNumberDialView.setText(defaultCodeString);

            GLog.i(TAG, "ccode: setDefaultCountryISO : -> " + defaultCodeString);

            if (defaultCodeString != null && defaultCodeString.length() > 0) {
                mNumberDialView.setSelection(defaultCodeString.length());
            }

            mCurrentCountryIso = mDefaultCountryIso;
            mCurrentCountryCode = PhoneNumberUtils.getTelephoneCodeByISO(mCurrentCountryIso);

            updateCountryISO();
        }

        if (mContactNameView != null) {
            mContactNameView.setText("");
        }

        if (mPhoneTypeView != null) {
            mPhoneTypeView.setText("");
        }
    }

    /**
     * Does nothing when the call log has no outgoing number; the country is derived from the
     * number first, and a missing "+" is added, e.g. "14155550100" becomes "+14155550100".
     */
    private void setLastDialNumberIntoDialer() {
        String lastOutgoingNumber = CallLogManager.getInstance().getLastOutgoingNumber(mRealm);
        if (!TextUtils.isEmpty(lastOutgoingNumber)) {
            mCurrentCountryCode = PhoneNumberUtils.getCountryCodeInPhoneNumber(lastOutgoingNumber);
            mCurrentCountryIso = ISOToTelephoneCode.getISOCode(mCurrentCountryCode);
            updateCountryISO();

            if (!lastOutgoingNumber.startsWith("+")) {
                lastOutgoingNumber = "+" + lastOutgoingNumber;
            }

            if (mNumberDialView != null) {
                mNumberDialView.setText("");
                mNumberDialView.setText(lastOutgoingNumber);
                mNumberDialView.setSelection(mNumberDialView.length());
            }
        }
    }

    /**
     * Debounces lookups: text under 4 characters clears the rate, and longer text replaces any
     * pending lookup with one run after ApiUserData.RATE_CHECK_DELAY, so fast typing yields a
     * single request for the final text.
     */
    public void checkRate() {
        if (instance == null) {
            Log.d(TAG, "checkRate: Unable to cjeck rate - Dialer instance is null");
            return;
        }

        int dialStringLength = getCurrentDialString().length();
        if (dialStringLength < 4) {
            updateRate("", "");
            updateRegRate("");
        } else {
            Log.d(TAG, "checkRate: ");

            if (rateUpdateRunnable != null) {
                rateUpdateHandler.removeCallbacks(rateUpdateRunnable);
            }

            rateUpdateRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "run: Checking rate");
                    apiCheckRate();
                    rateUpdateRunnable = null;
                }
            };

            rateUpdateHandler.postDelayed(rateUpdateRunnable, ApiUserData.RATE_CHECK_DELAY);
        }
    }

    /**
     * Skipped until RemoteAPI is authorized; the response is handled asynchronously in the
     * callback.
     */
    public void apiCheckRate() {

        if (!RemoteAPI.isAuthorized()) {
            GLog.d(TAG, "pjsip: ******* getmAccountData: Not yet API authentiated ******");
            return;
        }

        // E.g. "+1 415,2" becomes "14152" before it is sent.
        String newDialString = getCurrentDialString().replaceAll("[^0-9]", "");
        // keep only the digits of the dial string

        GLog.i(TAG, "pjsip: get rate current dial string -> " + getCurrentDialString());
        GLog.i(TAG, "pjsip: get rate clean dial string? -> " + newDialString);

        RemoteAPI.getRate(newDialString).enqueue(new Callback<JsonObject>() {
                                                     @Override
                                                     public void onResponse(Call<JsonObject> call,
                                                                            Response<JsonObject> response) {

                                                         // JsonDataHandle.getResultForJason decides success,
                                                         // then the Gson body is parsed again as org.json to
                                                         // read its fields.
                                                         if (response != null && JsonDataHandle.getResultForJason(response.body())) {

                                                             try {

                                                                 GLog.i(TAG, "pjsip: getRate : convert data to JSONObject ");

                                                                 JSONObject reader = new JSONObject(String.valueOf(response.body()));
                                                                 String rate;
                                                                 String country_name = "";
                                                                 String area_name = "";

                                                                 // A JSON null comes back from getString as the text
                                                                 // "null", which is turned into an empty name here.
                                                                 if (!reader.getString("country_name").equals("null")) {
                                                                     country_name = reader.getString("country_name");
                                                                 }
                                                                 if (!reader.getString("area_name").equals("null")) {
                                                                     area_name = reader.getString("area_name");
                                                                 }

                                                                 // E.g. country "X", empty area, rate "0.02",
                                                                 // currency "USD" gives "Rate: X : 0.02 USD"; the
                                                                 // second argument holds only "0.02 USD".
                                                                 rate = "Rate: " + String.format("%s %s: %s %s", country_name, area_name,
                                                                         reader.getString("rate_per_minute"), reader.getString("currency"));
                                                                 updateRate(rate, String.format("%s %s", reader.getString("rate_per_minute"), reader.getString("currency")));

                                                                 // reg_rate is an optional nested object; when it is
                                                                 // missing or null the stored value is emptied.
                                                                 if (!reader.isNull("reg_rate")) {
                                                                     String regRate = String.format("%s %s",
                                                                             reader.getJSONObject("reg_rate").getString("rate_per_minute"),
                                                                             reader.getJSONObject("reg_rate").getString("currency"));

                                                                     updateRegRate(regRate);
                                                                 } else {
                                                                     updateRegRate("");
                                                                 }

                                                             } catch (JSONException e) {

                                                                 GLog.i(TAG, "pjsip: getRate : convert data exception error **** ex ->  " + e.getMessage() + " : " + e.getCause());

                                                                 e.printStackTrace();
                                                             }

                                                         } else {
                                                             Log.e(TAG, "pjsip: result false!: GetRate result error:" + response.toString());
                                                         }
                                                     }

                                                     @Override
                                                     public void onFailure(Call<JsonObject> call, Throwable t) {
                                                         Log.e(TAG, "pjsip: apiCheckRate onFailure hit ->  GetRate result error:" + t.getMessage() + " : " + t.getCause());
                                                     }
                                                 }
        );
    }

    /**
     * A non-null string updates the shared ApiUserData fields; the label then always shows the
     * stored ApiUserData.rateStr.
     */
    private void updateRate(String rateStr, String rateOnlyStr) {
        if (rateStr != null) {
            ApiUserData.rateStr = rateStr;
            ApiUserData.rateOnlyStr = rateOnlyStr;
        }

        if (dstRateValue != null) {
            dstRateValue.setText(ApiUserData.rateStr);
        }
    }

    /**
     * Only stores the value; nothing in this class displays it.
     */
    private void updateRegRate(String rateStr) {
        GLog.d(TAG, "updateRegRate: " + rateStr);

        if (rateStr != null) {
            ApiUserData.regRateStr = rateStr;
        }
    }

    /**
     * Cancels any pending rate lookup so it cannot run after destruction, then releases the tone
     * generator and closes Realm.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
        instance = null;

        if (rateUpdateHandler != null && rateUpdateRunnable != null) {
            rateUpdateHandler.removeCallbacks(rateUpdateRunnable);
            rateUpdateRunnable = null;
        }

        if (mToneGenerator != null) {
            mToneGenerator.release();
            mToneGenerator = null;
        }

        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
    }

    /**
     * The ISO and flag are updated before updateCountryCode rewrites the field; since that text
     * then starts with mCurrentCountryCode, afterTextChanged keeps the picked code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_COUNTRY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String countryCode = data.getStringExtra("country_code");
            mCurrentCountryIso = data.getStringExtra("country_iso");

            updateCountryISO();
            updateCountryCode(countryCode);
        }
    }

    @Override
    public void onMenuItemSetup(Menu menu) {
        updateMenuItems();
    }

    /**
     * Passes MainActivity a mask with only the 0x40 bit set; this cast assumes the host is
     * MainActivity.
     */
    private void updateMenuItems() {
        int submenus = 0;
        submenus |= 0x40;
        ((MainActivity) getActivity()).updateMenuItems(submenus);
    }

    @Override
    public void onMenuItemClicked(MenuItem item) {
        // nop
    }

    @Override
    public boolean onSearchViewQueryTextChange(String newText) {
        // This fragment doesn't support a search view, so ignore this.
        return false;
    }

    /**
     * Keeps the proscenium layout from opening and shows its dialer content whenever this tab
     * appears.
     */
    @Override
    public void onFragmentShowing() {
        if (mProsceniumLayout != null) {
            mProsceniumLayout.setIsCanOpen(false);
            mProsceniumLayout.showContentForDialer();
        }
    }

    @Override
    public void onFragmentHiding() {
        // nop
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * An empty field returns before anything else, which is why the repeated setText("") calls
     * elsewhere skip this pass.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (mNumberDialView == null) {
            return;
        }

        GLog.d(TAG, "pjsip: :***: afterTextChanged string " + s + ".");

        int startLength = getCurrentDialStringLength();

        if (startLength == 0) {
            return;
        }

        // mIsChangedByFormat is set to true at the end of every user-driven pass and reset to
        // false in onClick and onLongClick, so a second afterTextChanged call from a programmatic
        // setText or from the formatter after a key press skips the country detection.
        if (mIsChangedByFormat) {
            mNumberDialView.setSelected(true);
        } else {
            if (!TextUtils.isEmpty(s)) {
                String dialString = s.toString();
                if (!TextUtils.isEmpty(dialString)) {
                    // E.g. "44" becomes "+44"; that setText runs this method again with the flag
                    // still false, so the nested pass does the detection and this one returns.
                    if (!dialString.startsWith("+")) {
                        dialString = "+" + dialString;
                        mNumberDialView.setText(dialString);
                        mNumberDialView.setSelection(dialString.length());
                        return;
                    }
                }
            }

            // A lone "+" means no country yet, so both code and ISO are cleared.
            if (startLength == 1) {
                mNumberDialView.setCursorVisible(false);
                mCurrentCountryIso = null;
                mCurrentCountryCode = null;
            } else if (startLength > 1) {
                String dialString = getCurrentDialString();
                if (!TextUtils.isEmpty(dialString)) {
                    // The code is re-parsed when none is stored or the text no longer starts with
                    // it; for a "+1" text longer than five characters it is also re-parsed
                    // whenever the parse differs from the stored code, so the choice can change as
                    // digits are added.
                    if (TextUtils.isEmpty(mCurrentCountryCode)
                            || !dialString.startsWith(mCurrentCountryCode)
                            || (dialString.startsWith("+1")
                            && !mCurrentCountryCode.equals(PhoneNumberUtils.getCountryCodeInPhoneNumber(dialString))
                            && dialString.length() > 5)) {
                        mCurrentCountryCode = PhoneNumberUtils.getCountryCodeInPhoneNumber(dialString);
                        mCurrentCountryIso = ISOToTelephoneCode.getISOCode(mCurrentCountryCode);
                    }
                }
            }

            updateCountryISO();
            updateContactInfo();

            mIsChangedByFormat = true;

            GLog.d(TAG, "afterTextChanged end " + s + ".");
        }
    }

    /**
     * The flag is looked up by name as raw/flag_ plus the lowercase ISO, e.g. "FR" gives flag_fr,
     * and scaled to action_button_size_s; without an ISO the drawable is removed and the
     * select-region text shown.
     */
    private void updateCountryISO() {
        if (mCountryISOView != null) {
            if (!TextUtils.isEmpty(mCurrentCountryIso)) {
                int resId = getResources().getIdentifier("raw/flag_" + mCurrentCountryIso.toLowerCase(), null, getContext().getPackageName());

                int size = getResources().getDimensionPixelSize(R.dimen.action_button_size_s);
                mCountryISOView.setCompoundDrawablesWithIntrinsicBounds(null, ImageUtils.getScaledDrawable(getContext(), resId, size, size), null, null);
                mCountryISOView.setText(mCurrentCountryIso);
            } else {
                mCountryISOView.setCompoundDrawables(null, null, null, null);
                mCountryISOView.setText(R.string.select_region);
            }
        }
    }

    /**
     * An empty code leaves both the stored code and the field unchanged.
     */
    private void updateCountryCode(String countryCode) {
        if (!TextUtils.isEmpty(countryCode)) {
            mCurrentCountryCode = countryCode;
            if (mNumberDialView != null) {
                mNumberDialView.setText("");
                mNumberDialView.setText(mCurrentCountryCode);
                mNumberDialView.setSelection(mCurrentCountryCode.length());
            }
        }
    }

    /**
     * Labels are cleared first so no stale name remains; lookups run only for text of 6 or more
     * characters, and the type label comes from the first phone entry that isSamePhoneNumber
     * matches.
     */
    private void updateContactInfo() {
        if (mContactNameView == null || mPhoneTypeView == null) {
            return;
        }

        String dialString = getCurrentDialString();
        mContactNameView.setText("");
        mPhoneTypeView.setText("");

        if (dialString == null || dialString.length() < 6) {
            return;
        }

        ContactInfo contactInfo = GlobalContactManager.getInstance().getContactInfoByPhoneNumber(dialString);
        GLog.d(TAG, "updateContactInfo " + dialString + " " + contactInfo);
        if (contactInfo != null) {
            if (contactInfo.getNameInfo() != null) {
                mContactNameView.setText(contactInfo.getNameInfo().getFullName());
            }

            if (contactInfo.getPhoneList() != null) {
                for (ContactInfo.PhoneInfo phoneInfo : contactInfo.getPhoneList()) {
                    if (PhoneNumberUtils.isSamePhoneNumber(phoneInfo.mNumber, dialString)) {
                        mPhoneTypeView.setText(phoneInfo.mTypeLabel);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Started from the fragment so the result comes back to this fragment's onActivityResult.
     */
    private void startSelectCountryActivity() {
        Intent intent = new Intent(getContext(), SelectCountryActivity.class);
        startActivityForResult(intent, SELECT_COUNTRY_REQUEST_CODE);
    }

    /**
     * Returns at once during a tutorial; otherwise the call button is enabled only when the app
     * reports network and SipService.mStarted is set, and dimmed to alpha 0.24 when not.
     */
    public void updateConnectionStatus() {
        GLog.d(TAG, "updateConnectionStatus " + MelviTraApp.getInstance().isConnectedToNetwork + " : " + SipService.mStarted);

        if(isInTutorialProcess()){
            return;
        }

        boolean isConnected = false;
        if (MelviTraApp.getInstance().isConnectedToNetwork && SipService.mStarted) {
            isConnected = true;
        }

        if (makeCallButton != null) {
            makeCallButton.setEnabled(isConnected);
            makeCallButton.setAlpha(isConnected ? 1.0f : 0.24f);
        }

        if (mConnectionStatusView != null) {
            if (isConnected) {
                mConnectionStatusView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_connected_status, 0, 0);
                mConnectionStatusView.setText(R.string.connected);
            } else {
                mConnectionStatusView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_disconnected_status, 0, 0);
                mConnectionStatusView.setText(R.string.no_connected);
            }
        }
    }

    /**
     * Runs after the toggle: a checked switch sends "false", an unchecked one sends "true".
     */
    private void callerIDSwitch() {
        if (mCallerIDSwitcher != null) {
            GLog.d(TAG, "callerIDSwitch " + mCallerIDSwitcher.isChecked());
            if (mCallerIDSwitcher.isChecked()) {
                hideCallerIDAPI("false");
            } else {
                hideCallerIDAPI("true");
            }
        }
    }

    /**
     * A successful response is only logged and the switch is not changed on any outcome; a network
     * failure shows a snackbar.
     */
    private void hideCallerIDAPI(String toggle) {
        RemoteAPI.hideCallerID(toggle).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                boolean result = false;

                if (response.body() != null) {
                    // The body's "result" field is read as a boolean before the success check.
                    result = response.body().get("result").getAsBoolean();

                    if (response.isSuccessful() && result) {
                        if (response.body() != null) {
                            GLog.i(TAG, "pjsip: ** hideCallerIDAPI response -> " + response.body());
                        } else {
                            GLog.i(TAG, "pjsip: ** hideCallerIDAPI response IS NULL ** ");
                        }
                    } else {
                        GLog.i(TAG, "pjsip: hideCallerIDAPI result failed");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                displaySnackBarMessage("Error with Caller ID");
            }
        });
    }

    /**
     * Each overlay waits for the next global layout so its anchor views have been measured;
     * removing the listener on the first callback makes it run once.
     */
    public void showTutorialOverlayIfNeed() {
        // If preference is saved it will not show the tutorial again
        if (!ApplicationSetting.getIsTutorialShowedPreference(getContext())) {
            final ViewGroup layout = getActivity().findViewById(R.id.dialer_fragment_content);

            final ViewTreeObserver vto = layout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    mTutorialController = new TutorialController(FragmentDialer.this, 1);
                }
            });

        } else {

            // This value is only logged; the condition below reads the preference again.
            boolean showContactTutorial = ApplicationSetting.getIsContactTutorialShowedPref(getContext());

            GLog.i(TAG, "getIsContactTutorial contact tutorial boolean -> " + showContactTutorial);

            if (!ApplicationSetting.getIsContactTutorialShowedPref(getContext())) {

                Log.i(TAG, "getIsContactTutorial hit **");

                final ViewGroup layout1 = getActivity().findViewById(R.id.tabs);

                final ViewTreeObserver vto1 = layout1.getViewTreeObserver();
                vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        layout1.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        mTutorialController = new TutorialController(FragmentDialer.this, 2);
                    }
                });

            }
        }
    }

    /**
     * Requires the activity's tab layout to have a fourth tab with a custom view.
     */
    public View getContactTabView() {
        Log.i(TAG, "getIsContactTutorial hit **");
        return tabLayout.getTabAt(3).getCustomView();
    }

    /**
     * These getters give the tutorial the views it points at.
     */
    public View getConnectedStatusView() {
        return mConnectionStatusView;
    }

    public View getHideCallerIDView() {
        return mCallerIDLayout;
    }

    public View getCountryCodeView() {
        return mCountryISOView;
    }

    public View getBalanceView() {
        return globieDollarsDialer;
    }

    public boolean isInTutorialProcess() {
        return mTutorialController != null && mTutorialController.isInTutorialProcess();
    }

    /**
     * Unlike updateConnectionStatus, this ignores the tutorial state and leaves the call button
     * untouched.
     */
    public void forceUpdateConnectStatus(boolean connected) {
        if (mConnectionStatusView != null) {
            if (connected) {
                mConnectionStatusView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_connected_status, 0, 0);
                mConnectionStatusView.setText(R.string.connected);
            } else {
                mConnectionStatusView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_disconnected_status, 0, 0);
                mConnectionStatusView.setText(R.string.no_connected);
            }
        }
    }

    /**
     * setChecked fires no OnClickListener, so this sends no caller-ID request.
     */
    public void forceToggleHideCallID(boolean enable) {
        if (mCallerIDSwitcher != null) {
            mCallerIDSwitcher.setChecked(enable);
        }
    }

    /**
     * The controller is cleared first so updateConnectionStatus no longer returns early; saving
     * the preference makes later calls to showTutorialOverlayIfNeed take the contact-tutorial
     * branch.
     */
    public void finishTutorial() {
        mTutorialController = null;
        updateConnectionStatus();
        forceToggleHideCallID(false);
        ApplicationSetting.setIsTutorialShowedPreference(getContext(), true);
    }
}
