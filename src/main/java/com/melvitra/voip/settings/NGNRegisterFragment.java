/*
 * Registration screen for a single number, built on the `NGNEnterInfoFragment` form, with the
 * number taken from the `did_number` argument. Pressing confirm hides the keyboard and requires a
 * passport image, a name and an address, showing a dialog otherwise. It then calls
 * `updateUserData(true)` and uploads the passport photo from the cache directory as a multipart
 * request. The allocation request for the number is sent only after the upload succeeds, and its
 * outcome is shown in a result dialog whose OK button closes the fragment.
 */
package com.melvitra.voip.settings;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitra.voip.R;
import com.melvitra.voip.http.JsonDataHandle;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.lib.MyDevice;
import com.melvitra.voip.utils.GLog;
import com.google.gson.JsonObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NGNRegisterFragment extends NGNEnterInfoFragment {
    private static final String TAG = "NGNRegisterFragment";

    /**
     * Argument key that the caller must set for `onCreate` to pick up the number to register.
     */
    public static final String DID_NUMBER_PARAMS = "did_number";

    /**
     * Stays null when no arguments were supplied, and is then passed to `allocateDID` unchanged.
     */
    private String mDIDNumber;

    public static NGNRegisterFragment newInstance() {
        NGNRegisterFragment fragment = new NGNRegisterFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate " + this);
        if (getArguments() != null) {
            mDIDNumber = getArguments().getString(DID_NUMBER_PARAMS);
            Log.d(TAG, "REGISTER FOR " + mDIDNumber);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // `mConfirmButton` belongs to the view inflated by the parent class, so
        // `super.onCreateView` has to run before the button is relabelled.
        mConfirmButton.setText(R.string.register);
        return view;
    }

    @Override
    public void onClick(View v) {
        GLog.d(TAG, "onClick " + v);
        switch (v.getId()) {
            case R.id.confirm_button:
                hideSoftKeyBoard();
                // If any check fails, the flow stops here with the explanatory dialog already
                // showing; nothing is sent.
                if (!checkPassportImage()) { return; }
                updateUserData(true);
                // The upload starts the network chain. Allocation is triggered from its success
                // callback, not from here.
                uploadPassport();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private boolean checkPassportImage() {
        // All three conditions must hold. Example: an image attached but an empty address skips
        // this return, shows the dialog, and returns false.
        if (mIsHasPassportImage && !isNameEmpty() && !isAddressEmpty()) { return true; }

        final Dialog dialog = new Dialog(getContext());
        // Below API 21 the window title bar is removed, so only the layout's own title view shows.
        if (Build.VERSION.SDK_INT < 21) { dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); }
        dialog.setContentView(R.layout.setting_custom_dialog_layout);
        TextView title = (TextView) dialog.findViewById(android.R.id.title);
        title.setText(getContext().getString(R.string.request_passport_title));
        TextView desc = (TextView) dialog.findViewById(android.R.id.message);
        desc.setText(getContext().getString(R.string.request_passport_message));

        TextView cancel = (TextView) dialog.findViewById(android.R.id.button2);
        // The dialog only informs, so the cancel button is hidden and OK merely dismisses it.
        cancel.setVisibility(View.GONE);
        TextView ok = (TextView) dialog.findViewById(android.R.id.button1);
        ok.setText(getContext().getString(android.R.string.ok));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return false;
    }

    private void uploadPassport() {
        if (RemoteAPI.isAuthorized()) {
            if (!MyDevice.isInternetConnected(getContext())) {
                Toast.makeText(getContext(), R.string.no_network_connection, Toast.LENGTH_SHORT)
                        .show();
            } else {
                // Precondition: the photo file sits directly in the cache directory under the last
                // path segment of `mTempPhotoUri`.
                File file = new File(getContext().getCacheDir() + "/" +
                                mTempPhotoUri.getLastPathSegment());
                GLog.d(TAG, "uploadPassport file: " + file);
                RequestBody mFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // The server receives the image under the form field `picture[image]`, sent as
                // document type `passport`.
                MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("picture[image]",
                        file.getName(), mFile);
                RemoteAPI.submitDocument("passport", fileToUpload)
                        .enqueue(new Callback<JsonObject>() {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                GLog.d(TAG, "uploadPassport onResponse " + response.body());
                                // Returns early when the fragment is no longer attached, since the
                                // follow-up steps need a context.
                                if (getContext() == null) { return; }
                                if (response != null &&
                                        JsonDataHandle.getResultForJason(response.body())) {
                                    // Allocation runs only after the passport upload is reported
                                    // successful.
                                    registerDidNumber();
                                }
                            }

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                GLog.d(TAG, "uploadPassport onFailure " + t.toString());
                                if (getContext() == null) { return; }
                                dismissProgressDialog();
                                showResultDialog(false);
                            }
                        });
            }
        }
    }

    /**
     * Sends the allocation request for `mDIDNumber`. Both the success and the failure paths
     * dismiss the progress dialog and show the result dialog. When offline, only a toast is shown.
     */
    private void registerDidNumber() {
        if (RemoteAPI.isAuthorized()) {
            if (!MyDevice.isInternetConnected(getContext())) {
                Toast.makeText(getContext(), R.string.no_network_connection, Toast.LENGTH_SHORT)
                        .show();
            } else {
                RemoteAPI.allocateDID(mDIDNumber).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        GLog.d(TAG, "allocateDID onResponse " + mDIDNumber + " " + response.body());
                        if (getContext() == null) { return; }
                        if (response != null &&
                                JsonDataHandle.getResultForJason(response.body())) {
                            // Account data is requested again before the success dialog is shown.
                            reGetAccountData();
                            dismissProgressDialog();
                            showResultDialog(true);
                        } else {
                            dismissProgressDialog();
                            showResultDialog(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        GLog.d(TAG, "allocateDID onFailure " + mDIDNumber + " " + t.toString());
                        if (getContext() == null) { return; }
                        // As on the response path, the progress dialog is dismissed before the
                        // failure dialog is shown.
                        dismissProgressDialog();
                        showResultDialog(false);
                    }
                });
            }
        }
    }

    /**
     * Reuses the custom dialog layout, picking the title and message strings by `isSuccess`. For
     * either outcome, OK dismisses the dialog and then closes the fragment.
     */
    private void showResultDialog(boolean isSuccess) {
        final Dialog dialog = new Dialog(getContext());
        if (Build.VERSION.SDK_INT < 21) { dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); }
        dialog.setContentView(R.layout.setting_custom_dialog_layout);
        TextView title = (TextView) dialog.findViewById(android.R.id.title);
        title.setText(isSuccess ? R.string.register_did_number_success_title :
                R.string.register_did_number_fail_title);
        TextView desc = (TextView) dialog.findViewById(android.R.id.message);
        desc.setText(isSuccess ? R.string.register_did_number_success_message :
                R.string.register_did_number_fail_message);

        TextView cancel = (TextView) dialog.findViewById(android.R.id.button2);
        cancel.setVisibility(View.GONE);
        TextView ok = (TextView) dialog.findViewById(android.R.id.button1);
        ok.setText(getContext().getString(android.R.string.ok));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Runs after the dismiss, so the dialog is closed before the fragment is finished.
                finishFragment();
            }
        });
        dialog.show();
    }
}
