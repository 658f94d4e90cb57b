/*
 * Collects a phone number and a new password as the first step of registration, then asks the
 * server whether the number is free and, if it is, requests a verification code for it. The phone
 * field is reformatted as the user types, and the country selector follows the dial code typed or
 * the one picked in the country activity. A live checklist on the first password field reveals the
 * second field only once every rule passes. Pressing next runs checkPasswordData, then
 * checkPhoneNumber, then requestActionCode, each stage gating the next. Results go into
 * RegistrationActivity's static storedValues, and the view pager then moves to page 1.
 */
package com.melvitra.voip.registration;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitra.voip.LoginActivity;
import com.melvitra.voip.R;
import com.melvitra.voip.SelectCountryActivity;
import com.melvitra.voip.callui.PhoneNumberEditWatcher;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.ISOToTelephoneCode;
import com.melvitra.voip.utils.PhoneNumberUtils;
import com.melvitra.voip.utils.Utilities;
import com.google.gson.JsonObject;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneFragment extends Fragment {
    private static final String TAG = "PhoneFragment";
    /**
     * Cached by newInstance; because it is static, every call after the first returns this same
     * object.
     */
    private static PhoneFragment instance = null;
    private Button nextButtonPhone;
    private boolean codeIsValid = false;
    /**
     * Zero until a successful action code response supplies "code_id"; public and also read
     * through getCodeId.
     */
    public long codeId = 0;
    /**
     * Overwritten with "code_len" from a successful action code response before it is stored or
     * used.
     */
    private int codeLen = 9999999;
    /**
     * Sent with the country picker intent and matched in onActivityResult to recognise its result.
     */
    public static final int SELECT_COUNTRY_NEW_PHONE_REQUEST_CODE = 1001;
    private EditText mPhoneEditValue;
    private View mCountryCodeSelector;
    private TextView mCountryCodeTxtView;
    /**
     * Static, so it holds the layout of whichever instance last ran onCreateView.
     */
    public static LinearLayout mPasswordLayout;
    private TextInputEditText mPasswordFieldOne;
    private TextInputEditText mPasswordFieldTwo;
    private ImageView mCharacterImage;
    private ImageView mDigitImage;
    private ImageView mUpperImage;
    private ImageView mLowerImage;
    private ImageView mOneOfImage;
    private TableLayout mPasswordTableInstructions;
    private TextInputLayout mPasswordTwoLayout;
    /**
     * Kept in step with mCurrentCountryDialCode; both are set from the device default, from
     * afterFormat while typing, and from the picker result.
     */
    private String mCurrentCountryIso;
    private TextView mWhyWeNeedText;
    private String mCurrentCountryDialCode;
    public static boolean isRegisteringWithFB = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLog.i(TAG, "pjsip: onCreate executed top!");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GLog.i(TAG,"pjsip: onCreateView executed top!");

        View v = inflater.inflate(R.layout.register_phone_frag, container, false);
        // Starts from the device's default country, then derives the dial code from that ISO code.
        mCurrentCountryIso = PhoneNumberUtils.getDefaultCountryISO(getContext());
        mCurrentCountryDialCode = PhoneNumberUtils.getTelephoneCodeByISO(mCurrentCountryIso);

        mCountryCodeTxtView = (TextView) v.findViewById(R.id.country_selector_text);
        mCountryCodeSelector = v.findViewById(R.id.country_selector);
        mPhoneEditValue = (EditText) v.findViewById(R.id.edit_phone_number);
        nextButtonPhone = (Button) v.findViewById(R.id.next_button_phone);
        mPasswordFieldOne = (TextInputEditText) v.findViewById(R.id.edit_text_password);
        mCharacterImage = (ImageView)v.findViewById(R.id.characters_image);
        mDigitImage = (ImageView)v.findViewById(R.id.digit_image);
        mUpperImage = (ImageView)v.findViewById(R.id.uppercase_image);
        mLowerImage = (ImageView)v.findViewById(R.id.lower_image);
        mOneOfImage = (ImageView)v.findViewById(R.id.one_of_image);
        mPasswordTableInstructions = (TableLayout)v.findViewById(R.id.table_password_instructions);
        mPasswordFieldTwo = (TextInputEditText)v.findViewById(R.id.edit_text_password_two);
        mPasswordTwoLayout = (TextInputLayout)v.findViewById(R.id.pass_two_layout);
        mPasswordLayout = (LinearLayout)v.findViewById(R.id.layout_passwords);


        // Prefills the field and selector before any text watcher is attached below, so this first
        // text does not run the checklist or afterFormat.
        Utilities.updatePhoneView(mPhoneEditValue, mCurrentCountryDialCode);
        Utilities.updateCountryCodeView(getContext(), mCountryCodeSelector, mCurrentCountryIso);

        // Matches any one of the listed symbols; used for the "one of" rule and captured by the
        // password watcher.
        Pattern regex = Pattern.compile("[~!@/#$%]");


        mCountryCodeSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SelectCountryActivity.class);
                // The chosen country comes back through onActivityResult under this request code.
                startActivityForResult(intent, SELECT_COUNTRY_NEW_PHONE_REQUEST_CODE);
            }
        });

        mPasswordFieldOne.addTextChangedListener(new TextWatcher() {
            // Each flag is recomputed on every edit, so together they describe only the current
            // text.
            boolean hasTotalChar = false;
            boolean hasDigit = false;
            boolean hasUpper = false;
            boolean hasLower = false;
            boolean hasOneOf = false;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Length rule: for example "Abcdef1!" has 8 characters and passes, while "Abc1!"
                // fails.
                if(s.length() >= 8) {
                    mCharacterImage.setImageResource(R.drawable.ic_green_check);
                    hasTotalChar = true;
                }else{
                    mCharacterImage.setImageResource(R.drawable.ic_red_x);
                    hasTotalChar = false;
                }
                // matches tests the whole string, so the .* on both sides turns it into a
                // "contains a digit" test.
                if(s.toString().matches(".*\\d.*")) {
                    mDigitImage.setImageResource(R.drawable.ic_green_check);
                    hasDigit = true;
                }else {
                    mDigitImage.setImageResource(R.drawable.ic_red_x);
                    hasDigit = false;
                }

                if(s.toString().matches(".*[A-Z].*")) {
                    mUpperImage.setImageResource(R.drawable.ic_green_check);
                    hasUpper = true;
                }else {
                    mUpperImage.setImageResource(R.drawable.ic_red_x);
                    hasUpper = false;
                }

                if(s.toString().matches(".*[a-z].*")){
                    mLowerImage.setImageResource(R.drawable.ic_green_check);
                    hasLower = true;
                }else {
                    mLowerImage.setImageResource(R.drawable.ic_red_x);
                    hasLower = false;
                }

                // find is used instead of matches, so one symbol anywhere in the text satisfies
                // the rule.
                if(regex.matcher(s.toString()).find()) {
                    mOneOfImage.setImageResource(R.drawable.ic_green_check);
                    hasOneOf = true;
                }else{
                    mOneOfImage.setImageResource(R.drawable.ic_red_x);
                    hasOneOf = false;
                }

                // For example "Password1" passes four rules but has no symbol, so the checklist
                // stays and the second field stays hidden; checkPasswordData refuses to continue
                // while that field is hidden.
                if(hasTotalChar && hasDigit && hasUpper && hasLower && hasOneOf){
                    mPasswordTableInstructions.setVisibility(View.GONE);
                    mPasswordTwoLayout.setVisibility(View.VISIBLE);
                }else{
                    mPasswordTableInstructions.setVisibility(View.VISIBLE);
                    mPasswordTwoLayout.setVisibility(View.GONE);
                }
            }
        });




        // Assigned here although declared further down; showProgressBar and hidePrograssBar
        // null-check it for calls made before this runs.
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

        GLog.i(TAG, "PhoneFragment.onCreateView ");

        //CHECK FOR EMPTY PHONE NUMBER WHEN BUTTON PRESSED:
        nextButtonPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // normalize reduces the field to the number that is sent; an empty result stops
                // here with a toast.
                if ((!PhoneNumberUtils.normalize(mPhoneEditValue).equals(""))) {
                    //phone number is not empty, continue:
                    checkPasswordData();
                } else {
                    Toast.makeText(getContext(), "Please enter a phone number", Toast.LENGTH_SHORT).show();

                }
            }
        });

        mPhoneEditValue.setInputType(InputType.TYPE_CLASS_PHONE);
        // Caps the typed text at 20 characters, formatting included.
        mPhoneEditValue.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(20) });
        // The watcher calls afterFormat with the formatted number after each edit.
        mPhoneEditValue.addTextChangedListener(new PhoneNumberEditWatcher(getContext(), mPhoneEditValue, new PhoneNumberEditWatcher.FormatCompleteListener() {
            @Override
            public void afterFormat(String phoneNumber) {
                // The button is usable only past two characters: "+1" leaves it disabled, "+12"
                // enables it; 0.24 alpha is the same disabled look used by showProgressBar.
                if (phoneNumber.length() > 2) {
                    nextButtonPhone.setEnabled(true);
                    nextButtonPhone.setAlpha(1.0f);
                } else {
                    nextButtonPhone.setEnabled(false);
                    nextButtonPhone.setAlpha(0.24f);
                }

                // The stored code is re-derived when none is stored, when the number no longer
                // starts with it, or when it starts with "+1", is longer than 4 characters and the
                // code found in it differs; that last case catches a stored "+1" that still
                // prefixes a longer code.
                if (TextUtils.isEmpty(mCurrentCountryDialCode) || !phoneNumber.startsWith(mCurrentCountryDialCode) || (phoneNumber.startsWith("+1") && !mCurrentCountryDialCode.equals(PhoneNumberUtils.getCountryCodeInPhoneNumber(phoneNumber)) && phoneNumber.length() > 4)) {
                    mCurrentCountryDialCode = PhoneNumberUtils.getCountryCodeInPhoneNumber(phoneNumber);
                    // The ISO code is looked up from the new dial code so the selector shows the
                    // matching country.
                    mCurrentCountryIso = ISOToTelephoneCode.getISOCode(mCurrentCountryDialCode);
                }

                PhoneNumberUtils.getISOByCountryCode(phoneNumber);
                // Refreshes the selector on every format, whether or not the country changed.
                Utilities.updateCountryCodeView(getContext(), mCountryCodeSelector, mCurrentCountryIso);
            }
        }));

        mPhoneEditValue.requestFocus();

        return v;
    }


    /**
     * May be null until onCreateView has run, which is why both spinner helpers check it.
     */
    private ProgressBar progressBar;


    @Override
    public void onStop() {
        super.onStop();

        // Hides the spinner and re-enables the button if the fragment stops while a request is
        // still running.
        hidePrograssBar();
    }

    private void checkPasswordData(){

        // Both values are read as plain strings and compared by content below.
        String mPasswordValue = mPasswordFieldOne.getText().toString();
        String mPasswordValueTwo = mPasswordFieldTwo.getText().toString();

        GLog.i(TAG, "pjsip: form values???? -> " + mPasswordValue.length() + " : " + mPasswordValueTwo.length());

        // Both passwords need more than 6 characters, must be equal, and the second field must be
        // showing. The live checklist above asks for at least 8 before it shows the second field.
        if((mPasswordValue.length() > 6) && (mPasswordValueTwo.length() > 6) && (mPasswordFieldOne.getText().toString().equals(mPasswordFieldTwo.getText().toString())) && (mPasswordTwoLayout.getVisibility() == View.VISIBLE)) {
            // Stored before the phone check, so the password stays in storedValues even if that
            // check later fails.
            RegistrationActivity.storedValues.put("password", mPasswordValue);
            //show next activity
            checkPhoneNumber();
        } else {
            //no match, field not long enough...
            Toast.makeText(getActivity().getApplicationContext(),
                    R.string.error_set_all_fields,
                    Toast.LENGTH_SHORT).show();
            // The match toast is shown only when the passwords differ.
            if (!mPasswordValue.equals(mPasswordValueTwo)) {
                Toast.makeText(getActivity().getApplicationContext(),
                        R.string.password_fields_must_match,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns zero until requestActionCode has read a "code_id".
     */
    public long getCodeId() {
        return codeId;
    }

    private void checkPhoneNumber() {
        //check first if the phone number already exists in database, if not continue
        String phoneValue = PhoneNumberUtils.normalize(mPhoneEditValue);

        if (!phoneValue.isEmpty()) {

            //show loading spinner:
            showProgressBar();

            // Runs asynchronously; Retrofit on Android delivers the callbacks on the main thread,
            // so they may update views directly.
            Call<JsonObject> call = RemoteAPI.checkUsernameExists(phoneValue);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    // The Gson body is turned back into text and parsed as org.json; a null body
                    // becomes "null", fails to parse and leaves result false.
                    JSONObject checkResponse = null;
                    boolean result = false;

                    try {
                        checkResponse = new JSONObject(String.valueOf(response.body()));
                        result = checkResponse.getBoolean("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Needs both an HTTP success status and a true "result" field; anything else
                    // only hides the spinner.
                    if (response.isSuccessful() && result) {

                        //store the check response for later
                        RegistrationActivity.usernameCheckResponse = checkResponse;

                        try {
                            // Throws if "registered" is missing; the catch below logs it and the
                            // spinner is still hidden.
                            boolean registered = checkResponse.getBoolean("registered");
                            if (registered) {

                                // Offers to sign in with the typed number and password, and marks
                                // the field with an error.
                                showRegistrationDialog("Phone number already used", "registered");
                                mPhoneEditValue.setError(getString(R.string.register_phone_not_available));
                                mPhoneEditValue.requestFocus();

                            } else if (checkResponse.has("user_type") && (checkResponse.getString("user_type").equals("phone"))) {
                                //new phone number, send the action code

                                if (checkResponse.has("username_valid") && (checkResponse.getBoolean("username_valid"))) {
                                    // Reached only for a "phone" user type whose "username_valid"
                                    // is true; otherwise control falls through to hidePrograssBar
                                    // with no message.
                                    GLog.i(TAG, "pjsip: username_valid for this number ??? -> " + phoneValue);

                                    //send action code request and if successful (onResponse), then trigger the next view
                                    requestActionCode(phoneValue);
                                    return;
                                }
                            } else {
                                // Any other user type ends here, with no message beyond this log.
                                GLog.i(TAG, "pjsip: **** checkPhoneNumber all checks done, phone number valid? default case -> " + phoneValue);
                            }
                        } catch (JSONException e) {
                            Log.d(TAG, "pjsip: check username response: registered? exception -> " + e.getMessage() + " : " + e.getCause());
                            e.printStackTrace();
                        }
                    }

                    // Runs for every outcome except a code request, which keeps the spinner
                    // showing until requestActionCode finishes.
                    hidePrograssBar();
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // A network failure only restores the button; the user sees no message.
                    hidePrograssBar();
                }
            });

        } else {
            //No phone number entered
            Toast.makeText(getActivity().getApplicationContext(),
                    R.string.enter_phone_number,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a dialog for "need" or "registered"; any other type leaves the dialog null, so
     * nothing is shown.
     */
    public void showRegistrationDialog(String messageText, String type) {
        //used to inform user of problem with phone number entered
        // type can be 'registered' for registered number, or 'need' to explain what its for
        // the dialog will be customized for the given message type
        AlertDialog phoneAlertDialog = null;
        if (type.equals("need")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Your Phone Number")
                    .setMessage(messageText)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            phoneAlertDialog = builder.create();
        } else if (type.equals("registered")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Warning")
                    .setMessage(messageText)
                    .setPositiveButton("Sign In", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            // Hands the normalized number and the first password field to the
                            // sign-in screen, then finish closes the hosting activity so back does
                            // not return here.
                            Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);

                            GLog.i(TAG, "pjsip: register dialog _> username ??? -> " + PhoneNumberUtils.normalize(mPhoneEditValue));

                            intent.putExtra("username", PhoneNumberUtils.normalize(mPhoneEditValue));
                            intent.putExtra("password", mPasswordFieldOne.getText().toString());
                            startActivity(intent);
                            getActivity().finish();
                        }

                    })
                    .setNegativeButton("Try Again", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            phoneAlertDialog = builder.create();
        }

        //show the dialog if it was created
        if (phoneAlertDialog != null) {
            phoneAlertDialog.show();
        }
    }

    private void showProgressBar() {
        // Disabling the button stops a second tap while a request is running.
        if (nextButtonPhone != null) {
            nextButtonPhone.setEnabled(false);
            nextButtonPhone.setAlpha(0.24f);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-enables the button unconditionally, even when the number is two characters or fewer,
     * because afterFormat is not run again here.
     */
    private void hidePrograssBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (nextButtonPhone != null) {
            nextButtonPhone.setEnabled(true);
            nextButtonPhone.setAlpha(1.0f);
        }
    }

    //send a request for a code to verify i own this phone number
    private void requestActionCode(String phoneValue) {
        //phoneValue is a number in standard phone format
        if ((phoneValue != null) && !phoneValue.isEmpty()) {
            //Request the code.
            showProgressBar();

            // Asks the server to send a code to this number; the spinner started above ends in
            // either callback.
            Call<JsonObject> call = RemoteAPI.sendActionCode(phoneValue);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    // Hidden first, so the spinner ends whatever the response holds.
                    hidePrograssBar();
                    JSONObject checkResponse = null;

                    boolean result = false;
                    try {
                        // Same parse as in checkPhoneNumber: a null body or a missing "result"
                        // leaves result false and nothing else happens.
                        checkResponse = new JSONObject(String.valueOf(response.body()));
                        result = checkResponse.getBoolean("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "pjsip: * send action response ex ?? -> " + e.getMessage() + " : " + e.getCause());
                    }


                    if (response.isSuccessful() && result) {
                        try {
                            // "code_id" and "code_len" are stored as strings under "codeIdPhone"
                            // and "codeLengthString" for the next page.
                            codeId = (checkResponse.getLong("code_id"));
                            codeLen = checkResponse.getInt("code_len");
                            String codeLengthString = String.valueOf(codeLen);
                            RegistrationActivity.storedValues.put("codeLengthString", codeLengthString);
                            // The timestamp that follows uses elapsedRealtime, which counts from
                            // boot and ignores clock changes, so any expiry check must read the
                            // same clock.
                            RegistrationActivity.storedValues.put("codeIdPhone", String.valueOf(codeId));
                            //store the time right now in ms (to compare if code is expired when checked
                            RegistrationActivity.storedValues.put("codeSentTimestamp", String.valueOf(SystemClock.elapsedRealtime()));
                            //check if tech is SMS or email
                            if (checkResponse.getString("tech").equals("email")) {
                            }
                            // Stored only after every field above was read; a missing key jumps to
                            // the catch and the page does not change.
                            RegistrationActivity.storedValues.put("phoneNumber", phoneValue);
                            //go to the next tab
                            RegistrationActivity.mViewPager.setCurrentItem(1);
                        } catch (JSONException e) {
                            // A malformed success response leaves the user on this page with no
                            // message.
                            Log.d(TAG, "pjsip: send action code onResponse: exception -> " + e.getMessage() + " : " + e.getCause());
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                    hidePrograssBar();

                    // The toast is shown only while the fragment is still attached.
                    if (getActivity() != null) {
                        // The application context is taken only after the null check above
                        // confirms the activity is still there.
                        Toast.makeText(getActivity().getApplicationContext(),
                                R.string.error_could_not_register_phone,
                                Toast.LENGTH_SHORT).show();
                    }

                    Log.d(TAG, "pjsip: **** onFailureCall: could not register phone number");
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picker results are ignored.
        if (requestCode == SELECT_COUNTRY_NEW_PHONE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns the ISO code under "country_iso" and the dial code under
                // "country_code".
                final String currentCountryIso = data.getStringExtra("country_iso");
                final String currentCountryDialCode = data.getStringExtra("country_code");
                GLog.d(TAG, "pjsip: above looper country code -> " + currentCountryIso.toUpperCase() + currentCountryDialCode);
                // The update runs as a later message on the main thread instead of inside
                // onActivityResult itself.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        GLog.d(TAG, "pjsip: looper country code -> " + currentCountryIso.toUpperCase() + currentCountryDialCode);

                        // Replaces both country fields, then redraws the selector and rewrites the
                        // phone field with the new dial code.
                        mCurrentCountryDialCode = currentCountryDialCode;
                        mCurrentCountryIso = currentCountryIso;
                        Utilities.updateCountryCodeView(getContext(), mCountryCodeSelector, currentCountryIso);
                        Utilities.updatePhoneView(mPhoneEditValue, currentCountryDialCode);
                    }
                });

            }

        }
    }

    /**
     * The "msg" argument is set only when the instance is first created; later calls return it
     * unchanged and ignore the new text.
     */
    public static PhoneFragment newInstance(String text) {
        if (instance == null) {
            instance = new PhoneFragment();
            Bundle b = new Bundle();
            b.putString("msg", text);
            instance.setArguments(b);
        }

        return instance;
    }
}
