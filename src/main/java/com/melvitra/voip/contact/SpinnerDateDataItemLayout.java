/*
 * A contact row for a birthday or another dated event, pairing a type spinner with a date field
 * whose click opens a date picker dialog. In birthday mode the spinner is hidden and the type is
 * fixed to Event.TYPE_BIRTHDAY, while in event mode the spinner position serves as the event type.
 * updateUI and updateBaseInfo move data between the widgets and the inherited mBaseInfo, which is
 * cast to EventInfo in both modes. The dialog is built on the first click and reused on later
 * ones, and pressing OK writes the formatted date into the field.
 */
package com.melvitra.voip.contact;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.melvitra.voip.R;
import com.melvitra.voip.utils.CalendarUtils;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.LocalUtils;

/**
 * UI layout of Birthday and Event.
 */
public class SpinnerDateDataItemLayout extends DataItemLayout implements View.OnClickListener {

    private static final String TAG = "SpinnerDateDataItemLayout";

    private AppCompatSpinner mTypeSpinner;
    private EditText mContentView;
    private ImageView mDeleteIcon;

    private ArrayAdapter mTypeArrayAdapter;

    public static final int BIRTHDAY_MODE = 0x0;
    public static final int EVENT_MODE = 0x1;
    private int mMode;

    private AlertDialog mDatePickerDialog;
    private DatePicker mDatePicker;

    public SpinnerDateDataItemLayout(AddAndEditContactActivity context, int mode) {
        super(context);
        mContext = context;
        mMode = mode;

        init();
    }

    private void init() {
        inflate(getContext(), R.layout.spinner_date_data_item, this);
        mTypeSpinner = (AppCompatSpinner) findViewById(R.id.type);
        mContentView = (EditText) findViewById(R.id.content);
        // Routes clicks on the date field to onClick, which opens the date picker.
        mContentView.setOnClickListener(this);
        LocalUtils.customEditText(mContentView);
        mDeleteIcon = (ImageView) findViewById(R.id.delete_icon);
        // tag identifying the delete icon of a contact item
        mDeleteIcon.setTag(209);
        mDeleteIcon.setOnClickListener(mClickListener);

        switch (mMode) {
            case BIRTHDAY_MODE:
                mTypeArrayAdapter = getBirthdayTypeAdapter();
                // The spinner is hidden but still receives the one-entry birthday adapter below,
                // so selection calls work the same in both modes.
                mTypeSpinner.setVisibility(View.GONE);
                break;
            case EVENT_MODE:
                mTypeArrayAdapter = getEventTypeAdapter();
                break;
            default:

                break;
        }
        mContentView.setHint(getResources().getString(R.string.date));
        mTypeSpinner.setAdapter(mTypeArrayAdapter);
        // In event mode this selects position 1. The birthday adapter also has one item, so
        // setSelectedType gets 1, but its birthday branch selects position 0 instead.
        setSelectedType(mTypeArrayAdapter.getCount() == 0 ? 0 : 1);
    }

    @Override
    public void updateBaseInfo() {
        if (mBaseInfo != null) {
            ContactInfo.EventInfo eventInfo = (ContactInfo.EventInfo)mBaseInfo;
            if (eventInfo != null) {
                if (isFieldsEmptyOrDeleted()) {
                    eventInfo.mIsDeleted = true;
                } else {
                    eventInfo.mType = getSelectedType();
                    eventInfo.mDate = getContentText();
                    // The label is the string resource that Event.getTypeResource gives for mType;
                    // in birthday mode mType is Event.TYPE_BIRTHDAY rather than a spinner
                    // position.
                    eventInfo.mLabel = getResources().getString(
                            Event.getTypeResource(eventInfo.mType));
                }
            }
        }
    }

    @Override
    protected void fakeDelete() {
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

    @Override
    public boolean isFieldsEmptyOrDeleted() {
        return TextUtils.isEmpty(mContentView.getText()) || mIsFakeDeleted;
    }

    /**
     * Get an Adapter to fill the Birthday type Item to UI.
     * @return the Adapter of Birthday type.
     */
    private ArrayAdapter<String> getBirthdayTypeAdapter() {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                R.layout.spinner_text_view);
        adapter.add(getResources().getString(
                Event.getTypeResource(Event.TYPE_BIRTHDAY)));
        return adapter;
    }

    private ArrayAdapter<String> getEventTypeAdapter() {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                R.layout.spinner_text_view);
        // Labels follow the order of EVENT_TYPE_ARRAY, and getSelectedType returns the raw spinner
        // position, so the two orders must agree.
        for (int type : ContactInfo.EventInfo.EVENT_TYPE_ARRAY) {
           adapter.add(getResources().getString(
                   Event.getTypeResource(type)));
        }
        return adapter;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.content) {
            showDatePickerDialog();
        }
    }

    /**
     * Get the type of the current Item.
     * @return {@link Event#TYPE_BIRTHDAY} in birthday mode, otherwise the position
     *         of the current selected Item in the type spinner.
     */
    public int getSelectedType() {
        // Birthday mode returns the fixed event type constant and ignores the hidden spinner.
        return mMode == BIRTHDAY_MODE ? Event.TYPE_BIRTHDAY : mTypeSpinner.getSelectedItemPosition();
    }

    /**
     * Select the Item at the given position in the type spinner.
     * @param type the position to select; ignored in birthday mode.
     */
    public void setSelectedType(int type) {
        // birthday has fixed type, is Event.TYPE_BIRTHDAY,
        // it can not set type at UI
        if (mMode == BIRTHDAY_MODE) {
            // BIRTHDAY_MODE is 0, used here as position 0, the only entry of the birthday adapter.
            mTypeSpinner.setSelection(BIRTHDAY_MODE);
        } else {
            mTypeSpinner.setSelection(type);
        }
    }

    public void updateUI() {
        if (mBaseInfo != null) {
            ContactInfo.EventInfo eventInfo = (ContactInfo.EventInfo)mBaseInfo;
            if (eventInfo != null) {
                if (mMode == BIRTHDAY_MODE) {
                    setSelectedType(BIRTHDAY_MODE);
                } else {
                    setSelectedType(eventInfo.mType);
                }
                setContentText(eventInfo.mDate);
            }

        }
    }

    public String getContentText() {
        return mContentView.getText().toString();
    }

    public void setContentText(String date) {
        mContentView.setText(date);
    }

    private void showDatePickerDialog() {

        // Picker and dialog are created together on the first call and kept in fields, so a
        // reopened dialog shows the date that was picked last time.
        if (mDatePicker == null || mDatePickerDialog == null) {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(
                  Context.LAYOUT_INFLATER_SERVICE);
            mDatePicker = (DatePicker) li.inflate(R.layout.spinner_date_picker, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setView(mDatePicker).setTitle(R.string.select_date)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The picker is read when OK is pressed, and its year, zero-based month and
                    // day are passed to CalendarUtils for formatting.
                    String text = CalendarUtils.getFormatForContactEditCard(mDatePicker.getYear(),
                            mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                    GLog.d(TAG, "onDateSet " + mDatePicker.getYear() + " " + mDatePicker.getMonth()
                            + " " + mDatePicker.getDayOfMonth() + " " + text);
                    // Filling the field makes the row count as non-empty in
                    // isFieldsEmptyOrDeleted, so updateBaseInfo will store this date.
                    mContentView.setText(text);
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            mDatePickerDialog = builder.create();
        }
        mDatePickerDialog.show();
    }
}
