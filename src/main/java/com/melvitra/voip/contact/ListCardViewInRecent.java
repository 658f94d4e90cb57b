/*
 * Shows one call log entry as a card in the recent calls list, with the photo view reused as a
 * call type icon. updateView binds the entry. It looks up a contact by number when the entry has
 * none and stores it back on the entry. It then deep-copies that contact into mContactInfo and
 * fills the first line with a name or number, the third text view with a phone label or country
 * plus the time, the icon and the first action button. mContactId separates an unknown number,
 * which gets an add button, from a known contact, which gets share. Taps call the number, the more
 * button opens the call log detail, and delete and check events reach the outer listener as tags
 * on a view.
 */
package com.melvitra.voip.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.melvitra.voip.R;
import com.melvitra.voip.utils.CalendarUtils;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.PhoneNumberUtils;

import java.util.ArrayList;

public class ListCardViewInRecent extends ListCardView implements RecentFragment.CallLogItemUpdateInterface {
    private static final String TAG = "ListCardViewInRecent";

    /**
     * Two parallel arrays: index 0 is add, which updateActionButtons swaps for share on known
     * contacts, and index 1 is delete. They match actionButton0Clicked and actionButton1Clicked.
     */
    private static final int[] ACTION_BUTTONS_BACKGROUND = {
            R.drawable.add_background_drawable,
            R.drawable.trash_background_drawable};

    private static final int[] ACTION_BUTTONS_SRC = {
            R.drawable.ic_add,
            R.drawable.ic_trash};

    private static final int[] ACTION_BUTTONS_TEXT = {
            R.string.add_string,
            R.string.delete_string};

    /**
     * Set by updateView. Most methods here read it without a null check, so they rely on
     * updateView having run first.
     */
    private CallLogInfo mCallLogInfo;

    public ListCardViewInRecent(Context context) {
        super(context);
    }

    public ListCardViewInRecent(Context context, View.OnClickListener listener) {
        super(context, listener);
    }

    public ListCardViewInRecent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListCardViewInRecent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        mSortBy = -1;

        // the photo view shows the call type image here, so size it accordingly
        if (mPhotoView != null) {
            // Resizes the photo view to the call type icon size by changing its layout params in
            // place.
            ViewGroup.LayoutParams lp = mPhotoView.getLayoutParams();
            if (lp != null) {
                lp.width =
                        getResources().getDimensionPixelSize(R.dimen.call_log_list_call_type_image_size);
                lp.height =
                        getResources().getDimensionPixelSize(R.dimen.call_log_list_call_type_image_size);
            }
        }
    }

    @Override
    public void updateView(CallLogInfo callLogInfo, int position, int photoBgColor, String matchText, boolean isInEditMode) {
        mCallLogInfo = callLogInfo;
        mPosition = position;
        mPhotoBgColor = photoBgColor;

        if (isInEditMode) {
            enterEditMode(true);
        } else {
            exitEditMode(true);
        }

        // A missing contact is resolved from the logged number once and kept on the call log
        // entry, so later binds of the same entry skip the lookup.
        if (callLogInfo.mContactInfo == null) {
            ContactInfo contactInfo =
                    GlobalContactManager.getInstance().getContactInfoByPhoneNumber(mCallLogInfo.mNumber);
            callLogInfo.mContactInfo = new ContactInfo(contactInfo);
        }
        // The card works on its own deep copy. The mContactId taken from it is what
        // updateActionButtons and the action handlers compare with INVALID_ID.
        mContactInfo.deepCopyFrom(callLogInfo.mContactInfo);
        mContactId = mContactInfo.mContactID;

        // These steps read mCallLogInfo and mContactInfo, so they must come after both are set
        // above.
        updateFirstTextView(matchText);
        updateSecondTextView();
        updateCallTypeImage();
        updateActionButtons();
        
        updateBackgroundColor();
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
        // In edit mode, clicks outside the checkbox toggle the checkbox instead.
        if (mIsInEditMode && v.getId() != R.id.check_box) {
            if (mCheckBox != null) {
                mCheckBox.performClick();
            }
        } else if (v == this) {
            if (mCallLogInfo != null) {
                // in the call log page, clicking the item makes a call
                startCallActivity(mCallLogInfo.mNumber);
            }
        } else {
            switch (v.getId()) {
                case R.id.action_more:
                    // The more button opens the call log detail rather than the contact detail.
                    startCallLogDetailActivity();
                    break;
                default:
                    super.onClick(v);
                    break;
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mIsInEditMode) {
            return false;
        }
        if (v.getId() == R.id.action_more) {
            // pass the phone info matching the logged number, not just the contact's first one
            showNumberPopupWindow(v, getPhoneInfo());
            return true;
        } else {
            return super.onLongClick(v);
        }
    }

    private ContactInfo.PhoneInfo getPhoneInfo() {
        // find the contact's phone info matching the logged number, or create a new one
        if (mContactInfo != null && mContactInfo.getPhoneList() != null) {
            for(ContactInfo.PhoneInfo phoneInfo : mContactInfo.getPhoneList()) {
                // Numbers are compared with isSamePhoneNumber, so differently formatted forms of
                // one number can match.
                if (PhoneNumberUtils.isSamePhoneNumber(phoneInfo.mNumber, mCallLogInfo.mNumber)) {
                    // keep the phone number same in display
                    phoneInfo.mNumber = mCallLogInfo.mNumber;
                    return phoneInfo;
                }
            }
        }

        // Used for unknown numbers and for numbers the contact does not list: a new phone info
        // that holds only the logged number.
        ContactInfo.PhoneInfo phoneInfo = new ContactInfo.PhoneInfo();
        phoneInfo.mNumber = mCallLogInfo.mNumber;
        return phoneInfo;
    }

    protected void showNumberPopupWindow(View anchorView, ContactInfo.PhoneInfo phoneInfo) {
        // No bitmap is passed, so this popup gets no photo.
        PhoneEmailPopupWindow popupWindow = new PhoneEmailPopupWindow(
                getContext(), mContactInfo, phoneInfo, null);
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }

    // the first button adds an unknown number as a contact, or shares a known contact
    protected void updateActionButtons() {
        if (mActionButtons == null || mActionButtons[0] == null) {
            return;
        }
        // Both branches set background, icon and text, because a reused card may still show the
        // other variant.
        if (mContactId.equals(ContactInfo.INVALID_ID)) {
            mActionButtons[0].setBackgroundResource(ACTION_BUTTONS_BACKGROUND[0]);
            mActionButtons[0].setCompoundDrawablesWithIntrinsicBounds(0, ACTION_BUTTONS_SRC[0], 0, 0);
            mActionButtons[0].setText(ACTION_BUTTONS_TEXT[0]);
        } else {
            mActionButtons[0].setBackgroundResource(R.drawable.share_background_drawable);
            mActionButtons[0].setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_share, 0, 0);
            mActionButtons[0].setText(R.string.share_string);
        }
    }

    private void updateFirstTextView(String matchText) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        // With a name, the query is matched against the name. Otherwise the number is shown
        // formatted, and only that branch passes true for digit matching.
        if (mContactInfo.getNameInfo() != null) {
            text.append(mContactInfo.getNameInfo().getFullName());
            spannedQueryText(text, matchText, false);
        } else if (!TextUtils.isEmpty(mCallLogInfo.mNumber) && !"UNKNOWN".equals(mCallLogInfo.mNumber)) {
            // A plus sign is added when missing, so "4412345" is formatted as "+4412345"; a number
            // that already starts with "+" is used unchanged.
            String number = mCallLogInfo.mNumber.startsWith("+") ? mCallLogInfo.mNumber : "+" + mCallLogInfo.mNumber;
            text.append(PhoneNumberUtils.formatPhoneNumber(number));
            spannedQueryText(text, matchText, true);
        } else {
            // the number contains just an 'UNKNOWN' string, or an empty string
            text.append(getResources().getString(R.string.unknown_number));
        }
        
        // The sub-log count excludes this entry. Two grouped calls under it show " (3)", and a
        // lone call shows no count.
        if (mCallLogInfo.getSubLogCount() > 0) {
            text.append(" (");
            text.append(String.valueOf(mCallLogInfo.getSubLogCount() + 1));
            text.append(")");
        }

        mFirstTextView.setText(text);

        // Missed calls get their own color, and the normal color is set back otherwise, which a
        // reused card needs.
        if (mCallLogInfo.isMissedCall()) {
            mFirstTextView.setTextColor(getResources().getColor(R.color.miss_call_first_text_color));
        } else {
            mFirstTextView.setTextColor(getResources().getColor(R.color.recent_list_item_first_line_color));
        }
    }

    private void spannedQueryText(SpannableStringBuilder spanText, String matchString, boolean isPhone) {
        // Nothing is highlighted when there is no query, the text is empty, or the query is longer
        // than the text.
        if (TextUtils.isEmpty(matchString)    // no query data, just return
                || TextUtils.isEmpty(spanText)
                || spanText.length() < matchString.length()) {
            return;
        }

        if (!isPhone) {
            // Only the text is lowercased, so the query has to be in lower case already to match.
            // The first occurrence is colored and made bold.
            String matchText = spanText.toString().toLowerCase();
            int matchStart = matchText.indexOf(matchString);
            int matchEnd = matchStart + matchString.length();
            if (matchStart >= 0) {
                spanText.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.dark_theme_white_fragment_color_accent)),
                        matchStart, matchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spanText.setSpan(new StyleSpan(Typeface.BOLD), matchStart, matchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            // highlight from the first query character on, then as many further digits as the query has
            char firstChar = matchString.charAt(0);
            String numberString = spanText.toString();
            int numStart = numberString.indexOf(firstChar);
            // Counts the digits still to highlight after the first character. A one-character
            // query gives 0 and returns without highlighting anything.
            int matchLen = matchString.length() - 1;

            if (numStart < 0 || matchLen <= 0) {
                return;
            }

            spanText.setSpan(
                    new ForegroundColorSpan(
                            getResources().getColor(R.color.dark_theme_white_fragment_color_accent)),
                            numStart, numStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new StyleSpan(Typeface.BOLD), numStart, numStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Later digits are highlighted by count, skipping spaces, dashes and other non-digits,
            // without comparing them with the query. For example, with text "+1 555-0100" and
            // query "155", '1' is found at index 1 and highlighted. The digits at indices 3 and 4
            // follow, and matchLen then reaches 0.
            for (int i = numStart + 1; i < spanText.length(); i++) {
                if (numberString.charAt(i) >= '0' && numberString.charAt(i) <= '9') {
                    spanText.setSpan(
                            new ForegroundColorSpan(
                                    getResources().getColor(R.color.dark_theme_white_fragment_color_accent)),
                                    i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(new StyleSpan(Typeface.BOLD), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    if (--matchLen <= 0) {
                        return;
                    }
                }
            }
        }
    }

    private void updateSecondTextView() {
        StringBuilder text = new StringBuilder();
        ArrayList<ContactInfo.PhoneInfo> phoneList = mContactInfo.getPhoneList();
        // For a contact with a phone list, the label of the phone matching the logged number is
        // prefixed. With no match, there is no prefix.
        if (phoneList != null) {
            for(ContactInfo.PhoneInfo phoneInfo : phoneList) {
                if (PhoneNumberUtils.isSamePhoneNumber(phoneInfo.mNumber, mCallLogInfo.mNumber)) {
                    text.append(phoneInfo.mTypeLabel + ", ");
                    break;
                }
            }
        } else if (!TextUtils.isEmpty(mCallLogInfo.mNumber)) {
            // Without a phone list, the country name derived from the number is used when one is
            // found.
            String addressName = PhoneNumberUtils.getCountryNameByNumber(mCallLogInfo.mNumber);
            if (!TextUtils.isEmpty(addressName)) {
                text.append(addressName + ", ");
            }
        }
        // The time is always appended, giving for example "Mobile, " followed by the time of the
        // call.
        text.append(CalendarUtils.getSpecificTime(mCallLogInfo.mEpochDate));
        mThirdTextView.setText(text.toString());

        if (mCallLogInfo.isMissedCall()) {
            mThirdTextView.setTextColor(getResources().getColor(R.color.miss_call_second_text_color));
        } else {
            mThirdTextView.setTextColor(getResources().getColor(R.color.recent_list_item_second_line_color));
        }
    }

    private void updateCallTypeImage() {
        mPhotoView.setImageResource(mCallLogInfo.getImageResourceByType());
    }

    @Override
    protected void actionButton0Clicked(View v) {
        // Uses the same INVALID_ID test as updateActionButtons, so the action matches the button
        // shown.
        if (ContactInfo.INVALID_ID.equals(mContactId)) {
            showAddContactPopupWindow(v);
        } else {
            shareContact();
        }
    }

    @Override
    protected void actionButton1Clicked(View v) {
        sendDeleteNotifyToOuterListener(v);
    }

    @Override
    protected void actionButton2Clicked(View v) {
        if (!ContactInfo.INVALID_ID.equals(mContactId)) {
            startContactDetailActivity(false);
        }
    }

    protected void actionButton3Clicked(View v) {
        showBlockNumberPopupWindow(v);
    }

    protected void actionButton4Clicked(View v) {
        sendDeleteNotifyToOuterListener(v);
    }

    @Override
    protected void sendCheckUpdateToOuterListener(String id) {
        if (mCheckBox != null && mOuterListener != null) {
            mCheckBox.setTag(R.string.action_tag, BaseCardView.ActionTags.TAG_CHECK_BOX);
            mCheckBox.setTag(R.string.tag_call_log_id, mCallLogInfo.mId);
            mCheckBox.setTag(R.string.tag_call_log_checked, mCheckBox.isChecked());
            mOuterListener.onClick(mCheckBox);
        }
    }

    protected void sendDeleteNotifyToOuterListener(View viewSendTo) {
        // Tags the given view with the delete action and the call log id, then passes it to the
        // outer listener; nothing happens without a listener.
        if (mOuterListener != null) {
            GLog.d(TAG, "sendDeleteNotifyToOuterListener " + mCallLogInfo.mId);
            viewSendTo.setTag(R.string.action_tag, BaseCardView.ActionTags.TAG_DELETE);
            viewSendTo.setTag(R.string.tag_call_log_id, mCallLogInfo.mId);

            mOuterListener.onClick(viewSendTo);
        }
    }

    private void showAddContactPopupWindow(View anchorView) {
        AddContactPopupWindow popupWindow = new AddContactPopupWindow(getContext(), mCallLogInfo.mNumber);
        // The add contact popup opens at the bottom with the logged number.
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    private void showBlockNumberPopupWindow(View anchorView) {
        DeleteOrBlockContactPopupWindow popupWindow =
                new DeleteOrBlockContactPopupWindow(
                        getContext(), mOuterListener, mCallLogInfo.mNumber, null, 1);
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }

    private void startCallLogDetailActivity() {
        Intent intent = new Intent(getContext(), CallLogDetailActivity.class);
        // The call count sent matches the count on the first line: the sub logs plus this entry.
        intent.putExtra("phone_number", mCallLogInfo.mNumber);
        intent.putExtra("call_log_epoc", mCallLogInfo.mEpochDate);
        intent.putExtra("call_log_amount", mCallLogInfo.getSubLogCount() + 1);
        getContext().startActivity(intent);
    }
}
