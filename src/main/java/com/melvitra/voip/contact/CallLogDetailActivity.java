/*
 * Shows the call history of one phone number on top of the contact detail screen inherited from
 * ContactDetailActivity, and offers to create a contact or add the number to an existing one when
 * no contact matches. The number, a start epoch and a log count come from intent extras. The
 * contact part is resolved either by a phone-lookup loader or by GlobalContactManager; on a match
 * mContactId is set and the parent's loading fills the contact layout. The call-log part queries
 * Realm by number, filters by epoch and count, and rebuilds mCallLogsLayout on every Realm change,
 * after which updatePhoneItemForCallLog marks the matching phone row. Deleting removes every shown
 * log and its sub-logs, then closes the screen.
 */
package com.melvitra.voip.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvitra.voip.R;
import com.melvitra.voip.db.contact.RecentCallsData;
import com.melvitra.voip.utils.CalendarUtils;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.ImageUtils;
import com.melvitra.voip.utils.PermissionManager;
import com.melvitra.voip.utils.PhoneNumberUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;

public class CallLogDetailActivity extends ContactDetailActivity {
    private static final String TAG = "CallLogDetailActivity";

    /**
     * Loader ids handled here; any other id is passed on to the parent's loader callbacks.
     */
    private static final int CALL_LOG_LOADER = 2;
    private static final int CONTACT_DATA_LOADER = 3;

    private String mPhoneNumber;
    /**
     * Together with mLogAmount, bounds which logs getLogByNumberDate returns; both default to 0
     * when the extra is absent.
     */
    private long mStartEpoc;
    private int mLogAmount;
    protected TextView mCreateNewContactButton;
    protected TextView mAddToExistContactButton;

    private ArrayList<CallLogInfo> mCallLogInfos;
    private LinearLayout mCallLogsLayout;
    /**
     * Kept as a field so the Realm change listener stays attached and can be detached in
     * deleteCallLogs.
     */
    RealmResults<RecentCallsData> mCallLogDataObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // get phone number and call log range
        mPhoneNumber = getIntent().getStringExtra("phone_number");
        // The extras are read before super.onCreate, so the fields are already set if the parent's
        // creation calls the overridden hooks.
        mStartEpoc = getIntent().getLongExtra("call_log_epoc", 0);
        mLogAmount = getIntent().getIntExtra("call_log_amount", 0);

        super.onCreate(savedInstanceState);

        // An empty or missing number closes the screen.
        if (TextUtils.isEmpty(mPhoneNumber)) {
            finish();
        }

        GLog.d(TAG, "onCreate mPhoneNumber " + mPhoneNumber);
    }

    @Override
    protected void setupUI() {
        super.setupUI();

        mCallLogsLayout = (LinearLayout) findViewById(R.id.call_logs);
        // The inherited delete button is relabelled; its click is routed to deleteCallLogs in
        // onClick.
        mDeleteContactButton.setText(R.string.delete_call_log);
        setLayoutBgColorAndVis(mCallLogsLayout, true);
    }

    @Override
    protected void initDataLoader() {
        // With contacts permission and data not taken from the local DB, the number is resolved by
        // the system phone lookup; otherwise the local contact cache is searched.
        if (PermissionManager.checkReadContactPermission() && !mIsFromLocalDB) {
            getSupportLoaderManager().initLoader(CONTACT_DATA_LOADER, null, this);
        } else {
            findContactByNumberInLocal();
        }

        if (PermissionManager.checkReadCallLogPermission()) {
        }

        // Call logs are always read from the local Realm store, whatever the call-log permission.
        retrieveLocalCallLogs();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "onCreateLoader " + id + " " + mPhoneNumber);

        Loader<Cursor> cursorLoader = null;
        switch (id) {
            case CALL_LOG_LOADER:
                cursorLoader = CursorLoaderManager.getCallLogsLoaderByNumber(this, mPhoneNumber);
                break;
            case CONTACT_DATA_LOADER:
                cursorLoader = CursorLoaderManager.getPhoneLookupLoader(this, mPhoneNumber);
                break;
            default:
                cursorLoader =  super.onCreateLoader(id, args);
                break;
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // CALL_LOG_LOADER rebuilds the log rows from a cursor, while CONTACT_DATA_LOADER decides
        // whether a contact exists.
        Log.d(TAG, "onLoadFinished " + data.getCount());

        switch (loader.getId()) {
            case CALL_LOG_LOADER:
                // if we get all call logs from phone number, let's show the detail interface
                mCallLogInfos = CallLogManager.getCallLogInfoFromCursor(data);
                setupCallLogsLayout();
                break;
            case CONTACT_DATA_LOADER:
                // update the contact part of the interface from the phone lookup result
                updateUI(data);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    /**
     * No cursor is kept after onLoadFinished, so a reset has nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(View v) {
        // action_delete deletes the call logs here instead of being handled by the parent.
        switch (v.getId()) {
            case R.id.action_create_new_contact:
                startAddContactActivity();
                break;
            case R.id.action_add_to_existing_contact:
                startSelectContactActivity();
                break;
            case R.id.action_delete:
                deleteCallLogs();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void retrieveLocalCallLogs() {
        // let's query local DB
        mCallLogDataObj = CallLogManager.getInstance().getLogByPhoneNumber(mRealm, mPhoneNumber);
        // With no query result there is no listener and no log rows are shown.
        if (mCallLogDataObj != null) {
            // register change listener, if there is any new incoming call log, it will trigger the listener
            mCallLogDataObj.addChangeListener(new RealmChangeListener<RealmResults<RecentCallsData>>() {
                @Override
                public void onChange(RealmResults<RecentCallsData> element) {
                    // The filtered list is recomputed from the live results on every change, so
                    // new calls for this number appear without reopening the screen.
                    mCallLogInfos = CallLogManager.getInstance().getLogByNumberDate(mCallLogDataObj,
                            mStartEpoc, mLogAmount);
                    setupCallLogsLayout();
                }
            });
            // no matter the listener triggers or not, this part will execute
            // so the call logs shown are consistent with DB.
            mCallLogInfos = CallLogManager.getInstance().getLogByNumberDate(mCallLogDataObj,
                    mStartEpoc, mLogAmount);
            setupCallLogsLayout();
        }
    }

    /**
     * Fallback lookup through the in-memory contact manager; a match loads the contact from the
     * local database, otherwise the no-contact UI is shown.
     */
    private void findContactByNumberInLocal() {
        ContactInfo contactInfo = GlobalContactManager.getInstance().getContactInfoByPhoneNumber(mPhoneNumber);
        if (contactInfo != null) {
            mContactId = contactInfo.mContactID;
            retrieveDataFromLocalDataBase();
        } else {
            showUIForNoExistContact();
        }
    }

    private void setupCallLogsLayout() {
        // Does nothing until setupUI has found the container, so an early callback is harmless.
        if (mCallLogsLayout != null) {
            // remove all previous view
            if (mCallLogsLayout.getChildCount() > 0) {
                mCallLogsLayout.removeAllViews();
            }
            // The rows are rebuilt before updating the phone item, so the missed or recent marker
            // reflects the newly loaded list.
            createView();
            updatePhoneItemForCallLog();
        }
    }

    /**
     * Each parent entry is followed by its sub-logs in order; parents A (with A1, A2) and B give
     * the rows A, A1, A2, B.
     */
    private void createView() {
        if (mCallLogInfos != null) {
            for (CallLogInfo logInfo: mCallLogInfos) {
                View view = createItem(logInfo);
                mCallLogsLayout.addView(view);

                if (logInfo.getSubLogCount() != 0) {
                    ArrayList<CallLogInfo> infos = logInfo.getSubLogs();
                    for (CallLogInfo info: infos) {
                        view = createItem(info);
                        mCallLogsLayout.addView(view);
                    }
                }
            }
        }
    }

    private View createItem(CallLogInfo info) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // create a new dynamic view
        View view = inflater.inflate(R.layout.call_log_detail_item, null, false);
        TextView date = (TextView) view.findViewById(R.id.call_date);
        TextView time = (TextView) view.findViewById(R.id.call_time);
        TextView type = (TextView) view.findViewById(R.id.call_type);
        TextView duration = (TextView) view.findViewById(R.id.call_duration);

        date.setText(CalendarUtils.getSpecificDate(info.mEpochDate));
        time.setText(CalendarUtils.getTime(info.mEpochDate));
        type.setText(getResources().getString(info.getTypeLabelResId()));

        // Missed entries, including zero-duration outgoing calls, show no duration; the others
        // show seconds, such as "42s".
        if (!info.isMissedCall()) {
            duration.setText(String.valueOf(info.mDuration) + "s");
        }

        // The type colour is the missed colour first, then the outgoing colour, and the incoming
        // colour for every other type.
        if (info.isMissedCall()) {
            type.setTextColor(getResources().getColor(R.color.call_log_missing_type_text_color));
        } else if (info.isOutgoingCall()) {
            type.setTextColor(getResources().getColor(R.color.call_log_normal_type_text_color));
        } else {
            type.setTextColor(getResources().getColor(R.color.call_log_incoming_type_text_color));
        }

        return view;
    }

    private void updateUI(Cursor data) {
        // No lookup rows means the number has no contact. Otherwise the first row's _ID becomes
        // mContactId and the parent's data loading fills in the contact details.
        if (data.getCount() == 0) {
            showUIForNoExistContact();
        } else {
            showUIForExistContact();
            // if there is any info in local DB, let's retrieve it from local
            data.moveToFirst();
            String contactId = data.getString(data.getColumnIndex(ContactsContract.Contacts._ID));
            mContactId = contactId;
            super.initDataLoader();
        }
    }

    private void deleteCallLogs() {
        // With nothing loaded, there is nothing to delete and the screen simply closes.
        if (mCallLogInfos == null) {
            finish();
        } else {
            if (mCallLogDataObj != null) {
                // remove change listener so deleting the records does not refresh the UI
                mCallLogDataObj.removeAllChangeListeners();
            }

            // The parent logs and the sub-logs of grouped entries are deleted.
            for (CallLogInfo info : mCallLogInfos) {
                // Records are deleted by mId, one call per parent entry and per sub-log.
                CallLogManager.getInstance().deleteCallLog(mRealm, info.mId);
                if (info.getSubLogCount() != 0) {
                    for (CallLogInfo subInfo : info.getSubLogs()) {
                        CallLogManager.getInstance().deleteCallLog(mRealm, subInfo.mId);
                    }
                }
            }
            finish();
        }
    }

    private void showUIForExistContact() {
        // The menu may not exist yet; onCreateOptionsMenu applies the same visibility later from
        // mContactId.
        if (mMenu != null) {
            mMenu.findItem(R.id.action_edit).setVisible(true);
            mMenu.findItem(R.id.action_add).setVisible(false);
        }

        // The button fields are only set by showUIForNoExistContact, so they are null if that UI
        // has never been shown.
        if (mCreateNewContactButton != null) {
            ((View) mCreateNewContactButton.getParent()).setVisibility(View.GONE);
        }

        if (mAddToExistContactButton != null) {
            ((View) mAddToExistContactButton.getParent()).setVisibility(View.GONE);
        }
    }

    private void showUIForNoExistContact() {
        // Without a contact, the header is set up here, since no contact data will arrive to do
        // it.
        setupHeaderAndBgColor();
        if (mMenu != null) {
            mMenu.findItem(R.id.action_edit).setVisible(false);
            mMenu.findItem(R.id.action_add).setVisible(true);
        }

        mCreateNewContactButton = (TextView) findViewById(R.id.action_create_new_contact);
        ((View) mCreateNewContactButton.getParent()).setVisibility(View.VISIBLE);
        mCreateNewContactButton.setOnClickListener(this);

        mAddToExistContactButton = (TextView) findViewById(R.id.action_add_to_existing_contact);
        ((View) mAddToExistContactButton.getParent()).setVisibility(View.VISIBLE);
        mAddToExistContactButton.setOnClickListener(this);

        setDefaultPhoto();
        // The formatted phone number stands in for the contact name.
        mNameTextView.setText(PhoneNumberUtils.formatPhoneNumber(mPhoneNumber));

        hideFloatingButtons();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (menu != null) {
            // A null mContactId means no contact matched, so only the add action is offered.
            if (mContactId == null) {
                menu.findItem(R.id.action_edit).setVisible(false);
                menu.findItem(R.id.action_add).setVisible(true);
            } else {
                menu.findItem(R.id.action_edit).setVisible(true);
                menu.findItem(R.id.action_add).setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = false;

        if (id == R.id.action_add) {
            // The add action opens a popup at the bottom of the screen, anchored on the call-log
            // container.
            showAddContactPopupWindow(mCallLogsLayout);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 12345 is the request code passed in startSelectContactActivity; a successful pick
        // returns the chosen contact id.
        if (requestCode == 12345 && resultCode == Activity.RESULT_OK) {
            String id = data.getStringExtra("contact_id");
            Log.d(TAG, "onActivityResult " + id);
            if (!TextUtils.isEmpty(id)) {
                startAddToExistContactActivity(id);
            }
        }
    }

    /**
     * The parent rebuilds the phone rows here, so the call-log marker is applied again. Because
     * the logs and the contact may load in either order, both this path and setupCallLogsLayout
     * call updatePhoneItemForCallLog.
     */
    @Override
    protected void setupLayoutForContact() {
        super.setupLayoutForContact();

        updatePhoneItemForCallLog();
    }

    /**
     * The first entry of mCallLogInfos decides the marker, and only the first phone row whose
     * number matches mPhoneNumber is updated before the loop breaks. A missed entry gets the
     * missed label, a missed-colour badge and a missed-colour second line; any other entry gets
     * the recent label with the accent colour.
     */
    private void updatePhoneItemForCallLog() {
        if (mPhonesLayout != null && mCallLogInfos != null && mCallLogInfos.size() != 0) {
            boolean isMissingCall = mCallLogInfos.get(0).isMissedCall();
            for (int i = 0; i < mPhonesLayout.getChildCount(); i++) {
                View view = mPhonesLayout.getChildAt(i);
                if (view != null && view.getTag() != null && view.getTag() instanceof ContactInfo.PhoneInfo) {
                    ContactInfo.PhoneInfo info = (ContactInfo.PhoneInfo) view.getTag();
                    if (PhoneNumberUtils.isSamePhoneNumber(info.mNumber, mPhoneNumber)) {
                        TextView callTypeView = (TextView) view.findViewById(R.id.recent_missed_logo);
                        TextView numberTypeView = (TextView) view.findViewById(R.id.second_line);
                        if (callTypeView != null) {
                            callTypeView.setVisibility(View.VISIBLE);
                            if (isMissingCall) {
                                callTypeView.setText(R.string.missed_call_item);
                                callTypeView.setBackground(ImageUtils.getCallTypeDrawableWithColor(this,
                                        R.color.call_log_missing_type_text_color));

                                if (numberTypeView != null) {
                                    numberTypeView.setTextColor(getResources().getColor(R.color.call_log_missing_type_text_color));
                                }
                            } else {
                                callTypeView.setText(R.string.recent_call_item);
                                callTypeView.setBackground(ImageUtils.getCallTypeDrawableWithColor(this,
                                        R.color.dark_theme_white_fragment_color_accent));
                            }

                        }

                        break;
                    }
                }
            }
        }
    }

    private void showAddContactPopupWindow(View button) {
        AddContactPopupWindow popupWindow = new AddContactPopupWindow(this, mPhoneNumber);
        popupWindow.showAtLocation(button,  Gravity.BOTTOM, 0, 0);
    }

    private void startAddContactActivity() {
        // Navigate to the new contact form
        Intent intent = new Intent(this, AddAndEditContactActivity.class);
        intent.putExtra("phone_number", mPhoneNumber);
        startActivity(intent);
    }

    private void startSelectContactActivity() {
        // Navigate to the contact selection list
        Intent intent = new Intent(this, SelectContactActivity.class);
        // Selection is for picking a contact to extend, not for choosing a favorite.
        intent.putExtra("is_select_favorite", false);
        intent.putExtra("phone_number", mPhoneNumber);
        // The request code must match the one checked in onActivityResult.
        startActivityForResult(intent, 12345);
    }

    private void startAddToExistContactActivity(String contactId) {
        // Navigate to the edit form of the selected contact
        Intent intent = new Intent(this, AddAndEditContactActivity.class);
        // Passing both the number and the contact id opens the edit form of that contact with the
        // number to add.
        intent.putExtra("phone_number", mPhoneNumber);
        intent.putExtra("contact_id", contactId);
        startActivity(intent);
    }
}
