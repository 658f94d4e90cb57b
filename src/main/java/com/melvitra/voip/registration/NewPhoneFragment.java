/*
 * Page of the account-update pager where the user enters a new phone number, has it checked by the
 * server and asks for a verification code. Typing goes through PhoneNumberEditWatcher, whose
 * afterFormat callback enables the next button and keeps mCurrentCountryDialCode and
 * mCurrentCountryIso matched to the typed prefix. The country selector opens
 * SelectCountryActivity, and onActivityResult writes the chosen country back. Next normalizes the
 * number and calls checkUsernameExists. An unregistered, valid phone-type username leads to
 * requestNewActionCode, which stores the code details in UpdateAccountActivity.updateStoredValues
 * and moves the shared pager to page 2. newInstance hands out one shared instance.
 */
package com.melvitra.voip.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitra.voip.R;
import com.melvitra.voip.SelectCountryActivity;
import com.melvitra.voip.callui.PhoneNumberEditWatcher;
import com.melvitra.voip.http.ApiUserData;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.ISOToTelephoneCode;
import com.melvitra.voip.utils.PhoneNumberUtils;
import com.melvitra.voip.utils.Utilities;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewPhoneFragment extends BaseRegistrationFragment {
    private static final String TAG = "NewPhoneFragment";
    private static NewPhoneFragment instance = null;
    private Button mNextButtonPhone;
    private EditText mPhoneEditValue;
    /**
     * Sent with the SelectCountryActivity launch and matched again in onActivityResult.
     */
    public static final int SELECT_COUNTRY_NEW_PHONE_REQUEST_CODE = 1000;
    private TextView mCountryCodeTxtView;
    private View mCountryCodeSelector;
    private String mCurrentCountryIso;
    private String mCurrentCountryDialCode;
    private boolean codeIsValid = false;

    public NewPhoneFragment() {

    }

    /**
     * Holds the last checkUsernameExists response that had an HTTP success and "result" true.
     */
    private JSONObject usernameNewCheckResponse;

    /**
     * Ids start at 0 and lengths at 9999999 and keep those values until a successful
     * sendActionCode response of the matching type overwrites them.
     */
    public long codeIdPhone = 0;
    public long codeIdEmail = 0;
    private int codeLenPhone = 9999999;
    private int codeLenEmail = 9999999;

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.update_phone_frag, container, false);

        // The device's default country seeds both the dial code and the ISO before the views are
        // filled.
        mCurrentCountryIso = PhoneNumberUtils.getDefaultCountryISO(getContext());
        mCurrentCountryDialCode = PhoneNumberUtils.getTelephoneCodeByISO(mCurrentCountryIso);

        mCountryCodeTxtView = (TextView) v.findViewById(R.id.country_selector_text);
        mCountryCodeSelector = v.findViewById(R.id.country_selector);
        mPhoneEditValue = (EditText) v.findViewById(R.id.edit_phone_number);
        mNextButtonPhone = (Button) v.findViewById(R.id.next_button_phone);
        // The fragment itself is the listener, and onClick tells the two views apart by id.
        mNextButtonPhone.setOnClickListener(this);
        mCountryCodeSelector.setOnClickListener(this);
        Utilities.updatePhoneView(mPhoneEditValue, mCurrentCountryDialCode);
        Utilities.updateCountryCodeView(getContext(), mCountryCodeSelector, mCurrentCountryIso);

        // setup editText for phone entry
        mPhoneEditValue.setInputType(InputType.TYPE_CLASS_PHONE);
        // Caps the field at 20 characters of displayed text.
        mPhoneEditValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        mPhoneEditValue.addTextChangedListener(
                new PhoneNumberEditWatcher(getContext(), mPhoneEditValue, new PhoneNumberEditWatcher.FormatCompleteListener() {
                    @Override
                    public void afterFormat(String phoneNumber) {

                        // enable the next button only when the number is long enough
                        if (phoneNumber.length() > 2) {
                            // More than 2 characters enables the button at full opacity; shorter
                            // input disables it and dims it to 0.24.
                            mNextButtonPhone.setEnabled(true);
                            mNextButtonPhone.setAlpha((float) 1.0);
                        } else {
                            mNextButtonPhone.setEnabled(false);
                            mNextButtonPhone.setAlpha((float) 0.24);
                        }

                        // && binds tighter than ||, so this is true when the dial code is empty,
                        // OR the number lacks the current dial code as a prefix, OR (it starts
                        // with "+1" AND the code extracted from it differs from the current one
                        // AND it is longer than 4 characters). Example: current "+44" with typed
                        // "+33 6…" matches the second clause.
                        if (TextUtils.isEmpty(mCurrentCountryDialCode) ||
                                (!phoneNumber.startsWith(mCurrentCountryDialCode))
                                || (phoneNumber.startsWith("+1"))
                                && (!mCurrentCountryDialCode.equals(PhoneNumberUtils.getCountryCodeInPhoneNumber(phoneNumber)))
                                && phoneNumber.length() > 4
                                ) {

                            // The dial code and ISO are both taken from the typed number, and the
                            // selector view is refreshed from the ISO below.
                            mCurrentCountryDialCode = PhoneNumberUtils.getCountryCodeInPhoneNumber(phoneNumber);
                            mCurrentCountryIso = ISOToTelephoneCode.getISOCode(mCurrentCountryDialCode);
                        }

                        PhoneNumberUtils.getISOByCountryCode(phoneNumber);

                        Utilities.updateCountryCodeView(getContext(), mCountryCodeSelector, mCurrentCountryIso);
                    }
                }));

        return v;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.country_selector:
                Intent intent = new Intent(getContext(), SelectCountryActivity.class);
                // The chosen country arrives in onActivityResult under this request code.
                startActivityForResult(intent, SELECT_COUNTRY_NEW_PHONE_REQUEST_CODE);
                break;

            case R.id.next_button_phone:
                checkNewPhoneNumber();
                break;
            default:
                break;
        }
    }

    /**
     * True only when ApiUserData.EMAIL is neither the literal text "null" nor empty; for example,
     * "null" gives false.
     */
    private boolean verifyEmailIsNotNull() {
        boolean isNotNull = false;
        if (!ApiUserData.EMAIL.equals("null") && !ApiUserData.EMAIL.equals("")) {
            isNotNull = true;
        } else if (ApiUserData.EMAIL.equals("null")) {
        }
        return isNotNull;
    }

    // check new inputted phone number, send identifier to server
    private void checkNewPhoneNumber() {

        // An empty normalized number shows a toast instead of calling the server.
        final String phoneValue = PhoneNumberUtils.normalize(mPhoneEditValue);

        if (!phoneValue.isEmpty()) {
            // check phone number as username
            Call<JsonObject> c = RemoteAPI.checkUsernameExists(phoneValue);
            c.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    JSONObject checkResponse = null;
                    boolean result = false;
                    try {
                        // The Gson body is turned into text and parsed again with org.json. A null
                        // body becomes "null", which fails to parse and leaves result false, so
                        // nothing further happens.
                        checkResponse = new JSONObject(String.valueOf(response.body()));
                        result = checkResponse.getBoolean("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Both an HTTP success and "result" true are needed. Otherwise the response is
                    // silently dropped.
                    if (response.isSuccessful() && result) {
                        usernameNewCheckResponse = checkResponse;
                        try {

                            if (checkResponse.getBoolean("registered")) {
                                // The check stops before getString, which needs an attached
                                // context, when the fragment has been detached while the call was
                                // in flight.
                                if (getContext() == null) return;
                                mPhoneEditValue.setError(getString(R.string.register_phone_not_available));
                                mPhoneEditValue.requestFocus();
                            } else {
                                // A code is requested only for user_type "phone" with
                                // username_valid true. A phone type with an invalid username does
                                // nothing.
                                if ((checkResponse.has("user_type")) && checkResponse.getString("user_type").equals("phone")) {
                                    if ((checkResponse.has("username_valid")) && checkResponse.getBoolean("username_valid")) {
                                        requestNewActionCode(phoneValue, "phone");
                                    }
                                } else {
                                    // Any other or missing user_type is only logged.
                                    GLog.i(TAG, "pjsip: **** checkPhoneNumber all checks done, phone number valid? default case");
                                }
                            }
                        } catch (JSONException e) {
                            Log.d(TAG, "pjsip: check username response: registered? exception -> " + e.getMessage() + " : " + e.getCause());
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                }
            });
        } else {
            Toast.makeText(getActivity().getApplicationContext(), R.string.enter_phone_number, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * send action code request to server API according to
     * whether type is for a email or phone number identifier
     */
    private void requestNewActionCode(final String id, final String type) {
        // A null or empty id sends no request.
        if (id != null && !id.isEmpty()) {
            Call<JsonObject> c = RemoteAPI.sendActionCode(id);
            c.enqueue(new Callback<JsonObject>() {
                // check for response from server here
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    JSONObject checkResponse = null;
                    boolean result = false;
                    try {
                        checkResponse = new JSONObject(String.valueOf(response.body()));
                        result = checkResponse.getBoolean("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d(TAG, "pjsip: * send action response ex ?? -> " + e.getMessage() + " : " + e.getCause());
                    }
                    if (response.isSuccessful() && result) {

                        try {
                            // The type picks which fields and stored keys are written. Only
                            // "phone" also records the send time and the new number.
                            if (type.equals("phone")) {
                                codeIdPhone = checkResponse.getLong("code_id");
                                codeLenPhone = checkResponse.getInt("code_len");
                                UpdateAccountActivity.updateStoredValues.put("code_id_phone", String.valueOf(codeIdPhone));
                                UpdateAccountActivity.updateStoredValues.put("code_length_phone", String.valueOf(codeLenPhone));
                                GLog.i(TAG, "* value of code length phone -> " + UpdateAccountActivity.updateStoredValues.get("code_length_phone"));
                                // elapsedRealtime counts from boot and is unaffected by wall-clock
                                // changes, which suits measuring time since the code was sent.
                                UpdateAccountActivity.updateStoredValues.put("codeSentTimestamp", String.valueOf(SystemClock.elapsedRealtime()));
                                UpdateAccountActivity.updateStoredValues.put("new_phone", id);
                                // The pager moves to index 2 only after every value for this type
                                // is stored.
                                UpdateAccountActivity.mViewPager.setCurrentItem(2);
                            } else if (type.equals("email")) {
                                codeIdEmail = checkResponse.getLong("code_id");
                                codeLenEmail = checkResponse.getInt("code_len");
                                UpdateAccountActivity.updateStoredValues.put("code_id_email", String.valueOf(codeIdEmail));
                                UpdateAccountActivity.updateStoredValues.put("code_length_email", String.valueOf(codeLenEmail));
                                UpdateAccountActivity.mViewPager.setCurrentItem(2);
                            }

                            // The result is discarded. A missing "tech" throws into the catch
                            // below, but only after the values have been stored and the page
                            // switched.
                            checkResponse.getString("tech").equals("email");

                        } catch (JSONException e) {
                            Log.d(TAG, "pjsip: send action code onResponse: exception -> " + e.getMessage() + " : " + e.getCause());
                            e.printStackTrace();
                        }
                    }
                }

                // could not reach server or some other error has occurred, display msg to user
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // The toast is shown only while the fragment is still attached.
                    if (getActivity() != null) {
                        // The application context is taken from the activity only after the null
                        // check.
                        Toast.makeText(getActivity().getApplicationContext(),
                                R.string.error_could_not_register_phone, Toast.LENGTH_SHORT).show();
                    }
                    Log.d(TAG, "pjsip: **** onFailureCall: could not register phone number");
                }
            });
        }
    }

    /**
     * Returns one shared instance, and only the first text is kept as the "msg" argument.
     */
    public static NewPhoneFragment newInstance(String text) {
        // Only the first call creates and configures the fragment. Later calls return the same
        // object and ignore their text.
        if (instance == null) {
            instance = new NewPhoneFragment();

            Bundle b = new Bundle();
            b.putString("msg", text);
            instance.setArguments(b);
        }

        return instance;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GLog.i(TAG, "pjsip: onActivityResult country code request hit!-> "
                + requestCode +
                " : " + requestCode);
        // Only an OK result for the country request is used. Cancelled or other results leave the
        // current country unchanged.
        if (requestCode == SELECT_COUNTRY_NEW_PHONE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            final String currentCountryIso = data.getStringExtra("country_iso");
            final String currentCountryDialCode = data.getStringExtra("country_code");
            // Create a new Handler to update UI
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The fields are set before the views so that later afterFormat checks compare
                    // against the chosen dial code.
                    mCurrentCountryDialCode = currentCountryDialCode;
                    mCurrentCountryIso = currentCountryIso;

                    Utilities.updateCountryCodeView(getContext(), mCountryCodeSelector, currentCountryIso);
                    Utilities.updatePhoneView(mPhoneEditValue, currentCountryDialCode);
                }
            });
        }
    }
}
