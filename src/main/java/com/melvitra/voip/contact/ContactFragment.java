/*
 * Shows the contact list with the user's own profile pinned as the first row, on top of the list,
 * loader, selection and delete handling of BaseContactFragment. The profile has two sources, a
 * cursor loader and a Realm object for the current account whose change listener keeps the row
 * current. Both rebuild the ContactInfo held in mMyProfilerContact and put it back at index 0 of
 * mDataList. The list rebuild, clear, select-all and check-box paths skip that object by
 * reference, so the profile is never cleared or checked along with the contacts. The inner adapter
 * gives the profile row its own view type and card.
 */
package com.melvitra.voip.contact;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.melvitra.voip.R;
import com.melvitra.voip.db.contact.MyProfileData;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.PermissionManager;
import com.melvitra.voip.utils.ThemeUtils;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmModel;

import java.util.ArrayList;

public class ContactFragment extends BaseContactFragment {
    private static final String TAG = "ContactFragment";
    private static final int MY_PROFILE_LOADER = 0;

    /**
     * These three arrays are parallel and indexed by action button: index 0 is share and index 1
     * is remove, matching action_button_0 and action_button_1 in onClick.
     */
    private static final int[] ACTION_BUTTON_IMAGES = new int[]{R.drawable.ic_share_s, R.drawable.ic_trash_s};
    private static final int[] ACTION_BUTTON_COLOR_IDS = new int[]{R.color.share_button_color, R.color.trash_button_color};
    private static final int[] ACTION_BUTTONS_TEXT = new int[]{R.string.share_string, R.string.remove_string};

    private MyProfileData mMyProfileData;
    /**
     * Every pinned-row check compares against this field by reference. It is refilled and then
     * replaced by whatever the fill call returns.
     */
    private ContactInfo mMyProfilerContact;// used for showing in contact list;


    public static ContactFragment newInstance() {
        ContactFragment fragment = new ContactFragment();
        return fragment;
    }

    public ContactFragment() {
        mMyProfileData = null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The profile row object exists from creation, so the reference checks have something to
        // compare against before any profile data arrives.
        mMyProfilerContact = new ContactInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }


    @Override
    protected void initAdapter() {
        mRecyclerViewAdapter = new ContactAdapter(this, this, mDataList);
    }

    @Override
    protected void initDataLoader() {
        super.initDataLoader();
        if (!shouldGetDataFromLocal()) {

        }
        getMyProfileFromLocalDB();
    }

    /**
     * Loader ids: 0 loads the profile, 1 loads all contacts, and 2 loads contacts matching the
     * query_key string taken from args. Any other id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "onCreateLoader " + id);
        Loader<Cursor> loader = null;
        switch (id) {
            case MY_PROFILE_LOADER:
                loader = CursorLoaderManager.getMyProfileLoader(getContext());
                break;
            case 1:
                loader = CursorLoaderManager.getContactDataLoader(getContext());
                break;
            case 2:
                String searchContent = args.getString("query_key");
                loader = CursorLoaderManager.getContactDataLoader(getContext(), searchContent);
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Profile cursors are handled here and every other loader id goes to the base class. An
        // empty profile cursor leaves the previous profile row untouched.
        Log.d(TAG, "onLoadFinished " + loader.getId() + " " + data.getCount() + " " + data);
        switch (loader.getId()) {
            case MY_PROFILE_LOADER:
                if (data.getCount() != 0) {
                    if (mMyProfilerContact == null) {
                        mMyProfilerContact = new ContactInfo();
                    } else {
                        mMyProfilerContact.clear();
                    }
                    // Resets the cursor to before its first row, so the detail reader always gets
                    // it at the same starting position however it was left.
                    data.moveToPosition(-1);
                    mMyProfilerContact = SystemContactManager.getInstance()
                            .getContactDetailInfo(getContext(), data, mMyProfilerContact);
                    Log.d(TAG, "onLoadFinished my profile " + mMyProfilerContact.toString());
                    updateMyProfileInfoInDataList();
                }
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }


    @Override
    protected int getDataOrPermissionMode() {
        int mode;
        if (!PermissionManager.checkReadContactPermission()) {
            mode = 512;
        } else {
            mode = super.getDataOrPermissionMode();
        }
        return mode;
    }

    @Override
    protected void retrieveDataFromLocalDataBase() {
        Log.d(TAG, "retrieveDataFromLocalDataBase " + this);
        // Entries other than the pinned profile are cleared one by one before the list is dropped,
        // so anything else holding them sees them emptied.
        if (mDataList != null) {
            for (ContactInfo info : mDataList) {
                if (info != mMyProfilerContact) {
                    info.clear();
                }
            }
            mDataList.clear();
            mDataList = null;
        }
        mDataList = new ArrayList<>();
    }

    protected ArrayList<ContactInfo> getOnlyForAppContacts() {
        return LocalContactManager.getInstance().getAllOnlyForAppContacts();
    }


    /**
     * The account profile is looked up only while the field is still null. When a profile is
     * found, a change listener rebuilds the row and redraws the list. The row is also built at
     * once, so the list does not wait for a first change.
     */
    private void getMyProfileFromLocalDB() {

        if (mMyProfileData == null) {
            mMyProfileData = LocalContactManager.getInstance().getMyProfileForCurrAccount(mRealm);
            Log.d(TAG, "getMyProfileFromLocalDB " + mMyProfileData);
        }
        if (mMyProfileData != null) {
            mMyProfileData.addChangeListener(new RealmChangeListener<RealmModel>() {
                @Override
                public void onChange(RealmModel element) {
                    Log.d(TAG, "my profile data changes " + mMyProfileData);
                    updateMyProfileInfo();
                    if (mRecyclerViewAdapter != null) {
                        mRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            });
            updateMyProfileInfo();
        }

    }


    private void updateMyProfileInfo() {
        // The rebuild is skipped when the Realm object is no longer valid or has no contact data,
        // so the previous row stays in place.
        if (mMyProfileData != null && mMyProfileData.isValid()
                && mMyProfileData.getMyContactData() != null) {
            if (mMyProfilerContact == null) {
                mMyProfilerContact = new ContactInfo();
            } else {
                mMyProfilerContact.clear();
            }

            // The object returned by the fill call becomes the pinned row, so later reference
            // checks use that returned object.
            mMyProfilerContact = LocalContactManager.getInstance()
                    .setMyProfileContactInfo(mMyProfileData.getMyContactData(), mMyProfilerContact);
            Log.d(TAG, "get my local profile:  " + mMyProfilerContact.toString());
            updateMyProfileInfoInDataList();//just updating list, not full set my profile up.

        }
    }

    protected void sortAndUpdateDataList() {
        // remove mMyProfileData from list before sort list
        // then readd it after sorting finishes .
        if (mDataList != null && mDataList.size() > 0
                && mDataList.get(0) == mMyProfilerContact) {
            mDataList.remove(0);
        }
        super.sortAndUpdateDataList();
        updateMyProfileInfoInDataList();
    }

    @Override
    protected void clearDataList() {
        if (mDataList != null) {
            for (ContactInfo info : mDataList) {
                if (info != mMyProfilerContact) {

                    info.clear();
                }
            }
            mDataList.clear();
            mDataList = null;
        }
    }

    @Override
    protected void clickOnCheckAllBox(boolean shouldCheckAll) {
        if (shouldCheckAll) {
            for (ContactInfo info : getShownDataList()) {
                if (info != mMyProfilerContact) {
                    mCheckedSet.add(info.mContactID);
                }
            }
        } else {
            mCheckedSet.clear();
        }
        updateSelectCountInProsceniumLayout();
        mRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the profile at index 0 of mDataList. It does nothing without read-contacts permission
     * or while the list or profile is missing. The profile borrows the sorting key of the contact
     * after it: if that contact's key is 'ADAM', the profile's key becomes 'ADAM'. When the
     * profile is the only row, its own key is kept.
     */
    private void updateMyProfileInfoInDataList() {
        // check read contact permission first
        if (!PermissionManager.checkReadContactPermission()) {
            return;
        }
        if (mDataList == null || mMyProfilerContact == null) {
            return;
        }
        if (mDataList.size() > 0) {
            if (mDataList.get(0) != mMyProfilerContact) {
                // the first item should be showing my profile;
                mMyProfilerContact.mSortingKey = mDataList.get(0).mSortingKey;
                mDataList.add(0, mMyProfilerContact);
            } else {
                if (mDataList.size() > 1) {
                    mMyProfilerContact.mSortingKey = mDataList.get(1).mSortingKey;
                }
            }
        } else {
            mDataList.add(0, mMyProfilerContact);
        }
    }


    /**
     * When the base class yields no initials, the profile's own sorting key supplies the single
     * index letter. For example, 'ALICE' gives 'A', while an empty key or a first character
     * outside A to Z, such as 'É', gives '#'.
     */
    protected void getExistingInitials() {
        super.getExistingInitials();
        if (mExistingInitials == null) {
            mExistingInitials = new ArrayList<>();
        }
        if (mExistingInitials.size() == 0 && mMyProfilerContact != null) {
            setSortingKeyForMyProfile();
            if(!TextUtils.isEmpty(mMyProfilerContact.mSortingKey)){
                Character first = mMyProfilerContact.mSortingKey.charAt(0);
                if(first >= 'A' && first <= 'Z'){
                    mExistingInitials.add(first);
                } else {
                    mExistingInitials.add('#');
                }
            } else {
                mExistingInitials.add('#');
            }
        }
    }

    /**
     * Picks the key by sort mode: 0 uses the given name, 1 the family name and 2 the company. Any
     * other mode, or missing name or organization info, leaves the key null. Non-empty keys are
     * upper-cased so they can be compared with the A to Z range in getExistingInitials.
     */
    private void setSortingKeyForMyProfile() {
        mMyProfilerContact.mSortingKey = null;
        switch (mContactSortBy) {
            case 0:
                if (mMyProfilerContact.getNameInfo() != null) {
                    mMyProfilerContact.mSortingKey = mMyProfilerContact.getNameInfo().mGivenName;
                }
                break;
            case 1:
                if (mMyProfilerContact.getNameInfo() != null) {
                    mMyProfilerContact.mSortingKey = mMyProfilerContact.getNameInfo().mFamilyName;
                }
                break;
            case 2:
                if (mMyProfilerContact.getOrganizationInfo() != null) {
                    mMyProfilerContact.mSortingKey = mMyProfilerContact.getOrganizationInfo().mCompany;
                }

                break;
            default:
                break;

        }

        if (!TextUtils.isEmpty(mMyProfilerContact.mSortingKey)) {
            mMyProfilerContact.mSortingKey = mMyProfilerContact.mSortingKey.toUpperCase();
        }
    }

    @Override
    protected void optionItemAddClicked() {
        startAddAndEditContactActivity();
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick " + view);
        if (view.getTag(R.string.action_tag) != null) {
            BaseCardView.ActionTags tag = (BaseCardView.ActionTags) view.getTag(R.string.action_tag);
            switch (tag) {
                case TAG_DELETE:
                    String id = (String) view.getTag(R.string.tag_contact_or_data_id);
                    int deleteFrom = (int) view.getTag(R.string.tag_contact_delete_from);
                    fakeDeleteContact(id, deleteFrom);
                    return;
                default:
                    break;
            }
        }
        switch (view.getId()) {
            case R.id.action_button_0:
                shareCheckedContacts();
                break;
            case R.id.action_button_1:
                showDeleteAlertDialog();
                break;
            default:
                super.onClick(view);
                break;
        }
    }


    @Override
    protected int getActionButtonSize() {
        // All three arrays hold two entries, so there are two buttons. Taking the minimum keeps a
        // button index within the shortest array.
        return Math.min(Math.min(ACTION_BUTTON_IMAGES.length, ACTION_BUTTON_COLOR_IDS.length),
                ACTION_BUTTONS_TEXT.length);
    }

    @Override
    protected int[] getActionButtonImages() {
        return ACTION_BUTTON_IMAGES;
    }

    @Override
    protected int[] getActionButtonColorIds() {
        return ACTION_BUTTON_COLOR_IDS;
    }

    @Override
    protected int[] getActionButtonText() {
        return ACTION_BUTTONS_TEXT;
    }

    /**
     * Builds the bulk-delete confirmation from a custom layout. The count shown is the size of the
     * selection when the dialog opens. button2 only dismisses the dialog, while button1, relabeled
     * with the delete text, performs the deletion.
     */
    private void showDeleteAlertDialog() {
        final Dialog dialog = new Dialog(getContext());
        // Below Lollipop the window title is removed, so only the layout's own title view shows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setContentView(R.layout.setting_custom_dialog_layout);
        TextView title = (TextView) dialog.findViewById(android.R.id.title);
        title.setText(R.string.delete_contact_string);
        TextView description = (TextView) dialog.findViewById(android.R.id.message);
        description.setText(String.format(getContext().getResources().
                getString(R.string.delete_contact_by_patch_description), mCheckedSet.size()));
        TextView okButton = (TextView) dialog.findViewById(android.R.id.button2);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView cancelButton = (TextView) dialog.findViewById(android.R.id.button1);
        cancelButton.setText(getString(R.string.delete_uppercase_string));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCheckedContacts();
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Returns at once when nothing is selected. Otherwise it caches each selected id as a pending
     * delete with source 2, then removes the matching rows. The loop runs from the end, so
     * removing a row does not shift the rows still to be visited. The selection and its counter
     * are then reset.
     */
    private void deleteCheckedContacts() {
        GLog.d(TAG, "deleteCheckedContacts ");
        if (mCheckedSet == null || mCheckedSet.size() == 0) {
            return;
        }
        GLog.d(TAG, "deleteCheckedContacts " + mCheckedSet.size());
        if (mCheckedSet != null) {
            for (String id : mCheckedSet) {
                cacheDeletedItemId(id, 2);
            }
        }
        for (int i = mDataList.size() - 1; i >= 0; i--) {
            ContactInfo info = mDataList.get(i);
            if (mCheckedSet.contains(info.mContactID)) {
                removeFromDataLists(info);
            }
        }
        mCheckedSet.clear();
        updateSelectCountInProsceniumLayout();
        updateUIWithDelay();
    }


    /**
     * Searches only the rows currently shown, removes the first row with the id and caches it for
     * deletion. The UI refresh runs even when no row matches.
     */
    private void fakeDeleteContact(String id, int deleteFrom) {
        ArrayList<ContactInfo> shown = getShownDataList();
        for (int i = 0; i < shown.size(); i++) {
            ContactInfo info = shown.get(i);
            if (info.mContactID.equals(id)) {
                removeFromDataLists(info);
                cacheDeletedItemId(info.mContactID, deleteFrom);
                break;
            }
        }
        updateUIWithDelay();
    }

    @Override
    protected void applyDeleteItemToDatabase(Realm realm, String id, int deleteFrom) {
        GlobalContactManager.getInstance().deleteContact(getContext(), realm, id, deleteFrom);
    }

    private void startAddAndEditContactActivity() {
        Intent detailActivityIntent = new Intent(getContext(), AddAndEditContactActivity.class);
        startActivity(detailActivityIntent);
    }

    @Override
    public void onFragmentShowing() {
        super.onFragmentShowing();
        if (mProsceniumLayout != null && mDataList != null && mDataList.size() > 0) {
            mProsceniumLayout.showTutorialOverlayIfNeed(getActivity());
        }
    }


    /**
     * Draws the profile row with its own card and every other row with the standard contact card.
     */
    protected class ContactAdapter extends ContactBaseAdapter {

        private final static int MY_PROFILE_VIEW_TYPE = 100;


        public ContactAdapter(Fragment fragment, View.OnClickListener listener, ArrayList<ContactInfo> datas) {
            super(fragment, listener, datas);
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            ContactInfo contactInfo = mDatas.get(position);
            if (contactInfo != null) {
                holder.id = contactInfo.mContactID;
                if (contactInfo != mMyProfilerContact) {

                    holder.cardView.updateView(
                            position, contactInfo,
                            0, ThemeUtils.getContactImageBGColor(getContext()), mContactSortBy,
                            mActionMode == 1
                    );
                    if (mActionMode == 1) {
                        holder.checkBox = (AppCompatCheckBox) holder.cardView.findViewById(R.id.check_box);
                        holder.checkBox.setChecked(mCheckedSet.contains(contactInfo.mContactID));
                    }
                    if (!TextUtils.isEmpty(mQueryText) && mSearchingResultMap != null) {
                        ContactInfo info = (ContactInfo) mSearchingResultMap.get(holder.id);
                        if (info != null) {
                            holder.cardView.showSearchResult(mQueryText, info);
                        }
                    }
                } else {
                    GLog.d(TAG, "onBindViewHolder mMyProfilerContact " + position + " " + mMyProfilerContact);
                    holder.cardView.updateView(
                            mMyProfilerContact,
                            mActionMode == 1
                    );

                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (mDatas.get(position) == mMyProfilerContact) {
                return 100;
            }
            return 0;
        }

        @Override
        protected View getViewByFragment(ViewGroup parent, int viewType) {
            if (viewType == MY_PROFILE_VIEW_TYPE) {
                MyProfileCardView myProfileCardView = new MyProfileCardView(parent.getContext());
                return myProfileCardView;
            }
            return super.getViewByFragment(parent, viewType);
        }

        @Override
        public int getCheckableItemCount() {
            return getItemCount() - 1;
        }

    }
}
