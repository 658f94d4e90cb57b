/*
 * One contact row that pairs a type spinner with a text field, set up for phone, email, IM or
 * relation data by the mode passed to the constructor. The constructor stores the mode and runs
 * init, which inflates the layout, fills the spinner from the adapter for that mode and sets the
 * field's hint, input type and length cap. updateUI copies the inherited mBaseInfo record into the
 * widgets and updateBaseInfo copies them back, in both cases casting mBaseInfo to the record class
 * of the current mode, so the record attached must match that mode. fakeDelete and refresh grey
 * out or restore the row and swap the delete icon image.
 */
package com.melvitra.voip.contact;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.support.v7.widget.AppCompatSpinner;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.melvitra.voip.R;
import com.melvitra.voip.callui.PhoneNumberEditWatcher;
import com.melvitra.voip.utils.LocalUtils;
import com.melvitra.voip.utils.PatternValidator;

/**
 * Basic class for Phone, Email, IM and Relation UI layout.
 */
public class SpinnerDataItemLayout extends DataItemLayout {

    private static final String TAG = "ContactDataItemLayout";

    private AppCompatSpinner mTypeSpinner;
    private EditText mContentView;
    private ImageView mDeleteIcon;

    private ArrayAdapter mTypeArrayAdapter;

    public static final int PHONE_MODE = 0x0;
    public static final int EMAIL_MODE = 0x1;
    public static final int IM_MODE = 0x2;
    public static final int RELATION_MODE = 0x3;
    /**
     * One of the four mode constants, fixed at construction; it chooses both the setup in init and
     * the record class that updateBaseInfo and updateUI cast mBaseInfo to.
     */
    private int mMode;


    public SpinnerDataItemLayout(AddAndEditContactActivity context, int mode) {
        super(context);
        mContext = context;
        // mMode has to be set before init runs, because init switches on it.
        mMode = mode;

        init();
    }

    private void init() {
        inflate(getContext(), R.layout.spinner_data_item, this);
        mTypeSpinner = (AppCompatSpinner) findViewById(R.id.type);
        mContentView = (EditText) findViewById(R.id.content);
        LocalUtils.customEditText(mContentView);
        mDeleteIcon = (ImageView) findViewById(R.id.delete_icon);
        // tag identifying the delete icon of a contact item
        mDeleteIcon.setTag(209);
        // Clicks on the delete icon go to the inherited mClickListener rather than to this class.
        mDeleteIcon.setOnClickListener(mClickListener);

        switch (mMode) {
            case PHONE_MODE:
                mTypeArrayAdapter = getPhoneTypeAdapter();
                mContentView.setHint(getResources().getString(R.string.phone_number));
                mContentView.setInputType(InputType.TYPE_CLASS_PHONE);
                // setFilters replaces the whole filter array, so after this call the length cap is
                // the only input filter on the field; each mode sets its own cap.
                mContentView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
                // Only phone mode attaches PhoneNumberEditWatcher, which is called on every text
                // change of the field.
                mContentView.addTextChangedListener(
                        new PhoneNumberEditWatcher(getContext(), mContentView, null));
                break;
            case EMAIL_MODE:
                mTypeArrayAdapter = getEmailTypeAdapter();
                mContentView.setHint(getResources().getString(R.string.email_address));
                mContentView.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                mContentView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
                break;
            case IM_MODE:
                mTypeArrayAdapter = getImTypeAdapter();
                mContentView.setHint(getResources().getString(R.string.social_profiler));
                mContentView.setInputType(InputType.TYPE_CLASS_TEXT);
                mContentView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
                break;
            case RELATION_MODE:
                mTypeArrayAdapter = getRelationTypeAdapter();
                mContentView.setHint(getResources().getString(R.string.relation));
                mContentView.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                mContentView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
                break;
            default:
                Log.d(TAG, "Unknown type, check it.");
                break;
        }
        mTypeSpinner.setAdapter(mTypeArrayAdapter);
        // Starts on the second entry whenever the adapter has items, e.g. a list of phone type
        // labels opens on position 1; an empty adapter falls back to position 0.
        setSelectedType( mTypeArrayAdapter.getCount() == 0 ? 0 : 1);

    }

    @Override
    public boolean isFieldsEmptyOrDeleted() {
        // An empty field and a row marked deleted are treated alike; in that case updateBaseInfo
        // flags the record as deleted instead of copying values.
        return TextUtils.isEmpty(mContentView.getText()) || mIsFakeDeleted;
    }

    /**
     * Get the position of the currently selected Item in the type spinner.
     * @return the position of the current selected type.
     */
    public int getSelectedType() {
        // This position is stored directly as the type or protocol value in updateBaseInfo, so the
        // spinner order must match the order of the type arrays used by the adapter builders.
        return mTypeSpinner.getSelectedItemPosition();
    }

    /**
     * Select the Item at the given position in the type spinner.
     * @param type the position to select.
     */
    public void setSelectedType(int type) {
        mTypeSpinner.setSelection(type);
    }

    public String getContentText() {
        return mContentView.getText().toString();
    }

    public void setContentText(String text) {
        mContentView.setText(text);
    }

    @Override
    public void updateBaseInfo() {
        // Nothing is written until a record has been attached to mBaseInfo.
        if (mBaseInfo != null) {
            switch (mMode) {
                case PHONE_MODE:
                    ContactInfo.PhoneInfo phoneInfo = (ContactInfo.PhoneInfo)mBaseInfo;
                    if (phoneInfo != null) {
                        if (isFieldsEmptyOrDeleted()) {
                            phoneInfo.mIsDeleted = true;
                        } else {
                            // The spinner position becomes mType, and the label is derived from
                            // that type via Phone.getTypeLabel with an empty custom label as
                            // fallback.
                            phoneInfo.mType = getSelectedType();
                            phoneInfo.mNumber = getContentText();
                            phoneInfo.mTypeLabel = Phone.getTypeLabel(getResources(),
                                    phoneInfo.mType, "").toString();
                        }
                    }
                    break;
                case EMAIL_MODE:
                    ContactInfo.EmailInfo emailInfo = (ContactInfo.EmailInfo)mBaseInfo;
                    if (emailInfo != null) {
                        if (isFieldsEmptyOrDeleted()) {
                            emailInfo.mIsDeleted = true;
                        } else {
                            // Same scheme as phone: position as type, label from
                            // Email.getTypeLabel.
                            emailInfo.mType = getSelectedType();
                            emailInfo.mAddress = getContentText();
                            emailInfo.mTypeLabel = Email.getTypeLabel(getResources(),
                                    emailInfo.mType, "").toString();
                        }
                    }
                    break;
                case IM_MODE:
                    ContactInfo.ImInfo imInfo = (ContactInfo.ImInfo)mBaseInfo;
                    if (imInfo != null) {
                        if (isFieldsEmptyOrDeleted()) {
                            imInfo.mIsDeleted = true;
                        } else {
                            // For IM the position is stored as the protocol and the label comes
                            // from Im.getProtocolLabel.
                            imInfo.mProtocol = getSelectedType();
                            imInfo.mData = getContentText();
                            imInfo.mProtocolLabel = Im.getProtocolLabel(getResources(),
                                    imInfo.mProtocol, "").toString();
                            // Positions at or past the end of IM_PROTOCOL_ARRAY are the custom
                            // labels appended in getImTypeAdapter; if the array held 3 entries,
                            // position 3 would be the first custom label, and its spinner text is
                            // saved as mCustomLabel.
                            if (imInfo.mProtocol >= ContactInfo.ImInfo.IM_PROTOCOL_ARRAY.length) {
                                imInfo.mCustomLabel = (String)mTypeSpinner.getSelectedItem();
                            }
                        }
                    }
                    break;
                case RELATION_MODE:
                    ContactInfo.RelationInfo relationInfo = (ContactInfo.RelationInfo)mBaseInfo;
                    if (relationInfo != null) {
                        if (isFieldsEmptyOrDeleted()) {
                            relationInfo.mIsDeleted = true;
                        } else {
                            relationInfo.mType = getSelectedType();
                            relationInfo.mName = getContentText();
                            relationInfo.mLabel = Relation.getTypeLabel(getResources(),
                                    relationInfo.mType, "").toString();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The reverse of updateBaseInfo: the stored type or protocol value is used as the spinner
     * position, and the stored text replaces the field's content.
     */
    public void updateUI() {
        if (mBaseInfo != null) {
            switch (mMode) {
                case PHONE_MODE:
                    ContactInfo.PhoneInfo phoneInfo = (ContactInfo.PhoneInfo)mBaseInfo;
                    if (phoneInfo != null) {
                        setSelectedType(phoneInfo.mType);
                        setContentText(phoneInfo.mNumber);
                    }
                    break;
                case EMAIL_MODE:
                    ContactInfo.EmailInfo emailInfo = (ContactInfo.EmailInfo)mBaseInfo;
                    if (emailInfo != null) {
                        setSelectedType(emailInfo.mType);
                        setContentText(emailInfo.mAddress);
                    }
                    break;
                case IM_MODE:
                    ContactInfo.ImInfo imInfo = (ContactInfo.ImInfo)mBaseInfo;
                    if (imInfo != null) {
                        setSelectedType(imInfo.mProtocol);
                        setContentText(imInfo.mData);
                    }
                    break;
                case RELATION_MODE:
                    ContactInfo.RelationInfo relationInfo = (ContactInfo.RelationInfo)mBaseInfo;
                    if (relationInfo != null) {
                        setSelectedType(relationInfo.mType);
                        setContentText(relationInfo.mName);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void fakeDelete() {
        // Disables both inputs and shows the refresh image; refresh restores all three.
        disableView(mContentView);
        disableView(mTypeSpinner);
        mDeleteIcon.setImageResource(R.drawable.refresh_icon);
    }

    @Override
    protected void refresh() {
        enableView(mContentView);
        enableView(mTypeSpinner);
        mDeleteIcon.setImageResource(R.drawable.ic_delete_circle);
    }

    public boolean validatePattern() {
        boolean result = true;

        switch (mMode) {
            case EMAIL_MODE:
                // Only email is checked, and only when the field has text and the row is not
                // marked deleted; an invalid address sets an error on the field, moves focus to it
                // and makes the method return false.
                if (!TextUtils.isEmpty(getContentText()) && !mIsFakeDeleted
                        && !PatternValidator.getInstance().validateEmail(getContentText())) {
                    mContentView.setError(
                            getResources().getString(R.string.invalid_email_pattern));
                    mContentView.requestFocus();
                    result = false;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Get an Adapter to fill the phone type Item to UI.
     * @return the Adapter of phone type.
     */
    private ArrayAdapter<String> getPhoneTypeAdapter() {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                R.layout.spinner_text_view);
        // Labels are added in the order of PHONE_TYPE_ARRAY, so spinner position i shows the label
        // of the i-th array entry.
        for (int type : ContactInfo.PhoneInfo.PHONE_TYPE_ARRAY) {
           adapter.add(Phone.getTypeLabel(this.getResources(), type, "").toString());
        }

        return adapter;
    }

    /**
     * Get an Adapter to fill the Email type Item to UI.
     * @return the Adapter of Email type.
     */
    private ArrayAdapter<String> getEmailTypeAdapter() {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                R.layout.spinner_text_view);
        for (int type : ContactInfo.EmailInfo.EMAIL_TYPE_ARRAY) {
           adapter.add(Email.getTypeLabel(this.getResources(), type, "").toString());
        }
        return adapter;
    }

    /**
     * Get an Adapter to fill the Im type Item to UI.
     * @return the Adapter of Im type.
     */
    private ArrayAdapter<String> getImTypeAdapter() {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                R.layout.spinner_text_view);
        for (int type : ContactInfo.ImInfo.IM_PROTOCOL_ARRAY) {
           adapter.add(Im.getProtocolLabel(this.getResources(), type, "").toString());
        }
        // Custom IM labels come from a string array resource and are appended after the protocol
        // labels; updateBaseInfo recognises them by position.
        String customs[] = getResources().getStringArray(R.array.custom_im_label);
        adapter.addAll(customs);
        return adapter;
    }

    /**
     * Get an Adapter to fill the Relation type Item to UI.
     * @return the Adapter of Relation type.
     */
    private ArrayAdapter<String> getRelationTypeAdapter() {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                R.layout.spinner_text_view);
        for (int type : ContactInfo.RelationInfo.RELATION_TYPE_ARRAY) {
            adapter.add(Relation.getTypeLabel(this.getResources(), type, "").toString());
        }
        return adapter;
    }

    public void requestContentFocus() {
        if (mContentView != null) {
            mContentView.requestFocus();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The views stay null until init has run, so each one is checked before its state is
        // changed.
        if (mTypeSpinner != null) {
            mTypeSpinner.setEnabled(enabled);
        }
        if (mContentView != null) {
            mContentView.setEnabled(enabled);
        }
        if (mDeleteIcon != null) {
            mDeleteIcon.setEnabled(enabled);
        }
    }
}
