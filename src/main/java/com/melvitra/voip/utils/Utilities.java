/*
 * Static helpers shared across the app: fire-and-forget Retrofit calls that push the FCM token,
 * compare the server's app version and refresh the stored balance, plus dialog builders, pre-call
 * checks and view updates for country and phone fields. The network helpers enqueue asynchronously
 * and report results only through LocalPreferences or ServerDataRealmControl, so callers get
 * nothing back and must read those stores later. The dialer check and the SIP logger read
 * process-wide state: MelviTraApp's network flag, SipService's started flag and endpoint, and
 * FragmentDialer.instance. Country helpers turn ISO region codes into flag resources and labels.
 */
package com.melvitra.voip.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitra.voip.MelviTraApp;
import com.melvitra.voip.R;
import com.melvitra.voip.callui.FragmentDialer;
import com.melvitra.voip.db.server.ServerDataRealmControl;
import com.melvitra.voip.http.ApiUserData;
import com.melvitra.voip.http.JsonDataHandle;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.lib.MyDevice;
import com.melvitra.voip.local.LocalPreferences;
import com.melvitra.voip.registration.UpdateAccountActivity;
import com.melvitra.voip.sipservice.SipService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import io.realm.Realm;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Utilities {

    /**
     * Log tag used by every GLog call in this class.
     */
    static final String TAG = Utilities.class.getSimpleName();

    /**
     * Sends the current Firebase token to the server only when a token already exists and the user
     * has authorized before; both callbacks are empty, so success or failure leaves no trace.
     */
    public static void updateFCMToken(Context context) {
        if (FirebaseInstanceId.getInstance().getToken() != null && LocalPreferences.isPreviouslyAuthorized()) {
            Call<JsonObject> mValidateUser = RemoteAPI.updatePushTokens(FirebaseInstanceId.getInstance().getToken());
            mValidateUser.enqueue(new Callback<JsonObject>() {

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Builds a non-cancelable, indeterminate dialog titled "Processing " plus the given field; the
     * caller must show and later dismiss it.
     */
    public static ProgressDialog createProgressDialog(String field, Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Processing " + field);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        return progressDialog;
    }

    /**
     * Used to convert DP to Pixels
     *
     * @param dpToConvert
     * @return valuePX
     */
    public static int dpToPixel(float dpToConvert) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so on a screen with density 2.0, 10dp gives 20px;
        // the int cast truncates fractions, e.g. 10.7px becomes 10.
        int px = (int) TypedValue.applyDimension(1, dpToConvert,
                MelviTraApp.getInstance().getResources().getDisplayMetrics());
        return px;
    }


    public static void showPhoneAccountAlertDialog(String messageText, final Activity activity) {

        // Inflates a shared profile alert layout and hides its "don't show again" checkbox, so
        // this dialog can't be suppressed.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View formElementsView = inflater.inflate(R.layout.profile_alert_field_layout,
                null, false);
        CheckBox dontShowAgain = formElementsView.findViewById(R.id.myCheckBox);
        dontShowAgain.setVisibility(View.GONE);

        TextView profileText = formElementsView.findViewById(R.id.profile_text);

        profileText.setText(messageText);

        // The dialog takes 70% of screen width, e.g. 1080px wide gives 756px.
        int dialogWidth = (int) ( activity.getResources().getDisplayMetrics().widthPixels * 0.7);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_fail_title)
                .setView(formElementsView)
                .setPositiveButton(R.string.setup, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Starts from the application context rather than the activity, which
                        // Android allows only with FLAG_ACTIVITY_NEW_TASK.
                        Intent updatePhoneIntent = new Intent(MelviTraApp.getInstance(), UpdateAccountActivity.class);
                        // The "update_type" extra tells UpdateAccountActivity to run its new phone
                        // number flow.
                        updatePhoneIntent.putExtra("update_type", "new_phone_number");

                        updatePhoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MelviTraApp.getInstance().startActivity(updatePhoneIntent);
                    }
                })
                .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog profileAlertDialog = builder.create();
        profileAlertDialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        profileAlertDialog.show();
    }


    /**
     * Skips the request entirely when offline; otherwise the result is stored as a preference flag
     * rather than returned.
     */
    public static void getUserAppUpdateStatus() {

        if (MyDevice.isInternetConnected(MelviTraApp.getInstance())) {
            final String currVersion = LocalUtils.getCurrAppVersion();
            Call<JsonObject> call = RemoteAPI.getAppVersion();
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    GLog.d(TAG, "getUserAppUpdateStatus " + response.body());
                    String latestVersion;
                    if (response != null && JsonDataHandle.getResultForJason(response.body())) {
                        latestVersion = response.body().get("version").getAsString();
                        // Plain string equality: any difference, older or newer, marks an update
                        // as available, e.g. current "2.1" against server "2.0" still sets true.
                        if (latestVersion != null && latestVersion.equals(currVersion)) {
                            GLog.i(TAG, "** versions are equal **");
                            LocalPreferences.setUserAppUpdateStatus(false);
                        } else {
                            GLog.i(TAG, "** versions are NOT equal **");
                            LocalPreferences.setUserAppUpdateStatus(true);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    GLog.d(TAG, "getUserAppUpdateStatus onFailure " + t.toString());

                }
            });
        }
    }


    /**
     * Checks run in order and the first match shows its snackbar: zero balance, no network, SIP
     * service not started, then dialing the user's own number. Only the last case returns 4; the
     * others show a message and return 0.
     */
    public static int testStatus(String accountBalance,String phoneNumber){

        int statusCode = 0;

        // Strips everything but digits, so "+1 (555) 123" compares as "1555123" against
        // ApiUserData.PHONE.
        String dialedNumber = phoneNumber.replaceAll("[^0-9]", "");

        // Only the exact strings "0", "0.0" and "0.00" count as zero, so "0.000" or "-1" pass this
        // check.
        if(accountBalance.equals("0") || accountBalance.equals("0.0") || accountBalance.equals("0.00")){
            FragmentDialer.instance.displaySnackBarMessage(MelviTraApp.getInstance().getApplicationContext().getString(R.string.not_enought_credits));
        }else if(!MelviTraApp.getInstance().isConnectedToNetwork){
            FragmentDialer.instance.displaySnackBarMessage(MelviTraApp.getInstance().getApplicationContext().getString(R.string.no_network_connection));
        }else if(MelviTraApp.getInstance().isConnectedToNetwork && !SipService.mStarted){
            FragmentDialer.instance.displaySnackBarMessage(MelviTraApp.getInstance().getApplicationContext().getString(R.string.service_not_ready));
        }else if(ApiUserData.PHONE.equals(dialedNumber)) {
            FragmentDialer.instance.displaySnackBarMessage(MelviTraApp.getInstance().getApplicationContext().getString(R.string.phone_call_not_supported));
            statusCode = 4;
        }

        return statusCode;
    }


    /**
     * Returns false only for the three literal zero strings; any other text, including negative or
     * malformed values, counts as valid.
     */
    public static boolean checkAccountBalance(String accountBalance){

        boolean validBalance = true;

        if(accountBalance.equals("0") || accountBalance.equals("0.0") || accountBalance.equals("0.00")){
            validBalance = false;
        }

        return validBalance;

    }


    /**
     * Fetches the balance asynchronously and, when the response reports success and includes
     * "balance_amount", stores it as a float in Realm through the captured realm instance.
     */
    public static void checkAccountBalanceCall(Realm realm) {

        Call<JsonObject> checkAccountBalanceCall = RemoteAPI.checkBalance();
        checkAccountBalanceCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response != null && JsonDataHandle.getResultForJason(response.body())) {

                    JsonObject balance_response = response.body();
                    GLog.i(TAG,"pjsip: ** payment check account balance --> "+balance_response);

                    if (balance_response.has("balance_amount")) {
                        float account_balance = balance_response.get("balance_amount").getAsFloat();
                        ServerDataRealmControl.setBalanceAmount(realm, account_balance);
                    }


                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });

    }


    /**
     * Keeps only ASCII digits, e.g. "+44-20 7" becomes "44207"; an input with no digits yields an
     * empty string.
     */
    public static String stripAllSpecialChars(String myValue){

        return myValue.replaceAll("[^0-9]", "");

    }



    /**
     * Passing "network" returns the ISO country of the current network; any other value returns
     * the SIM's country. Both lookups share one try block, so an exception leaves both null.
     */
    public static String getDeviceDefaultCountryCode(String type){

        String countryCodeValue = null;
        String countryCodeValue2 = null;

        try {
            TelephonyManager tm = (TelephonyManager) MelviTraApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            countryCodeValue = tm.getSimCountryIso();
            TelephonyManager tmNetwork = (TelephonyManager)MelviTraApp.getInstance().getSystemService(MelviTraApp.getInstance().TELEPHONY_SERVICE);
            countryCodeValue2 = tmNetwork.getNetworkCountryIso();

        } catch (Exception e) {
        }

        if(type.equals("network"))
            return countryCodeValue2;
        else
            return countryCodeValue;

    }


    /**
     * Overload for Gson's JsonObject; it only tests for a Java null reference, not a JSON null
     * value.
     */
    public static boolean isJSONNull(JsonObject jsonObj){

        boolean isNull = false;
        if(jsonObj == null){
            isNull = true;
        }

        return isNull;
    }

    /**
     * Same check for org.json's JSONObject.
     */
    public static boolean isJSONNull(JSONObject jsonObj){

        boolean isNull = false;
        if(jsonObj == null){
            isNull = true;
        }

        return isNull;
    }


    /**
     * Looks up the entry at keyValue in topup_keys, then that key's amount in topup_values, and
     * returns it as text; an empty topup_values gives "".
     */
    public static String returnPaymentChosenValue(int keyValue){

        String addAmountStringValue = "";
        if(ApiUserData.topup_values.size()>0){
            addAmountStringValue = String.valueOf(ApiUserData.topup_values.get(ApiUserData.topup_keys.get(keyValue)));
        }

        return addAmountStringValue;
    }


    /**
     * A null input returns false; otherwise the text must fully match Android's built-in email
     * pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static String getIsoCodeFromNumber(String phoneString){

        String isoCode=null;

        try {
            // phone must begin with '+'
            PhoneNumberUtil numberUtil = PhoneNumberUtil.getInstance();
            // With an empty default region the parser can only use a leading country code, e.g.
            // "+44..." resolves to "GB"; on a parse failure the method returns null.
            Phonenumber.PhoneNumber numberProto = numberUtil.parse(phoneString, "");
            isoCode = numberUtil.getRegionCodeForNumber(numberProto);
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }

        return isoCode;
    }

    /**
     * Logs whether the SIP endpoint exists and whether the current thread is registered with it.
     */
    public static void verifySipEndpoint(){

        if (SipService.mEndpoint == null) {
            GLog.i(TAG,"pjsip: ************* Sip endpoint IS null");
        }

        // The three checks are mutually exclusive, so exactly one state is logged per call.
        if (SipService.mEndpoint != null && SipService.mEndpoint.libIsThreadRegistered()) {
            GLog.i(TAG,"pjsip: ************* Sip endpoint NOT null");

            GLog.i(TAG,"pjsip: ************* Sip endpoint IS registered");
        }

        if (SipService.mEndpoint != null && !SipService.mEndpoint.libIsThreadRegistered()) {
            GLog.i(TAG,"pjsip: ************* Sip endpoint NOT null");
            GLog.i(TAG,"pjsip: ************* Sip endpoint IS NOT registered");
        }
    }


    public static void updateCountryCodeView(Context context, View countryCodeView, String isoCode) {
        if (countryCodeView != null) {
            TextView code = (TextView) countryCodeView.findViewById(R.id.country_selector_text);
            ImageView flag = (ImageView) countryCodeView.findViewById(R.id.country_selector_flag);
            if (!TextUtils.isEmpty(isoCode)) {
                // The flag is looked up by resource name, e.g. "US" becomes raw/flag_us;
                // getIdentifier returns 0 when no such resource exists.
                int flagId = context.getResources().getIdentifier("raw/flag_" + isoCode.toLowerCase(), null, context.getPackageName());
                flag.setImageResource(flagId);
                flag.setVisibility(View.VISIBLE);

                // getDimension returns pixels, and dividing by density turns them back into a
                // dp-sized number that is then applied as sp, e.g. 24px at density 2 gives 12sp.
                float textSize = (float) context.getResources().getDimension(R.dimen.exx_small_text_size) / context.getResources().getDisplayMetrics().density;
                code.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                code.setText(isoCode);
            } else {
                flag.setVisibility(View.GONE);

                float textSize = (float) context.getResources().getDimension(R.dimen.exxx_small_text_size) / context.getResources().getDisplayMetrics().density;
                code.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                code.setText(R.string.select_country);
            }
        }
    }


    /**
     * Does nothing if either argument is null.
     */
    public static void updatePhoneView(EditText phoneView, String dialCode) {

        GLog.i(TAG, "** updatePhoneView :{} top hit ** ");
        if (phoneView != null && dialCode != null) {
            GLog.i(TAG, "ccode: ** updatePhoneView not null  ** -> phoneView :  " + phoneView + " dialCode -> " + dialCode);

            phoneView.setText(dialCode);
            // Moves the cursor past the dial code so typing continues after it, e.g. "+1" puts the
            // cursor at position 2.
            phoneView.setSelection(dialCode.length());
        }
    }
}
