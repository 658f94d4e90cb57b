/*
 * Takes a new password twice and submits it together with the current password stored earlier
 * under "current_password" in UpdateAccountActivity.updateStoredValues. Each edit of the first
 * field rechecks five rules, marking each with a check or cross image: at least 8 characters, a
 * digit, an uppercase and a lowercase ASCII letter, and one of ~!@/#$%. Once all five hold, the
 * rule table is hidden and the confirm field shown. Submitting needs a non-empty first password
 * equal to the second and a non-empty stored current password. RemoteAPI.changeAccountPassword
 * then runs, and a toast reports the result; on success the activity finishes.
 */
package com.melvitra.voip.registration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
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
import android.widget.TableLayout;
import android.widget.Toast;

import com.melvitra.voip.R;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.utils.GLog;
import com.google.gson.JsonObject;

import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterNewPasswordFragment extends Fragment {

    private static final String TAG = "EnterNewPassFragment";
    Button continueButton;
    private EditText userPassOne;
    private EditText userPassTwo;
    private LinearLayout mPasswordTwoLinearLayout;
    private TableLayout mUpdatePasswordTableInstr;
    private ImageView mCharacterImage, mDigitImage, mUpperImage, mLowerImage, mOneOfImage;

    /**
     * Shared instance returned by newInstance; nothing in this class resets it.
     */
    private static EnterNewPasswordFragment instance = null;

    public EnterNewPasswordFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.update_new_password_frag, container, false);

        continueButton = (Button) v.findViewById(R.id.continue_button_new_pass);
        userPassOne = (EditText) v.findViewById(R.id.edit_text_new_pass_one_value);
        userPassTwo = (EditText) v.findViewById(R.id.edit_text_new_pass_two_value);
        mPasswordTwoLinearLayout = (LinearLayout)v.findViewById(R.id.new_password_two_lin_layout);
        mUpdatePasswordTableInstr = (TableLayout)v.findViewById(R.id.update_table_password_instructions);
        mCharacterImage = (ImageView)v.findViewById(R.id.characters_image);
        mDigitImage = (ImageView)v.findViewById(R.id.digit_image);
        mUpperImage = (ImageView)v.findViewById(R.id.uppercase_image);
        mLowerImage = (ImageView)v.findViewById(R.id.lower_image);
        mOneOfImage = (ImageView)v.findViewById(R.id.one_of_image);

        userPassOne.addTextChangedListener(new TextWatcher() {
            // Flags live in the watcher and are all recomputed on every edit, so they always
            // describe the latest text.
            boolean hasTotalChar = false, hasDigit = false, hasUpper = false, hasLower = false, hasOneOf = false;
            // find() is used with this pattern, so one of these characters anywhere in the text is
            // enough.
            final Pattern regex = Pattern.compile("[~!@/#$%]");
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: "Abcdefg1!" has 9 characters, a digit, both letter cases and "!", so
                // all five flags become true; "abcdefg1" has no uppercase and no special
                // character, so the table stays visible.
                if (editable.length() >= 8) {
                    mCharacterImage.setImageResource(R.drawable.ic_green_check);
                    hasTotalChar = true;
                } else {
                    mCharacterImage.setImageResource(R.drawable.ic_red_x);
                    hasTotalChar = false;
                }
                // String.matches needs the whole text to match, hence the leading and trailing
                // ".*" around each rule.
                if (editable.toString().matches(".*\\d.*")) {
                    mDigitImage.setImageResource(R.drawable.ic_green_check);
                    hasDigit = true;
                } else {
                    mDigitImage.setImageResource(R.drawable.ic_red_x);
                    hasDigit = false;
                }
                if (editable.toString().matches(".*[A-Z].*")) {
                    mUpperImage.setImageResource(R.drawable.ic_green_check);
                    hasUpper = true;
                } else {
                    mUpperImage.setImageResource(R.drawable.ic_red_x);
                    hasUpper = false;
                }
                if (editable.toString().matches(".*[a-z].*")) {
                    mLowerImage.setImageResource(R.drawable.ic_green_check);
                    hasLower = true;
                } else {
                    mLowerImage.setImageResource(R.drawable.ic_red_x);
                    hasLower = false;
                }
                if (regex.matcher(editable.toString()).find()) {
                    mOneOfImage.setImageResource(R.drawable.ic_green_check);
                    hasOneOf = true;
                } else {
                    mOneOfImage.setImageResource(R.drawable.ic_red_x);
                    hasOneOf = false;
                }
                // when all required fields are fulfilled then hide instructions and display confirm password
                if (hasTotalChar && hasDigit && hasUpper && hasLower && hasOneOf){
                    mUpdatePasswordTableInstr.setVisibility(View.GONE);
                    mPasswordTwoLinearLayout.setVisibility(View.VISIBLE);
                }else{
                    mUpdatePasswordTableInstr.setVisibility(View.VISIBLE);
                    mPasswordTwoLinearLayout.setVisibility(View.GONE);
                }
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNewPassword();
            }
        });
    }

    private void submitNewPassword() {
        String uPassOne = userPassOne.getText().toString();
        String uPassTwo = userPassTwo.getText().toString();

        // Empty input, a mismatch and an empty stored current password all show the same
        // "Passwords do not match" error on the first field.
        if (TextUtils.isEmpty(uPassOne) ||
                !uPassOne.equals(uPassTwo) || // check if both passwords match
                UpdateAccountActivity.updateStoredValues.get("current_password").equals("")){
                    userPassOne.setError("Passwords do not match",null);
                    userPassOne.requestFocus();
        }else{
            // The current password comes from the value stored by EnterCurrentPasswordFragment.
            RemoteAPI.changeAccountPassword(UpdateAccountActivity.updateStoredValues.get("current_password"), uPassOne).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // A callback arriving after the fragment is detached is ignored, so no toast
                    // and no finish.
                    if (getActivity() == null) {
                        return;
                    }
                    // A null body, such as on many error responses, is reported as a failed change.
                    if (response.body() != null) {
                        GLog.i(TAG, "pjsip: response for new pass -> " + response.body().toString());
                        // response is a json; parsing the response
                        boolean requestResult = response.body().get("result").getAsBoolean();
                        // Both the HTTP status and the body's "result" must be true for success.
                        if (response.isSuccessful() && requestResult) {
                            Toast.makeText(getContext(),R.string.password_has_changed,Toast.LENGTH_SHORT).show();
                            // Finishing the host activity ends the update flow after the toast.
                            getActivity().finish();
                        }else{
                            Toast.makeText(getContext(),R.string.password_could_not_be_changed,Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(),R.string.password_could_not_be_changed,Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Log.d(TAG, "pjsip: response for new pass -> " + t.getMessage() + " : " + t.getCause());
                    if (getActivity() != null) {
                        Toast.makeText(getContext(),R.string.password_could_not_be_changed,Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Once an instance exists, later calls return it unchanged and their msg argument is not
     * stored.
     */
    public static EnterNewPasswordFragment newInstance(String msg) {
        if (instance == null) {
            instance = new EnterNewPasswordFragment();

            Bundle arguments = new Bundle();
            arguments.putString("msg", msg);
            instance.setArguments(arguments);
        }
        return instance;
    }
}
