/*
 * Lets the user enter a name and one postal address, optionally attach a passport photo from the
 * gallery or camera, and save the result. When the view is created, one name row and one address
 * row are added, each given its own NameInfo or AddressInfo object. If a stored profile exists in
 * Realm, it is copied into those objects. Confirming pulls the typed values from the rows into
 * those objects, merges them into the profile, writes it to Realm on a new thread, and sends the
 * name and address to the server when authorized and online. A picked photo lands in a temporary
 * image URI, is shown, and is scaled into the cache directory by a background task; that temporary
 * image is deleted when the view is destroyed or the photo is removed.
 */
package com.melvitra.voip.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitra.voip.ForegroundCallbacks;
import com.melvitra.voip.MainActivity;
import com.melvitra.voip.R;
import com.melvitra.voip.contact.AddressDataItemLayout;
import com.melvitra.voip.contact.ContactInfo;
import com.melvitra.voip.contact.GlobalContactManager;
import com.melvitra.voip.contact.LocalContactManager;
import com.melvitra.voip.contact.TextViewDataItemLayout;
import com.melvitra.voip.http.JsonDataHandle;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.lib.MyDevice;
import com.melvitra.voip.utils.ContactPhotoUtils;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.PermissionManager;
import com.google.gson.JsonObject;

import io.realm.Realm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NGNEnterInfoFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "NGNEnterInfoFragment";
    /**
     * Both request codes are handled by the same branch of onActivityResult; they only record
     * which picker was launched.
     */
    private static final int GALLERY_TAKE_PHOTO_REQUEST = 0;
    private static final int CAMERA_TAKE_PHOTO_REQUEST = 1;

    private TextView mCountryCodeView;
    private ImageView mPassportImageView;
    private TextView mUploadPassportView;
    private ImageView mAddPassportView;
    protected TextView mConfirmButton;
    private ProgressDialog mProgressDialog;
    private ScaleBitmapAsyncTask mScaleBitmapTask;

    private ViewGroup mUploadPassportLayout;
    private ViewGroup mNameInfoLayout;
    private ViewGroup mAddressInfoLayout;

    /**
     * Created in the add*DataItemLayout methods and handed to the rows; fillInInfo copies stored
     * data into these objects and updateBaseInfos copies typed values into them before saving.
     */
    private ContactInfo.NameInfo mNameInfo;
    private ContactInfo.AddressInfo mAddressInfo;
    private ContactInfo mMyProfile;
    /**
     * Set just before the gallery or camera is launched and used as the picker's output target;
     * null means no temporary image is held.
     */
    protected Uri mTempPhotoUri;
    /**
     * Drives updateUploadView and decides whether tapping the upload label deletes the image or
     * opens the chooser.
     */
    protected boolean mIsHasPassportImage;

    public static NGNEnterInfoFragment newInstance() {
        NGNEnterInfoFragment fragment = new NGNEnterInfoFragment();
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView " + this);
        View view = DataBindingUtil.inflate(inflater, R.layout.fragment_ngn_enter_info, container, false).getRoot();
        setupUI(view);
        // The Realm instance is opened only for this read and closed straight after.
        Realm realm = Realm.getDefaultInstance();
        mMyProfile = LocalContactManager.getInstance().getMyContactInfo(realm);
        realm.close();
        // With no stored profile the rows keep their empty NameInfo and AddressInfo.
        if(mMyProfile != null) {
            fillInInfo();
        }
        return view;
    }

    private void setupUI(View view) {
        mUploadPassportLayout = (ViewGroup) view.findViewById(R.id.upload_passport_layout);
        mUploadPassportLayout.setOnClickListener(this);
        mCountryCodeView = (TextView) view.findViewById(R.id.country_code);
        mCountryCodeView.setOnClickListener(this);
        mAddPassportView = (ImageView) view.findViewById(R.id.add_passport_icon);
        mUploadPassportView = (TextView) view.findViewById(R.id.upload_passport);
        mUploadPassportView.setOnClickListener(this);
        mPassportImageView = (ImageView) view.findViewById(R.id.passport_view);
        mPassportImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mNameInfoLayout = (ViewGroup) view.findViewById(R.id.name_info_layout);
        mAddressInfoLayout = (ViewGroup) view.findViewById(R.id.address_info_layout);
        mConfirmButton = (TextView) view.findViewById(R.id.confirm_button);
        mConfirmButton.setOnClickListener(this);

        // The rows must exist before fillInInfo, isNameEmpty, isAddressEmpty and updateBaseInfos
        // run, since all of them read child 0 of each layout.
        addNameDataItemLayout();
        addAddressDataItemLayout();
    }

    private void addNameDataItemLayout() {
        TextViewDataItemLayout item = new TextViewDataItemLayout(mNameInfoLayout.getContext(), 0);
        if(item != null) {
            mNameInfo = new ContactInfo.NameInfo();
            // fillInInfo later copies stored data into this same object and then asks the row to
            // refresh, so the object passed here must not be replaced.
            item.setBaseInfo(mNameInfo);
            mNameInfoLayout.addView(item);
        }
    }

    private void addAddressDataItemLayout() {
        AddressDataItemLayout addressDataItem = new AddressDataItemLayout(mAddressInfoLayout.getContext(), true, true);
        if (addressDataItem != null) {
            mAddressInfo = new ContactInfo.AddressInfo();
            addressDataItem.setBaseInfo(mAddressInfo);
            mAddressInfoLayout.addView(addressDataItem);
        }
    }

    private void fillInInfo() {
        if(mMyProfile != null) {
            ContactInfo.NameInfo nameInfo = mMyProfile.getNameInfo();
            if(nameInfo != null) {
                // Child 0 is the single row added by addNameDataItemLayout; the cast depends on
                // that.
                TextViewDataItemLayout itemLayout = (TextViewDataItemLayout) mNameInfoLayout.getChildAt(0);
                if (itemLayout != null) {
                    // Copies into the existing mNameInfo instead of assigning, keeping the object
                    // already handed to the row.
                    mNameInfo.deepCopy(nameInfo);
                    itemLayout.updateUI();
                }
            }
            ArrayList<ContactInfo.AddressInfo> addressInfos = mMyProfile.getAddressList();
            // Only the first stored address is shown and edited; any further addresses are left
            // untouched.
            if (addressInfos != null && addressInfos.size() > 0) {
                ContactInfo.AddressInfo addressInfo = addressInfos.get(0);
                AddressDataItemLayout itemLayout = (AddressDataItemLayout) mAddressInfoLayout.getChildAt(0);
                if(itemLayout != null) {
                    mAddressInfo.deepCopy(addressInfo);
                    // The address row is refreshed from the source entry directly, while the name
                    // row refreshes with no argument.
                    itemLayout.updateUI(addressInfo);
                }
            }
        }
    }

    /**
     * Assumes setupUI has added the row; calling it before onCreateView would read a null child.
     */
    protected boolean isNameEmpty() {
        TextViewDataItemLayout itemLayout = (TextViewDataItemLayout) mNameInfoLayout.getChildAt(0);
        return itemLayout.isFieldsEmptyOrDeleted();
    }

    protected boolean isAddressEmpty() {
        AddressDataItemLayout itemLayout = (AddressDataItemLayout) mAddressInfoLayout.getChildAt(0);
        return itemLayout.isFieldsEmptyOrDeleted();
    }

    @Override
    public void onClick(View v) {
        GLog.d(TAG, "onClick " + v);
        switch (v.getId()) {
            // Tapping the upload area always opens the chooser, even when a photo is already
            // shown; only the text label toggles.
            case R.id.upload_passport_layout:
                showSelectDialogForPhoto();
                break;

            case R.id.upload_passport:
                // While a photo is shown, the label tap removes it and resets the label through
                // deletePassportImage.
                if (mIsHasPassportImage) {
                    deletePassportImage();
                }
                else {
                    showSelectDialogForPhoto();
                }
                break;

            case R.id.confirm_button:
                hideSoftKeyBoard();
                // false makes the server callback show the toast, refresh account data and close
                // the fragment.
                updateUserData(false);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GLog.d(TAG, "onActivityResult " + resultCode);
        // Runs for every result, including cancelled ones, because it comes before the result
        // check.
        ForegroundCallbacks.getInstance().skipSecurity(getContext());

        // A cancelled pick keeps mTempPhotoUri set; the URI is removed later by
        // deletePassportImage in onDestroyView.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case GALLERY_TAKE_PHOTO_REQUEST:    /// get photo from gallery
            case CAMERA_TAKE_PHOTO_REQUEST:     /// get photo from camera
                // The gallery returns the picked image as data, which is copied into
                // mTempPhotoUri. A camera given EXTRA_OUTPUT writes straight into mTempPhotoUri
                // and may return no data, so the else branch only logs.
                if (data != null && data.getData() != null) {
                    final Uri uri = data.getData();
                    ContactPhotoUtils.savePhotoFromUriToUri(getContext(), uri, mTempPhotoUri, false);
                    GLog.d(TAG, "onActivityResult uri: " + uri + ", mTempPhotoUri: " + mTempPhotoUri);
                }
                else {
                    GLog.d(TAG, "onActivityResult mTempPhotoUri: " + mTempPhotoUri);
                }
                if (mTempPhotoUri != null) {
                    // Show the photo in the passport view.
                    mPassportImageView.setImageURI(mTempPhotoUri);
                    mIsHasPassportImage = true;
                    updateUploadView();
                    // The full image is shown first, and the scaled copy replaces it once the task
                    // finishes.
                    startScaleBitmapTask();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Switches between two states: photo visible with the retake text, or add icon visible with
     * the upload text.
     */
    private void updateUploadView() {
        if (mIsHasPassportImage) {
            mPassportImageView.setVisibility(View.VISIBLE);
            mAddPassportView.setVisibility(View.GONE);
            mUploadPassportView.setText(getString(R.string.retake_passport));
            mUploadPassportView.setTextColor(getResources().getColor(R.color.setting_item_alert_text_color));
        }
        else {
            mPassportImageView.setVisibility(View.GONE);
            mAddPassportView.setVisibility(View.VISIBLE);
            mUploadPassportView.setText(getString(R.string.upload_passport));
            mUploadPassportView.setTextColor(getResources().getColor(R.color.setting_color_accent));
        }
    }

    @Override
    public void onDestroyView() {
        // Removes any temporary image and resets the flag before the view goes away.
        deletePassportImage();
        super.onDestroyView();
    }

    /**
     * The order matters: updateBaseInfos must copy the typed values into mNameInfo and
     * mAddressInfo before the local and server saves read them, or stale values would be stored.
     * isForRegister only affects the server callback.
     */
    protected void updateUserData(final boolean isForRegister) {
        showProgressDialog();
        updateBaseInfos();
        updateUserDataInLocalDB();
        updateUserDataInServer(isForRegister);
    }

    /**
     * Merges into the profile: an existing name is overwritten in place, otherwise mNameInfo
     * itself is attached. The first address is overwritten, or mAddressInfo is appended when there
     * is none. With no profile, nothing is saved locally.
     */
    protected void updateUserDataInLocalDB() {
        if(mMyProfile != null) {
            if(mMyProfile.getNameInfo() != null) {
                mMyProfile.getNameInfo().deepCopy(mNameInfo);
            } else {
                mMyProfile.setNameInfo(mNameInfo);
            }

            if (mMyProfile.getAddressList() != null && mMyProfile.getAddressList().size() > 0) {
                mMyProfile.getAddressList().get(0).deepCopy(mAddressInfo);
            } else {
                mMyProfile.addAddress(mAddressInfo);
            }

            // The save runs on a new thread with its own Realm instance, because a Realm instance
            // may only be used on the thread that opened it. The thread reads mMyProfile and
            // getContext() when it runs, not when it is started.
            new Thread(new Runnable() {
                public void run() {
                    Realm realm = Realm.getDefaultInstance();
                    GlobalContactManager.getInstance().editContact(getContext(), realm, mMyProfile, true, true);
                    realm.close();
                }
            }).start();
        }
    }

    protected void updateUserDataInServer(final boolean isForRegister) {
        // When not authorized or offline, no request is made and the progress dialog shown by
        // updateUserData is dismissed.
        if (RemoteAPI.isAuthorized() && MyDevice.isInternetConnected(getContext())) {
            // Any value stays null when its info object is null; the address is sent as
            // AddressInfo.toString().
            String firstName = null,lastName = null;
            String address = null;
            if (mNameInfo != null) {
                firstName = mNameInfo.mGivenName;
                lastName = mNameInfo.mFamilyName;
            }
            if (mAddressInfo != null) {
                address = mAddressInfo.toString();
            }
            RemoteAPI.updateAccount(firstName,lastName,address)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            GLog.d(TAG, "updateAccount onResponse  " + String.valueOf(response.body()));

                            // When isForRegister is true, onResponse only logs the body.
                            if (!isForRegister) {
                                // The toast appears only on a successful result, but the dialog is
                                // dismissed, account data refetched and the fragment closed for
                                // any response.
                                if (response != null && JsonDataHandle.getResultForJason(response.body())) {
                                    Toast.makeText(getContext(), R.string.save_success, Toast.LENGTH_SHORT).show();
                                }
                                dismissProgressDialog();
                                reGetAccountData();
                                finishFragment();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            GLog.d(TAG, "updateAccount onFailure " + t.toString());
                            // On failure only the dialog is dismissed and the fragment stays open;
                            // the local save has already been started by then.
                            dismissProgressDialog();
                        }
                    });
        } else {
            dismissProgressDialog();
        }
    }

    private void updateBaseInfos() {
        // Each child is checked for null before the cast, so a layout without its row is skipped.
        if (mNameInfoLayout.getChildAt(0) != null) {
            TextViewDataItemLayout itemLayout = (TextViewDataItemLayout) mNameInfoLayout.getChildAt(0);
            if(itemLayout != null) {
                itemLayout.updateBaseInfo();
            }
        }
        if (mAddressInfoLayout.getChildAt(0) != null) {
            AddressDataItemLayout itemLayout = (AddressDataItemLayout) mAddressInfoLayout.getChildAt(0);
            if (itemLayout!= null) {
                itemLayout.updateBaseInfo();
            }
        }
    }

    protected void showProgressDialog() {
        // Created once and reused; later calls only show it again.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setMessage(getContext().getResources().getString(R.string.waiting_string));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setIndeterminate(true);
        }
        // Skips show when the dialog is already visible, so repeated saves do not stack dialogs.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    protected void finishFragment() {
        // Only closes when nested in a SettingFragment; elsewhere the fragment stays on screen
        // after a save.
        if(getParentFragment() instanceof SettingFragment) {
            ((SettingFragment) getParentFragment()).handleBackPress();
        }
    }

    protected void reGetAccountData() {
        // The static activity reference may be null, in which case no refetch happens.
        if(MainActivity.instance != null) {
            MainActivity.instance.getAccountData(false);
        }
    }

    protected void hideSoftKeyBoard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token, so nothing is hidden.
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    focusedView.getWindowToken(), 0);
        }
    }

    private void deletePassportImage() {
        if (mTempPhotoUri != null) {
            GLog.d(TAG, "deletePassportImage " + mTempPhotoUri);
            // Deletes through the content resolver, then clears the URI so repeated calls skip the
            // delete. The flag and views are reset even when no URI was held.
            getContext().getContentResolver().delete(mTempPhotoUri, null, null);
            mTempPhotoUri = null;
        }
        mIsHasPassportImage = false;
        updateUploadView();
    }

    private void showSelectDialogForPhoto() {
        // The positive button opens the gallery and the negative button opens the camera.
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getContext(), R.style.CustomDialogTheme);
        myAlertDialog.setTitle(getResources().getString((R.string.upload_photo_option_title)));
        myAlertDialog.setMessage(getResources().getString((R.string.upload_photo_option_content)));
        myAlertDialog.setPositiveButton(getResources().getString((R.string.upload_photo_option_gallery)),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        startGalleryActivity();
                    }
                });
        myAlertDialog.setNegativeButton(getResources().getString((R.string.upload_photo_option_camera)),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        startCameraActivity();
                    }
                });
        myAlertDialog.show();

    }

    private void startGalleryActivity() {
        // A fresh temporary URI is created for every pick.
        mTempPhotoUri = ContactPhotoUtils.generateTempImageUri(getContext());
        final Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempPhotoUri);
        // The grant flags apply to the intent's data and ClipData URIs, so placing mTempPhotoUri
        // in ClipData lets the receiving app write to it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, mTempPhotoUri));
        startActivityForResult(intent, GALLERY_TAKE_PHOTO_REQUEST);
    }

    private void startCameraActivity() {
        // Without permission, only the request is made; onRequestPermissionsResult calls this
        // method again once permission is granted.
        if (!PermissionManager.checkCameraPermission()) {
            PermissionManager.requestCameraPermission(this);
        }
        else {
            mTempPhotoUri = ContactPhotoUtils.generateTempImageUri(getContext());
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempPhotoUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, mTempPhotoUri));
            startActivityForResult(intent, CAMERA_TAKE_PHOTO_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries only when the request code is 6 and the permission is now held; any other
        // result, including other request codes, shows the denial snackbar.
        if (requestCode == 6 && PermissionManager.checkCameraPermission()) {
            startCameraActivity();
        }
        else {
            Snackbar.make(mAddPassportView, R.string.camera_permission_deny_message, Snackbar.LENGTH_LONG).show();
        }
    }

    private void startScaleBitmapTask() {
        // Cancels an unfinished earlier task; AsyncTask then calls onCancelled instead of
        // onPostExecute, so an older scaled image cannot replace the newer one.
        if (mScaleBitmapTask != null && mScaleBitmapTask.getStatus() != AsyncTask.Status.FINISHED) {
            mScaleBitmapTask.cancel(true);
        }
        // The task captures the URI at start, so later changes to mTempPhotoUri do not affect it.
        mScaleBitmapTask = new ScaleBitmapAsyncTask(mTempPhotoUri);
        mScaleBitmapTask.execute();
    }

    /**
     * Inner class reading the fragment's context and views, so it relies on the fragment still
     * being attached when it runs.
     */
    protected class ScaleBitmapAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private Uri mImageUri;
        private File mScaledFile;
        ScaleBitmapAsyncTask(Uri imageUri) {
            mImageUri = imageUri;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (mImageUri == null) {
                return false;
            }

            try {
                Bitmap b = ContactPhotoUtils.scaleBitmap(getContext(), mImageUri);
                // The cache file is named after the URI's last path segment; for example, a URI
                // ending in /abc.jpg gives cacheDir/abc.jpg, and a later pick with the same
                // segment overwrites it.
                mScaledFile = new File(getContext().getCacheDir() + "/" +  mImageUri.getLastPathSegment());
                FileOutputStream fos = new FileOutputStream(mScaledFile);
                // Quality 60 of 100 trades image detail for a smaller file.
                b.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                fos.close();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                // This loads the scaled cache file just written, so the view shows the smaller copy.
                mPassportImageView.setImageURI(Uri.fromFile(mScaledFile));
            }
            // Cleared so the next startScaleBitmapTask does not try to cancel a finished task.
            mScaleBitmapTask = null;
        }

        @Override
        protected void onCancelled() {
            Log.d(TAG, "onCancelled: ");
            // Drops the URI reference once the task is cancelled.
            mImageUri = null;
        }
    }
}
