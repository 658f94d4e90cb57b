/*
 * Collects a feedback subject and message and sends them to the server through RemoteAPI.feedback,
 * then shows a success or failure dialog whose OK button closes the screen. The subject field
 * works as a picker: tapping it hides the keyboard and opens a single-choice list loaded from a
 * string array, and picking the last entry turns the field into free text input instead. Both send
 * views go through onClick to sendFeedback, which checks both fields, authorization and
 * connectivity before the asynchronous call. The activity is also its own TextWatcher, attached
 * only after a failed check so that the next edit clears the error marks and detaches it again.
 */
package com.melvitra.voip.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvitra.voip.R;
import com.melvitra.voip.http.JsonDataHandle;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.lib.MyDevice;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.ThemeUtils;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    private static final String TAG = "FeedbackActivity";

    private Toolbar mToolbar;

    private EditText mSubjectView;
    private EditText mContentView;
    /**
     * Both this view and mSendButton1 lead to sendFeedback through onClick.
     */
    private TextView mSendButton;
    private Button mSendButton1;
    private Button mCancelButton1;

    /**
     * The last entry is special: choosing it switches the subject field to free typing instead of
     * copying the entry's text.
     */
    private CharSequence[] mSubjectOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mSubjectView = (EditText) findViewById(R.id.feedback_subject);
        mContentView = (EditText) findViewById(R.id.feedback_content);
        mSendButton = (TextView) findViewById(R.id.send_feedback);
        mSendButton1 = (Button) findViewById(R.id.send_button);
        mCancelButton1 = (Button) findViewById(R.id.cancel_button);

        // While the field is a picker, a tap opens the options dialog instead of placing a cursor.
        mSubjectView.setOnClickListener(this);
        mSendButton.setOnClickListener(this);
        mSendButton1.setOnClickListener(this);
        mCancelButton1.setOnClickListener(this);
        // If the field loses focus while still empty, it returns to picker mode and gets its click
        // listener back, which the free-text choice in showSubjectsOptions removed. Without this,
        // an empty field left after choosing the last option would stay a plain text box, and the
        // list could not be reopened.
        mSubjectView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (TextUtils.isEmpty(mSubjectView.getText())) {
                        mSubjectView.setFocusable(false);
                        mSubjectView.setFocusableInTouchMode(false);
                        mSubjectView.setInputType(InputType.TYPE_NULL);
                        mSubjectView.setOnClickListener(FeedbackActivity.this);
                    }
                }
            }
        });
        // Must run before any tap on the subject, since the options dialog indexes into
        // mSubjectOptions.
        getSubjectOptions();
    /*
     * app bar styling for pre-Lollipop devices
     */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // The bar's padding is cleared and its theme background set explicitly, and it is
            // raised above sibling views.
            final View appBar = findViewById(R.id.appbar_layout);
            if (appBar != null) {
                appBar.setPadding(0, 0, 0, 0);
                appBar.setBackgroundColor(ThemeUtils.getCurrentAppBarBackground(this));
                appBar.bringToFront();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen and reports the item as handled; every other item goes to the
        // default handling.
        boolean returnValue = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    public void onClick(View v) {
        GLog.d(TAG, "onClick " + v);
        switch (v.getId()) {
            case R.id.cancel_button: {
                finish();
                break;
            }
            case R.id.send_feedback: {
                sendFeedback();
                break;
            }
            case R.id.feedback_subject: {
                // Hides the keyboard first, because the field may still hold focus as a text input
                // from an earlier free-text choice.
                hideSoftKeyBoard();
                showSubjectsOptions();
                break;
            }
            case R.id.send_button: {
                sendFeedback();
                break;
            }
            default:
                break;
        }

    }

    private void showSubjectsOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.feedback_options_select_title);
        // A checked index of -1 preselects nothing; each tap acts at once and closes the dialog,
        // so there is no confirm step.
        builder.setSingleChoiceItems(mSubjectOptions, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which >= 0 && which < mSubjectOptions.length) {
                    if (mSubjectView != null) {
                        // With four options, a tap on index 3 clears the text, makes the field
                        // focusable with word capitalisation and removes its click listener, so
                        // later taps edit the text instead of reopening the list.
                        if (which == mSubjectOptions.length - 1) {
                            mSubjectView.setText("");
                            mSubjectView.setFocusable(true);
                            mSubjectView.setFocusableInTouchMode(true);
                            mSubjectView.setOnClickListener(null);
                            mSubjectView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                            mSubjectView.requestFocus();
                            GLog.d(TAG, "dialog onClick " + getCurrentFocus());
                        } else {
                            // Any other option copies its text into the subject and moves focus to
                            // the message, so the keyboard opens there.
                            mSubjectView.setText(mSubjectOptions[which]);
                            mContentView.requestFocus();
                        }
                        // Shows the keyboard for whichever view took focus in the branch above.
                        showSoftKeyBoard();
                    }

                    dialog.dismiss();
                } else {
                    Log.e(TAG, "index out of bound, why! " + which);
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void getSubjectOptions() {
        // Read once per activity creation; the order in the resource decides which entry is the
        // free-text one.
        mSubjectOptions = this.getResources().getStringArray(R.array.feedback_subject);
    }

    private void sendFeedback() {
        // Only the first failing field gets an error mark, then the method returns. Removing the
        // watcher before adding it again keeps one registration per field even when send is
        // pressed several times.
        if (mSubjectView == null || TextUtils.isEmpty(mSubjectView.getText())) {
            mSubjectView.setError(getString(R.string.feedback_empty_error));
            mSubjectView.removeTextChangedListener(this);
            mContentView.removeTextChangedListener(this);
            mSubjectView.addTextChangedListener(this);
            mContentView.addTextChangedListener(this);
            return;
        }
        // Reached only when the subject is filled, so one attempt marks at most one field.
        if (mContentView == null || TextUtils.isEmpty(mContentView.getText())) {
            mContentView.setError(getString(R.string.feedback_empty_error));
            mSubjectView.removeTextChangedListener(this);
            mContentView.removeTextChangedListener(this);
            mSubjectView.addTextChangedListener(this);
            mContentView.addTextChangedListener(this);
            return;
        }
        // When not authorized the method only logs and returns, with no message for the user.
        if (!RemoteAPI.isAuthorized()) {
            GLog.d(TAG, "sendFeedback not authorized");
            return;
        }
        // Without a connection a short snackbar is shown on the subject field, and both fields
        // keep their text.
        if (!MyDevice.isInternetConnected(this)) {
            Snackbar.make(mSubjectView, R.string.no_network_connection,
                    Snackbar.LENGTH_SHORT).show();
            return;
        }
        // Both texts are read before the subject is cleared below.
        final String subject = mSubjectView.getText().toString();
        final String content = mContentView.getText().toString();
        mSubjectView.setText("");
        // The request runs asynchronously; each outcome ends in showResultDialog, success or
        // failure.
        RemoteAPI.feedback(subject, content).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                GLog.d(TAG, "sendFeedback " + response.body());
                // Success only when JsonDataHandle reports a positive result for the body; any
                // other response shows the failure dialog.
                if (response != null &&
                        JsonDataHandle.getResultForJason(response.body())) {
                    showResultDialog(true);
                } else {
                    showResultDialog(false);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                GLog.d(TAG, "sendFeedback onFailure " + t.toString());
                showResultDialog(false);
            }
        });
    }

    private void showResultDialog(final boolean isSuccess) {
        // The response can arrive after the user has left the screen, so no dialog is built once
        // the activity is finishing.
        if (this.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(FeedbackActivity.this);
        // The title-less window feature is requested only before Lollipop, and it must come before
        // setContentView.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // The custom layout reuses the platform ids title, message, button1 and button2, which the
        // lookups below depend on.
        dialog.setContentView(R.layout.setting_custom_dialog_layout);
        TextView title = (TextView) dialog.findViewById(android.R.id.title);
        title.setText(isSuccess ? R.string.dialog_success_title : R.string.dialog_fail_title);
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        message.setText(isSuccess ? R.string.feedback_send_success_message : R.string.feedback_send_fail_message);
        TextView cancelButton = (TextView) dialog.findViewById(android.R.id.button2);
        // Only an OK button is shown; its listener closes both the dialog and the activity, so
        // either result ends the feedback screen.
        cancelButton.setVisibility(View.GONE);
        TextView okButton = (TextView) dialog.findViewById(android.R.id.button1);
        okButton.setText(getString(android.R.string.ok));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        // An outside tap does not close the dialog; it is not marked non-cancelable, so the back
        // key can still close it without finishing the activity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    protected void hideSoftKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides only when an input method is active; any exception is logged and ignored.
            if (imm != null && imm.isActive()) {
                // The subject view's application window token targets the activity window
                // whichever view has focus.
                imm.hideSoftInputFromWindow(mSubjectView.getApplicationWindowToken(), 0);
            }
        } catch (Exception e) {
            Log.d(TAG, "hide soft keyboard with exception:" + e);
        }
    }

    /**
     * showSoftInput targets the focused view, and toggleSoftInput is used only when that call
     * does not show the keyboard. Errors are logged and ignored.
     */
    protected void showSoftKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT)) {
                imm.toggleSoftInput(0, 0);
            }
        } catch (Exception e) {
            Log.d(TAG, "show soft keyboard with exception:" + e);
        }
    }

    /**
     * Empty because only afterTextChanged is needed; the interface requires the other two.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An edit in either field clears the marks on both, then the watcher detaches from both
        // until the next failed send attaches it again.
        if (mSubjectView != null) {
            mSubjectView.setError(null);
        }
        if (mContentView != null) {
            mContentView.setError(null);
        }
        mSubjectView.removeTextChangedListener(this);
        mContentView.removeTextChangedListener(this);
    }
}
