/*
 * A contact-editor row that shows one to three EditText fields for a name, an organization, a
 * website or a note, chosen by the mode passed to the constructor. The constructor stores the
 * mode, inflates the row and picks the field list for that mode. It then builds one EditText per
 * entry and keeps them in mContentViews in the same order as the field resources. updateUI copies
 * the info object held in the inherited mBaseInfo into those fields. updateBaseInfo copies edited
 * text back, or marks the info deleted when every field is blank or the row was fake-deleted.
 * fakeDelete and refresh toggle the fields and swap the icon between its refresh and delete
 * images.
 */
package com.melvitra.voip.contact;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvitra.voip.R;
import com.melvitra.voip.contact.ContactInfo.NameInfo;
import com.melvitra.voip.contact.ContactInfo.NoteInfo;
import com.melvitra.voip.contact.ContactInfo.OrganizationInfo;
import com.melvitra.voip.contact.ContactInfo.WebsiteInfo;
import com.melvitra.voip.utils.LocalUtils;

public class TextViewDataItemLayout extends DataItemLayout {

    private static final String TAG = TextViewDataItemLayout.class.getSimpleName();

    /**
     * Mode values passed to the constructor; each one selects a field list, an input type and a
     * length limit, and tells updateUI and updateBaseInfo which info subclass mBaseInfo is cast
     * to.
     */
    public static final int NAME_MODE = 0;
    public static final int COMPANY_MODE = 1;
    public static final int WEBSITE_MODE = 2;
    public static final int NOTE_MODE = 3;

    /**
     * Hint string resources per mode; an array's length sets how many EditTexts the row builds,
     * and each index is also the position in mContentViews, e.g. COMPANY_FIELDS index 2 (job
     * title) pairs with mContentViews[2] and OrganizationInfo.mTitle.
     */
    private static class DataFieldsForItem {
        public static final int NAME_FIELDS[] = {R.string.first_name, R.string.last_name};
        public static final int COMPANY_FIELDS[] = {R.string.company_name, R.string.department, R.string.job_title};
        public static final int NOTE_FIELDS[] = {R.string.note};
        public static final int WEBSITE_FIELDS[] = {R.string.website};
    }

    private int[] mDataFieldResource;
    private LinearLayout mTextsContainer;
    private ImageView mDeleteIcon;
    /**
     * One EditText per entry of mDataFieldResource, in the same order; init sizes it and
     * addTextViews fills it.
     */
    private EditText[] mContentViews;
    private int mMode;

    public TextViewDataItemLayout(Context context, int mode) {
        super(context);
        // mContext is inherited from DataItemLayout and is assigned here before init builds any
        // views.
        mContext = context;
        mMode = mode;

        // init switches on mMode, so the mode must be stored before this call.
        init();
    }

    private void init() {
        // Inflates texts_data_item into this layout itself; the container and delete-icon lookups
        // below depend on it.
        inflate(getContext(), R.layout.texts_data_item, this);
        mTextsContainer = (LinearLayout) findViewById(R.id.texts_container);
        mDeleteIcon = (ImageView) findViewById(R.id.delete_icon);
        // Tag identifying the delete icon for the shared click listener
        mDeleteIcon.setTag(209);
        mDeleteIcon.setOnClickListener(mClickListener);

        switch (mMode) {
            case NAME_MODE:
                mDataFieldResource = DataFieldsForItem.NAME_FIELDS;
                break;
            case COMPANY_MODE:
                mDataFieldResource = DataFieldsForItem.COMPANY_FIELDS;
                break;
            case WEBSITE_MODE:
                mDataFieldResource = DataFieldsForItem.WEBSITE_FIELDS;
                // Only website mode makes the delete icon visible here; the other modes keep
                // whatever visibility the layout file gives it.
                mDeleteIcon.setVisibility(VISIBLE);
                break;
            case NOTE_MODE:
                mDataFieldResource = DataFieldsForItem.NOTE_FIELDS;
                break;
            default:
                break;
        }
        // The length follows the chosen field list: 2 for name, 3 for company, and 1 for website
        // or note.
        mContentViews = new EditText[mDataFieldResource.length];
        addTextViews();
    }

    private void addTextViews() {
        for (int i = 0; i < mDataFieldResource.length; ++i) {
            EditText textView = new EditText(getContext());
            // Caps input length per mode through getTextLimitation, e.g. at most 50 characters for
            // a website.
            textView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(getTextLimitation())});
            LocalUtils.customEditText(textView);
            if (mMode == NOTE_MODE) {
                // Multi-line text with no border for the note.
                textView.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                textView.setMinLines(1);
                textView.setBackground(null);
            } else {
                //Hint text
                textView.setHint(getResources().getString(mDataFieldResource[i]));
                textView.setSingleLine(true);
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.contact_edit_card_item_height)));
                if (mMode == WEBSITE_MODE) {
                    // Text class with the URI variation for web addresses.
                    textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                } else {
                    // Name and company fields capitalize each word.
                    textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                }
            }
            // Stored before being added, so each mContentViews index matches the on-screen order.
            mContentViews[i] = textView;
            mTextsContainer.addView(textView);
        }
    }

    /**
     * Maximum character count: 50 for website, 1000 for note, and the default of 30 for name and
     * company.
     */
    private int getTextLimitation() {
        int limitation = 30;
        switch (mMode) {
            case WEBSITE_MODE:
                limitation = 50;
                break;
            case NOTE_MODE:
                limitation = 1000;
                break;
            default:
                break;
        }
        return limitation;
    }

    @Override
    protected void fakeDelete() {
        // Each field goes through the inherited disableView, then the icon switches to the refresh
        // image; refresh reverses both steps.
        if (mContentViews != null) {
            for (EditText view : mContentViews) {
                disableView(view);
            }
        }
        mDeleteIcon.setImageResource(R.drawable.refresh_icon);
    }

    @Override
    protected void refresh() {
        // Re-enables each field through the inherited enableView and puts back the delete image
        // set by fakeDelete.
        if (mContentViews != null) {
            for (EditText view : mContentViews) {
                enableView(view);
            }
        }
        mDeleteIcon.setImageResource(R.drawable.ic_delete_circle);
    }

    @Override
    public boolean isFieldsEmptyOrDeleted() {
        // Starts true, so a fake-deleted row counts as empty without looking at its text;
        // otherwise the first non-empty field sets it false and ends the scan.
        boolean empty = true;
        if (!mIsFakeDeleted) {
            for (EditText view : mContentViews) {
                if (!TextUtils.isEmpty(view.getText())) {
                    empty = false;
                    break;
                }
            }
        }
        return empty;
    }

    @Override
    public void updateBaseInfo() {
        // Nothing is written when no info object is bound.
        if (mBaseInfo != null) {
            switch (mMode) {
                case NAME_MODE: {
                    // The cast relies on mBaseInfo matching the mode; an info of another type
                    // throws ClassCastException.
                    NameInfo nameInfo = (NameInfo) mBaseInfo;
                    if (nameInfo != null) {
                        // A blank or fake-deleted row only sets mIsDeleted and leaves the stored
                        // names untouched. Otherwise both fields are written, so entering 'Ann'
                        // with an empty last name stores mGivenName 'Ann' and mFamilyName ''.
                        if (isFieldsEmptyOrDeleted()) {
                            nameInfo.mIsDeleted = true;
                        } else {
                            nameInfo.mGivenName = mContentViews[0].getText().toString();
                            nameInfo.mFamilyName = mContentViews[1].getText().toString();
                        }
                    }
                    break;
                }
                case COMPANY_MODE: {
                    OrganizationInfo organizationInfo = (OrganizationInfo) mBaseInfo;
                    if (organizationInfo != null) {
                        if (isFieldsEmptyOrDeleted()) {
                            organizationInfo.mIsDeleted = true;
                        } else {
                            // Indices follow COMPANY_FIELDS: company, department, then job title.
                            organizationInfo.mCompany = mContentViews[0].getText().toString();
                            organizationInfo.mDepartment = mContentViews[1].getText().toString();
                            organizationInfo.mTitle = mContentViews[2].getText().toString();
                        }
                    }
                    break;
                }
                case WEBSITE_MODE: {
                    WebsiteInfo websiteInfo = (WebsiteInfo) mBaseInfo;
                    if (websiteInfo != null) {
                        if (isFieldsEmptyOrDeleted()) {
                            websiteInfo.mIsDeleted = true;
                        } else {
                            websiteInfo.mUrl = mContentViews[0].getText().toString();
                        }
                    }
                    break;
                }
                case NOTE_MODE: {
                    NoteInfo noteInfo = (NoteInfo) mBaseInfo;
                    if (noteInfo != null) {
                        if (isFieldsEmptyOrDeleted()) {
                            noteInfo.mIsDeleted = true;
                        } else {
                            noteInfo.mNote = mContentViews[0].getText().toString();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Fills the fields in the same index order that updateBaseInfo reads them, so loading and then
     * saving writes back the same values.
     */
    public void updateUI() {
        if (mBaseInfo != null) {
            switch (mMode) {
                case NAME_MODE: {
                    NameInfo nameInfo = (NameInfo) mBaseInfo;
                    if (nameInfo != null) {
                        mContentViews[0].setText(nameInfo.mGivenName);
                        mContentViews[1].setText(nameInfo.mFamilyName);
                    }
                    break;
                }
                case COMPANY_MODE: {
                    OrganizationInfo organizationInfo = (OrganizationInfo) mBaseInfo;
                    if (organizationInfo != null) {
                        mContentViews[0].setText(organizationInfo.mCompany);
                        mContentViews[1].setText(organizationInfo.mDepartment);
                        mContentViews[2].setText(organizationInfo.mTitle);
                    }
                    break;
                }
                case WEBSITE_MODE: {
                    WebsiteInfo websiteInfo = (WebsiteInfo) mBaseInfo;
                    if (websiteInfo != null) {
                        mContentViews[0].setText(websiteInfo.mUrl);
                    }
                    break;
                }
                case NOTE_MODE: {
                    NoteInfo noteInfo = (NoteInfo) mBaseInfo;
                    if (noteInfo != null) {
                        mContentViews[0].setText(noteInfo.mNote);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    public void requestContentFocus() {
        // Focuses the first field, e.g. the first-name field in name mode or the only field in
        // website and note modes.
        if (mContentViews[0] != null) {
            mContentViews[0].requestFocus();
        }
    }
}
