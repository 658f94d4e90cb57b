/*
 * Runs the confirmation-code step of registration: it sends a code to the stored phone number,
 * checks the typed code with the server and then registers the account. Tapping resend calls
 * sendActionCode, which records the code id, code length and send time in
 * RegistrationActivity.storedValues. Each text change calls validateActionCode once the typed text
 * reaches the expected length, and a validated code enables Next. Next calls
 * checkAndProcessRegistrationFields, whose successful response leads to setupAutoLogin, which
 * hands phone and password back to the calling activity. State is shared through the static
 * storedValues map, and onStart clears any earlier validation.
 */
package com.melvitra.voip.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitra.voip.R;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.local.LocalPreferences;
import com.melvitra.voip.utils.GLog;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfirmFragment extends Fragment {

    private static final String TAG = "ConfirmFragment";
    /**
     * A static reference to the current fragment; it is cleared when the fragment is destroyed.
     */
    public static ConfirmFragment instance = null;

    private TextView mRegisterMessage = null;
    private EditText mConfirmationCode = null;
    private Button nextButtonConfirm, resendCodeButton;
    /**
     * Gate for the Next button; set true only by a response with validated true, and reset to
     * false on every onStart.
     */
    private boolean codeIsValid = false;
    /**
     * Server id of the sent code, which validateActionCode sends alongside the typed code; it
     * stays 0 until sendActionCode sets it or validateActionCode reads "codeIdPhone" from
     * storedValues.
     */
    private long codeId = 0;
    /**
     * 9999999 marks the code length as not yet known; onTextChanged replaces it from the stored
     * "codeLengthString", and sendActionCode sets it from the server's "code_len".
     */
    private int codeLen = 9999999;
    public static String confirmCodeReturned;
    /**
     * Mirrors the "lastValidCode" entry of storedValues; checkAndProcessRegistrationFields reads
     * the map entry, not this field.
     */
    private String lastValidCode = null;


    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public ConfirmFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.register_confirm_frag, container, false);

        mRegisterMessage = v.findViewById(R.id.register_message);
        mConfirmationCode = v.findViewById(R.id.edit_text_confirmation_code);
        resendCodeButton = v.findViewById(R.id.resend_button_confirm);
        nextButtonConfirm = v.findViewById(R.id.next_button_confirm);
        //Next button disabled until a valid code is confirmed
        nextButtonConfirm.setEnabled(false);
        // An alpha of 0.24 dims the button to look disabled; onStart and an invalid-code response
        // use the same pair, and a validated code restores alpha 1.
        nextButtonConfirm.setAlpha(0.24f);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //If no SMS arrives, user can choose to resend code
        resendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendActionCode();
            }
        });

        //Basic validation of code
        mConfirmationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Take the expected code length from the stored values if it isn't known yet
                if (codeLen == 9999999) {
                    // The stored value is written by sendActionCode as String.valueOf of an int,
                    // so it parses back to the same number.
                    if (RegistrationActivity.storedValues.get("codeLengthString") != null) {
                        codeLen = Integer.parseInt(RegistrationActivity.storedValues.get("codeLengthString"));
                    }
                }

                Log.d(TAG, String.format("pjsip: validate code onTextChanged: (%s) %d ~ %d",
                        s.toString(), count, codeLen));
                // This compares the whole text length, not count, which only measures the
                // characters just changed. With codeLen 4, typing "1234" sends a request on the
                // fourth character, and a five-character paste sends none. Each return to exactly
                // codeLen characters, such as deleting and retyping one digit, sends a new
                // request.
                if (s.toString().length() == codeLen) {
                    Log.d(TAG, String.format("pjsip: validate code onTextChanged: Match (%s) %d ~ %d : verifyActionCode",
                            s.toString(), count, codeLen));
                    validateActionCode(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        //NEXT BUTTON event listener of Confirm code step
        nextButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a validated code the field is cleared, so the next match on length
                // triggers a fresh validation.
                if (codeIsValid) {
                    checkAndProcessRegistrationFields();

                } else {
                    mConfirmationCode.setError(getString(R.string.invalid_code));
                    mConfirmationCode.setText("");
                    mConfirmationCode.requestFocus();
                }
            }
        });
    }

    ////////////////////////////////////////////////////////////
    ///  LIFECYCLE
    ///////////////////////////////////////////////////////////

    @Override
    public void onStart() {
        super.onStart();

        // Reset on every start so a code validated before the fragment was stopped is not sent at
        // registration; the Next button stays disabled until a code is validated again.
        RegistrationActivity.storedValues.put("lastValidCode", "");
        codeIsValid = false;
        nextButtonConfirm.setEnabled(false);
        nextButtonConfirm.setAlpha(0.24f);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static instance is cleared only when it still points at this fragment, so a
        // destroyed older fragment cannot null out a newer one.
        if (instance == this) {
            instance = null;
        }
    }


    //***** [at the end of registration process] create any parameters to login and
    //      send to Login activity
    private void checkAndProcessRegistrationFields() {

        // The branch turns on the key being present, not on its value; both branches send the same
        // code, device id, platform, currency, password and phone, and only the Facebook call also
        // passes the token.
        if (RegistrationActivity.storedValues.containsKey("facebookToken")) {

            GLog.i(TAG, "pjsip: checkAndProcessRegistrationFields fb registration ***");

            String fbToken = RegistrationActivity.storedValues.get("facebookToken");

            //***registration with facebook token
            RemoteAPI.registerUserWithFacebookShort("", "",
                    RegistrationActivity.storedValues.get("lastValidCode"),
                    LocalPreferences.mDeviceId,
                    "android",
                    "USD",
                    RegistrationActivity.storedValues.get("password"),
                    RegistrationActivity.storedValues.get("phoneNumber"),
                    fbToken).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {


                    if (response != null && response.isSuccessful()) {

                        if (response.body() != null) {

                            long accountId = response.body().get("out_account_id").getAsLong();

                            // instanceof is false when getActivity() returns null, so a detached
                            // fragment skips the account-id hand-off.
                            if (getActivity() instanceof RegistrationActivity) {
                                ((RegistrationActivity) getActivity()).afterRegisterSuccess
                                        (accountId);
                            }
                        }
                        // Auto-login runs on any successful response, even when the body is null
                        // and no account id was passed on.
                        setupAutoLogin();

                    } else if (getActivity() != null) {
                        // A non-successful response shows the toast only while the fragment is
                        // still attached.
                        Toast.makeText(getActivity().getApplicationContext(), R.string.error_during_validation, Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Log.d(TAG, "pjsip: registerUser onFailure -> " + t.getMessage() + " : " + t.getCause());
                    // getActivity() is null if the fragment was detached before the failure
                    // arrived, so the toast is skipped then.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.error_during_validation, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            //***registration without facebook token. After the registration is done with the API,
            // the login is set up to finish the registration
            RemoteAPI.registerUserShort("", "",
                    RegistrationActivity.storedValues.get("lastValidCode"),
                    LocalPreferences.mDeviceId,
                    "android",
                    "USD",
                    RegistrationActivity.storedValues.get("password"),
                    RegistrationActivity.storedValues.get("phoneNumber")).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {


                    // Same handling as the Facebook branch: a 2xx response passes the account id
                    // to the host activity and then finishes through setupAutoLogin.
                    if (response != null && response.isSuccessful()) {
                        GLog.i(TAG, "pjsip: registration response -> " + response.body());

                        if (response.body() != null) {
                            long accountId = response.body().get("out_account_id").getAsLong();

                            if (getActivity() instanceof RegistrationActivity) {
                                ((RegistrationActivity) getActivity()).afterRegisterSuccess
                                        (accountId);
                            }
                        }
                        setupAutoLogin();

                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.error_during_validation, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Log.d(TAG, "pjsip: registerUser onFailure -> " + t.getMessage() + " : " + t.getCause());
                    if (getActivity() != null) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.error_during_validation, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    //Dispatch an event to login
    private void setupAutoLogin() {
        // Builds the result intent for the calling activity: an "auto-login" flag of "1" plus the
        // phone number as username and the password, each added only when present and non-null.
        Intent intent = new Intent();

        intent.putExtra("auto-login", "1");

        if (RegistrationActivity.storedValues.containsKey("phoneNumber")
                && RegistrationActivity.storedValues.get("phoneNumber") != null) {
            intent.putExtra("username", RegistrationActivity.storedValues.get("phoneNumber"));
        }

        if (RegistrationActivity.storedValues.containsKey("password")
                && RegistrationActivity.storedValues.get("password") != null) {
            intent.putExtra("password", RegistrationActivity.storedValues.get("password"));
        }

        // The activity is checked only after the intent is built; if the fragment is detached, no
        // result is set and nothing finishes.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // setResult must come before finish so the caller receives RESULT_OK together with these
        // extras.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }


    //Sends the code to user via email or sms
    private void sendActionCode() {

        String phoneValue = null;

        // A missing phone number shows a toast and stops before any request is made.
        if (RegistrationActivity.storedValues.get("phoneNumber") != null) {
            phoneValue = RegistrationActivity.storedValues.get("phoneNumber");
        } else {
            Toast.makeText(getActivity().getApplicationContext(), R.string.error_no_phone_found,
                    Toast.LENGTH_SHORT).show();
            Log.d(TAG, "pjsip: ****** Error: No Phone Number Found *******");
            return;
        }
        // An empty phone number returns without a request or any message.
        if (phoneValue == null || phoneValue.isEmpty()) {
            return;
        }
        final String phone = phoneValue;

        Call<JsonObject> call = RemoteAPI.sendActionCode(phone);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JSONObject responseData = null;
                boolean result = false;

                try {
                    // The Gson body is turned into text and parsed again with org.json; a null
                    // body becomes the text "null", which throws JSONException, so result stays
                    // false.
                    responseData = new JSONObject(String.valueOf(response.body()));
                    result = responseData.getBoolean("result");

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "pjsip: * send action response ex ?? -> " + e.getMessage() + " : " + e.getCause());
                }

                // Both an HTTP success and a true "result" member are needed before the code
                // details are stored.
                if (response.isSuccessful() && result) {

                    try {

                        codeId = responseData.getLong("code_id");

                        codeLen = responseData.getInt("code_len");

                        String codeLengthString = String.valueOf(codeLen);
                        // Stored as text so that onTextChanged can recover the length even when
                        // codeLen has not been set on this fragment instance.
                        RegistrationActivity.storedValues.put("codeLengthString", codeLengthString);

                        //*** stores the code id that is returned
                        RegistrationActivity.storedValues.put("codeIdPhone", String.valueOf(codeId));

                        // elapsedRealtime counts milliseconds since boot and is unaffected by
                        // changes to the wall clock.
                        String sendTime = String.valueOf(SystemClock.elapsedRealtime());
                        RegistrationActivity.storedValues.put("codeSentTimestamp", sendTime);

                        //Resend button shows a countdown
                        RegistrationActivity.countdownText(resendCodeButton, getString(R.string.resend_in));
                        mRegisterMessage.setVisibility(View.VISIBLE);

                        //Message depends on how the code was sent
                        if (responseData.getString("tech").equals("email")) {
                            mRegisterMessage.setText(
                                    String.format(getString(R.string.register_text_verify_your_email), phone));
                        } else {
                            mRegisterMessage.setText(
                                    String.format(getString(R.string.register_text_sms_sent), phone));
                        }
                        mRegisterMessage.setAlpha(0.54f);

                    } catch (JSONException e) {
                        Log.d(TAG, "pjsip: send action code onResponse: exception -> " + e.getMessage() + " : " + e.getCause());
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure hides the message, so a note about an earlier send is not left
                // on screen.
                mRegisterMessage.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Returns the existing instance when there is one, so msg is applied only on the first call.
     * For example, newInstance("a") followed by newInstance("b") returns the same fragment, still
     * holding "a", until onDestroy clears the reference.
     */
    public static ConfirmFragment newInstance(String msg) {

        if (instance == null) {
            instance = new ConfirmFragment();
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            instance.setArguments(bundle);
        }

        return instance;
    }


    //*** verify the provided code against the server
    private void validateActionCode(String code) {


        // A stored "codeIdPhone" takes precedence over the field; without one, the field's current
        // value is sent, which is 0 if no code was sent on this instance.
        if (RegistrationActivity.storedValues.get("codeIdPhone") != null) {

            // The id is stored as the text of a long and parsed back as a long.
            codeId = Long.parseLong(RegistrationActivity.storedValues.get("codeIdPhone"));
        }

        Call<JsonObject> call = RemoteAPI.validateActionCode(String.valueOf(codeId), code);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // body() is null on a non-2xx response, and a missing "result" member gives null;
                // either case counts as a failed result and reaches the error toast.
                JsonObject body = response.body();
                boolean result = body != null && body.get("result") != null
                        && body.get("result").getAsBoolean();

                if (result) {
                    // By this point the body is known to be non-null, and "validated" separates a
                    // wrong code from a failed request.
                    if (response.body().get("validated").getAsBoolean()) {

                        lastValidCode = code; //***** saves the code to use it in checkAndProcessRegistrationFields

                        // The map entry is what the registration request sends, and onStart clears
                        // it again.
                        RegistrationActivity.storedValues.put("lastValidCode", lastValidCode);

                        codeIsValid = true;//Next button is enabled

                        nextButtonConfirm.setEnabled(true);
                        nextButtonConfirm.setAlpha(1f);

                    } else {

                        // A wrong code clears the field, shows the error, moves focus back to the
                        // field and disables Next again.
                        mConfirmationCode.setVisibility(View.VISIBLE);
                        mConfirmationCode.setError("Invalid code");
                        mConfirmationCode.setText("");
                        mConfirmationCode.requestFocus();

                        nextButtonConfirm.setEnabled(false);
                        nextButtonConfirm.setAlpha(0.24f);
                    }
                } else if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.error_during_validation, Toast.LENGTH_SHORT).show();
                    GLog.i(TAG, "pjsip: ******** error during code validation (JSON) ********");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network or parse failures show the same toast as a rejected result, but only
                // while the fragment is attached; the log entry is written either way.
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.error_during_validation, Toast.LENGTH_SHORT).show();
                }
                Log.e(TAG, "pjsip: ******** error during code validation (API) ******** t -> " + t.getMessage());
            }
        });
    }

}
