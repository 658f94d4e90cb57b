/*
 * Shows a popup that asks the user to confirm deleting a contact, blocking a number or blocking a
 * contact. Either constructor stores its inputs and calls init(), which inflates the layout, sends
 * all four buttons to this class's onClick(), and then calls initContent() to fill the title,
 * description, confirm label, photo and name for the mode. showAtLocation() also dims the screen
 * behind the popup by updating the layout params of the popup's root view. In delete mode the
 * confirm buttons tag the clicked view and forward it to the outer listener. Every button
 * dismisses the popup, and dismissing also recycles the photo bitmap.
 */
package com.melvitra.voip.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvitra.voip.CircleImageView;
import com.melvitra.voip.R;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.PhoneNumberUtils;
import com.melvitra.voip.utils.ThemeUtils;

public class DeleteOrBlockContactPopupWindow extends PopupWindow implements View.OnClickListener {

    private static final String TAG = "DeleteBlockPopupWindow";

    /**
     * The mode picks the texts, which confirm buttons stay visible and whether a confirm click is
     * forwarded; any other value keeps the layout's default texts.
     */
    public static final int DELETE_CONTACT_MODE = 0;
    public static final int BLOCK_NUMBER_MODE = 1;
    public static final int BLOCK_CONTACT_MODE = 2;

    private Context mContext;
    private int mMode;

    private CircleImageView mPhotoView;
    private TextView mContentView;
    private TextView mDescriptionTextView;
    private TextView mCancelButton;

    private TextView mConfirmButton;
    private TextView mConfirmButton1;
    private TextView mConfirmButton2;
    private TextView mWindowTitleView;

    private ContactInfo mContactInfo;
    private Bitmap mPhotoBitmap;
    private String mPhoneNumber;

    /**
     * Receives the tagged confirm view in delete mode; when null, confirm clicks only dismiss.
     */
    protected View.OnClickListener mOuterListener;

    /**
     * Contact-based constructor for delete or block-contact mode. A null contact only triggers
     * dismiss(), and init() still runs; setNameAndNumber() then leaves the name text unset.
     */
    public DeleteOrBlockContactPopupWindow(Context context, View.OnClickListener listener,
                                           ContactInfo contactInfo,
                                           Bitmap photoBitmap, int mode) {
        super(context);
        mContext = context;
        mOuterListener = listener;
        mContactInfo = contactInfo;
        mPhotoBitmap = photoBitmap;
        mMode = mode;
        if (mContactInfo == null) {
            dismiss();
        }
        init();
    }

    /**
     * Number-based constructor, used with BLOCK_NUMBER_MODE; mContactInfo stays null, so the photo
     * falls back to the bitmap or the default image. An empty number only triggers dismiss(), and
     * init() still runs.
     */
    public DeleteOrBlockContactPopupWindow(Context context, View.OnClickListener listener,
                                           String phoneNumber,
                                           Bitmap photoBitmap, int mode) {
        super(context);
        mContext = context;
        mOuterListener = listener;
        mPhoneNumber = phoneNumber;
        mPhotoBitmap = photoBitmap;
        mMode = mode;
        if (TextUtils.isEmpty(phoneNumber)) {
            dismiss();
        }
        init();
    }

    private void init() {
        LayoutInflater inflater = ThemeUtils.getInflaterWithTheme(mContext);
        // The layout is inflated without a parent, so its root layout params are not applied; the
        // popup size is set explicitly below instead.
        View contentView = inflater.inflate(R.layout.delete_block_number_pop_up_dialog, null);

        setContentView(contentView);

        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(null);

        mWindowTitleView = (TextView) contentView.findViewById(R.id.window_title);
        mDescriptionTextView = (TextView) contentView.findViewById(R.id.description_text);
        mPhotoView = (CircleImageView) contentView.findViewById(R.id.photo);
        mContentView = (TextView) contentView.findViewById(R.id.content);
        mCancelButton = (TextView) contentView.findViewById(R.id.cancel);
        mConfirmButton = (TextView) contentView.findViewById(R.id.confirm);
        mConfirmButton1 = (TextView) contentView.findViewById(R.id.confirm1);
        mConfirmButton2 = (TextView) contentView.findViewById(R.id.confirm2);
        // All four buttons share this class's onClick(), which branches on view id and then on
        // mMode.
        mCancelButton.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);
        mConfirmButton1.setOnClickListener(this);
        mConfirmButton2.setOnClickListener(this);

        // initContent() reads the views found above, so it must run after them.
        initContent();
    }

    private void initContent() {

        switch (mMode) {
            // Delete mode keeps confirm1 and confirm2 visible, giving three confirm buttons, and
            // its description is rendered from HTML.
            case DELETE_CONTACT_MODE:
                mWindowTitleView.setText(mContext.getResources().getString(R.string.delete_contact_string));
                mConfirmButton.setText(mContext.getResources().getString(R.string.delete_uppercase_string));
                mDescriptionTextView.setText(Html.fromHtml(mContext.getResources().getString(R.string.delete_contact_description)));
                break;
            case BLOCK_NUMBER_MODE:
                mWindowTitleView.setText(mContext.getResources().getString(R.string.block_number_string));
                mConfirmButton.setText(mContext.getResources().getString(R.string.block_string));
                // Both block modes hide the extra confirm buttons, leaving only confirm and
                // cancel.
                mConfirmButton1.setVisibility(View.GONE);
                mConfirmButton2.setVisibility(View.GONE);
                mDescriptionTextView.setText(mContext.getResources().getString(R.string.block_number_description));
                break;
            case BLOCK_CONTACT_MODE:
                mWindowTitleView.setText(mContext.getResources().getString(R.string.block_contact_string));
                mConfirmButton.setText(mContext.getResources().getString(R.string.block_string));
                mConfirmButton1.setVisibility(View.GONE);
                mConfirmButton2.setVisibility(View.GONE);
                mDescriptionTextView.setText(mContext.getResources().getString(R.string.block_contact_description));
                break;
            default:
                break;
        }

        setContactPhoto();
        setNameAndNumber();
    }

    /**
     * The photo is chosen in this order: the supplied bitmap, then the contact's photo URI loaded
     * through ContactPhotoManager, then the contact's name acronym when there is no URI, and
     * finally the default drawable when there is no contact or name info.
     */
    private void setContactPhoto() {
        if (mPhotoBitmap != null) {
            mPhotoView.setImageBitmap(mPhotoBitmap);
        } else if (mContactInfo != null && mContactInfo.getNameInfo() != null) {
            ContactInfo.NameInfo nameInfo = mContactInfo.getNameInfo();
            mPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (TextUtils.isEmpty(mContactInfo.mPhotoUri)) {
                mPhotoView.setTextAndBgColor(nameInfo.getNameAcronym(), mPhotoView.getContext()
                        .getResources().getDimensionPixelSize(R.dimen.contact_list_item_photo_text_size),
                        -1445018718, 1);
            } else {
                Uri uri = null;
                if (!TextUtils.isEmpty(mContactInfo.mPhotoUri)) {
                    uri = Uri.parse(mContactInfo.mPhotoUri);
                }
                ContactPhotoManager.getInstance(mPhotoView.getContext()).
                        loadPhoto(mPhotoView, uri, 240);
            }
        } else {
            mPhotoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mPhotoView.setImageResource(R.drawable.contact_default_photo_s,
                    -1445018718, 6);
        }
    }

    /**
     * Both contact modes show the full name and leave the text unset when there is no name info;
     * number mode shows the formatted mPhoneNumber.
     */
    private void setNameAndNumber() {

        switch (mMode) {
            case DELETE_CONTACT_MODE:
                if (mContactInfo != null && mContactInfo.getNameInfo() != null) {
                    mContentView.setText(mContactInfo.getNameInfo().getFullName());
                }
                break;
            case BLOCK_NUMBER_MODE:
                mContentView.setText(PhoneNumberUtils.formatPhoneNumber(mPhoneNumber));
                break;
            case BLOCK_CONTACT_MODE:
                if (mContactInfo != null && mContactInfo.getNameInfo() != null) {
                    mContentView.setText(mContactInfo.getNameInfo().getFullName());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The dim is applied after super.showAtLocation() because the popup's root view and its
        // window layout params exist only once the popup is attached.
        dimBackground();
    }

    private void dimBackground() {
        try {
            View container;

            container = getContentView();

            // Walk up to the popup's root view, the one attached to the window
            while (container != null) {
                if (container.getParent().getClass().getName().contains("ViewRoot") || container.getParent().getClass().getName().contains("ViewRootImpl"))
                    break;
                container = (View) container.getParent();
            }

            if (container != null) {
                GLog.d(TAG, "dimBackground " + container);

                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();

                // Adds the dim flag and keeps the popup focusable, so it stays modal.
                p.flags = (p.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                        & ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                p.dimAmount = 0.6f;  //0.0-1.0
                wm.updateViewLayout(container, p);
            }
        } catch (Exception ex) {
            // Any failure while walking the views or updating the window is only logged, and the
            // popup stays shown without the dim.
            Log.d(TAG, "dimBackground exception: -> ex : " + ex.getMessage() + " : " + ex.getCause());
        }
    }

    @Override
    public void onClick(View view) {
        GLog.d(TAG, "onClick " + view);
        switch (view.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.confirm:
                if (mMode == BLOCK_NUMBER_MODE || mMode == BLOCK_CONTACT_MODE) {

                } else if (mMode == DELETE_CONTACT_MODE) {
                    // In delete mode, confirm and confirm2 both send delete-from code 2, and
                    // confirm1 sends code 1.
                    sendDeleteNotifyToOuterListener(view, 2);
                }
                // dismiss() runs after the listener call, so the listener still sees the popup
                // showing and the bitmap not yet recycled.
                dismiss();
                break;
            case R.id.confirm1:
                if (mMode == DELETE_CONTACT_MODE) {
                    sendDeleteNotifyToOuterListener(view, 1);
                }
                dismiss();
                break;
            case R.id.confirm2:
                if (mMode == DELETE_CONTACT_MODE) {
                    sendDeleteNotifyToOuterListener(view, 2);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mPhotoBitmap != null) {
            // Recycling makes the caller's bitmap unusable after any dismiss, including the one a
            // constructor triggers.
            mPhotoBitmap.recycle();
        }
    }

    /**
     * Puts the delete action tag, the contact id and the delete-from code on the clicked view,
     * then passes that view to the outer listener, which reads those tags. It requires
     * mContactInfo, which is set only by the contact-based constructor.
     */
    private void sendDeleteNotifyToOuterListener(final View view,
                                                 int deleteFrom
    ) {
        if (mOuterListener != null) {
            GLog.d(TAG, "sendDeleteNotifyToOuterListener " + mContactInfo.mContactID);
            view.setTag(R.string.action_tag, BaseCardView.ActionTags.TAG_DELETE);
            view.setTag(R.string.tag_contact_or_data_id, mContactInfo.mContactID);
            view.setTag(R.string.tag_contact_delete_from, deleteFrom);
            mOuterListener.onClick(view);
        }
    }

    private void sendBlockNotifyToOuterListener(final View view) {

    }

}
