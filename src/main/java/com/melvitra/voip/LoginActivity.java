/*
 * Runs the sign-in screen. It reads the two fields and sends them with RemoteAPI.login. On a
 * positive reply it stores the login, sets the session token, writes the returned account data to
 * Realm and opens the main screen. A handed-over login can arrive with the launching intent, a
 * later intent or the registration result, and all three go through handleExtras. While a request
 * is in flight the progress view shows and the login button is disabled until either callback
 * runs.
 */
package com.melvitra.voip;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvitra.voip.db.server.ServerDataRealmControl;
import com.melvitra.voip.http.JsonDataHandle;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.local.LocalPreferences;
import com.melvitra.voip.registration.RegistrationActivity;
import com.melvitra.voip.registration.UpdateAccountActivity;
import com.melvitra.voip.utils.GLog;
import com.google.gson.JsonObject;

import io.realm.Realm;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in with a phone number or e-mail and a password. It also leads to the registration and to
 * the password reset, and signs in by itself when registration hands back the new login
 * ("auto-login" with "username" and "password").
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    /**
     * Request code for the registration screen; onActivityResult reads only its RESULT_OK replies
     * that carry data.
     */
    private static final int REQUEST_REGISTER = 1;

    private EditText mUsername;
    private EditText mPassword;
    private TextView mError;
    private View mProgress;
    private View mLoginButton;
    private GradientBackgroundView mBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataBindingUtil.setContentView(this, R.layout.activity_login);
        mUsername = (EditText) findViewById(R.id.login_username);
        mPassword = (EditText) findViewById(R.id.login_password);
        mError = (TextView) findViewById(R.id.login_error);
        mProgress = findViewById(R.id.login_progress);
        mLoginButton = findViewById(R.id.login_button);
        mBackground = (GradientBackgroundView) findViewById(R.id.login_background);
        mLoginButton.setOnClickListener(this);
        findViewById(R.id.login_register).setOnClickListener(this);
        findViewById(R.id.login_forgot_password).setOnClickListener(this);
        // Only on a fresh start, because re-reading the same intent after recreation would sign in
        // again when it asks for auto-login.
        if (savedInstanceState == null) {
            handleExtras(getIntent());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background scrolls only while the screen is in front; onPause stops it before
        // calling super.
        mBackground.startAutoScroll();
    }

    @Override
    protected void onPause() {
        mBackground.stopAutoScroll();
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleExtras(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK && data != null) {
            handleExtras(data);
        }
    }

    /**
     * Fills in a handed-over login and signs in with it when "auto-login" is "1"; after a Facebook
     * sign-in ("fb_login" 1) the registration goes on with the Facebook token.
     */
    private void handleExtras(Intent intent) {
        // Checked first, so a Facebook return neither fills the fields nor signs in.
        if (intent.getIntExtra("fb_login", 0) == 1) {
            openRegistration();
            return;
        }
        if (intent.hasExtra("username")) {
            mUsername.setText(intent.getStringExtra("username"));
        }
        if (intent.hasExtra("password")) {
            mPassword.setText(intent.getStringExtra("password"));
        }
        // Compared as a string; any value other than "1", or no extra, only fills the fields.
        if ("1".equals(intent.getStringExtra("auto-login"))) {
            login();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_button) {
            login();
        } else if (id == R.id.login_register) {
            openRegistration();
        } else if (id == R.id.login_forgot_password) {
            startActivity(new Intent(this, UpdateAccountActivity.class).putExtra("update_type", "reset_password"));
        }
    }

    private void openRegistration() {
        startActivityForResult(new Intent(this, RegistrationActivity.class), REQUEST_REGISTER);
    }

    private void login() {
        // The username is trimmed but the password is sent as typed, so spaces in a password
        // count.
        final String username = mUsername.getText().toString().trim();
        final String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            showError(getString(R.string.login_missing_fields));
            return;
        }
        // Hides the error of an earlier attempt before the new request starts.
        mError.setVisibility(View.GONE);
        setBusy(true);
        RemoteAPI.login(username, password).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Busy ends before the result is checked, so the button works again after a
                // rejected login too.
                setBusy(false);
                JsonObject body = response.body();
                // A failed result shows the server's "note" when it has one, otherwise the generic
                // failure text.
                if (!JsonDataHandle.getResultForJason(body)) {
                    String note = JsonDataHandle.getStringFromJson(body, "note");
                    showError(TextUtils.isEmpty(note) ? getString(R.string.login_failed) : note);
                    return;
                }
                onLoggedIn(username, password, body);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                GLog.e(TAG, "login failed: " + t);
                setBusy(false);
                showError(getString(R.string.network_error_connectivity));
            }
        });
    }

    private void onLoggedIn(String username, String password, JsonObject body) {
        // Facebook is the login type when registration still holds a facebookToken in its shared
        // values; otherwise it is username.
        int via = RegistrationActivity.storedValues.containsKey("facebookToken")
                ? LocalPreferences.LOGIN_VIA.FACEBOOK : LocalPreferences.LOGIN_VIA.USERNAME;
        // Storing comes first, and if it throws nothing else is set: no token, no Realm write, and
        // the screen stays open showing an error.
        try {
            LocalPreferences.setAuthorized(username, password, via, body, this);
        } catch (JSONException e) {
            GLog.e(TAG, "login data not stored: " + e.getMessage());
            showError(getString(R.string.login_failed));
            return;
        }
        // The reply's auth_challenge becomes the token for later API calls.
        RemoteAPI.setSessionToken(JsonDataHandle.getStringFromJson(body, "auth_challenge"));
        // A Realm instance is opened just for this write and closed at once.
        Realm realm = Realm.getDefaultInstance();
        ServerDataRealmControl.updateLoginData(realm, body.toString());
        realm.close();
        GLog.i(TAG, "logged in as " + username);
        // RESULT_OK reaches a caller that started this screen for a result. CLEAR_TOP with
        // SINGLE_TOP reuses a MainActivity already in the task, handing it login=user as a new
        // intent, instead of stacking another one.
        setResult(RESULT_OK);
        startActivity(new Intent(this, MainActivity.class).putExtra("login", "user")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    private void showError(String message) {
        mError.setText(message);
        mError.setVisibility(View.VISIBLE);
    }

    /**
     * The progress view and the button's enabled state always change together, in opposite
     * directions.
     */
    private void setBusy(boolean busy) {
        mProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
        mLoginButton.setEnabled(!busy);
    }
}
