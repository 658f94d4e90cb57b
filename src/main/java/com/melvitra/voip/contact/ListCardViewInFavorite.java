/*
 * Renders a contact card in the favorites list, where the contact's first phone number becomes the
 * card's favorite item. Binding goes through updateView, which clears mFavoriteInfo, then
 * updateTextViews, which calls updateThirdTextView to pick the phone before any alias name is
 * applied to the bold first line. A tap on the card calls the number, and a long press on the more
 * button opens a phone/email popup built from a copy of the photo. The three action buttons
 * rename, share or remove the favorite. Renaming stores an alias through LocalContactManager, and
 * removing tags this view and hands it to the outer listener, which reads the tags.
 */
package com.melvitra.voip.contact;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melvitra.voip.R;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.ImageUtils;
import com.melvitra.voip.utils.PhoneNumberUtils;
import com.melvitra.voip.utils.ThemeUtils;

public class ListCardViewInFavorite extends ListCardView {
    private static final String TAG = "ListCardViewInFavorite";

    /**
     * These three arrays are parallel: index 0 is rename, 1 is share and 2 is remove, matching
     * actionButton0Clicked to actionButton2Clicked. getActionButtonSize reports the length of
     * ACTION_BUTTONS_SRC, so all three arrays must keep the same length.
     */
    private static final int[] ACTION_BUTTONS_BACKGROUND = {
            R.drawable.edit_background_drawable,
            R.drawable.share_background_drawable,
            R.drawable.trash_background_drawable};

    private static final int[] ACTION_BUTTONS_SRC = {
            R.drawable.ic_edit,
            R.drawable.ic_share,
            R.drawable.ic_trash};

    private static final int[] ACTION_BUTTONS_TEXT = {
            R.string.rename_string,
            R.string.share_string,
            R.string.remove_string};

    /**
     * Cleared on every updateView and set only by updateThirdTextView when the contact has a
     * phone, so it stays null for a contact without phones and the actions that check it then do
     * nothing.
     */
    private ContactInfo.BaseInfo mFavoriteInfo; // the phone or email info in favorite card

    public ListCardViewInFavorite(Context context) {
        super(context);
    }

    public ListCardViewInFavorite(Context context, View.OnClickListener listener) {
        super(context, listener);
    }

    public ListCardViewInFavorite(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListCardViewInFavorite(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getActionButtonSize() {
        return ACTION_BUTTONS_SRC.length;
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
    public void onClick(View v) {
        // In edit mode, a click anywhere except the checkbox is turned into a checkbox click, so
        // the whole card toggles selection.
        if (mIsInEditMode && v.getId() != R.id.check_box) {
            if (mCheckBox != null) {
                mCheckBox.performClick();
            }
        } else if (v == this) {
            // Tapping the card body acts on the favorite item: a phone starts a call and an email
            // address starts an email.
            if (mFavoriteInfo != null) {
                if (mFavoriteInfo instanceof ContactInfo.PhoneInfo) {
                    ContactInfo.PhoneInfo phoneInfo = (ContactInfo.PhoneInfo) mFavoriteInfo;
                    startCallActivity(phoneInfo.mNumber);
                } else if (mFavoriteInfo instanceof ContactInfo.EmailInfo) {
                    ContactInfo.EmailInfo emailInfo = (ContactInfo.EmailInfo) mFavoriteInfo;
                    startEmailActivity(emailInfo.mAddress);
                }
            }
        } else if (v.getId() == R.id.action_more) {
            startContactDetailActivity(false);
        } else if (v.getId() == R.id.check_box) {
            // Reports the favorite item's id, not the contact id, to the outer listener.
            if (mFavoriteInfo != null) {
                sendCheckUpdateToOuterListener(mFavoriteInfo.mId);
            }
        } else {
            // Any other view, such as the action buttons, is handled by the base class.
            super.onClick(v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        GLog.d(TAG, "onLongClick " + v);
        // Returns false in edit mode, so the long press is not consumed and no popup opens.
        if (mIsInEditMode) {
            return false;
        }
        if (v.getId() == R.id.action_more) {
            showFavoriteItemPopupWindow(v, mFavoriteInfo);
            return true;
        } else {
            return super.onLongClick(v);
        }
    }

    @Override
    protected void actionButton0Clicked(View v) {
        renameFavoriteItem();
    }

    @Override
    protected void actionButton1Clicked(View v) {
        shareContact();
    }

    @Override
    protected void actionButton2Clicked(View v) {
        // The listener is notified before the hide animation starts.
        unFavoriteItem();
        startHidingAnimatorForCurr(false);
    }

    private void unFavoriteItem() {
        sendUnFavoriteItemToOuterListener(this);
    }

    /**
     * Passes the request as tags on the given view: the action type, list position, favorite data
     * id and a delete-from value of 0. It then calls the outer listener's onClick with that view,
     * so the listener has to read the same tag keys. Nothing is sent when there is no listener or
     * no favorite item.
     */
    protected void sendUnFavoriteItemToOuterListener(View viewSentTo) {
        if (mOuterListener != null && mFavoriteInfo != null) {
            GLog.d(TAG, "sendUnFavoriteItemToOuterListener " + mFavoriteInfo.mId);
            viewSentTo.setTag(R.string.action_tag, BaseCardView.ActionTags.TAG_UN_FAVORITE_ITEM);
            viewSentTo.setTag(R.string.tag_contact_position, mPosition);
            viewSentTo.setTag(R.string.tag_contact_or_data_id, mFavoriteInfo.mId);
            viewSentTo.setTag(R.string.tag_contact_delete_from, 0);
            
            mOuterListener.onClick(viewSentTo);
        }
    }

    @Override
    public void updateView(int position, ContactInfo contactInfo, int starredColor, int photoBgColor, int sortBy, boolean isInEditMode) {
        // Cleared before rebinding, so a reused card does not keep the previous contact's phone
        // when the new contact has none.
        mFavoriteInfo = null;
        super.updateView(position, contactInfo, starredColor, photoBgColor, sortBy, isInEditMode);
    }

    @Override
    protected void updateTextViews() {
        // Without a contact or a name, the text views keep whatever they showed before.
        if (mContactInfo == null || mContactInfo.getNameInfo() == null) {
            return;
        }
        // Must run first, because it sets mFavoriteInfo, which the block below reads.
        updateThirdTextView();
        if (mFavoriteInfo != null) {
            ContactInfo.NameInfo nameInfo = mContactInfo.getNameInfo();
            // an alias name replaces the whole display name
            if (mFavoriteInfo instanceof ContactInfo.PhoneInfo && !TextUtils.isEmpty(((ContactInfo.PhoneInfo) mFavoriteInfo).mAliasName)) {
                // The alias is written into the contact's name info itself, so the full name built
                // below comes out as the alias alone.
                nameInfo.mGivenName = ((ContactInfo.PhoneInfo) mFavoriteInfo).mAliasName;
                nameInfo.mFamilyName = null;
            } else if (mFavoriteInfo instanceof ContactInfo.EmailInfo && !TextUtils.isEmpty(((ContactInfo.EmailInfo) mFavoriteInfo).mAliasName)) {
                nameInfo.mGivenName = ((ContactInfo.EmailInfo) mFavoriteInfo).mAliasName;
                nameInfo.mFamilyName = null;
            }
            mFirstTextView.setText(nameInfo.getFullName());
            mFirstTextView.setTypeface(Typeface.DEFAULT_BOLD);// for favorite field, we need bold the text
        }
    }

    // shows the first phone number and takes it as the favorite info
    @Override
    protected void updateThirdTextView() {
        if (mThirdTextView == null) {
            return;
        }

        // Cleared first, so a contact with no phones shows an empty line rather than stale text.
        mThirdTextView.setText("");

        if (mContactInfo.getPhoneList() != null && mContactInfo.getPhoneItemCount() > 0) {
            ContactInfo.PhoneInfo phoneInfo = mContactInfo.getPhoneList().get(0);
            // For example, a phone labelled "Mobile" shows as "Mobile - " followed by the
            // formatted number.
            mThirdTextView.setText(
                    phoneInfo.mTypeLabel + " - "
                            + PhoneNumberUtils.formatPhoneNumber(phoneInfo.mNumber));

            mFavoriteInfo = phoneInfo;
        }
    }

    // copy the given info, then take the photo uri from the global cache
    @Override
    protected void getCachedInfo(ContactInfo contactInfo) {
        mContactInfo.deepCopyFrom(contactInfo);
        ContactInfo cachedInfo = GlobalContactManager.getInstance().getContactInfoFromCache(
                mRealm, mContactId, mIsFromLocalDB);
        // On a cache miss, the photo uri copied from the argument is kept; on a hit, only the
        // photo uri is replaced.
        if (cachedInfo != null) {
            mContactInfo.mPhotoUri = cachedInfo.mPhotoUri;
        }
    }

    private void showFavoriteItemPopupWindow(View anchorView, ContactInfo.BaseInfo baseInfo) {
        // No popup opens without a favorite item, and only phone or email items get one.
        if (baseInfo == null) {
            return;
        }

        if (baseInfo instanceof ContactInfo.PhoneInfo || baseInfo instanceof ContactInfo.EmailInfo) {
            // The drawing cache exposes the photo view's rendered image as a bitmap that is then
            // copied for the popup.
            mPhotoView.setDrawingCacheEnabled(true);
            // the drawing cache bitmap is recycled below, so the popup gets a copy
            Bitmap bitmap = mPhotoView.getDrawingCache();
            Bitmap cloneBitmap = ImageUtils.cloneBitmap(bitmap);
            PhoneEmailPopupWindow popupWindow = null;
            if (baseInfo instanceof ContactInfo.PhoneInfo) {
                popupWindow =
                        new PhoneEmailPopupWindow(
                                getContext(), mContactInfo, (ContactInfo.PhoneInfo) baseInfo, cloneBitmap);
            } else {
                popupWindow =
                        new PhoneEmailPopupWindow(
                                getContext(), mContactInfo, (ContactInfo.EmailInfo) baseInfo, cloneBitmap);
            }

            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);

            // The bitmap is recycled and the cache disabled only after the popup has been built
            // from the copy.
            bitmap.recycle();
            mPhotoView.setDrawingCacheEnabled(false);
        }
    }

    private void renameFavoriteItem() {
        if (mFavoriteInfo == null) {
            return;
        }
        // Builds a dialog with a single-line input, wrapped in a LinearLayout for side margins and
        // prefilled with the name shown on the first line.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CustomDialogTheme);
        builder.setTitle(R.string.change_favorite_name_title);
        builder.setMessage(R.string.change_favorite_name_message);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final EditText input = new EditText(getContext());
        // tint the input background with the accent color
        input.getBackground().setColorFilter(
                ThemeUtils.getWhiteFragmentAccentColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(
                getResources().getDimensionPixelSize(R.dimen.standard_margin_l), 0,
                getResources().getDimensionPixelSize(R.dimen.standard_margin_l), 0);
        input.setMaxLines(1);
        linearLayout.addView(input, lp);
        builder.setView(linearLayout);
        if (mFirstTextView != null && !TextUtils.isEmpty(mFirstTextView.getText())) {
            input.setText(mFirstTextView.getText());
            // move the cursor to the last
            input.setSelection(mFirstTextView.length());
        }

        // Captured now, so the OK handler saves under the id the dialog was opened for, even if
        // the card is rebound meanwhile.
        final String id = mFavoriteInfo.mId;

        // set the buttons of the dialog
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GLog.d(TAG, "renameFavoriteItem " + input.getText());
                // An empty name only sets an error on the input, and nothing is saved.
                if (TextUtils.isEmpty(input.getText())) {
                    input.setError(getResources().getString(R.string.error_field_required));
                } else {
                    // trigger the card hide automatically
                    startHidingAnimatorForCurr(true);
                    setFavoriteName(id, input.getText().toString());
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }
    
    private void setFavoriteName(String id, String aliasName) {
        // Persists the alias for the favorite data id through LocalContactManager in this card's
        // realm.
        LocalContactManager.getInstance().updateFavoriteName(mRealm, id, aliasName);
    }
}
