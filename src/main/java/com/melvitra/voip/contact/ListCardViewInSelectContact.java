/*
 * Shows a contact row in a contact-picking list, hands taps on the card to an outer listener and
 * can show an "added" label. It builds on ListCardView's init and layout steps: it clears the
 * long-click listener, hides the more-actions view and makes the photo non-clickable. After the
 * parent fills the row, updateView may show the label when any phone or email of the contact is
 * marked favorite.
 */
package com.melvitra.voip.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melvitra.voip.R;

public class ListCardViewInSelectContact extends ListCardView {
    protected TextView mAddedLabelView;

    public ListCardViewInSelectContact(Context context) {
        super(context);
    }

    public ListCardViewInSelectContact(Context context, View.OnClickListener listener) {
        super(context, listener);
    }

    public ListCardViewInSelectContact(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListCardViewInSelectContact(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        setOnLongClickListener(null);
        mAddedLabelView = (TextView) findViewById(R.id.added_label);
    }

    @Override
    protected void initBasicLayout() {
        super.initBasicLayout();
        mActionMoreView.setVisibility(INVISIBLE);
        mPhotoView.setClickable(false);
    }

    @Override
    public void onClick(View view) {
        // Only clicks on the card itself are forwarded. The contact id and local-database flag are
        // stored as tags first, so the outer listener can read them from the view it receives.
        if (view == this) {
            if (mOuterListener != null) {
                view.setTag(R.string.tag_contact_or_data_id, mContactId);
                view.setTag(R.string.tag_contact_is_from_local, mIsFromLocalDB);
                mOuterListener.onClick(view);
            }
        }
    }

    @Override
    public void updateView(int position, ContactInfo contactInfo, int starred, int photoBgColor, int sortBy,
                           boolean isInEditMode) {
        super.updateView(position, contactInfo, starred, photoBgColor, sortBy, isInEditMode);
        // The label is managed only when there is no SelectContactActivity listener or that
        // activity is picking favorites; otherwise its visibility is left as it was.
        if ((null == mOuterListener || !(mOuterListener instanceof SelectContactActivity)
                || ((SelectContactActivity) mOuterListener).isForSelectFavorite()) && mAddedLabelView != null) {
            mAddedLabelView.setVisibility(isFavorited() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Phones are checked before emails, and the method returns true at the first item whose
     * mIsFavorite is 1. Each list goes through LocalContactManager first, so the flags read are
     * whatever that call leaves. A null contact or null lists give false.
     */
    private boolean isFavorited() {
        boolean isFavorited = false;
        if (mContactInfo != null) {
            if (mContactInfo.getPhoneList() != null) {
                LocalContactManager.getInstance().updateFavoriteItemsInPhones(mContactInfo.getPhoneList());
                for (ContactInfo.PhoneInfo phoneInfo : mContactInfo.getPhoneList()) {
                    if (phoneInfo.mIsFavorite == 1) {
                        return true;
                    }
                }
            }
            if (mContactInfo.getEmailList() != null) {
                LocalContactManager.getInstance().updateFavoriteItemsInEmails(mContactInfo.getEmailList());
                for (ContactInfo.EmailInfo emailInfo : mContactInfo.getEmailList()) {
                    if (emailInfo.mIsFavorite == 1) {
                        return true;
                    }
                }
            }
        }
        return isFavorited;
    }
}
