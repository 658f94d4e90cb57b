/*
 * Asks for the current account password and checks it with RemoteAPI.checkAccountPassword. The
 * continue button is enabled only while the field holds text, and each edit clears the error text.
 * On a valid password the flow forks on mIsForResetPin: inside SecurityCheckActivity it hides the
 * keyboard and calls resetPin; otherwise it stores the password under "current_password" in
 * UpdateAccountActivity.updateStoredValues and switches UpdateAccountActivity.mViewPager to item
 * 1, where the new password is entered. A wrong password fills the error view, while a failed or
 * malformed reply marks the field and shows a toast.
 */
package com.melvitra.voip.registration;

import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitra.voip.R;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.settings.security.SecurityCheckActivity;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterCurrentPasswordFragment extends Fragment {

    private static final String TAG = "EnterCurrPassFragment";
    Button continueButton;
    private EditText userEnteredPasswordValue;
    private TextView mErrorView;
    /**
     * Replaced on every newInstance call, unlike the shared instances in the other registration
     * fragments.
     */
    private static EnterCurrentPasswordFragment instance = null;
    /**
     * Set by newInstance and read again from the msg argument when the view is created, so it
     * survives the system recreating the fragment.
     */
    private boolean mIsForResetPin;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public EnterCurrentPasswordFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.update_current_password_frag, container, false);

        continueButton = (Button) v.findViewById(R.id.continue_button_curr_pass);
        userEnteredPasswordValue = (EditText) v.findViewById(R.id.edit_text_curr_password_value);
        mErrorView = (TextView)v.findViewById(R.id.error_text);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Only the exact text "CheckForResetPin" turns on reset mode; any other msg, or a null
            // one, turns it off.
            mIsForResetPin = "CheckForResetPin".equals(getArguments().getString("msg"));
        }
        // Starts disabled because the field is empty at this point; afterTextChanged enables it
        // once text is typed.
        continueButton.setEnabled(false);//toggle
        continueButton.setAlpha((float) 0.24);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCurrentPassword();
            }
        });

        userEnteredPasswordValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // when the password text will be empty, then the button will be disabled
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    continueButton.setEnabled(true);//toggle
                    continueButton.setAlpha(1);
                } else {
                    continueButton.setEnabled(false);//toggle
                    continueButton.setAlpha((float) 0.24);
                }
                // Any edit removes the incorrect-password text left by an earlier check.
                emptyErrorMessage();
            }
        });
        // if mIsForResetPin is true, set focus on user password and display keyboard
        if (mIsForResetPin){
            // Only in reset mode is the field focused and the keyboard requested with
            // SHOW_IMPLICIT.
            userEnteredPasswordValue.requestFocus();
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(userEnteredPasswordValue, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void checkCurrentPassword(){
        // The click is only possible while the field is non-empty, so the text sent is never
        // empty.
        RemoteAPI.checkAccountPassword(userEnteredPasswordValue.getText().toString()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A body without password_valid is handled like an unsuccessful response.
                if (response.isSuccessful() && response.body() != null && response.body().has("password_valid")) {
                    try {
                        boolean isPasswordValid = false;
                        isPasswordValid = response.body().get("password_valid").getAsBoolean();
                        if (isPasswordValid) {
                            // if mIsForResetPin is true let the Security Check Activity reset the pin, otherwise store the password and go to the next page
                            if (mIsForResetPin && getActivity() instanceof SecurityCheckActivity){
                                hideSoftKeyBoard();
                                ((SecurityCheckActivity)getActivity()).resetPin();
                            }else{
                                UpdateAccountActivity.updateStoredValues.put("current_password",userEnteredPasswordValue.getText().toString());
                                // mViewPager is a static on UpdateAccountActivity; item 1 is the
                                // page this fragment hands on to.
                                UpdateAccountActivity.mViewPager.setCurrentItem(1);
                            }
                        } else {
                            // A wrong password only sets the error view, which the next edit
                            // clears.
                            mErrorView.setText(R.string.password_incorrect);
                        }
                    } catch (JsonIOException e) {
                        Log.d(TAG, "pjsip: check current password onResponse: exception -> " + e.getMessage() + " : " + e.getCause());
                        e.printStackTrace();
                    }
                } else {
                    // A response that is not successful, or has no password_valid, marks the field
                    // and shows a toast; a wrong password on a successful response only sets
                    // mErrorView.
                    userEnteredPasswordValue.setError("Password is incorrect",null);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.error_password_check, Toast.LENGTH_SHORT).show();
                    }
                    Log.i(TAG, "pjsip: ******** error during code validation (JSON) ********");
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.error_password_check, Toast.LENGTH_SHORT).show();
                }
                Log.d(TAG, "pjsip: check acc pass onFailure -> " + t.getMessage() + " : " + t.getCause());
            }
        });
    }
    // when closing reset fragment, hide keyboard
    protected void hideSoftKeyBoard(){
        // Any exception, such as a null activity when the fragment is detached, is logged and the
        // keyboard stays as it is.
        try {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null && imm.isActive()){
                imm.hideSoftInputFromWindow(userEnteredPasswordValue.getApplicationWindowToken(), 0);
            }
        } catch (Exception e) {
            Log.d(TAG, "hide soft keyboard with exception:" + e);
        }
    }
    /**
     * Method for setting the empty message
     */
    private void emptyErrorMessage(){
        mErrorView.setText("");
    }

    /**
     * Sets mIsForResetPin directly as well as in the arguments; onViewCreated reads the arguments
     * again, so both give the same value.
     */
    public static EnterCurrentPasswordFragment newInstance(String msg) {
        instance = new EnterCurrentPasswordFragment();

        Bundle arguments = new Bundle();
        arguments.putString("msg", msg);
        instance.setArguments(arguments);

        instance.mIsForResetPin = !TextUtils.isEmpty(msg)&&msg.equals("CheckForResetPin");
        return instance;
    }
}
