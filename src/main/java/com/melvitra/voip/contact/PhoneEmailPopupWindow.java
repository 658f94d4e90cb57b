/*
 * Popup that shows one phone number or one email address of a contact, with photo, given and
 * family names, a type icon, an action button and a cancel button. Each constructor fixes the mode
 * before init inflates the layout, wires both buttons and fills photo and text through
 * initContent. Showing the popup dims the window behind it. Pressing the action button places a
 * call or opens an email composer. Any click then dismisses the popup, which also recycles the
 * photo bitmap it was given.
 */
package com.melvitra.voip.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvitra.voip.MelviTraApp;
import com.melvitra.voip.CircleImageView;
import com.melvitra.voip.MainActivity;
import com.melvitra.voip.R;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.ImageUtils;
import com.melvitra.voip.utils.PhoneNumberUtils;
import com.melvitra.voip.utils.ThemeUtils;

public class PhoneEmailPopupWindow extends PopupWindow implements View.OnClickListener {
    private static final String TAG = "PhoneEmailPopupWindow";

    /**
     * mMode says which of mPhoneInfo and mEmailInfo was supplied; the other stays null, and only
     * the matching one is read.
     */
    private static final int PHONE_NUMBER_MODE = 0;
    private static final int EMAIL_MODE = 1;

    private Context mContext;
    private CircleImageView mPhotoView;
    private TextView mFirstNameView;
    private TextView mLastNameView;
    private TextView mCancelView;
    private ImageView mTypeView;
    private TextView mValueView;
    private TextView mCallView;
    private TextView mTypeToCallView;
    private LinearLayout mItemsListLayout;

    /**
     * The popup takes over this bitmap: dismiss recycles it, so the caller must not draw it
     * afterwards.
     */
    private Bitmap mPhotoBitmap;

    private int mMode;
    private ContactInfo mContactInfo;
    private ContactInfo.PhoneInfo mPhoneInfo;
    private ContactInfo.EmailInfo mEmailInfo;

    public PhoneEmailPopupWindow(Context context, ContactInfo contactInfo, @NonNull ContactInfo.PhoneInfo phoneInfo, Bitmap photoBitmap) {
        super(context);

        mContext = context;
        mContactInfo = contactInfo;
        mPhoneInfo = phoneInfo;
        mPhotoBitmap = photoBitmap;

        mMode = PHONE_NUMBER_MODE;

        init();
    }

    public PhoneEmailPopupWindow(Context context, ContactInfo contactInfo, @NonNull ContactInfo.EmailInfo emailInfo, Bitmap photoBitmap) {
        super(context);

        mContext = context;
        mContactInfo = contactInfo;
        mEmailInfo = emailInfo;
        mPhotoBitmap = photoBitmap;

        mMode = EMAIL_MODE;

        init();
    }

    /**
     * The content view must be inflated and its children found before listeners, labels and
     * content are set, since every later step dereferences those views.
     */
    private void init() {
        // pop up window
        LayoutInflater inflater = ThemeUtils.getInflaterWithTheme(mContext);
        View v = inflater.inflate(R.layout.single_phone_number_email_pop_up_dialog, null);
        setContentView(v);
        setBackgroundDrawable(null);

        // get views
        mPhotoView = (CircleImageView) v.findViewById(R.id.photo);
        mFirstNameView = (TextView) v.findViewById(R.id.contact_first_name);
        mLastNameView = (TextView) v.findViewById(R.id.contact_last_name);
        mCancelView = (TextView) v.findViewById(R.id.cancel);
        mValueView = (TextView) v.findViewById(R.id.value);
        mTypeView = (ImageView) v.findViewById(R.id.type);
        mCallView = (TextView) v.findViewById(R.id.call);

        setCallViewDrawable();
        setCancelViewDrawable();

        // add listeners
        mCallView.setOnClickListener(this);
        mCancelView.setOnClickListener(this);

        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // In email mode the action button is relabelled as send.
        if (mMode == EMAIL_MODE) {
            mCallView.setText(R.string.send_uppercase_string);
        }

        // set content
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            setOutsideTouchable(true);
        }
        initContent();
    }

    private void initContent() {
        setContactPhoto();
        setNameAndNumbers();
    }

    /**
     * A supplied bitmap wins. Otherwise the default drawable is set first, then replaced by the
     * name acronym when there is no photo URI and the acronym is non-empty, or by the photo loaded
     * from the URI. With a null contact, or neither URI nor acronym, the default stays.
     */
    private void setContactPhoto() {
        if (mPhotoBitmap != null) {
            mPhotoView.setImageBitmap(mPhotoBitmap);
        } else {
            mPhotoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mPhotoView.setImageResource(R.drawable.contact_default_photo_s,
                    mContext.getResources().getColor(R.color.dark_theme_circle_view_normal_background_color),
                    6);

            if (mContactInfo != null) {
                String nameAcronym = mContactInfo.getNameAcronym();
                if (TextUtils.isEmpty(mContactInfo.mPhotoUri) && !TextUtils.isEmpty(nameAcronym)) {

                    mPhotoView.setTextAndBgColor(nameAcronym, mPhotoView.getContext().getResources()
                            .getDimensionPixelSize(R.dimen.contact_list_item_photo_text_size), ThemeUtils.getContactImageBGColor(mContext), 1);
                } else if (!TextUtils.isEmpty(mContactInfo.mPhotoUri)) {
                    // photo
                    Uri photoThumbUri = null;
                    if (!TextUtils.isEmpty(mContactInfo.mPhotoUri)) {
                        photoThumbUri = Uri.parse(mContactInfo.mPhotoUri);
                    }
                    mPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ContactPhotoManager.getInstance(mPhotoView.getContext())
                            .loadPhoto(mPhotoView, photoThumbUri, 240);
                }
            }
        }
    }

    private void setNameAndNumbers() {
        if (mMode == PHONE_NUMBER_MODE) {
            setForSingleNumberWindow();
        } else {
            setForSingleEmailWindow();
        }
    }

    /**
     * The formatted number is always shown. Names are written only when non-empty, and the type
     * icon comes from the phone's type. Without a contact or name info, the names and the icon are
     * hidden.
     */
    private void setForSingleNumberWindow() {
        mValueView.setText(PhoneNumberUtils.formatPhoneNumber(mPhoneInfo.mNumber));

        if (mContactInfo != null && mContactInfo.getNameInfo() != null) {
            ContactInfo.NameInfo nameInfo = mContactInfo.getNameInfo();

            if (!TextUtils.isEmpty(nameInfo.mGivenName)) {
                mFirstNameView.setText(nameInfo.mGivenName);
            }
            if (!TextUtils.isEmpty(nameInfo.mFamilyName)) {
                mLastNameView.setText(nameInfo.mFamilyName);
            }

            mTypeView.setImageResource(mPhoneInfo.getImageByType());
        } else {
            mFirstNameView.setVisibility(View.GONE);
            mLastNameView.setVisibility(View.GONE);
            mTypeView.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors the phone variant, but shows the raw address and a fixed email icon.
     */
    private void setForSingleEmailWindow() {
        mValueView.setText(mEmailInfo.mAddress);

        if (mContactInfo != null && mContactInfo.getNameInfo() != null) {
            ContactInfo.NameInfo nameInfo = mContactInfo.getNameInfo();

            if (!TextUtils.isEmpty(nameInfo.mGivenName)) {
                mFirstNameView.setText(nameInfo.mGivenName);
            }
            if (!TextUtils.isEmpty(nameInfo.mFamilyName)) {
                mLastNameView.setText(nameInfo.mFamilyName);
            }

            mTypeView.setImageResource(R.drawable.ic_email);
        } else {
            mFirstNameView.setVisibility(View.GONE);
            mLastNameView.setVisibility(View.GONE);
            mTypeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Dimming has to follow the superclass call, because the window view it climbs to exists
        // only once the popup is attached.
        super.showAtLocation(parent, gravity, x, y);

        dimBackground();
    }

    /**
     * Climbs from the content view to the view whose parent is the window root. Its layout params
     * are the window's WindowManager.LayoutParams, so changing them and calling updateViewLayout
     * applies a 0.6 dim, on the 0–1 scale, to everything behind the popup.
     */
    private void dimBackground() {
        try {
            View container = getContentView();

            // walk up to the view attached directly to the window root
            while (null != container &&
                    !container.getParent().getClass().getName().contains("ViewRoot") &&
                    !container.getParent().getClass().getName().contains("ViewRootImpl")) {
                container = (View) container.getParent();
            }

            if (null != container) {
                GLog.d(TAG, "dimBackground " + container);
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
                // Adds the dim flag and keeps the popup focusable, so it stays modal.
                p.flags = (p.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                        & ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                p.dimAmount = 0.6f;
                wm.updateViewLayout(container, p);
            }
        } catch (Exception e) {
            // Any failure, such as a cast to the wrong type or a missing parent, is only logged,
            // and the popup stays shown without dimming.
            Log.d(TAG, "dimBackground exception: -> ex : " + e.getMessage() + " : " + e.getCause());
        }
    }

    @Override
    public void onClick(View view) {
        GLog.d(TAG, "onClick " + view);
        // The action button calls or emails according to mMode, using the item given to the
        // constructor.
        switch (view.getId()) {
            case R.id.call:
                if (mMode == PHONE_NUMBER_MODE) {
                    makeCall(mPhoneInfo);
                } else {
                    sendEmail(mEmailInfo);
                }
                break;
            default:
                break;
        }

        // Any clicked view tagged with a PhoneInfo or EmailInfo also triggers a call or an email
        // for that tagged item.
        if (view.getTag() != null) {
            if (view.getTag() instanceof ContactInfo.PhoneInfo) {
                ContactInfo.PhoneInfo phoneInfo = (ContactInfo.PhoneInfo) view.getTag();
                makeCall(phoneInfo);
            } else if (view.getTag() instanceof ContactInfo.EmailInfo) {
                ContactInfo.EmailInfo emailInfo = (ContactInfo.EmailInfo) view.getTag();
                sendEmail(emailInfo);
            }
        }

        // Every click, cancel included, ends by dismissing the popup.
        dismiss();
    }

    private void makeCall(ContactInfo.PhoneInfo phoneInfo) {
        String number = phoneInfo == null ? null : phoneInfo.mNumber;
        // Nothing happens when the number is empty or there is no MainActivity instance; otherwise
        // the number gets a country code if needed before dialing.
        if (!TextUtils.isEmpty(number) && MainActivity.instance != null) {
            MainActivity.instance.makeCall(PhoneNumberUtils.addCountryCodeIfNeed(number));
        }
    }

    private void sendEmail(ContactInfo.EmailInfo emailInfo) {
        // ACTION_SENDTO with a bare mailto: URI is handled by email apps, and the recipient goes
        // in EXTRA_EMAIL as a one-element array.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailInfo.mAddress});
        // The intent is started from the application context rather than an activity, which
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MelviTraApp.getInstance().startActivity(intent);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The bitmap is recycled only after the window is gone, so the photo view no longer draws
        // it.
        if (mPhotoBitmap != null) {
            mPhotoBitmap.recycle();
        }
    }

    private void setCallViewDrawable() {
        // The call icon is tinted with the theme's button text color so it matches the label.
        int textColor = ThemeUtils.getButtonTextColor(mContext);
        Drawable callIcon = ImageUtils.getDrawableWithColor(mContext, R.drawable.ic_main_call, textColor);
        mCallView.setCompoundDrawablesWithIntrinsicBounds(callIcon, null, null, null);
    }

    private void setCancelViewDrawable() {

        int textColor = ThemeUtils.getButtonTextColor(mContext);
        Drawable callIcon = ImageUtils.getDrawableWithColor(mContext, R.drawable.ic_delete, textColor);
        mCancelView.setCompoundDrawablesWithIntrinsicBounds(callIcon, null, null, null);
    }
}
