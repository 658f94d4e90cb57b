/*
 * Base for contact list cards. It binds one contact to a photo, up to three text lines and an
 * overflow button, and forwards favorite and check-box actions to a listener supplied by the
 * owner. updateView is the binding entry point: it records ids and display options, resets the
 * photo and texts, and loads the cached ContactInfo through Realm. It then redraws the favorite
 * button, text lines and photo through overridable methods. Each card holds one reference on the
 * default Realm, taken in init, released on detach and taken again on attach or on a rebind.
 * initBasicLayout must run before updateView, which uses the photo view without a null check.
 */
package com.melvitra.voip.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.CardView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitra.voip.CircleImageView;
import com.melvitra.voip.MainActivity;
import com.melvitra.voip.R;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.PhoneNumberUtils;
import com.melvitra.voip.utils.ThemeUtils;

import io.realm.Realm;

public abstract class BaseCardView extends CardView implements View.OnClickListener,
        View.OnLongClickListener {

    private static final String TAG = "BaseCardView";

    protected static final int ANIMATION_DURATION = 250;

    /**
     * Copied from the bound info. It selects the cache source in getCachedInfo and is passed on to
     * the detail screen.
     */
    protected boolean mIsFromLocalDB;
    protected boolean mIsInEditMode;

    // for favorite button
    protected int mStarred;

    protected ContactInfo mContactInfo;

    protected String mContactId;

    protected Realm mRealm;
    // True while this card holds one reference on mRealm; the instance is shared and counted, so
    // isClosed() can't tell whether this card's own reference was released.
    private boolean mHoldsRealm;

    protected int mPosition;

    protected String mLookupKey;

    /**
     * Sort mode: 1 shows the family name first; 0 and 1 bold the first line, and 2 bolds the
     * third.
     */
    protected int mSortBy;

    /**
     * Owner's listener. Favorite and check-box events are forwarded to it, with their details
     * stored as tags on the clicked view.
     */
    protected View.OnClickListener mOuterListener;

    // basic views
    protected ImageView mPhotoView;
    protected TextView mFirstTextView;
    protected TextView mSecondTextView;
    protected TextView mThirdTextView;

    protected ImageButton mActionMoreView;
    /**
     * Stays null until setupCheckBox creates it, so every use is null-checked.
     */
    protected AppCompatCheckBox mCheckBox;
    protected int mPhotoBgColor;

    public BaseCardView(Context context) {
        super(context);
        init();
    }

    public BaseCardView(Context context, View.OnClickListener l) {
        super(context);
        mOuterListener = l;
        init();
    }

    public BaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public enum ActionTags {
        TAG_FAVORITE, TAG_DELETE, TAG_CHECK_BOX, TAG_BLOCK, TAG_UN_FAVORITE_ITEM
    }

    protected void init() {
        // Takes this card's Realm reference at construction; the flag below makes detach release
        // it exactly once.
        mRealm = Realm.getDefaultInstance();
        mHoldsRealm = true;
        this.setRadius(2);
        mContactInfo = new ContactInfo();
        setBackground(null);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop only, the content padding is made negative by the same margin on all
            // four sides, which pulls the content outward by that amount.
            setContentPadding(-getResources().getDimensionPixelSize(R.dimen.exx_standard_margin_s),
                    -getResources().getDimensionPixelSize(R.dimen.exx_standard_margin_s),
                    -getResources().getDimensionPixelSize(R.dimen.exx_standard_margin_s),
                    -getResources().getDimensionPixelSize(R.dimen.exx_standard_margin_s));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reopens only if a detach released the reference, so repeated attaches don't stack extra
        // references.
        if (!mHoldsRealm) {
            mRealm = Realm.getDefaultInstance();
            mHoldsRealm = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases only the reference this card took. Clearing the flag stops a second detach from
        // closing a reference held by someone else.
        if (mHoldsRealm) {
            mRealm.close();
            mHoldsRealm = false;
        }
        super.onDetachedFromWindow();
    }

    protected void initBasicLayout() {
        // The more button and the photo get listeners here, so the layout must contain both. The
        // text views are null-checked only in some later methods.
        mPhotoView = (ImageView) this.findViewById(R.id.contact_image);
        mFirstTextView = (TextView) this.findViewById(R.id.contact_first_text);
        mSecondTextView = (TextView) this.findViewById(R.id.contact_second_text);
        mThirdTextView = (TextView) this.findViewById(R.id.contact_third_text);
        mActionMoreView = (ImageButton) this.findViewById(R.id.action_more);
        mActionMoreView.setOnClickListener(this);
        mActionMoreView.setOnLongClickListener(this);
        mPhotoView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick " + v + " " + mPosition);
        // Only the check box and the confirm id act here. Clicks on the photo or the more button
        // reach this method but match no case in this class.
        switch (v.getId()) {
            case R.id.check_box:
                sendCheckUpdateToOuterListener(mContactId);
                break;
            case R.id.confirm:
                // Takes the starred value from the cached record rather than toggling it, then
                // redraws the button and reports the value.
                mStarred = mContactInfo.mStarred;
                updateFavoriteButton();
                sendFavoriteUpdateToOuterListener(v);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed, so the normal click can still fire on
        // release.
        return false;
    }

    /**
     * Empty in this class; the overload below is the one that binds data.
     */
    public void updateView(ContactInfo info, boolean viewInfoOnly) {
    }

    /**
     * A card can be rebound to another contact, so every field and view is reset here before the
     * new contact is drawn.
     */
    public void updateView(int position, ContactInfo info, int starred, int photoBgColor, int sortBy, boolean
            isInEditMode) {
        this.mPosition = position;
        this.mContactId = info.mContactID;
        this.mStarred = starred;
        this.mPhotoBgColor = photoBgColor;
        this.mLookupKey = info.mLookUpKey;
        this.mSortBy = sortBy;
        this.mIsFromLocalDB = info.mIsFromLocalDB;
        // The check box is created lazily on the first bind in edit mode and kept after that.
        if (isInEditMode && mCheckBox == null) {
            setupCheckBox();
        }

        // reset photo
        mPhotoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ((CircleImageView) mPhotoView).reset();
        ((CircleImageView) mPhotoView).setImageResource(R.drawable.contact_default_photo_s, ThemeUtils
                .getContactImageBGColor(getContext()), 6);
        // drops a photo still decoding for the contact this card showed before
        ContactPhotoManager.getInstance(getContext()).loadPhoto(mPhotoView, null, 240);

        // clear data
        if (mFirstTextView != null) {
            // Clearing matters because updateTextViews returns early when the cached record has no
            // name, and the previous contact's text would otherwise remain.
            mFirstTextView.setText(null);
        }
        if (mSecondTextView != null) {
            mSecondTextView.setText(null);
        }
        if (mThirdTextView != null) {
            mThirdTextView.setText(null);
        }

        // A card rebound while detached reopens its Realm here; subclasses' getCachedInfo use it.
        if (!mHoldsRealm) {
            mRealm = Realm.getDefaultInstance();
            mHoldsRealm = true;
        }
        // should be assigned before calling updateTextViews()
        getCachedInfo(info);

        updateFavoriteButton();

        updateTextViews();

        // Uses the photo URI from the cached record, not from the passed info.
        updateContactPhoto(mContactInfo.mPhotoUri, photoBgColor);
    }

    /**
     * get real time cache info
     */
    protected void getCachedInfo(ContactInfo info) {
        // Looks up mContactId and mIsFromLocalDB, both just set by updateView, through this card's
        // Realm. It then fills the card's own mContactInfo from the cached record.
        ContactInfo cachedInfo = GlobalContactManager.getInstance().getContactInfoFromCache(mRealm, mContactId,
                mIsFromLocalDB);
        mContactInfo.deepCopyFrom(cachedInfo);
    }

    protected void updateContactPhoto(String photoUri, int photoBgColor) {
        // Without name info the photo keeps the default image set in updateView.
        if (mContactInfo == null || mContactInfo.getNameInfo() == null) {
            return;
        }
        ContactInfo.NameInfo nameInfo = mContactInfo.getNameInfo();
        // Draws the name acronym on photoBgColor first. A non-empty URI then switches to
        // center-crop and has ContactPhotoManager load the photo into the same view.
        if (nameInfo != null) {
            ((CircleImageView) mPhotoView).setTextAndBgColor(nameInfo.getNameAcronym(), getPhotoTextSize(),
                    photoBgColor, 1);
        }
        if (!TextUtils.isEmpty(photoUri)) {
            Uri uri = null;
            if (!TextUtils.isEmpty(photoUri)) {
                uri = Uri.parse(photoUri);
            }
            mPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ContactPhotoManager.getInstance(getContext()).loadPhoto(mPhotoView, uri, 240);
        }

    }

    /**
     * Empty here, so mCheckBox stays null unless a subclass sets it.
     */
    protected void setupCheckBox() {

    }

    protected int getPhotoTextSize() {
        return getResources().getDimensionPixelSize(R.dimen.contact_list_item_photo_text_size);
    }

    protected void updateTextViews() {
        // With no name info, the lines stay as updateView cleared them, and the third line and
        // highlighting are not updated either.
        if (mContactInfo == null || mContactInfo.getNameInfo() == null) {
            return;
        }

        ContactInfo.NameInfo nameInfo = mContactInfo.getNameInfo();

        // sort mode 1 shows the family name first
        if (mSortBy == 1) {
            // Set even when empty, so a missing family name leaves the first line blank.
            mFirstTextView.setText(nameInfo.mFamilyName);

            // Adds a comma only when a given name follows. For example, family "Lee" with given
            // "Ann" shows "Lee," then "Ann", while "Lee" alone shows "Lee".
            if (!TextUtils.isEmpty(nameInfo.mFamilyName)) {
                if (TextUtils.isEmpty(nameInfo.mGivenName)) {
                    mFirstTextView.setText(nameInfo.mFamilyName);
                } else {
                    mFirstTextView.setText(nameInfo.mFamilyName + ",");
                }
            }
            mSecondTextView.setText(nameInfo.mGivenName);
        } else {
            // Any other sort mode shows the given name first.
            mFirstTextView.setText(nameInfo.mGivenName);
            mSecondTextView.setText(nameInfo.mFamilyName);
        }

        updateThirdTextView();

        highlightSortingField();
    }

    protected void updateThirdTextView() {
        if (mThirdTextView != null) {
            // Cleared first, so a card last bound to a contact with a company does not keep
            // showing that company.
            mThirdTextView.setText("");
            if (mContactInfo.getOrganizationInfo() != null) {
                String companyName = mContactInfo.getOrganizationInfo().mCompany;
                if (!TextUtils.isEmpty(companyName)) {
                    mThirdTextView.setText(companyName);
                }
            }
        }
    }

    protected void highlightSortingField() {
        // A sort mode other than 0, 1 or 2 leaves the typefaces as they were.
        switch (mSortBy) {
            case 0:
            case 1:
                mFirstTextView.setTypeface(Typeface.DEFAULT_BOLD);
                mSecondTextView.setTypeface(Typeface.DEFAULT);

                if (mThirdTextView != null) {
                    mThirdTextView.setTypeface(Typeface.DEFAULT);
                }
                break;
            case 2:
                mFirstTextView.setTypeface(Typeface.DEFAULT);
                mSecondTextView.setTypeface(Typeface.DEFAULT);

                if (mThirdTextView != null) {
                    mThirdTextView.setTypeface(Typeface.DEFAULT_BOLD);
                }
                break;
        }
    }

    public void showSearchResult(String highlightName, ContactInfo info) {
        GLog.d(TAG, "showSearchResult " + highlightName);
        if (TextUtils.isEmpty(highlightName) || info == null) {
            return;
        }
        // Tries the first, second and third lines in that order and stops at the first one that
        // gets highlighted; a missing view counts as no match. Only when none matches is the third
        // line replaced by the contact's search string, highlighted where it matches.
        if ((mFirstTextView == null || !showSearchResultInView(mFirstTextView, mFirstTextView.getText().toString(),
                highlightName))
                && (mSecondTextView == null || !showSearchResultInView(mSecondTextView,
                mSecondTextView.getText().toString(), highlightName))
                && (mThirdTextView == null || !showSearchResultInView(mThirdTextView,
                mThirdTextView.getText().toString(), highlightName))) {
            if (mThirdTextView != null) {
                showSearchResultInView(mThirdTextView, info.toStringForSearch(), highlightName);
            }
        }
    }

    private boolean showSearchResultInView(TextView textView, String text, String highlightName) {
        boolean result = false;
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(highlightName)) {
            return false;
        }
        // Only the text is lower-cased. The query is compared exactly as given, so it matches only
        // if it is already lower-case.
        String lowerText = text.toLowerCase();

        // only highlight when some word starts with the query
        if ((" " + lowerText).contains(" " + highlightName)) {
            // Example: text "Ann Lee" with query "le" gives " ann lee", which contains " le".
            // indexOf returns 4 and end is 6, so "Le" in the original text is drawn bold in the
            // accent color.
            int start = lowerText.indexOf(highlightName);
            int end = start + highlightName.length();
            if (start >= 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(text);
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color
                        .dark_theme_white_fragment_color_accent)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(builder);
                result = true;
            }
        }

        return result;
    }

    /**
     * Tags the clicked view with the action, contact id, starred value and position, then passes
     * that view to the owner's listener. With no listener, nothing is sent.
     */
    protected void sendFavoriteUpdateToOuterListener(View target) {
        if (mOuterListener != null) {
            GLog.d(TAG, "sendFavoriteUpdateToOuterListener " + mContactId + " " + mStarred);
            target.setTag(R.string.action_tag, BaseCardView.ActionTags.TAG_FAVORITE);
            target.setTag(R.string.tag_contact_or_data_id, mContactId);
            target.setTag(R.string.tag_contact_starred, mStarred);
            target.setTag(R.string.tag_contact_position, mPosition);
            mOuterListener.onClick(target);
        }
    }

    protected void enterEditMode(boolean forceAnimation) {
        // The base version only records the flag.
        mIsInEditMode = true;
    }

    public void enterEditMode() {
        enterEditMode(false);
    }

    protected void exitEditMode(boolean forceAnimation) {
        mIsInEditMode = false;
    }

    public void exitEditMode() {
        exitEditMode(false);
    }

    protected void sendCheckUpdateToOuterListener(String id) {
        // Needs both a check box and a listener. The checked state is read when the event is sent.
        if (mCheckBox != null && mOuterListener != null) {
            mCheckBox.setTag(R.string.action_tag, BaseCardView.ActionTags.TAG_CHECK_BOX);
            mCheckBox.setTag(R.string.tag_contact_or_data_id, id);
            mCheckBox.setTag(R.string.tag_contact_checked, mCheckBox.isChecked());
            mOuterListener.onClick(mCheckBox);
        }
    }

    protected void updateFavoriteButton() {

    }

    protected void updateFavoriteStatus() {
        // Flips between 0 and 1; any non-zero value counts as starred and becomes 0. The button is
        // redrawn, but the owner is not notified here.
        if (mStarred == 0) {
            mStarred = 1;
        } else {
            mStarred = 0;
        }
        updateFavoriteButton();
    }

    protected void startContactDetailActivity(boolean isMyProfile) {
        Intent intent = new Intent(getContext(), ContactDetailActivity.class);
        // The detail screen receives the contact id, its source flag and whether it is the user's
        // own profile.
        intent.putExtra("contact_id", mContactId);
        intent.putExtra("is_from_local_db", mIsFromLocalDB);
        intent.putExtra("is_my_profile", isMyProfile);
        getContext().startActivity(intent);
    }

    protected void startCallActivity(String number) {
        if (!TextUtils.isEmpty(number)) {
            // Only cards in the favorites list pass the number through addCountryCodeIfNeed before
            // dialing.
            if (this instanceof ListCardViewInFavorite) {
                number = PhoneNumberUtils.addCountryCodeIfNeed(number);
            }

            // When MainActivity.instance is null, the call is dropped without any message.
            if (MainActivity.instance != null) {
                MainActivity.instance.makeCall(number);
            }
        }
    }

    protected void startEditActivity() {
        Intent intent = new Intent(getContext(), AddAndEditContactActivity.class);
        intent.putExtra("contact_id", mContactId);
        // Always opens the editor for a regular contact, never for the user's own profile.
        intent.putExtra("is_my_profile", false);
        getContext().startActivity(intent);
    }

    protected void startEmailActivity(String emailAddress) {
        // ACTION_SENDTO with a bare mailto: URI offers only email apps, and the recipient goes in
        // EXTRA_EMAIL. If no app can handle it, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        getContext().startActivity(intent);
    }
}
