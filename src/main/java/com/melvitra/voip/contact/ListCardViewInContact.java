/*
 * A concrete swipe card for the contacts list with two action buttons, share and delete, defined
 * by three parallel arrays. The index order of those arrays decides which button runs which
 * callback. The card adds an invite view and hides the more view. In edit mode it turns any click
 * into a check box toggle.
 */
package com.melvitra.voip.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.melvitra.voip.R;
import com.melvitra.voip.utils.ImageUtils;

public class ListCardViewInContact extends ListCardView {

    private static final String TAG = "ListCardViewInContact";

    /**
     * Index 0 maps to actionButton0Clicked (share) and index 1 to actionButton1Clicked (delete).
     * The three arrays must keep the same length and order.
     */
    private static final int[] ACTION_BUTTONS_BACKGROUND = {
            R.drawable.share_background_drawable,
            R.drawable.trash_background_drawable
    };

    private static final int[] ACTION_BUTTONS_SRC = {
            R.drawable.ic_share,
            R.drawable.ic_trash
    };

    private static final int[] ACTION_BUTTONS_TEXT = {
            R.string.share_string,
            R.string.delete_string
    };

    TextView mInviteView;

    public ListCardViewInContact(Context context) {
        super(context);
    }

    public ListCardViewInContact(Context context, OnClickListener outerListener) {
        super(context, outerListener);
    }

    public ListCardViewInContact(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListCardViewInContact(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initBasicLayout() {
        super.initBasicLayout();
        mInviteView = (TextView) findViewById(R.id.action_invite);
        mInviteView.setOnClickListener(this);
        mActionMoreView.setVisibility(GONE);
    }

    @Override
    protected int getActionButtonSize() {
        // The button count follows the icon array, so the background and text arrays need at least
        // as many entries.
        return ACTION_BUTTONS_SRC.length;
    }

    protected void updateBackgroundColor() {

    }

    @Override
    protected int[] getActionButtonSrc() {
        return ACTION_BUTTONS_SRC;
    }

    @Override
    protected int[] getActionButtonBackground() {
        return ACTION_BUTTONS_BACKGROUND;
    }

    @Override
    protected int[] getActionButtonText() {
        return ACTION_BUTTONS_TEXT;
    }

    @Override
    public void onClick(View view) {
        // In edit mode, a click anywhere except the check box toggles the check box instead, and
        // the click goes no further.
        if (mIsInEditMode && view.getId() != R.id.check_box) {
            if (mCheckBox != null) {
                mCheckBox.performClick();
            }
            return;
        }
        // Tapping the row body opens the contact details; super still routes the image and button
        // ids.
        if (view == this) {
            startContactDetailActivity(false);
        }
        super.onClick(view);
    }

    @Override
    public void updateView(int position, ContactInfo info, int starred,
                           int photoBgColor, int sortBy, boolean isInEditMode) {
        super.updateView(position, info, starred,
                photoBgColor, sortBy, isInEditMode);
    }

    @Override
    protected void updateFavoriteButton() {
    }

    @Override
    protected void actionButton0Clicked(View view) {
        shareContact();
    }

    @Override
    protected void actionButton1Clicked(View view) {
        showDeleteContactPopupWindow(view);
    }

    @Override
    protected void actionButton2Clicked(View view) {
        startEditActivity();
    }

    protected void actionButton3Clicked(View view) {}

    protected void actionButton4Clicked(View view) {}

    private void showDeleteContactPopupWindow(View view) {
        // The photo view's drawing cache supplies the bitmap, and the popup receives the bitmap
        // returned by ImageUtils.cloneBitmap. The cache bitmap is recycled right after the popup
        // is shown, and caching is then switched off again.
        mPhotoView.setDrawingCacheEnabled(true);
        Bitmap photo = mPhotoView.getDrawingCache();
        Bitmap photoCopy = ImageUtils.cloneBitmap(photo);
        DeleteOrBlockContactPopupWindow tmp = new DeleteOrBlockContactPopupWindow(getContext(),
                mOuterListener, mContactInfo, photoCopy, 0);
        tmp.showAtLocation(view, Gravity.CENTER, 0, 0);
        photo.recycle();
        mPhotoView.setDrawingCacheEnabled(false);
    }
}
