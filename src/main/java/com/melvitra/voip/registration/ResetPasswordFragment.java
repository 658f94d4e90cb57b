/*
 * Resets a forgotten password through a chain of server calls, each started from the previous
 * call's success: checkUsernameExists, then sendActionCode, then validateActionCode, then
 * resetPassword. Two views in the one layout act as the steps and are switched by visibility, not
 * by the pager. Two fields keep the login the code went to and the code's id between the steps,
 * and these feed the last two calls. A missing body or a result of false goes to the same
 * onFailure as a network error. showError then re-enables both buttons and shows a toast chosen
 * per call.
 */
package com.melvitra.voip.registration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.melvitra.voip.R;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.local.LocalPreferences;
import com.melvitra.voip.utils.GLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The one page of UpdateAccountActivity's "reset_password" flow, opened from the login screen for
 * a forgotten password. Step 1 takes the account's phone number or e-mail and has a code sent to
 * it; step 2 takes that code and a new password, validates the code and sets the password. Back on
 * step 2 returns to step 1 (handleBackPress).
 */
public class ResetPasswordFragment extends Fragment {
    private static final String TAG = "ResetPasswordFragment";

    private View mLoginStep;
    private View mCodeStep;
    private EditText mLoginField;
    private EditText mCodeField;
    private EditText mPasswordField;
    private EditText mPasswordTwoField;
    private TextView mMessageView;
    private Button mSendButton;
    private Button mResetButton;

    /**
     * Both are set only when a code has been sent, and the later calls read them, so they hold the
     * most recently sent code.
     */
    private String mLogin;
    private long mCodeId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.reset_password_frag, container, false);
        mLoginStep = v.findViewById(R.id.reset_login_step);
        mCodeStep = v.findViewById(R.id.reset_code_step);
        mLoginField = (EditText) v.findViewById(R.id.reset_login);
        mCodeField = (EditText) v.findViewById(R.id.reset_code);
        mPasswordField = (EditText) v.findViewById(R.id.reset_password);
        mPasswordTwoField = (EditText) v.findViewById(R.id.reset_password_two);
        mMessageView = (TextView) v.findViewById(R.id.reset_message);
        mSendButton = (Button) v.findViewById(R.id.reset_send_code_button);
        mResetButton = (Button) v.findViewById(R.id.reset_button);

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkLogin(mLoginField.getText().toString().trim());
            }
        });
        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCodeAndPassword();
            }
        });
        return v;
    }

    /** Steps back from the code step to the login step; false on the login step. */
    public boolean handleBackPress() {
        // The step views are null before the view exists, which counts as not handled. Going back
        // keeps mLogin and mCodeId; sending again replaces them.
        if (mCodeStep == null || mCodeStep.getVisibility() != View.VISIBLE) {
            return false;
        }
        mCodeStep.setVisibility(View.GONE);
        mLoginStep.setVisibility(View.VISIBLE);
        return true;
    }

    private void checkLogin(final String login) {
        // Only empty input is refused here. No check is made on whether the login is a phone
        // number or an e-mail.
        if (login.isEmpty()) {
            mLoginField.setError(getString(R.string.error_field_required));
            return;
        }
        // The button stays off until the server answers, so a second tap can't request a second
        // code. sendCode's success and the error paths turn it back on.
        mSendButton.setEnabled(false);
        RemoteAPI.checkUsernameExists(login).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                if (body == null || !body.get("result").getAsBoolean()) {
                    onFailure(call, new IllegalStateException("check failed: " + response.code()));
                } else if (!body.get("registered").getAsBoolean()) {
                    mSendButton.setEnabled(true);
                    mLoginField.setError(getString(R.string.reset_no_account));
                } else {
                    sendCode(login);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                GLog.e(TAG, "checkLogin " + t);
                showError(R.string.network_error_connectivity);
            }
        });
    }

    private void sendCode(final String login) {
        RemoteAPI.sendActionCode(login).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                if (body == null || !body.get("result").getAsBoolean()) {
                    onFailure(call, new IllegalStateException("send failed: " + response.code()));
                    return;
                }
                mSendButton.setEnabled(true);
                mLogin = login;
                mCodeId = body.get("code_id").getAsLong();
                // "tech" tells how the code went out: "email" picks the e-mail text and any other
                // value picks the SMS text. The login fills the message's placeholder.
                int message = "email".equals(body.get("tech").getAsString())
                        ? R.string.register_text_verify_your_email : R.string.register_text_sms_sent;
                mMessageView.setText(getString(message, login));
                // Clearing the field keeps an earlier code from being submitted against the new
                // code id.
                mCodeField.setText("");
                mLoginStep.setVisibility(View.GONE);
                mCodeStep.setVisibility(View.VISIBLE);
                mCodeField.requestFocus();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                GLog.e(TAG, "sendCode " + t);
                showError(R.string.error_failed_resend_code);
            }
        });
    }

    private void checkCodeAndPassword() {
        // The code is trimmed but the passwords are not, so leading and trailing spaces count
        // toward the length and must match in both fields.
        final String code = mCodeField.getText().toString().trim();
        final String password = mPasswordField.getText().toString();
        // The checks run in order and only the first failing one marks its field. For example, an
        // empty code together with short passwords shows only the code error.
        if (code.isEmpty()) {
            mCodeField.setError(getString(R.string.invalid_code));
        } else if (password.length() < LocalPreferences.PASSWORD_MINIMUM_LEN) {
            mPasswordField.setError(getString(R.string.reset_password_too_short, LocalPreferences.PASSWORD_MINIMUM_LEN));
        } else if (!password.equals(mPasswordTwoField.getText().toString())) {
            mPasswordTwoField.setError(getString(R.string.password_fields_must_match));
        } else {
            // The button stays off until the chain ends. A wrong code or any error turns it back
            // on, and a success closes the activity.
            mResetButton.setEnabled(false);
            validateCode(code, password);
        }
    }

    private void validateCode(final String code, final String password) {
        // The code id is sent as a string. The code is validated before the reset is requested, so
        // a wrong code is reported on the field without attempting the reset.
        RemoteAPI.validateActionCode(String.valueOf(mCodeId), code).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                if (body == null || !body.get("result").getAsBoolean()) {
                    onFailure(call, new IllegalStateException("validate failed: " + response.code()));
                } else if (!body.get("validated").getAsBoolean()) {
                    mResetButton.setEnabled(true);
                    mCodeField.setText("");
                    mCodeField.setError(getString(R.string.invalid_code));
                    mCodeField.requestFocus();
                } else {
                    // The same code is sent again with the reset request, together with the login
                    // it was sent to.
                    resetPassword(code, password);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                GLog.e(TAG, "validateCode " + t);
                showError(R.string.error_during_validation);
            }
        });
    }

    private void resetPassword(String code, String password) {
        // This uses mLogin, the login the code went to, not the current text of the login field.
        RemoteAPI.resetPassword(mLogin, code, password).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                if (body == null || !body.get("result").getAsBoolean()) {
                    onFailure(call, new IllegalStateException("reset failed: " + response.code()));
                    return;
                }
                GLog.i(TAG, "password reset for " + mLogin);
                // The answer may arrive after the fragment has left its activity; in that case
                // there is nothing left to show or close.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getContext(), R.string.reset_password_done, Toast.LENGTH_SHORT).show();
                // Finishing the host activity ends the flow.
                getActivity().finish();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                GLog.e(TAG, "resetPassword " + t);
                showError(R.string.password_could_not_be_changed);
            }
        });
    }

    private void showError(int message) {
        // Both buttons come back on because the failure may come from either step. The toast needs
        // a Context, so a detached fragment shows nothing.
        if (getContext() != null) {
            mSendButton.setEnabled(true);
            mResetButton.setEnabled(true);
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public static ResetPasswordFragment newInstance() {
        return new ResetPasswordFragment();
    }
}
