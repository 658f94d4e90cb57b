/*
 * Edits one postal address inside the contact editor: a type spinner, six text fields each capped
 * at 30 characters, and a delete icon. updateUI copies an AddressInfo into the views.
 * updateBaseInfo later writes them back into the inherited mBaseInfo, or only marks that record
 * deleted when every field is blank or the inherited fake-delete flag is set. fakeDelete and
 * refresh disable or re-enable the fields and swap the icon between refresh and delete. The type
 * is held as a spinner position, and updateUI hands the same number back to setSelection.
 */
package com.melvitra.voip.contact;

import android.content.Context;
import android.provider.ContactsContract;
import android.support.v7.widget.AppCompatSpinner;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.melvitra.voip.R;
import com.melvitra.voip.utils.LocalUtils;

public class AddressDataItemLayout extends DataItemLayout {

    private EditText mStreetView;
    private EditText mStreet2View;
    private EditText mCityView;
    private EditText mStateView;
    private EditText mZipCodeView;
    private EditText mCountryView;
    private ImageView mDeleteIcon;
    private AppCompatSpinner mTypeSpinner;

    /**
     * Filled from ADDRESS_TYPE_ARRAY in order, so spinner position i shows the label of the i-th
     * entry of that array.
     */
    private ArrayAdapter mTypeArrayAdapter;

    public AddressDataItemLayout(Context activity) {
        super(activity);
        // The adapter must exist before init, which attaches it to the spinner.
        mTypeArrayAdapter = getAddressTypeAdapter();
        init();
    }

    public AddressDataItemLayout(Context activity, boolean hideSpinner, boolean hideDeleteIcon) {
        super(activity);
        mTypeArrayAdapter = getAddressTypeAdapter();
        init();
        // Hiding must come after init, because the spinner and icon exist only once the layout is
        // inflated.
        if (hideSpinner) {
            mTypeSpinner.setVisibility(View.GONE);
        }
        if (hideDeleteIcon) {
            mDeleteIcon.setVisibility(View.GONE);
        }
    }

    private void init() {
        inflate(getContext(), R.layout.address_data_item, this);
        mTypeSpinner = (AppCompatSpinner) findViewById(R.id.type);
        mTypeSpinner.setAdapter(mTypeArrayAdapter);
        mTypeSpinner = (AppCompatSpinner) findViewById(R.id.type);
        mStreetView = (EditText) findViewById(R.id.street);
        mStreet2View = (EditText) findViewById(R.id.street2);
        mCityView = (EditText) findViewById(R.id.city);
        mStateView = (EditText) findViewById(R.id.state);
        mZipCodeView = (EditText) findViewById(R.id.zip_code);
        mCountryView = (EditText) findViewById(R.id.country);
        mDeleteIcon = (ImageView) findViewById(R.id.delete_icon);
        // Clicks on the delete icon go to the inherited mClickListener, with this tag set on the
        // view first.
        mDeleteIcon.setTag(209);
        mDeleteIcon.setOnClickListener(mClickListener);

        // Each field gets a fresh filter array holding only a 30-character length filter.
        // setFilters replaces any filters the layout declared, and typed or pasted text beyond 30
        // characters is cut off.
        mStreetView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        mStreet2View.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        mCityView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        mStateView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        mZipCodeView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        mCountryView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

        LocalUtils.customEditText(mStreetView);
        LocalUtils.customEditText(mStreet2View);
        LocalUtils.customEditText(mCityView);
        LocalUtils.customEditText(mStateView);
        LocalUtils.customEditText(mZipCodeView);
        LocalUtils.customEditText(mCountryView);

        // Starts on position 1, the second entry of ADDRESS_TYPE_ARRAY. It falls back to 0 only
        // when the adapter has no entries.
        setSelectedType(mTypeArrayAdapter.getCount() == 0 ? 0 : 1);
    }

    @Override
    public boolean isFieldsEmptyOrDeleted() {
        // Blank means all six fields are empty; a single filled field, such as a city alone,
        // counts as content. The inherited fake-delete flag makes the row count as removed
        // whatever the fields hold.
        return (TextUtils.isEmpty(mStreetView.getText()) && TextUtils.isEmpty(mStreet2View.getText()) &&
                TextUtils.isEmpty(mCityView.getText()) && TextUtils.isEmpty(mStateView.getText()) &&
                TextUtils.isEmpty(mZipCodeView.getText()) && TextUtils.isEmpty(mCountryView.getText())) || mIsFakeDeleted;
    }

    @Override
    protected void fakeDelete() {
        disableView(mStreetView);
        disableView(mStreet2View);
        disableView(mCityView);
        disableView(mStateView);
        disableView(mZipCodeView);
        disableView(mCountryView);
        mDeleteIcon.setImageResource(R.drawable.refresh_icon);
    }

    @Override
    protected void refresh() {
        enableView(mStreetView);
        enableView(mStreet2View);
        enableView(mCityView);
        enableView(mStateView);
        enableView(mZipCodeView);
        enableView(mCountryView);
        mDeleteIcon.setImageResource(R.drawable.ic_delete_circle);
    }

    public void fillInInfoFromLayout(ContactInfo.AddressInfo addressInfo) {
        // Overwrites every field of the given record from the views; mType receives the selected
        // spinner position.
        addressInfo.mType = getSelectedType();
        addressInfo.mStreet = mStreetView.getText().toString();
        addressInfo.mStreet2 = mStreet2View.getText().toString();
        addressInfo.mCity = mCityView.getText().toString();
        addressInfo.mState = mStateView.getText().toString();
        addressInfo.mZipCode = mZipCodeView.getText().toString();
        addressInfo.mCountry = mCountryView.getText().toString();

        // The label is rebuilt from mType on every save, with an empty string as the custom-label
        // fallback.
        addressInfo.mTypeLabel = ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(getResources(),
                addressInfo.mType, "").toString();
    }

    public void updateUI(ContactInfo.AddressInfo addressInfo) {
        // Selects the type before filling the fields. A null string in the record shows as an
        // empty field, since setText(null) displays no text.
        setSelectedType(addressInfo.mType);
        mStreetView.setText(addressInfo.mStreet);
        mStreet2View.setText(addressInfo.mStreet2);
        mCityView.setText(addressInfo.mCity);
        mStateView.setText(addressInfo.mState);
        mZipCodeView.setText(addressInfo.mZipCode);
        mCountryView.setText(addressInfo.mCountry);
    }

    public int getSelectedType() {
        return mTypeSpinner.getSelectedItemPosition();
    }

    public void setSelectedType(int position) {
        mTypeSpinner.setSelection(position);
    }

    @Override
    public void updateBaseInfo() {
        // mBaseInfo is set by the base class; when it is null the call does nothing.
        ContactInfo.AddressInfo addressInfo = (ContactInfo.AddressInfo) mBaseInfo;

        if (addressInfo != null) {
            boolean isAllFieldEmpty = isFieldsEmptyOrDeleted();
            // A blank or fake-deleted row only gets mIsDeleted set. The record's earlier field
            // values are left as they were.
            if (isAllFieldEmpty) {
                addressInfo.mIsDeleted = true;
            } else {
                fillInInfoFromLayout(addressInfo);
            }
        }
    }

    /**
     * Uses the inherited mContext, so the base constructor must already have set it. This method
     * runs right after super in both constructors.
     */
    private ArrayAdapter<String> getAddressTypeAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                R.layout.spinner_text_view);
        for (int type : ContactInfo.AddressInfo.ADDRESS_TYPE_ARRAY) {
            adapter.add(ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(getResources(), type,
                    "").toString());
        }

        return adapter;
    }

    public void requestContentFocus() {
        if (mStreetView != null) {
            mStreetView.requestFocus();
        }
    }
}
