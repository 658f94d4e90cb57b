/*
 * Collects and checks a verification code for changing the account's phone number or email
 * address, in a mode chosen by newInstance. Typing enables Next; Next first checks the entered
 * length against codeLen, then validateActionCode sends codeId and the code to the server. Once
 * the server reports the code validated, phone mode adds the new phone and then deletes the old
 * one, while email mode updates the account. A successful final call refreshes account data
 * through MainActivity.instance. Resend requests a fresh code and replaces codeId and codeLen.
 * State is shared with UpdateAccountActivity through its static updateStoredValues map and through
 * the static instance field.
 */
package com.melvitra.voip.registration;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitra.voip.MainActivity;
import com.melvitra.voip.R;
import com.melvitra.voip.http.ApiUserData;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.utils.GLog;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfirmNewPhoneFragment extends Fragment {

    private static final String TAG = "ConfirmFragment";

    public static final int PHONE_MODE = 0;
    public static final int EMAIL_MODE = 1;

    /**
     * Holds PHONE_MODE or EMAIL_MODE as set by newInstance before the view is built; it picks the
     * map keys, the description text and which update path runs after validation.
     */
    public int mMode;

    public static String confirmCodeReturned;

    private TextView mRegisterMessage = null;
    public EditText mConfirmationCode = null;

    /**
     * Single shared instance; newInstance reuses it, so fields survive between calls unless
     * newInstance resets them.
     */
    public static ConfirmNewPhoneFragment instance = null;

    private boolean codeIsValid = false;
    /**
     * Zero means no id is known yet; validateActionCode then falls back to the stored
     * "code_id_phone" or "code_id_email" value.
     */
    private long codeId = 0;
    /**
     * 9999999 marks the length as unknown. The Next click replaces it with the stored
     * "code_length_*" value, and a successful resend replaces it with the server's "code_len".
     */
    private int codeLen = 9999999;

    private Button nextButtonConfirm;
    private Button resendCodeButton;
    /**
     * Set only after the server confirms the code; addNewPhoneNumber sends it along with the new
     * phone.
     */
    private String lastValidCode = null;

    private TextView mErrorView;
    private TextView mDescriptionView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.update_phone_confirm_frag, container, false);
        mRegisterMessage = (TextView) v.findViewById(R.id.register_message);
        mConfirmationCode = (EditText) v.findViewById(R.id.edit_text_confirmation_code);
        resendCodeButton = (Button) v.findViewById(R.id.resend_button_confirm);
        nextButtonConfirm = (Button) v.findViewById(R.id.next_button_confirm);
        mErrorView = (TextView) v.findViewById(R.id.error_text);
        mDescriptionView = (TextView) v.findViewById(R.id.verification_code_phone);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Next starts disabled and dimmed to the same 0.24 alpha that afterTextChanged uses for an
        // empty field.
        nextButtonConfirm.setEnabled(false);
        nextButtonConfirm.setAlpha(0.24f);

        mDescriptionView.setText(mMode == PHONE_MODE ? R.string.enter_the_verification_code_via_text_message : R.string.enter_the_verification_code_via_email);

        mConfirmationCode.requestFocus();
        // Focus and the implicit soft-keyboard request let the user type the code at once.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mConfirmationCode, InputMethodManager.SHOW_IMPLICIT);

        resendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendActionCode();
            }
        });
        mConfirmationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled exactly when the field is non-empty; its length is checked only
                // on click.
                if (TextUtils.isEmpty(s)) {
                    nextButtonConfirm.setEnabled(false);
                    nextButtonConfirm.setAlpha(0.24f);
                } else {
                    nextButtonConfirm.setEnabled(true);
                    nextButtonConfirm.setAlpha(1);
                }
                // The error stays visible after the field is cleared and hides only once the user
                // types again.
                if (!TextUtils.isEmpty(s)) {
                    mErrorView.setVisibility(View.INVISIBLE);
                }
            }
        });
        nextButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String lengthKey = mMode == PHONE_MODE ? "code_length_phone" : "code_length_email";
                // Stored length is read only while the sentinel is still set, so a length from a
                // resend response wins; e.g. a stored "6" makes codeLen 6. A non-numeric stored
                // value makes parseInt throw NumberFormatException.
                if (codeLen == 9999999 && UpdateAccountActivity.updateStoredValues.get(lengthKey) != null) {
                    codeLen = Integer.parseInt(UpdateAccountActivity.updateStoredValues.get(lengthKey));
                }

                // E.g. with codeLen 6, "12345" (length 5) shows the error and clears the field,
                // which also disables Next again through the watcher. If no length was found, the
                // sentinel never matches any input.
                if (mConfirmationCode.length() != codeLen) {
                    mErrorView.setVisibility(View.VISIBLE);
                    mConfirmationCode.setText("");
                } else {
                    String verificationCode = mConfirmationCode.getText().toString();
                    Log.d(TAG, String.format("pjsip: validate code onTextChanged: Match %d : verifyActionCode", codeLen));
                    // Length matches, let the server validate the code
                    validateActionCode(verificationCode);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "pjsip: onStart hit");
        // Resets the "lastValidCode" entry in RegistrationActivity's map each time the fragment
        // starts.
        RegistrationActivity.storedValues.put("lastValidCode", "");
    }

    /**
     * Requests a new code for the stored "new_phone" (or, in email mode, "new_email") value; with
     * no value it only shows a toast.
     */
    private void sendActionCode() {

        String key = mMode == PHONE_MODE ? "new_phone" : "new_email";

        // In email mode this variable holds the email address despite its name.
        final String phone = UpdateAccountActivity.updateStoredValues.get(key);
        if (phone != null && !phone.isEmpty()) {
            // Asynchronous; the callbacks run later, possibly after the view has changed.
            RemoteAPI.sendActionCode(phone).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    JSONObject data = null;
                    boolean result = false;
                    try {
                        // The Gson body is turned to text and reparsed with org.json. A null body
                        // becomes "null", which throws JSONException here, leaving result false.
                        data = new JSONObject(String.valueOf(response.body()));
                        result = data.getBoolean("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d(TAG, "pjsip: * send action response ex ?? -> " + e.getMessage() + " : " + e.getCause());
                    }

                    // Both HTTP success and a true "result" field are needed before the code
                    // details are read.
                    if (response.isSuccessful() && result) {
                        try {
                            // Keeping the server's id and length here means the next validation
                            // and length check skip the stored values.
                            codeId = data.getLong("code_id");
                            codeLen = data.getInt("code_len");
                            UpdateAccountActivity.updateStoredValues.put("codeSentTimestamp", String.valueOf(SystemClock.elapsedRealtime()));
                            // Get the resend / resubmit button timer
                            UpdateAccountActivity.countdownText(resendCodeButton, getString(R.string.resend_in));
                            // update the register message text
                            mRegisterMessage.setVisibility(View.VISIBLE);
                            // Any "tech" value other than "email" shows the SMS wording; a missing
                            // field throws JSONException, caught below.
                            if (data.getString("tech").equals("email")) {
                                mRegisterMessage.setText(String.format(getString(R.string.register_text_verify_your_email), phone));
                            } else {
                                mRegisterMessage.setText(String.format(getString(R.string.register_text_sms_sent), phone));
                            }
                        } catch (JSONException e) {
                            Log.d(TAG, "pjsip: send action code onResponse: exception -> " + e.getMessage() + " : " + e.getCause());
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // On a network failure only the message is hidden; codeId and codeLen keep
                    // their earlier values.
                    mRegisterMessage.setVisibility(View.GONE);
                }
            });
        } else {
            // With no stored phone or email, no request is made and only a toast is shown.
            Toast.makeText(getActivity().getApplicationContext(), R.string.error_failed_resend_code, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "pjsip: ****** Error: Could Not Resend Verification Request *******");
        }
    }

    /**
     * Creates the fragment only once, so the "msg" argument stays as first given. Mode, codeId and
     * codeLen are reset on every call. msg must not be null, since equals is called on it.
     */
    public static ConfirmNewPhoneFragment newInstance(String msg) {
        if (instance == null) {
            instance = new ConfirmNewPhoneFragment();
            Bundle args = new Bundle();
            args.putString("msg", msg);
            instance.setArguments(args);
        }

        // Only the exact string "ConfirmNewEmailFragment" selects email mode; any other value
        // selects phone mode.
        if (msg.equals("ConfirmNewEmailFragment")) {
            instance.mMode = EMAIL_MODE;
        } else {
            instance.mMode = PHONE_MODE;
        }

        // Clears the previous session's id and length so they are loaded afresh from the map or a
        // resend.
        instance.codeId = 0;
        instance.codeLen = 9999999;

        return instance;
    }

    private void validateActionCode(final String enteredCode) {
        // If the map has no id either, codeId stays 0 and is sent as "0".
        if (codeId == 0) {
            String key = mMode == PHONE_MODE ? "code_id_phone" : "code_id_email";
            if (UpdateAccountActivity.updateStoredValues.get(key) != null) {
                GLog.i(TAG, "pjsip: validateActionCode setting codeIdPhone value!");
                codeId = Long.parseLong(UpdateAccountActivity.updateStoredValues.get(key));
            }
        }

        GLog.i(TAG, "pjsip: validateActionCode : codeIdPhone of server JSON response? -> " + codeId);
        RemoteAPI.validateActionCode(String.valueOf(codeId), enteredCode)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // A null body or a missing "result" field is treated as a failed
                        // validation.
                        JsonObject body = response.body();
                        boolean result = body != null && body.has("result") && body.get("result").getAsBoolean();
                        if(result) {
                            // "result" true but "validated" false means a wrong code: the field is
                            // cleared and refocused and the error shown.
                            if (body.has("validated") && body.get("validated").getAsBoolean()) {
                                lastValidCode = enteredCode;
                                // Also published to the shared map under "last_valid_code".
                                UpdateAccountActivity.updateStoredValues.put("last_valid_code", lastValidCode);
                                codeIsValid = true;
                                if(mMode == PHONE_MODE) {
                                    addNewPhoneNumber();
                                } else {
                                    String email = UpdateAccountActivity.updateStoredValues.get("new_email");
                                    callUpdateAccount(email, enteredCode);
                                }
                                // finish() runs right after the update calls are queued; each
                                // call refreshes the account itself once it succeeds.
                                getActivity().finish();
                            } else {
                                mConfirmationCode.setText("");
                                mConfirmationCode.requestFocus();
                                mErrorView.setVisibility(View.VISIBLE);
                            }
                        }else if (getActivity() != null) {
                            Toast.makeText(getActivity().getApplicationContext(), R.string.error_during_validation, Toast.LENGTH_SHORT).show();
                            GLog.i(TAG, "pjsip: ******** error during code validation (JSON) ********");
                        }
                    }
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (getActivity() != null) Toast.makeText(getActivity().getApplicationContext(), R.string.error_during_validation, Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "pjsip: ******** error during code validation (API) ******** t -> " + t.getMessage());
                    }
                });
    }

    private void addNewPhoneNumber() {

        // The application context is captured now because the activity finishes right after this
        // call is queued; later toasts use it instead of the activity.
        final Context appContext = getActivity().getApplicationContext();
        RemoteAPI.extPhoneAdd(UpdateAccountActivity.updateStoredValues.get("new_phone"), lastValidCode)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response != null && response.isSuccessful()) {
                            GLog.i(TAG, "pjsip: extPhoneAdd response -> " + String.valueOf(response.body()));
                            // The old number is deleted only after the new one was added
                            // successfully; on failure the old number stays.
                            deleteOldPhoneNumber();
                        } else {
                            Toast.makeText(appContext, R.string.error_adding_phone, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Toast.makeText(appContext, R.string.error_adding_phone, Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "pjsip: addNewPhoneNumber call onFailure t -> " + t.getMessage() + " : " + t.getCause());
                    }
                });
    }

    private void deleteOldPhoneNumber() {
        // Uses whatever ApiUserData.PHONE holds when the add succeeds as the number to remove.
        RemoteAPI.extPhoneDelete(ApiUserData.PHONE)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response != null && response.isSuccessful()) {
                            // Account data is refreshed only on success; a failed delete is not
                            // reported.
                            MainActivity.instance.getAccountData(false);
                            GLog.i(TAG, "pjsip: extPhoneDelete response -> " + String.valueOf(response.body()));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                    }
                });
    }

    private void callUpdateAccount(String email, String code) {
        RemoteAPI.updateAccount(email, code)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        GLog.i(TAG, "pjsip: response? -> " + String.valueOf(response.body()));
                        // toString on a JSON string element keeps its quotes, so the comparison
                        // includes them; any other note leaves the account data unrefreshed.
                        if (response.body() != null && response.body().has("note")
                                && response.body().get("note").toString().equals("\"Account updated.\"")) {
                            MainActivity.instance.getAccountData(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Log.d(TAG, "pjsip: onFailure!!!!? -> " + t.getMessage() + " : " + t.getCause());
                    }
                });
    }
}
