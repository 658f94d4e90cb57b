/*
 * Header card showing the user's own profile photo, full name and first phone number, and opening
 * the contact detail screen when tapped outside edit mode. init inflates the layout into this view
 * before initBasicLayout looks the child views up, and that order must hold. updateView then fills
 * those views from a ContactInfo.
 */
package com.melvitra.voip.contact;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitra.voip.CircleImageView;
import com.melvitra.voip.R;
import com.melvitra.voip.utils.ContactPhotoUtils;
import com.melvitra.voip.utils.PhoneNumberUtils;

public class MyProfileCardView extends BaseCardView {
    private static final String TAG = "MyProfileCardView";

    private TextView mNameView;
    private TextView mNumberView;

    public MyProfileCardView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        inflate(getContext(), R.layout.my_profile_contact_list_item, this);
        initBasicLayout();
    }

    @Override
    protected void initBasicLayout() {
        // setElevation exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(0);
        }
        mPhotoView = (CircleImageView) findViewById(R.id.contact_image);
        mNameView = (TextView) findViewById(R.id.my_profile_name);
        mNumberView = (TextView) findViewById(R.id.phone_number);
        setOnClickListener(this);
    }

    @Override
    public void updateView(ContactInfo contactInfo, boolean isInEditMode) {
        mContactInfo = contactInfo;
        mContactId = mContactInfo.mContactID;
        mIsInEditMode = isInEditMode;
        final String photoUri =
                null == mContactInfo || null == mContactInfo.getPhotoInfo() ? null : mContactInfo.getPhotoInfo().mPhotoUri;
        updateContactPhoto(photoUri, getResources().getColor(R.color.my_profile_main_color));

        if (mContactInfo != null && mContactInfo.getNameInfo() != null) {
            mNameView.setText(mContactInfo.getNameInfo().getFullName());
        }

        // Only the first phone is shown, with "+" prepended when missing; for example 15551234567
        // becomes +15551234567 before formatting.
        if (mContactInfo != null && mContactInfo.getPhoneItemCount() > 0) {
            String number = mContactInfo.getPhoneList().get(0).mNumber;
            if (!number.startsWith("+")) {
                number = "+" + number;
            }
            mNumberView.setText(PhoneNumberUtils.formatPhoneNumber(number));
        }
    }

    @Override
    protected void updateContactPhoto(String photoPath, int color) {
        // The photo is loaded only when the path is non-empty and the local file exists; otherwise
        // the default profile drawable is shown centered and uncropped.
        if (!TextUtils.isEmpty(photoPath) && ContactPhotoUtils.isLocalImageExist(photoPath)) {
            mPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ((CircleImageView) mPhotoView).setStyle(8);
            ContactPhotoManager.getInstance(getContext()).loadPhoto(mPhotoView, Uri.parse(photoPath), 240);
        } else {
            mPhotoView.setScaleType(ImageView.ScaleType.CENTER);
            ((CircleImageView) mPhotoView).setImageResource(R.drawable.contact_my_profile_default_photo, 0, 7);
        }
    }

    @Override
    public void onClick(View view) {
        // Taps do nothing in edit mode.
        if (!mIsInEditMode && view == this) {
            startContactDetailActivity(true);
        }
    }
}
