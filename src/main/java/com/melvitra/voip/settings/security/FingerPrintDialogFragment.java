/*
 * Shows a dialog that runs a fingerprint scan and, on a match, finishes the host activity with
 * RESULT_OK. onCreateView builds the crypto object, the message handler and the authentication
 * callback, which onResume then hands to a new scan; onStop cancels the scan and drops pending
 * messages. Each callback event updates one result text view at once and posts a delayed message
 * that later restores the hint or finishes the activity. A self-cancel flag keeps errors caused by
 * stopListening off the screen.
 */
package com.melvitra.voip.settings.security;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvitra.voip.R;
import com.melvitra.voip.utils.GLog;

/**
 * Show Finger Print on Devices which support M or above
 */

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerPrintDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "FingerPrintDialogFragment";
    /**
     * Bundle key for the fallback chosen in newInstance; onCreate reads it back.
     */
    private static final String FALL_BACK_METHOD = "FALL_BACK_METHOD";
    private static final int MSG_RESET_UI = 0;
    private static final int MSG_SUCCESS = 1;
    /**
     * Error, help and failure texts stay on screen this many milliseconds before resetUI restores
     * the hint.
     */
    private static final long MESSAGE_DELAY_MILLIS = 1000;
    private static final long SUCCESS_DELAY_MILLIS = 300;
    /**
     * Fallback values; onCreateView only tests for FALL_BACK_PASSWORD, so FALL_BACK_PIN and any
     * other value, including 0 when no arguments were set, label the second button for the PIN
     * code.
     */
    public static final int FALL_BACK_PIN = 1;
    public static final int FALL_BACK_PASSWORD = 2;
    private TextView mCancelButton;
    private TextView mUsePasswordButton;
    private TextView mFingerPrintResult;
    private int mFallback;
    private Handler mHandler;
    /**
     * Non-null only between startListening and stopListening, so stopListening uses it to tell
     * whether a scan is running.
     */
    private CancellationSignal mCancellationSignal;
    private FingerprintManager.CryptoObject mCryptoObject;
    // for user cancel finger print
    private boolean mSelfCancelled;

    private FingerprintManager mFingerPrintManager;
    private FingerprintManager.AuthenticationCallback mAuthCallback;

    /**
     * The fallback goes into the arguments bundle because the framework rebuilds fragments through
     * the empty constructor and restores only their arguments.
     */
    public static FingerPrintDialogFragment newInstance(int fallback) {
        FingerPrintDialogFragment fragment = new FingerPrintDialogFragment();
        Bundle args = new Bundle();
        args.putInt(FALL_BACK_METHOD, fallback);
        fragment.setArguments(args);
        GLog.d(TAG, "PinCodeFragment new instance " + fallback);
        return fragment;
    }

    public FingerPrintDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFingerPrintManager = getContext().getSystemService(FingerprintManager.class);
        if (getArguments() != null) {
            mFallback = getArguments().getInt(FALL_BACK_METHOD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        GLog.d(TAG, "onCreateView " + this + " " + getDialog());
        View v = inflater.inflate(R.layout.fragment_finger_print_dialog, container, false);
        getDialog().setTitle(R.string.sign_in);
        mFingerPrintResult = v.findViewById(R.id.fingerprint_result);
        mCancelButton = v.findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(this);
        mUsePasswordButton = v.findViewById(R.id.use_password);
        mUsePasswordButton.setOnClickListener(this);
        if (mFallback == FALL_BACK_PASSWORD) {
            mUsePasswordButton.setText(R.string.use_password);
        } else {
            mUsePasswordButton.setText(R.string.use_pincode);
        }
        // All three must be ready before onResume calls startListening, which passes mCryptoObject
        // and mAuthCallback, and before onStop, which uses mHandler.
        setupCryptoObject();
        setupHandler();
        setupAuthCallback();
        return v;
    }

    @Override
    public void onClick(View v) {
        // Both the cancel and the use-password buttons land here; they only dismiss the dialog and
        // set no activity result.
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        GLog.d(TAG, "onResume");
        // A new scan starts on every resume, matching the cancel done in onStop.
        startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        GLog.d(TAG, "onStop");
        stopListening();
        // Removing queued messages keeps a pending MSG_SUCCESS from finishing the activity, or a
        // reset from touching the view, once the fragment has stopped.
        mHandler.removeMessages(MSG_RESET_UI);
        mHandler.removeMessages(MSG_SUCCESS);
    }

    private void setupCryptoObject() {
        FingerPrintKeyStoreHelp keyStoreHelp = new FingerPrintKeyStoreHelp();
        // The helper's cipher is wrapped so that authenticate ties the scan to it.
        mCryptoObject = new FingerprintManager.CryptoObject(keyStoreHelp.getCipher());
        GLog.d(TAG, "setupCryptoObject " + mCryptoObject);
    }

    private void setupHandler() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_RESET_UI:
                        resetUI();
                        break;
                    case MSG_SUCCESS:
                        success();
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well after this
                // callback.
                return false;
            }
        });
    }

    private void setupAuthCallback() {
        mAuthCallback = new FingerprintManager.AuthenticationCallback() {
            // show the error, then reset the UI
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                super.onAuthenticationError(errMsgId, errString);
                GLog.d(TAG, "onAuthenticationError");
                // errors caused by our own cancel (mCancellationSignal) are ignored
                if (!mSelfCancelled) {
                    showErrorMessage(errString);
                    // Removing first restarts the delay from the latest event, so a burst of
                    // errors leaves just one reset queued.
                    mHandler.removeMessages(MSG_RESET_UI);
                    mHandler.sendEmptyMessageDelayed(MSG_RESET_UI, MESSAGE_DELAY_MILLIS);
                }
            }

            // show the help message, then reset the UI
            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                super.onAuthenticationHelp(helpMsgId, helpString);
                GLog.d(TAG, "onAuthenticationHelp");
                showErrorMessage(helpString);
                mHandler.removeMessages(MSG_RESET_UI);
                mHandler.sendEmptyMessageDelayed(MSG_RESET_UI, MESSAGE_DELAY_MILLIS);
            }

            // yeah, user pass the test, show successful message and close
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                GLog.d(TAG, "onAuthenticationSucceeded");
                showSuccessMessage();
                mHandler.removeMessages(MSG_SUCCESS);
                // The success text stays visible for SUCCESS_DELAY_MILLIS, 300 ms, before
                // success() finishes the activity.
                mHandler.sendEmptyMessageDelayed(MSG_SUCCESS, SUCCESS_DELAY_MILLIS);
            }

            // wrong fingerprint, show error reset the ui
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                GLog.d(TAG, "onAuthenticationFailed");
                showErrorMessage(getResources().getString(R.string.fingerprint_not_recognized));
                mHandler.removeMessages(MSG_RESET_UI);
                mHandler.sendEmptyMessageDelayed(MSG_RESET_UI, MESSAGE_DELAY_MILLIS);
            }
        };
    }

    public void startListening() {
        if (isFingerprintAuthAvailable()) {
            // Cleared for each new scan so its errors are shown; stopListening sets it again just
            // before cancelling.
            mSelfCancelled = false;
            mCancellationSignal = new CancellationSignal();
            mFingerPrintManager.authenticate(mCryptoObject, mCancellationSignal,
                    0 /* flags */, mAuthCallback, null);
        }
    }

    public void stopListening() {
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            // The flag must be set before this call, because the cancel is reported back through
            // onAuthenticationError.
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    private void resetUI() {
        // The view is null until onCreateView has run.
        if (mFingerPrintResult != null) {
            mFingerPrintResult.setTextColor(getResources().getColor(R.color.transparent_black_color_light, null));
            mFingerPrintResult.setText(getResources().getString(R.string.fingerprint_hint));
        }
    }

    private void success() {
        // Finishing the host activity also closes this dialog; RESULT_OK is the only result this
        // fragment sets.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    private void showSuccessMessage() {
        if (mFingerPrintResult != null) {
            mFingerPrintResult.setTextColor(getResources().getColor(R.color.setting_color_accent, null));
            mFingerPrintResult.setText(R.string.fingerprint_success);
        }
    }

    private void showErrorMessage(CharSequence errString) {
        if (mFingerPrintResult != null) {
            mFingerPrintResult.setText(errString);
            mFingerPrintResult.setTextColor(getResources().getColor(R.color.pin_code_error_text_color, null));
        }
    }

    /**
     * True only when the SDK is M or higher, a FingerprintManager is found, hardware is present
     * and at least one fingerprint is enrolled; otherwise startListening does nothing and the
     * dialog just waits on its buttons.
     */
    public boolean isFingerprintAuthAvailable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = getContext().getSystemService(FingerprintManager.class);
            return fingerprintManager != null && fingerprintManager.isHardwareDetected()
                    && fingerprintManager.hasEnrolledFingerprints();
        }

        return false;
    }

}
