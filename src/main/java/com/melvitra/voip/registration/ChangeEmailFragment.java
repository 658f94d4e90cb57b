/*
 * Collects a new e-mail address for the account and runs two server calls in order.
 * checkUsernameExists must report the address free and valid before sendActionCode is asked to
 * mail a code. The Next button is enabled only for text matching the platform's e-mail pattern,
 * and it is disabled while a call runs. Results reach the next page through the activity's static
 * updateStoredValues map and mViewPager. The codeId field lets a repeated Next with the stored
 * address skip both calls.
 */
package com.melvitra.voip.registration;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.melvitra.voip.R;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.utils.GLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Page 1 of UpdateAccountActivity's "change_email" flow: takes the new e-mail address, checks that
 * no account uses it, has a code sent to it and stores "new_email", "code_id_email",
 * "code_length_email" and "codeSentTimestamp" in updateStoredValues for ConfirmNewPhoneFragment
 * (e-mail mode), then moves the pager to the confirm page.
 */
public class ChangeEmailFragment extends Fragment {
    private static final String TAG = "ChangeEmailFragment";

    /**
     * Shared by every newInstance call, so the page and its codeId outlive a single visit of the
     * pager for as long as the process lives.
     */
    private static ChangeEmailFragment sInstance = null;

    /**
     * Id of the code sent to the stored "new_email"; null until one is sent. While it is set, Next
     * with the same address goes on to the confirm page without sending another code. Back clears
     * it.
     */
    public Long codeId = null;

    private EditText mEmailField;
    private Button mNextButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.update_email_frag, container, false);
        mEmailField = (EditText) v.findViewById(R.id.edit_text_email);
        mNextButton = (Button) v.findViewById(R.id.next_button_email);
        enableNext(false);

        mEmailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                enableNext(Patterns.EMAIL_ADDRESS.matcher(s.toString().trim()).matches());
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkNewEmail(mEmailField.getText().toString().trim());
            }
        });
        return v;
    }

    private void enableNext(boolean enabled) {
        mNextButton.setEnabled(enabled);
        // An alpha of 0.24 dims the disabled button so its state can be seen.
        mNextButton.setAlpha(enabled ? 1f : 0.24f);
    }

    private void checkNewEmail(final String email) {
        // A code already sent to this same address is reused: Next goes straight to the confirm
        // page with no new request. A different address, or a null codeId, falls through to a
        // fresh check.
        if (codeId != null && email.equals(UpdateAccountActivity.updateStoredValues.get("new_email"))) {
            UpdateAccountActivity.mViewPager.setCurrentItem(UpdateAccountActivity.ConfirmNewEmailFragmentId);
            return;
        }
        // Next is off while the server answers, so a second tap can't start another check. Each
        // answer below turns it on again while the fragment is attached.
        enableNext(false);
        RemoteAPI.checkUsernameExists(email).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                // A missing body or a result of false is treated like a network failure, so the
                // user sees the connectivity toast and can try again.
                if (body == null || !body.get("result").getAsBoolean()) {
                    onFailure(call, new IllegalStateException("check failed: " + response.code()));
                } else if (body.get("registered").getAsBoolean()) {
                    // The answer can arrive after the fragment has left its activity. getString
                    // would throw then, so the branch stops.
                    if (getContext() == null) return;
                    enableNext(true);
                    mEmailField.setError(getString(R.string.email_not_available));
                    mEmailField.requestFocus();
                } else if (!body.get("username_valid").getAsBoolean()) {
                    if (getContext() == null) return;
                    enableNext(true);
                    mEmailField.setError(getString(R.string.error_invalid_email));
                } else {
                    // Only an address that is both free and valid gets a code.
                    sendCode(email);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                GLog.e(TAG, "checkNewEmail " + t);
                showError();
            }
        });
    }

    private void sendCode(final String email) {
        RemoteAPI.sendActionCode(email).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                if (body == null || !body.get("result").getAsBoolean()) {
                    onFailure(call, new IllegalStateException("send failed: " + response.code()));
                    return;
                }
                enableNext(true);
                // All four values are stored as strings before the pager moves, so the confirm
                // page finds them when it is shown. codeSentTimestamp uses elapsedRealtime, which
                // counts from boot and does not change when the wall clock is set.
                codeId = body.get("code_id").getAsLong();
                UpdateAccountActivity.updateStoredValues.put("new_email", email);
                UpdateAccountActivity.updateStoredValues.put("code_id_email", String.valueOf(codeId));
                UpdateAccountActivity.updateStoredValues.put("code_length_email", body.get("code_len").getAsString());
                UpdateAccountActivity.updateStoredValues.put("codeSentTimestamp", String.valueOf(SystemClock.elapsedRealtime()));
                UpdateAccountActivity.mViewPager.setCurrentItem(UpdateAccountActivity.ConfirmNewEmailFragmentId);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                GLog.e(TAG, "sendCode " + t);
                showError();
            }
        });
    }

    private void showError() {
        // This runs only while the fragment is attached, because the toast needs a Context. Next
        // comes back on so the user can retry.
        if (getContext() != null) {
            enableNext(true);
            Toast.makeText(getContext(), R.string.network_error_connectivity, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the one shared page (the activity clears its codeId on back); the first msg stays as
     * its "msg" argument.
     */
    public static ChangeEmailFragment newInstance(String msg) {
        // Later calls ignore their msg argument and return the first fragment, together with
        // whatever codeId it still holds.
        if (sInstance == null) {
            sInstance = new ChangeEmailFragment();
            Bundle args = new Bundle();
            args.putString("msg", msg);
            sInstance.setArguments(args);
        }
        return sInstance;
    }
}
