/*
 * Runs a numeric PIN pad that either records a new PIN or checks one against the stored PIN, then
 * finishes the host activity with a result. onCreate reads the mode, opens a Realm, loads the
 * stored PIN for checking modes and fixes the digit count; onCreateView builds one text view per
 * digit. Each key press fills the next slot, and a full pad posts a delayed validation message to
 * the shared handler, which also masks each digit soon after it appears. Modes 100 and 1000 take
 * the PIN twice and save it on a match; modes 1001 to 1003 compare it with the stored PIN.
 */
package com.melvitra.voip.settings.security;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitra.voip.KeyboardLayout;
import com.melvitra.voip.R;
import com.melvitra.voip.contact.LocalContactManager;
import com.melvitra.voip.local.ApplicationSetting;
import com.melvitra.voip.registration.RegistrationActivity;
import com.melvitra.voip.utils.GLog;

import io.realm.Realm;

/**
 * Fragment to support set up, change pin and ask user pin
 */

public class PinCodeFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Message code for validation; every other code the handler acts on is a digit index to mask.
     */
    private static final int HANDLE_MSG_VALIDATION = 100;
    private static final String TAG = "PinCodeFragment";
    /**
     * Each digit shows in plain text for 400 ms before the handler masks it.
     */
    private static final int TRANSFORM_DELAY_MILLS = 400;
    private static final int VALIDATION_DELAY_MILLS = 200;
    /**
     * 0 means no mode was given; onCreate turns it into 100.
     */
    private int mMode = 0;
    private ViewGroup mPinCodeLayout;
    private TextView[] mPinCodes;
    private TextView mHintTextView;
    private TextView mErrorTextView;
    private KeyboardLayout mKeyboardLayout;
    /**
     * Index of the next slot to fill, from 0 up to mDigitNumber; equal to mDigitNumber means every
     * slot is full.
     */
    private int mCurrPinIndex;
    private int mDigitNumber;
    /**
     * First and second entries in the two-entry modes; mPinCode null or empty means the first
     * entry is still being typed.
     */
    private String mPinCode = null;
    private String mRePinCode = null;
    /**
     * Stored PIN, loaded only in modes 1001, 1002 and 1003; it stays null in the other modes.
     */
    private String mCorrPinCode;
    private View mBackSpaceButton;
    private TextView mForgotPinButton;
    private TextView mSkipButton;
    Handler mHandler;
    // -1 means the pin is saved for the current account
    private long mAccountId = -1;

    protected Realm mRealm;

    /**
     * onCreate reads the mode back from the arguments; passing 0 behaves the same as passing 100.
     */
    public static PinCodeFragment newInstance(int mode) {
        PinCodeFragment fragment = new PinCodeFragment();
        Bundle args = new Bundle();
        args.putInt("arg_mode", mode);
        fragment.setArguments(args);
        GLog.d(TAG, "PinCodeFragment new instance " + mode);
        return fragment;
    }

    public PinCodeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMode = getArguments().getInt("arg_mode");
        }
        if (mMode == 0) {
            mMode = 100;
        }
        mRealm = Realm.getDefaultInstance();
        // The handler exists from onCreate on, so onDestroy can always clear its messages.
        setupHandler();
        try {
            if (mMode == 1001 || mMode == 1002
                    || mMode == 1003) {
                mCorrPinCode = LocalContactManager.getInstance().getPinCodeForCurrAccount(mRealm);
            }
            // The preference is a string; one that does not parse, or any exception while loading
            // the stored PIN, lands in the catch and gives a 4-digit pad.
            mDigitNumber = Integer.valueOf(ApplicationSetting.getPinCodeTypePreference(getContext()));
            // if the stored pin length does not match the digit number preference,
            // use the stored pin length
            if ((mMode == 1001 || mMode == 1002 || mMode == 1003)
                    && !TextUtils.isEmpty(mCorrPinCode) && mCorrPinCode.length() != mDigitNumber) {
                // Example: preference "6" with stored PIN "1234" in mode 1001 gives mDigitNumber
                // 4, and the preference is rewritten to "4".
                mDigitNumber = mCorrPinCode.length();
                // keep the preference in line with the stored pin
                ApplicationSetting.setPinCodeTypePreference(getContext(), String.valueOf(mDigitNumber));
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception " + e.toString());
            mDigitNumber = 4;
        }
        // The array length fixes the slot count for the fragment's life; every later index check
        // compares against it.
        mPinCodes = new TextView[mDigitNumber];
        GLog.d(TAG, "onCreate " + mDigitNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = DataBindingUtil.inflate(inflater,
                R.layout.fragment_pin_code, container, false).getRoot();

        mPinCodeLayout = (ViewGroup) view.findViewById(R.id.pin_code_layout);
        mHintTextView = (TextView) view.findViewById(R.id.hint_text);
        mErrorTextView = (TextView) view.findViewById(R.id.error_text);
        mForgotPinButton = (TextView) view.findViewById(R.id.forgot_pin_code);
        mForgotPinButton.setOnClickListener(this);
        mSkipButton = view.findViewById(R.id.skip_add_pin);
        mSkipButton.setOnClickListener(this);
        mKeyboardLayout = (KeyboardLayout) view.findViewById(R.id.keyboard_layout);
        mKeyboardLayout.setClickListener(this);
        mKeyboardLayout.setIsForDialer(false);
        mBackSpaceButton = (View) view.findViewById(R.id.backspace);
        mBackSpaceButton.setOnLongClickListener(this);

        // Relies on mPinCodes having been sized in onCreate.
        createPinCodeLayout();

        mCurrPinIndex = 0;
        // Sets the hint for the mode and shows the forgot-PIN button only in modes 1001 to 1003.
        updateUIByMode();
        // in the registration flow, show the app icon as well
        if (getActivity() instanceof RegistrationActivity) {
            view.findViewById(R.id.top_icon).setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void updateUIByMode() {
        switch (mMode) {
            case 100:
                mHintTextView.setText(R.string.set_up_pin);
                break;
            case 1000:
                mHintTextView.setText(R.string.enter_new_pin);
                break;
            case 1001:
            case 1002:
                mHintTextView.setText(R.string.unlock_melvitra);
                mForgotPinButton.setVisibility(View.VISIBLE);
                break;
            case 1003:
                mHintTextView.setText(R.string.current_pin_code);
                mForgotPinButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void setupHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(TAG, "handleMessage " + msg.what + " " + mMode);
                // Codes 0 to length-1 are tested first, so any such code is handled as a mask
                // request for that slot, never as validation.
                if (mPinCodes != null && msg.what >= 0 && msg.what < mPinCodes.length) {
                    mPinCodes[msg.what].setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else if (msg.what == HANDLE_MSG_VALIDATION) {
                    if (mMode == 100 || mMode == 1000) {
                        // Example: the first full entry "1234" fills mPinCode while mRePinCode
                        // stays empty, so the pad clears for re-entry; the next full entry fills
                        // mRePinCode and the two are compared.
                        if (TextUtils.isEmpty(mPinCode)) {
                            mPinCode = getPinCodeFromUI();
                        } else {
                            mRePinCode = getPinCodeFromUI();
                        }
                        if (TextUtils.isEmpty(mRePinCode)) {
                            updateUIForReEnterPin();
                        } else if (checkIsSamePinCode()) {
                            // Only the first entry is saved, once it matches the second.
                            saveOrUpdatePinCode(mPinCode);
                            // In registration the result carries login data and no toast is shown.
                            if (getActivity() instanceof RegistrationActivity) {
                                setupAutoLogin();
                            } else {
                                if (mMode == 100) {
                                    Toast.makeText(getContext(), R.string.set_up_pin_success_message,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), R.string.change_pin_success_message,
                                            Toast.LENGTH_SHORT).show();
                                }
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        } else {
                            mErrorTextView.setText(R.string.pin_not_match);
                            shakeErrorView();
                            // Clears both entries, so after a mismatch the user starts again from
                            // the first entry.
                            resetByMode();
                        }
                    } else if (mMode == 1001
                            || mMode == 1002
                            || mMode == 1003) {
                        validatePinCode();
                    }
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        GLog.d(TAG, "onClick " + v);
        v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
        // keyboard_button_0 keeps this initial value.
        int clickedDigit = 0;
        switch (v.getId()) {
            case R.id.keyboard_button_1:
                clickedDigit = 1;
                break;
            case R.id.keyboard_button_2:
                clickedDigit = 2;
                break;
            case R.id.keyboard_button_3:
                clickedDigit = 3;
                break;
            case R.id.keyboard_button_4:
                clickedDigit = 4;
                break;
            case R.id.keyboard_button_5:
                clickedDigit = 5;
                break;
            case R.id.keyboard_button_6:
                clickedDigit = 6;
                break;
            case R.id.keyboard_button_7:
                clickedDigit = 7;
                break;
            case R.id.keyboard_button_8:
                clickedDigit = 8;
                break;
            case R.id.keyboard_button_9:
                clickedDigit = 9;
                break;
            case R.id.keyboard_button_0:
                clickedDigit = 0;
                break;
            // The skip, forgot-PIN and backspace cases return early and add no digit.
            case R.id.skip_add_pin:
                // registration step, skip the pin add
                if (getActivity() instanceof RegistrationActivity) {
                    setupAutoLogin();
                } else {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                }
                return;
            case R.id.forgot_pin_code:
                // let the SecurityCheckActivity handle it
                if (getActivity() instanceof SecurityCheckActivity) {
                    ((SecurityCheckActivity) getActivity()).forgotPin();
                }
                return;
            case R.id.backspace:
                // Steps back one slot and blanks it; at index 0 nothing happens.
                if (mCurrPinIndex > 0) {
                    --mCurrPinIndex;
                    if (mCurrPinIndex < mPinCodes.length) {
                        mPinCodes[mCurrPinIndex].setText("");
                    }
                }
                return;
            default:
                break;
        }

        // The old error text is cleared on a press only while no first entry is held, such as
        // after a mismatch reset or a wrong PIN.
        if (TextUtils.isEmpty(mPinCode)) {
            mErrorTextView.setText("");
        }

        if (mCurrPinIndex < mPinCodes.length) {
            mPinCodes[mCurrPinIndex].setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // The slot index doubles as the message code, so TRANSFORM_DELAY_MILLS later the
            // handler masks that very slot.
            mHandler.sendEmptyMessageDelayed(mCurrPinIndex, TRANSFORM_DELAY_MILLS);
            mPinCodes[mCurrPinIndex].setText(clickedDigit + "");
            ++mCurrPinIndex;
        }
        // we have filled all the views, and there is no pending deal currently
        if (mCurrPinIndex == mPinCodes.length && !mHandler.hasMessages(HANDLE_MSG_VALIDATION)) {
            mHandler.sendEmptyMessageDelayed(HANDLE_MSG_VALIDATION, VALIDATION_DELAY_MILLS);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on backspace empties every slot; returning true consumes the event.
        if (v.getId() == R.id.backspace) {
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            if (mCurrPinIndex > 0) {
                mCurrPinIndex = 0;
                clearPinCodeFromUI();
            }
            return true;
        }
        return false;
    }

    /**
     * Must be called before the PIN is saved for the given account to be used; otherwise the
     * default -1 saves it for the current account.
     */
    public void setAccountId(long accountId) {
        GLog.d(TAG, "PinCodeFragment setAccountId " + accountId + " " + this);
        mAccountId = accountId;
    }

    private boolean checkIsSamePinCode() {
        // An empty entry never counts as a match.
        if (TextUtils.isEmpty(mPinCode) || TextUtils.isEmpty(mRePinCode)) {
            Log.d(TAG, "pin code is empty, doesn't make sense");
            return false;
        }
        return mPinCode.equals(mRePinCode);
    }

    private void updateUIForReEnterPin() {
        if (mMode == 1000) {
            mHintTextView.setText(R.string.re_enter_new_pin);
        } else {
            mHintTextView.setText(R.string.re_enter_pin);
        }
        // mPinCode is kept, so the next full pad fills mRePinCode.
        clearPinCodeFromUI();
        mCurrPinIndex = 0;
    }

    /**
     * reset all stuff for this fragment, used for the modes which need to
     * type in the pin twice and check both pins are equal
     */
    private void resetByMode() {
        updateUIByMode();
        clearPinCodeFromUI();
        mCurrPinIndex = 0;
        mPinCode = null;
        mRePinCode = null;
    }

    /**
     * shake the error text and do vibrator
     */
    private void shakeErrorView() {
        // The error text shakes and the device vibrates for VALIDATION_DELAY_MILLS, 200 ms.
        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.shake_animator);
        set.setTarget(mErrorTextView);
        set.start();

        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(VALIDATION_DELAY_MILLS);
    }

    private String getPinCodeFromUI() {
        String tmpCode = "";
        // Joins the slot texts in order; empty slots add nothing, so a cleared pad yields an empty
        // string.
        for (TextView pinCode : mPinCodes) {
            tmpCode += pinCode.getText();
        }
        return tmpCode;
    }

    private void clearPinCodeFromUI() {
        for (TextView view : mPinCodes) {
            view.setText("");
        }
    }

    private void createPinCodeLayout() {
        for (int i = 0; i < mDigitNumber; ++i) {
            mPinCodes[i] = new TextView(getContext());
            mPinCodes[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.pin_code_text_size));
            mPinCodes[i].setTextColor(getResources().getColor(R.color.pin_code_digit_color));
            mPinCodes[i].setTypeface(null, Typeface.BOLD);
            mPinCodes[i].setGravity(Gravity.CENTER);
            mPinCodes[i].setBackgroundResource(R.drawable.rounded_gradient_background);
            mPinCodes[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.pin_code_text_width),
                    getResources().getDimensionPixelSize(R.dimen.pin_code_text_height));
            // A 4-digit pad gets the wider m margin on both sides of each slot; any other count
            // gets the narrower s margin.
            if (mDigitNumber == 4) {
                lp.setMargins(getResources().getDimensionPixelSize(R.dimen.ex_standard_margin_m), 0,
                        getResources().getDimensionPixelSize(R.dimen.ex_standard_margin_m), 0);
            } else {
                lp.setMargins(getResources().getDimensionPixelSize(R.dimen.ex_standard_margin_s), 0,
                        getResources().getDimensionPixelSize(R.dimen.ex_standard_margin_s), 0);
            }
            mPinCodeLayout.addView(mPinCodes[i], lp);
        }
    }

    private void validatePinCode() {
        String code = getPinCodeFromUI();
        // An empty input never passes, and when no stored PIN was loaded equals returns false.
        if (!TextUtils.isEmpty(code) && code.equals(mCorrPinCode)) {
            Log.d(TAG, "pin code correct");
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            clearPinCodeFromUI();
            // A wrong entry sends input back to the first slot; no attempt count is kept.
            mCurrPinIndex = 0;
            mErrorTextView.setText(R.string.wrong_pin);
            shakeErrorView();
        }
    }

    private void setupAutoLogin() {
        Intent resultIntent = new Intent();

        // This flag is always set; username and password are added only when the registration map
        // holds a non-null value for them.
        resultIntent.putExtra("auto-login", "1");

        if (RegistrationActivity.storedValues.containsKey("phoneNumber")
                && RegistrationActivity.storedValues.get("phoneNumber") != null) {
            resultIntent.putExtra("username", RegistrationActivity.storedValues.get("phoneNumber"));
        }
        if (RegistrationActivity.storedValues.containsKey("password")
                && RegistrationActivity.storedValues.get("password") != null) {
            resultIntent.putExtra("password", RegistrationActivity.storedValues.get("password"));
        }

        // In registration both the skip button and a matched new PIN end here with RESULT_OK.
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
        getActivity().finish();
    }

    private void saveOrUpdatePinCode(String pinCode) {
        GLog.d(TAG, "PinCodeFragment saveOrUpdatePinCode " + mAccountId + " " + this);
        // -1 is the field's default, so this branch runs when setAccountId was never called.
        if (mAccountId == -1) {
            LocalContactManager.getInstance().savePinCodeForCurrAccount(mRealm, pinCode);
        } else {
            LocalContactManager.getInstance().savePinCodeByAccountId(mRealm, mAccountId, pinCode);
        }
    }

    /**
     * By different cases, show different message or do different operation
     */
    public void handleBackPress() {
        // Modes 100 and 1000 show a cancel toast, 1001 also moves the task to the back, 1002 and
        // 1003 only cancel, and any other mode ignores the press.
        if (mMode == 1000) {
            Toast.makeText(getContext(), R.string.cancel, Toast.LENGTH_SHORT).show();
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        } else if (mMode == 1001) {
            moveToBack();
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        } else if (mMode == 1002) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        } else if (mMode == 1003) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        } else if (mMode == 100) {
            Toast.makeText(getContext(), R.string.cancel, Toast.LENGTH_SHORT).show();
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending mask and validation messages so none runs against a destroyed fragment.
        mHandler.removeCallbacksAndMessages(null);
        // relative to getDefaultInstance in onCreate function
        mRealm.close();
    }

    private void moveToBack() {
        // Sends the whole task behind others; handleBackPress then finishes the activity.
        getActivity().moveTaskToBack(true);
    }
}
