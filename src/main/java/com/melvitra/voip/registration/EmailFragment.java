/*
 * Collects an email address for registration, enables the next button only while the text matches
 * Android's email pattern, and on tap asks the server whether that username exists. When the reply
 * says the address is unregistered, has user_type "email" and a true username_valid, a second
 * request sends an action code, and the returned code id and length are written with the address
 * into RegistrationActivity.storedValues. Each request shows the progress bar and disables the
 * button until its callback hides it again. Rejections and failures appear as a Snackbar in the
 * activity's register_coordinator view. newInstance hands out one shared static instance, which
 * onDestroy clears.
 */
package com.melvitra.voip.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.melvitra.voip.LoginActivity;
import com.melvitra.voip.R;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.utils.GLog;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmailFragment extends Fragment{

    private static final String TAG = "EmailFragment";
    EditText mEmailAddressField;
    Button nextButtonEmail;

    /**
     * Id of the sent action code, taken from "code_id" in the sendActionCode reply; it stays 0
     * until a successful reply carries one.
     */
    public long codeId = 0;
    /**
     * Overwritten from "code_len" in the sendActionCode reply and then stored as a string under
     * "code_length_email".
     */
    private int codeLen = 9999999;

    private ProgressBar progressBar;

    /**
     * Shared instance returned by newInstance; it is reset to null in onDestroy so the next
     * newInstance call builds a fresh fragment.
     */
    public static EmailFragment instance = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.register_email_frag, container, false);

        mEmailAddressField = (EditText) v.findViewById(R.id.edit_text_email);
        nextButtonEmail = (Button) v.findViewById(R.id.next_button_email);

        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

        GLog.i(TAG, "EmailFragment.onCreateView " );

        // The click only starts the check; checkEmail validates the text again before any request
        // is made.
        nextButtonEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkEmail();
            }
        });

        // No enabled state is set before the first edit, so the button starts as the layout
        // declares it and then follows isValidEmail on every change.
        mEmailAddressField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (EmailFragment.isValidEmail(charSequence)) {
                    nextButtonEmail.setEnabled(true);//toggle
                    nextButtonEmail.setAlpha(1);
                } else {
                    nextButtonEmail.setEnabled(false);//toggle
                    // 0.24 alpha is the dimmed look used throughout these fragments for a disabled
                    // button.
                    nextButtonEmail.setAlpha((float) 0.24);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mEmailAddressField.requestFocus();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static only when it still points at this fragment, so an older fragment being
        // destroyed cannot drop a newer shared instance.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Validates the field locally, then runs the server checks described in the comment inside;
     * only a valid local address reaches RemoteAPI.
     */
    private void checkEmail(){
        String emailAddress = mEmailAddressField.getText().toString();
        if (isValidEmail(emailAddress)) {
            showProgressBar();
            /**
             * Check if the email address is valid (and not registered)
             * if valid, attempt to send action code, if not valid inform user
             * if the action code was sent, store its values (code_id, code_len)
             */
            RemoteAPI.checkUsernameExists(emailAddress).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Runs first so the button is re-enabled and the spinner hidden whatever the
                    // reply holds.
                    hidePrograssBar();
                    boolean result = false;
                    JSONObject checkResponse = null;

                    try {
                        // The Gson body is turned into text and parsed again with org.json; a null
                        // body becomes the text "null", which does not parse as a JSONObject, so
                        // result stays false.
                        checkResponse = new JSONObject(String.valueOf(response.body()));
                        result = checkResponse.getBoolean("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A response that is not successful, or whose result is false, falls straight
                    // through with no message to the user.
                    if (response.isSuccessful() && result) {
                        GLog.i(TAG, "pjsip: check email username -> result :)> " + result);

                        // Publishes the whole parsed reply through a static field on
                        // RegistrationActivity before any branch is taken.
                        RegistrationActivity.usernameCheckResponse = checkResponse;

                        try {
                            // -------------------------- if the response is a valid json, then the user might be already registered --------------------------
                            if (checkResponse.getBoolean("registered")) {
                                GLog.i(TAG, "pjsip: check username response: registered? -> "+checkResponse.getBoolean("registered"));
                                // The callback can arrive after the fragment is detached;
                                // returning here skips the Snackbar and the focus request.
                                if (getActivity() == null) return;
                                Snackbar.make(getActivity().findViewById(R.id.register_coordinator),
                                        String.format(getString(R.string.content_already_exist_format),
                                                getString(R.string.email_address).toLowerCase(),
                                                getString(R.string.email_address).toLowerCase()), Snackbar.LENGTH_LONG).show();

                                GLog.i(TAG, "pjsip: **** checkEmail username already registered");
                                mEmailAddressField.requestFocus();
                            } else if (checkResponse.has("user_type")
                                    && checkResponse.getString("user_type").equals("email")) {
                                // -------------------------- if user is not registered, then proceed with action code --------------------------
                                if(checkResponse.has("username_valid") && checkResponse.getBoolean("username_valid")){
                                    requestActionCode(emailAddress);
                                }
                            } else {
                                // Reached when user_type is absent or is not "email".
                                GLog.i(TAG, "pjsip: **** checkEmail all checks done, email number valid? default case");

                                // -------------------------- else the user enters an email address that is not valid --------------------------
                                if (getActivity() == null) return;
                                Snackbar.make(getActivity().findViewById(R.id.register_coordinator),
                                        R.string.error_invalid_email, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // Thrown when "registered" or "user_type" has an unexpected type, or
                            // "registered" is missing, so a malformed reply is shown as an invalid
                            // email.
                            if (getActivity() != null) Snackbar.make(getActivity().findViewById(R.id.register_coordinator),
                                    R.string.error_invalid_email, Snackbar.LENGTH_LONG).show();

                            GLog.i(TAG, "pjsip: check username response: registered? exception -> " + e.getMessage() + " : " + e.getCause());
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Log.d(TAG, "check email reg onFailure -> " + t.getMessage() + " : " + t.getCause());
                    hidePrograssBar();
                    // getActivity() is null if the fragment is detached before the callback
                    // arrives, so the message is skipped in that case.
                    if (getActivity() == null) {
                        return;
                    }
                    Snackbar.make(getActivity().findViewById(R.id.register_coordinator),
                            R.string.network_error_connectivity, Snackbar.LENGTH_LONG).show();
                }
            });
        } else {
            // The local pattern check failed, so the field shows an inline error and no request is
            // made.
            mEmailAddressField.setError("Email address is invalid");
            mEmailAddressField.requestFocus();
        }
    }

    /**
     * Null checks allow calls before the views are bound; pairs with hidePrograssBar, which every
     * callback calls.
     */
    private void showProgressBar() {
        if (nextButtonEmail != null) {
            nextButtonEmail.setEnabled(false);//toggle
            nextButtonEmail.setAlpha((float) 0.24);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-enables the button even if the field text has since become invalid; the next edit sets it
     * again through the text watcher.
     */
    private void hidePrograssBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (nextButtonEmail != null) {
            nextButtonEmail.setEnabled(true);//toggle
            nextButtonEmail.setAlpha(1);
        }
    }

    /**
     * Sends the action code to the already checked address; the address is captured as final so
     * the callback can store it.
     */
    private void requestActionCode(final String emailValue) {
        if (emailValue != null && !emailValue.isEmpty()) {
            showProgressBar();
            RemoteAPI.sendActionCode(emailValue).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    hidePrograssBar();
                    JSONObject checkResponse = null;
                    boolean result = false;

                    try {
                        checkResponse = new JSONObject(String.valueOf(response.body()));
                        result = checkResponse.getBoolean("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i(TAG, "pjsip: * send action response ex ?? -> " + e.getMessage() + " : " + e.getCause());
                    }

                    // Both the HTTP status and the body's "result" must be true; otherwise the
                    // invalid email message is shown.
                    if (response.isSuccessful() && result) {
                        try {
                            // If "code_id" is present but "code_len" is missing, codeId is updated
                            // while nothing is written to storedValues.
                            codeId = checkResponse.getLong("code_id");
                            codeLen = checkResponse.getInt("code_len");

                            String codeLengthString = String.valueOf(codeLen);
                            // Values go into RegistrationActivity.storedValues as strings under
                            // "code_length_email", "codeIdEmail" and "emailAddress".
                            RegistrationActivity.storedValues.put("code_length_email", codeLengthString);
                            RegistrationActivity.storedValues.put("codeIdEmail",String.valueOf(codeId));
                            RegistrationActivity.storedValues.put("emailAddress",emailValue);

                        } catch (JSONException e) {
                            Log.d(TAG, "pjsip: send action code onResponse: exception -> " + e.getMessage() + " : " + e.getCause());
                            e.printStackTrace();
                        }
                    } else if (getActivity() != null) {
                        Snackbar.make(getActivity().findViewById(R.id.register_coordinator),
                                R.string.error_invalid_email, Snackbar.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Network failures here show the invalid email message rather than the
                    // connectivity message used by checkEmail.
                    if (getActivity() != null) Snackbar.make(getActivity().findViewById(R.id.register_coordinator),
                            R.string.error_invalid_email, Snackbar.LENGTH_LONG).show();
                    Log.d(TAG, "pjsip: **** onFailureCall: could not register email" + t.getMessage() + " : " + t.getCause());
                    hidePrograssBar();
                }
            });
        }else {
            // Reached only for a null or empty address; no request is sent.
            Snackbar.make(getActivity().findViewById(R.id.register_coordinator),
                    R.string.error_invalid_email, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes the current activity; both
     * calls need the fragment attached.
     */
    private void goToLogin() {
        Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    public static boolean isValidEmail(CharSequence target) {
        return (target != null && !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * Once an instance exists, later calls return it unchanged and their msg argument is not
     * stored.
     */
    public static EmailFragment newInstance(String msg) {
        if (instance == null) {
            instance = new EmailFragment();

            Bundle arguments = new Bundle();
            arguments.putString("msg", msg);
            instance.setArguments(arguments);
        }
        return instance;
    }
}
