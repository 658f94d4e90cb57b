/*
 * A preference row that shows one number offer: the number, its country and its monthly and setup
 * fees. Its look and its click handling depend on an action mode: register header, number to
 * register, or allocated number. Callers supply the parent fragment, the data object and the mode
 * through setDatas or setActionMode. onBindViewHolder looks up the layout and applies both the
 * data and the mode. Clicks open SettingFragment screens, or, for an allocated number, a delete
 * confirmation. Confirming the delete calls the remote deallocation with a spinner showing, and on
 * success reloads account data through MainActivity.instance.
 */
package com.melvitra.voip.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitra.voip.MainActivity;
import com.melvitra.voip.R;
import com.melvitra.voip.http.JsonDataHandle;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.lib.MyDIDNumberObject;
import com.melvitra.voip.lib.MyDevice;
import com.melvitra.voip.lib.NewDIDNumberObject;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.ISOToTelephoneCode;
import com.melvitra.voip.utils.PhoneNumberUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MelvitraNumberPreference extends Preference implements View.OnClickListener {
    private static final String TAG = "MelvitraNumberPreference";

    /**
     * mLayout is null until the first bind. Every update method checks it, so calls made before
     * binding only store state.
     */
    private MelvitraNumberLayout     mLayout;
    private Fragment                mParentFragment;
    private NewDIDNumberObject      mDataObj;

    /**
     * Holds a country display name and starts non-empty, so the no-country dialog appears only if
     * it is later cleared.
     */
    private String mSelectedCountry;

    /**
     * Only the three non-zero modes change the layout in updateUIByMode. ACTION_NONE leaves the
     * layout as it is.
     */
    private int mActionMode;
    public final static int ACTION_NONE = 0;
    public final static int ACTION_REGISTER_HEADER = 10;
    public final static int ACTION_MELVITRA_NUMBER_TO_REGISTER = 100;
    public final static int ACTION_ALLOCATED_MELVITRA_NUMBER = 10000;

    public MelvitraNumberPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public MelvitraNumberPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MelvitraNumberPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MelvitraNumberPreference(Context context) {
        super(context);
        init();
    }

    private void init() {
        setLayoutResource(R.layout.setting_melvitra_number_preference_layout);
        mSelectedCountry = "Tajikistan";
        mActionMode = ACTION_NONE;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        mLayout = (MelvitraNumberLayout) holder.findViewById(R.id.melvitra_number_layout);
        // The layout's own id is one of the ids onClick handles. The other ids reach onClick only
        // if this listener is set on those views.
        mLayout.setOnClickListener(this);

        updateUI();
    }

    @Override
    public void onClick(View view) {
        GLog.d(TAG, "onClick " + view);

        switch (view.getId()) {
            case R.id.setting_item_icon:
            case R.id.melvitra_number:
            case R.id.melvitra_number_layout:
                // In header mode, an empty country shows a prompt. Otherwise the free-number list
                // opens, but only when the parent is a SettingFragment.
                if (mActionMode == ACTION_REGISTER_HEADER) {
                    if (TextUtils.isEmpty(mSelectedCountry)) {
                        showNoCountryCodeDialog();
                    } else if (mParentFragment != null && mParentFragment instanceof SettingFragment) {
                        ((SettingFragment) mParentFragment).showNGNFreeListFragment();
                    }
                } else if (mActionMode == ACTION_ALLOCATED_MELVITRA_NUMBER) {
                    // For an allocated number, only the icon starts the delete flow. Taps on the
                    // number or the layout do nothing.
                    if (view.getId() == R.id.setting_item_icon) {
                        showDeleteDIDDialog();
                    }
                }
                break;
            case R.id.melvitra_number_register:
                // The register screen needs both a data object and a SettingFragment parent. If
                // either is missing, the tap is ignored.
                if (mDataObj != null && mParentFragment != null && mParentFragment instanceof SettingFragment) {
                    ((SettingFragment) mParentFragment).showNGNRegisterFragment(mDataObj);
                }
                break;
        }
    }

    /**
     * Applies only the mode-based visuals. Data-based text is not refreshed here.
     */
    public void setActionMode(int mode) {
        mActionMode = mode;
        updateUIByMode();
    }

    public void setParentFragment(Fragment fragment) {
        mParentFragment = fragment;
    }

    private void showNoCountryCodeDialog() {
        final Dialog dialog = new Dialog(getContext());
        // Below API 21 the window title is removed, because the custom layout supplies its own
        // title view.
        if (Build.VERSION.SDK_INT < 21) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setContentView(R.layout.setting_custom_dialog_layout);

        // The dialog layout must contain the platform title, message and button ids, or these
        // lookups return null.
        TextView title = (TextView) dialog.findViewById(android.R.id.title);
        title.setText(getContext().getString(R.string.request_select_country_code_title));

        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        message.setText(getContext().getString(R.string.request_select_country_code_message));

        TextView button2 = (TextView) dialog.findViewById(android.R.id.button2);
        // The second button is hidden, leaving a single OK button that only dismisses.
        button2.setVisibility(View.GONE);

        TextView button1 = (TextView) dialog.findViewById(android.R.id.button1);
        button1.setText(getContext().getString(android.R.string.ok));
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds a list of display country names from all available locales and sorts it
     * case-insensitively. The current choice is pre-checked, and indexOf gives -1, meaning no row
     * checked, when the name is not in the list.
     */
    private void showSelectCountryCodeDialog() {
        // get a list containing locale for each country
        Locale[] locales = Locale.getAvailableLocales();

        // iterate over locales and for each one get country name to fill the arrayList
        final ArrayList<String> countries = new ArrayList<String>();
        for (Locale loc : locales) {
            String country = loc.getDisplayCountry();
            // Several locales share a country, and some have none, so empty names and repeated
            // names are skipped.
            if (country != null && country.length() > 0 && !countries.contains(country)) {
                countries.add(country);
            }
        }

        // sort list
        Collections.sort(countries, String.CASE_INSENSITIVE_ORDER);

        // create array adapter
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice,
                        countries);

        AlertDialog.Builder alert = new AlertDialog.Builder(getContext())
                .setTitle("Select Country")
                .setSingleChoiceItems(adapter, countries.indexOf(mSelectedCountry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSelectedCountry = countries.get(which);

                        // Maps the chosen display name back to an ISO code by taking the first
                        // locale with that display country.
                        Locale[] locales = Locale.getAvailableLocales();
                        for (Locale loc : locales) {
                            if (loc.getDisplayCountry().equals(mSelectedCountry)) {
                                setSelectedCountry(loc.getCountry());
                                break;
                            }
                        }

                        dialog.dismiss();
                    }
                });

        alert.create().show();
    }

    /**
     * Stores all three values but refreshes only the data-based part. The mode-based visuals are
     * applied on the next bind or setActionMode.
     */
    public void setDatas(Fragment fragment, NewDIDNumberObject dataObj, int mode) {
        mParentFragment = fragment;
        mDataObj = dataObj;
        mActionMode = mode;

        updateUIByDidObject();
    }

    private void setSelectedCountry(String countryISO) {
        if (mLayout != null) {
            mLayout.setSelectedCountry(countryISO);
        }
    }

    private void updateUI() {
        updateUIByDidObject();
        updateUIByMode();
    }

    private void updateUIByDidObject() {
        GLog.d(TAG, "updateUIByDidObject " + this + " " + mDataObj);

        if (mLayout != null && mDataObj != null) {

            // The stored telephone country code is turned into an ISO code, which is used both to
            // format the number and as the country shown.
            String countryCode = ISOToTelephoneCode.getCountryISO(mDataObj.getmCountryCode());

            String phoneNumber = mDataObj.getmDIDNumber();
            // The country code is stripped first, so the number is formatted in the national style
            // for that ISO code.
            phoneNumber = PhoneNumberUtils.getRidOfCountryCode(phoneNumber, mDataObj.getmCountryCode());
            phoneNumber = PhoneNumberUtils.formatPhoneNumber(phoneNumber, countryCode);
            String monthlyCost = getContext().getString(R.string.monthly_fee_format, mDataObj.getmMonthlyCost());
            String registrationCost = getContext().getString(R.string.register_fee_format, mDataObj.getmSetupCost());

            mLayout.updateData(countryCode, phoneNumber, monthlyCost, registrationCost);

            // The approval status note is shown only in allocated mode, and only when the object
            // is the MyDIDNumberObject subtype that carries it.
            if (mActionMode == ACTION_ALLOCATED_MELVITRA_NUMBER && mDataObj instanceof MyDIDNumberObject) {
                mLayout.updateApprovedStatus(((MyDIDNumberObject) mDataObj).getmStatusNote());
            }
        }
    }

    private void updateUIByMode() {
        if (mLayout != null) {
            // Each mode passes its own set of four flags to the layout. Any other mode value
            // leaves the layout untouched.
            switch (mActionMode) {
                case ACTION_REGISTER_HEADER:
                    // The four flags are passed positionally to MelvitraNumberLayout.updateUI. Each
                    // mode uses a different combination.
                    mLayout.updateUI(true, false, false, false);
                    break;
                case ACTION_MELVITRA_NUMBER_TO_REGISTER:
                    mLayout.updateUI(false, true, true, false);
                    break;
                case ACTION_ALLOCATED_MELVITRA_NUMBER:
                    mLayout.updateUI(false, true, false, true);
                    break;
            }
        }
    }

    /**
     * Reached only from an icon tap in allocated mode. It reads mDataObj without a null check.
     */
    private void showDeleteDIDDialog() {
        final Dialog dialog = new Dialog(getContext());
        if (Build.VERSION.SDK_INT < 21) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setContentView(R.layout.setting_custom_dialog_layout);

        TextView title = (TextView) dialog.findViewById(android.R.id.title);
        title.setText(R.string.delete_did_number_alert_title);

        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // The number is formatted with its country code still attached, unlike the row text built
        // in updateUIByDidObject.
        String deleteNumber = PhoneNumberUtils.formatPhoneNumber(mDataObj.getmDIDNumber(), ISOToTelephoneCode.getCountryISO(mDataObj.getmCountryCode()));
        message.setText(String.format(getContext().getString(R.string.delete_did_number_alert_message), deleteNumber));

        TextView button2 = (TextView) dialog.findViewById(android.R.id.button2);
        // The second button keeps the layout's text and only dismisses.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView button1 = (TextView) dialog.findViewById(android.R.id.button1);
        button1.setText(R.string.delete_uppercase_string);
        button1.setTextColor(getContext().getResources().getColor(R.color.setting_item_alert_text_color));
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete request is started before the dialog closes, and its result arrives
                // later in the callback.
                deleteMelvitraNumber();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Does nothing when there is no data object or the session is not authorized. When the device
     * is offline, it shows a toast and sends no request.
     */
    private void deleteMelvitraNumber() {
        if (mDataObj != null) {
            GLog.d(TAG, "deleteMelvitraNumber " + mDataObj.getmDIDNumber());

            if (RemoteAPI.isAuthorized()) {
                if (!MyDevice.isInternetConnected(getContext())) {
                    Toast.makeText(getContext(), R.string.no_network_connection, Toast.LENGTH_SHORT).show();
                } else {
                    // The spinner is shown before the call is queued. Both onResponse and
                    // onFailure dismiss it.
                    showProgressDialog();

                    RemoteAPI.dIDDeallocate(mDataObj.getmDIDNumber()).enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            Log.d(TAG,"deleteMelvitraNumber " + String.valueOf(response.body()));
                            if (response != null) {
                                // Success is decided by JsonDataHandle reading the response body.
                                // Only on success is account data reloaded, so the list drops the
                                // removed number.
                                boolean isSuccess = JsonDataHandle.getResultForJason(response.body());
                                if (isSuccess) {
                                    reGetAccountData();
                                }
                            }
                            dismissProgressDialog();
                        }
                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            Log.d(TAG, "deleteMelvitraNumber onFailure " + t.toString());
                            dismissProgressDialog();
                        }
                    });
                }
            }
        }
    }

    private void reGetAccountData() {
        // Relies on a static activity reference. If no activity is alive, nothing is reloaded.
        if (MainActivity.instance != null) {
            MainActivity.instance.getAccountData(false);
        }
    }

    /**
     * Created lazily on first use and reused for every later request.
     */
    private ProgressDialog mProgressDialog;

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setMessage(getContext().getResources().getString(R.string.waiting_string));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setIndeterminate(true);
        }

        // Checking isShowing avoids showing the same dialog twice when requests overlap.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // Safe to call before any spinner exists, or after it has already been dismissed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
