/*
 * A switch preference that shows and edits the account's call-forwarding destination and keeps it
 * in step with the server. On construction it reads the stored destination from Realm and checks
 * the switch only when one exists. Each bind shows the number row only while the switch is
 * checked. Pressing Done in the number field builds a digits-only destination from the dial code
 * and the typed text and sends it to the server. Switching off while a destination is stored asks
 * the server to delete it. Both server callbacks update mDestination, redraw the row and show a
 * result dialog. The country picker opens only after setParentFragment has supplied a
 * SettingFragment, which answers through countryCodeResult.
 */
package com.melvitra.voip.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melvitra.voip.MainActivity;
import com.melvitra.voip.R;
import com.melvitra.voip.db.server.ServerDataRealmControl;
import com.melvitra.voip.http.JsonDataHandle;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.lib.MyDevice;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.ISOToTelephoneCode;
import com.melvitra.voip.utils.PhoneNumberUtils;
import com.google.gson.JsonObject;

import io.realm.Realm;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallForwardingPreference extends SwitchPreferenceCompat implements View.OnClickListener,
        SettingFragment.OnCountryCodeListener,
        TextView.OnEditorActionListener {

    private static final String TAG = "CallForwardingPref";

    private ViewGroup mNumberLayout;
    private EditText mDestinationNumberView;
    private TextView mCountryCodeView;
    /**
     * Destination as stored in the database or returned by the server. Null or empty means
     * forwarding is off, whatever the switch shows.
     */
    private String mDestination;
    /**
     * Dial code placed in front of the typed number by getDestinationNumber. It is set by country
     * selection, by setTextToCountryView, or by parsing the stored destination.
     */
    private String mDialCode;
    private Fragment mParentFragment;
    /**
     * Opened for each database read and closed as soon as that read is done.
     */
    private Realm mRealm;

    public CallForwardingPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public CallForwardingPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CallForwardingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CallForwardingPreference(Context context) {
        super(context);
        init();
    }

    /**
     * Set layout resource and load the call forwarding state from the database.
     */
    private void init() {
        setLayoutResource(R.layout.setting_call_forward_preference_layout);
        // getCallForwarding opens and closes its own Realm instance for the read.
        getCallForwarding();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder viewHolder) {
        super.onBindViewHolder(viewHolder);

        mNumberLayout = (ViewGroup)viewHolder.findViewById(R.id.call_forward_number_layout);

        mDestinationNumberView = (EditText)viewHolder.findViewById(R.id.call_forward_number);
        mDestinationNumberView.setOnEditorActionListener(this);

        mCountryCodeView = (TextView)viewHolder.findViewById(R.id.country_code);
        mCountryCodeView.setOnClickListener(this);

        // Returning false lets the EditText still handle the touch for focus and keyboard; only
        // the cursor is restored here, after onEditorAction hid it.
        mDestinationNumberView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mDestinationNumberView != null
                        && event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDestinationNumberView.setCursorVisible(true);
                }
                return false;
            }
        });

        // Views are rebound repeatedly, so visibility is recomputed from the checked state on
        // every bind.
        if (isChecked()) {
            mNumberLayout.setVisibility(View.VISIBLE);
            showCallForwardingDest();
        }
        else {
            mNumberLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.country_code) {
            startCountrySelectActivity();
        }
    }

    public void setParentFragment(Fragment parentFragment) {
        mParentFragment = parentFragment;
    }

    private void startCountrySelectActivity() {
        // When the parent is not a SettingFragment the country click is ignored and no picker
        // opens.
        if (mParentFragment != null && mParentFragment instanceof SettingFragment) {
            ((SettingFragment) mParentFragment).startSelectCountryCode(this);
        }
    }

    /**
     * Receive the selected country code data.
     * @param country country ISO code
     * @param dialCode dial code
     */
    @Override
    public void countryCodeResult(String country, String dialCode) {
        mDialCode = dialCode;
        setTextToCountryView(country, dialCode);
    }

    /**
     * Set text to the country Textview.
     * Text format is 'Country ISO code' + ' ' + 'dial code'.
     *
     * @param countryCode country code
     * @param dialCode dial code
     */
    private void setTextToCountryView(String countryCode, String dialCode) {
        // When both arguments are null nothing changes. The view always shows mDialCode, not the
        // dialCode argument, so a caller that passes a dial code must store it in mDialCode first,
        // as countryCodeResult does.
        if (countryCode != null || dialCode != null) {
            if (countryCode == null) {
                countryCode = ISOToTelephoneCode.getCountryISO(dialCode);
            }
            if (dialCode == null) {
                mDialCode = ISOToTelephoneCode.getTelephoneCode(countryCode);
            }
            mCountryCodeView.setText(countryCode + " " + mDialCode);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action saves. Returning false keeps the default IME handling.
        if (actionId == EditorInfo.IME_ACTION_DONE && mDestinationNumberView != null) {
            GLog.d(TAG, "ACTION DONE " + mDestinationNumberView.getText());
            setCallForwarding();
            v.clearFocus();
            mDestinationNumberView.setCursorVisible(false);
        }
        return false;
    }

    /**
     * Reflects the saved destination, not the switch position, which can be on while no number is
     * saved yet.
     */
    public boolean isCallForwardingRealEnabled() {
        return !TextUtils.isEmpty(mDestination);
    }

    public void syncStatusFromDB() {
        getCallForwarding();
    }

    public void updateWheClipped() {
        // performClick toggles the switch, so a switch left on with no saved number is turned back
        // off and the keyboard is closed.
        if (TextUtils.isEmpty(mDestination) && isChecked()) {
            performClick();
            hideSoftKeyboard();
        }
    }

    /**
     * Returns whether the new switch value is accepted. Turning on is always accepted, and the
     * number is entered afterwards. Turning off with nothing saved is accepted and closes the
     * keyboard. Turning off with a saved destination starts a delete and is refused only when
     * offline. A true result does not mean the asynchronous delete succeeded.
     */
    public boolean preferenceChanged(boolean newValue) {
        boolean result = true;
        if (newValue || TextUtils.isEmpty(mDestination)) {
            if (!newValue) {
                hideSoftKeyboard();
            }
        }
        else if (!deleteCallForward()) {
            result = false;
        }
        return result;
    }

    /**
     * Set call forwarding number into the view.
     */
    private void showCallForwardingDest() {
        // With no destination, the form is reset to the device's default country, with its dial
        // code looked up, and an empty number.
        if (TextUtils.isEmpty(mDestination)) {
            if (mCountryCodeView != null) {
                setTextToCountryView(PhoneNumberUtils.getDefaultCountryISO(getContext()), null);
            }
            if (mDestinationNumberView != null) {
                mDestinationNumberView.setText("");
            }
        }
        else {
            if (mCountryCodeView != null && mDestinationNumberView != null) {
                GLog.d(TAG, "showCallForwardingDest " + mDestination);
                try {
                    // A destination containing "@" is shown verbatim and the country view is left
                    // as it was.
                    if (mDestination.contains("@")) {
                        mDestinationNumberView.setText(mDestination);
                    }
                    else {
                        mDialCode = PhoneNumberUtils.getCountryCodeInPhoneNumber(mDestination);
                        // When the dial code or its ISO code cannot be derived, the method returns
                        // and leaves the number field unchanged.
                        if (TextUtils.isEmpty(mDialCode)) {
                            return;
                        }
                        String countryCode = PhoneNumberUtils.getISOByCountryCode(mDialCode);
                        if (TextUtils.isEmpty(countryCode)) {
                            return;
                        }
                        mCountryCodeView.setText(countryCode + " " + mDialCode);
                        String destNumber;
                        // The strip length assumes mDialCode has one more character than the
                        // digits it adds to an unprefixed number. If mDialCode is "+82", then
                        // "+821012345678" loses 3 characters and "821012345678" loses 2, and both
                        // give "1012345678".
                        if (mDestination.startsWith("+")) {
                            destNumber = mDestination.substring(mDialCode.length());
                        }
                        else {
                            destNumber = mDestination.substring(mDialCode.length() - 1);
                        }
                        mDestinationNumberView.setText(destNumber);
                        GLog.d(TAG, "showCallForwardingDest " + mDialCode + " " + countryCode + " " + destNumber);
                    }
                    mDestinationNumberView.setSelection(mDestinationNumberView.length());
                }
                catch (Exception e) {
                    Log.d(TAG, "Get exception on show call forwarding number: " + e);
                }
            }
        }
    }

    private void setCallForwarding() {
        GLog.d(TAG, "setCallForwarding " + mDestinationNumberView.getText());
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive(mDestinationNumberView)) {
            imm.hideSoftInputFromWindow(mDestinationNumberView.getApplicationWindowToken(), 0);
        }

        String destinationNumber = getDestinationNumber();
        GLog.d(TAG, "setCallForwarding destination number: " + destinationNumber);
        // The length check counts the dial-code digits too. With mDialCode "+82" and "101234"
        // typed, the value is "82101234", which has 8 digits and passes.
        if (!TextUtils.isEmpty(destinationNumber) && destinationNumber.length() >= 7) {
            if (!MyDevice.isInternetConnected(getContext())) {
                Snackbar.make(mNumberLayout, R.string.no_network_connection, Snackbar.LENGTH_SHORT).show();
            }
            else {
                RemoteAPI.setCallForwarding(destinationNumber).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        GLog.d(TAG, "setCallForwarding " + response.body());
                        if (response == null || !JsonDataHandle.getResultForJason(response.body())) {
                            showResultDialog(true, false);
                        }
                        else {
                            // On success the shown number comes from the server's "destination"
                            // field, not from the text that was typed.
                            MainActivity.instance.getAccountData(false);
                            mDestination = JsonDataHandle.getStringFromJson(response.body(), "destination");
                            showCallForwardingDest();
                            showResultDialog(true, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        GLog.d(TAG, "setCallForwarding onFailure " + t.toString());
                        // A transport failure shows the same failure dialog as a rejected result.
                        showResultDialog(true, false);
                    }
                });
            }
        }
        else {
            Snackbar.make(mNumberLayout, R.string.phone_not_available, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Return destination number string with dial code
     * e.g 1234567
     *
     * @return destination number string with dial code
     */
    private String getDestinationNumber() {
        String destination = null;
        if (mDestinationNumberView != null && !TextUtils.isEmpty(mDestinationNumberView.getText())) {
            String number = mDestinationNumberView.getText().toString().replaceAll("\\s+", "");
            if (!TextUtils.isEmpty(number)) {
                // Whitespace is removed first and every non-digit after concatenation. With
                // mDialCode "+1" and "555 123-4567", the result is "15551234567". If mDialCode is
                // null, the letters of "null" are stripped too and only the typed digits remain.
                destination = (mDialCode + number).replaceAll("[^0-9]", "");
            }
        }
        return destination;
    }

    private void getCallForwarding() {
        mRealm = Realm.getDefaultInstance();
        try {
            mDestination = ServerDataRealmControl.getCallForwarding(mRealm);
        }
        finally {
            mRealm.close();
        }
        GLog.d(TAG, "getCallForwarding " + mDestination);

        // The switch mirrors whether a destination is stored; syncStatusFromDB reuses this to
        // resync.
        if (TextUtils.isEmpty(mDestination)) {
            setChecked(false);
        }
        else {
            setChecked(true);
        }
    }

    private boolean deleteCallForward() {
        boolean result;
        // Returns false only when offline, so the switch refuses to turn off. True means only that
        // the request was queued.
        if (!MyDevice.isInternetConnected(getContext())) {
            Snackbar.make(mDestinationNumberView, R.string.no_network_connection, Snackbar.LENGTH_SHORT).show();
            result = false;
        }
        else {
            GLog.d(TAG, "deleteCallForward " + mDestination);
            RemoteAPI.deleteCallForwarding().enqueue(new Callback<JsonObject>() {

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    GLog.d(TAG, "deleteCallForward " + response.body());
                    if (response == null || !JsonDataHandle.getResultForJason(response.body())) {
                        showResultDialog(false, false);
                    }
                    else {
                        // Clearing mDestination before showCallForwardingDest makes the row fall
                        // back to the empty default-country form.
                        mDestination = null;
                        MainActivity.instance.getAccountData(false);
                        showCallForwardingDest();
                        showResultDialog(false, true);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    GLog.d(TAG, "deleteCallForward onFailure " + t.toString());
                    showResultDialog(false, false);
                }
            });
            result = true;
        }
        return result;
    }

    /**
     * isEnable chooses between the enable and disable success messages; both failures share one
     * message.
     */
    private void showResultDialog(boolean isEnable, boolean isSuccess) {
        final Dialog dialog = new Dialog(getContext());
        // Before Lollipop the window title is removed, since the custom layout supplies its own
        // title view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setContentView(R.layout.setting_custom_dialog_layout);

        TextView title = (TextView) dialog.findViewById(android.R.id.title);
        title.setText(isSuccess ? R.string.dialog_success_title : R.string.dialog_fail_title);
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        message.setText(isSuccess
                ? isEnable ? R.string.call_forwarding_enable_success_message
                : R.string.call_forwarding_disable_success_message
                : R.string.call_forwarding_fail_message);

        TextView cancelBtn = (TextView) dialog.findViewById(android.R.id.button2);
        // Only an OK button is shown, and it just dismisses the dialog.
        cancelBtn.setVisibility(View.GONE);
        TextView okBtn = (TextView) dialog.findViewById(android.R.id.button1);
        okBtn.setText(getContext().getResources().getString(android.R.string.ok));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void hideSoftKeyboard() {
        if (mDestinationNumberView != null) {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard only when the input method is currently serving the number field.
            if (imm != null && imm.isActive(mDestinationNumberView)) {
                imm.hideSoftInputFromWindow(mDestinationNumberView.getApplicationWindowToken(), 0);
            }
        }
    }
}
