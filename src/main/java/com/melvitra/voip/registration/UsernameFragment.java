/*
 * Collects a username for registration, checks it locally, then asks RemoteAPI whether it exists.
 * The server reply either marks the field with an error, or replaces the text with the server's
 * "fixed_username". If that name is valid, the reply stores it in
 * RegistrationActivity.storedValues and moves RegistrationActivity's pager to page 0. A progress
 * bar and a disabled next button cover the request, and both are reset when the response, failure
 * or onStop arrives. One instance is kept in a static field and returned by newInstance.
 */
package com.melvitra.voip.registration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melvitra.voip.R;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.utils.GLog;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UsernameFragment extends Fragment {

    private static final String TAG = "EmailFragment";
    Button nextButtonUsername;
    /**
     * Cached by newInstance and returned to every later caller.
     */
    public static UsernameFragment instance = null;
    EditText mUsernameField;
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.register_username_frag, container, false);

        mUsernameField = (EditText) v.findViewById(R.id.edit_text_username);
        nextButtonUsername =  v.findViewById(R.id.next_button_username);
        progressBar = v.findViewById(R.id.progress_bar);

        GLog.i("EmailFragment", "UsernameFragment.onCreateView ");

        nextButtonUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {
                // Local rules run first; the network check starts only when validateUsername
                // passes and has set no error.
                if(validateUsername(mUsernameField.getText().toString()))
                    checkUsername();
            }
        });

        //Enable the next button only once more than two characters are entered
        mUsernameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The next button is usable only with at least three characters: "ab" disables and
                // dims it, "abc" enables it.
                if (s.length() > 2) {
                    nextButtonUsername.setEnabled(true);
                    nextButtonUsername.setAlpha(1.0f);
                } else {
                    nextButtonUsername.setEnabled(false);
                    nextButtonUsername.setAlpha(0.24f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mUsernameField.requestFocus();

        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the loading state, so a request still in flight when the fragment stops leaves no
        // spinner or disabled button behind.
        hidePrograssBar();
    }



    /**
     * The reply is parsed from the body's string form into an org.json object. A JSON parse
     * failure leaves status false, and the handling is skipped.
     */
    private void checkUsername() {

        GLog.i(TAG, "pjsip: checkUsername top hit! : value of username field?-> " + mUsernameField.getText().toString());

        String usernameValue = mUsernameField.getText().toString();

        if (!usernameValue.isEmpty()) {

            // Disables next while the request runs. Both callbacks end by calling hidePrograssBar.
            showProgressBar();
            RemoteAPI.checkUsernameExists(usernameValue)
                    .enqueue(new Callback<JsonObject>() {
                        @SuppressWarnings("ConstantConditions")
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                            GLog.i(TAG, "pjsip: check phone username -> dump response :)> " + response.body());

                            JSONObject responseObject = null;
                            boolean status = false;
                            try {
                                responseObject = new JSONObject(String.valueOf(response.body()));
                                status = responseObject.getBoolean("result");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Needs both an HTTP success and a JSON "result" of true. Otherwise
                            // only the progress bar is hidden, and the user sees no message.
                            if (response.isSuccessful() && status) {

                                GLog.i(TAG, "pjsip: check username -> result :)> " + status);

                                // The full parsed reply is shared with RegistrationActivity before
                                // the fields are checked.
                                RegistrationActivity.usernameCheckResponse = responseObject;

                                try {
                                    if (getContext() == null) return;
                                    // A "registered" of true means the name is taken; the field
                                    // shows an error and takes focus.
                                    if (responseObject.getBoolean("registered")) {

                                        GLog.i(TAG, "pjsip: check username response: registered? -> " + responseObject.getBoolean("registered"));

                                        mUsernameField.setError(getString(R.string.register_username_not_available));
                                        GLog.i(TAG, "pjsip: **** checkPhoneNumber username already registered");
                                        mUsernameField.requestFocus();

                                    } else if (responseObject.has("user_type") && responseObject.getString("user_type").equals("username")) {
                                        // A "user_type" of "username" makes the field take the
                                        // server's "fixed_username". That text change also runs
                                        // the text watcher, which re-enables next for three or
                                        // more characters.
                                        GLog.i(TAG, "pjsip: **** checkUsername getString fixed_username");
                                        mUsernameField.setText( responseObject.getString("fixed_username") );
                                        if(responseObject.has("username_valid") && responseObject.getBoolean("username_valid")){
                                            // Only a true "username_valid" stores the field text
                                            // under "username" and moves the pager. Otherwise a
                                            // toast asks for another username.
                                            RegistrationActivity.storedValues.put(
                                                    "username", mUsernameField.getText().toString());
                                            //go forward
                                            RegistrationActivity.mViewPager.setCurrentItem(0);
                                        }
                                        else {
                                            //explain another username required
                                            Toast.makeText(getContext(), R.string.could_not_register_username, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // Any other reply leaves the field and the pages
                                        // unchanged.
                                        GLog.i(TAG, "pjsip: **** checkUsername all checks done, username valid? default case");
                                    }
                                } catch (JSONException e) {
                                    GLog.i(TAG, "pjsip: check username response: registered? exception -> " + e.getMessage() + " : " + e.getCause());
                                    e.printStackTrace();
                                }
                                //END OF FIRST IF STATEMENT
                            }
                            hidePrograssBar();
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            // On a network failure the button is only re-enabled, and no message
                            // is shown.
                            hidePrograssBar();
                        }
                    });

        } else {
            Toast.makeText(getActivity().getApplicationContext(), R.string.enter_username, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Null checks allow calls before onCreateView has bound the views.
     */
    private void showProgressBar(){
        if(nextButtonUsername != null){
            nextButtonUsername.setEnabled(false);
            nextButtonUsername.setAlpha(0.24f);
        }
        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-enables next whatever the current text length is.
     */
    private void hidePrograssBar(){
        if(progressBar != null){
            progressBar.setVisibility(View.GONE);
        }
        if(nextButtonUsername != null){
            nextButtonUsername.setEnabled(true);
            nextButtonUsername.setAlpha(1.0f);
        }
    }

    private boolean validateUsername(String username){
        boolean retVal = false;
        if(TextUtils.isEmpty(username)){
            mUsernameField.setError("Username can not be empty");
        }else if(Patterns.EMAIL_ADDRESS.matcher(username).matches()){
            mUsernameField.setError("Username can not be an email address");
        }else if(TextUtils.isDigitsOnly(username)){
            mUsernameField.setError("Username can not be a number");
        }else if(username.startsWith("+")){
            mUsernameField.setError("Username can not start with +");
        }else if(username.contains("@")){
            mUsernameField.setError("Username can not contain @");
        }else {
            retVal = true;
        }
        return retVal;
    }

    /**
     * The text is stored as the "msg" argument only when the instance is first created. Later
     * calls ignore it and return the cached fragment.
     */
    public static UsernameFragment newInstance(String text) {

        if(instance == null) {
            instance = new UsernameFragment();

            // Supply the text as an argument.
            Bundle args = new Bundle();
            args.putString("msg", text);
            instance.setArguments(args);
            return instance;

        }
        else
            return instance;

    }


}
