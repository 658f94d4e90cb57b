/*
 * Collects the profile step of registration: first name, last name, a password typed twice, and an
 * optional photo picked from the gallery. onCreateView binds the fields and buttons, and
 * onViewCreated then makes the fragment their click listener, so the views must exist before the
 * listeners attach. The next button checks the form and, when it passes, writes the values into
 * RegistrationActivity's static storedValues map. The photo button starts a gallery pick whose
 * result returns through onActivityResult and is drawn as a circle inside the same button.
 */
package com.melvitra.voip.registration;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.melvitra.voip.R;
import com.melvitra.voip.utils.GLog;

public class ProfileFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ProfileFragment";
    private ImageView mAddPhotoButton;
    private EditText mFNameField, mLNameField;
    private EditText mPasswordFieldOne, mPasswordFieldTwo;
    /**
     * Request code for the gallery pick; onActivityResult only acts on results carrying this code.
     */
    private static final int RESULT_LOAD_IMG = 5551;
    /**
     * File path of the last picked image, read from the MediaStore DATA column; stays null until a
     * pick succeeds.
     */
    String imgDecodableString;
    Button nextButtonProfile;

    public ProfileFragment() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        GLog.i(TAG, "pjsip: setUserVisibleHint isVisibleToUser -> " + isVisibleToUser);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.register_profile_frag, container, false);

        mFNameField = (EditText) v.findViewById(R.id.edit_text_fname);
        mLNameField = (EditText) v.findViewById(R.id.edit_text_lname);
        mPasswordFieldOne = (EditText) v.findViewById(R.id.edit_text_password);
        mPasswordFieldTwo = (EditText) v.findViewById(R.id.edit_text_password_two);

        mAddPhotoButton = (ImageView) v.findViewById(R.id.add_photo_button);

        nextButtonProfile = (Button) v.findViewById(R.id.next_button_profile);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nextButtonProfile.setOnClickListener(this);
        mAddPhotoButton.setOnClickListener(this);

    }

    /**
     * Accepts the form only when both passwords are longer than six characters, both names are
     * non-empty and the two passwords are equal. For example "secret1" (7 characters) typed twice
     * passes, while "secret" (6) fails even if it matches. On success the values are stored under
     * firstName, lastName and password and nothing else happens here. On any failure the generic
     * fill-all-fields toast is always shown.
     */
    private void checkProfileData() {

        String mPasswordValue = mPasswordFieldOne.getText().toString();
        String mPasswordValueTwo = mPasswordFieldTwo.getText().toString();
        String mFNameValue = mFNameField.getText().toString();
        String mLNameValue = mLNameField.getText().toString();
        GLog.i(TAG, "pjsip: form values???? -> " + mFNameValue + " : " + mLNameValue);

        if (mPasswordValue.length() > 6 &&
                mPasswordValueTwo.length() > 6 &&
                !mFNameValue.isEmpty() &&
                !mLNameValue.isEmpty() &&
                mPasswordFieldOne.getText().toString().equals(mPasswordFieldTwo.getText().toString())) {

            RegistrationActivity.storedValues.put("firstName", mFNameValue);
            RegistrationActivity.storedValues.put("lastName", mLNameValue);
            RegistrationActivity.storedValues.put("password", mPasswordValue);

        } else {

            // The match toast is shown only when the passwords differ.
            Toast.makeText(getActivity().getApplicationContext(), R.string.error_set_all_fields, Toast.LENGTH_SHORT).show();

            if (!mPasswordValue.equals(mPasswordValueTwo)) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.password_fields_must_match, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Single fragment object shared by every newInstance call for the life of the process.
     */
    private static ProfileFragment instance = null;

    /**
     * The first call creates the fragment and stores text under "msg" in its arguments; later
     * calls return that same object and ignore their text argument.
     */
    public static ProfileFragment newInstance(String text) {

        Bundle bundle;

        if (instance == null) {
            instance = new ProfileFragment();

            bundle = new Bundle();
            bundle.putString("msg", text);
            instance.setArguments(bundle);

            return instance;
        }

        return instance;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {

            // Turns the returned content URI into a file path by querying the DATA column and
            // reading it from the first row, closing the cursor once it has been read.
            if (requestCode == RESULT_LOAD_IMG) {
                GLog.i(TAG, "pjsip: result load image");
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                imgDecodableString = cursor.getString(columnIndex);
                GLog.i(TAG, "pjsip: image decode -> " + imgDecodableString);
                cursor.close();

                GLog.i(TAG, "pjsip: bottom onActivityResult ");

                // load the picked image into the photo button as a circle
                Glide.with(this)
                        .load(imgDecodableString)
                        .asBitmap()
                        .centerCrop()
                        .into(new BitmapImageViewTarget(mAddPhotoButton) {
                            // Overrides the plain bitmap assignment so the center-cropped bitmap
                            // is wrapped in a RoundedBitmapDrawable made circular before the
                            // button shows it.
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(mAddPhotoButton.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                mAddPhotoButton.setImageDrawable(circularBitmapDrawable);
                            }
                        });


            }

        } else {
            // Cancelled or failed picks leave both the button image and imgDecodableString
            // unchanged.
            GLog.i(TAG, "pjsip: onActivityResult NOT OK! result code -> " + requestCode);
        }
    }

    /**
     * Routes clicks by view id; only the photo and next buttons register this fragment as their
     * listener.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.add_photo_button:
                GLog.i(TAG, "pjsip: add photo clicked!");
                // ACTION_PICK on the external images URI opens an image picker, and its result
                // comes back to this fragment's onActivityResult tagged with RESULT_LOAD_IMG.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Start the Intent
                startActivityForResult(galleryIntent, RESULT_LOAD_IMG);

                break;
            case R.id.next_button_profile:

                checkProfileData();

                break;
            default:
                GLog.i(TAG, "pjsip: ************ onClick default hit ********");
                break;
        }

    }
}
