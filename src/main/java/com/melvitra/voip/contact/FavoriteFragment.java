/*
 * Fragment that lists favorite contacts on top of BaseContactFragment. It listens for favorite
 * data changes from creation until destruction. retrieveDataFromLocalDataBase() reloads the list
 * from LocalContactManager, sorts it, hides items that are pending deletion and swaps the list
 * into the adapter. Adding a favorite opens SelectContactActivity for a result: a contact with one
 * phone number is saved at once on a background thread, and a contact with several numbers opens
 * FavoritePopupWindow. Removing favorites, either the checked ones or a single card, caches the
 * ids, drops the entries from the lists and schedules a UI update; applyDeleteItemToDatabase()
 * later removes them by favorite data id.
 */
package com.melvitra.voip.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.melvitra.voip.R;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.PermissionManager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;

public class FavoriteFragment extends BaseContactFragment {

    private static final String TAG = "FavoriteFragment";

    /**
     * onActivityResult() handles only this request code, and only together with RESULT_OK.
     */
    private static final int ADD_FAVORITE_REQUEST_CODE = 1;

    /**
     * The three arrays are read together by index: index 0 is share (action_button_0) and index 1
     * is remove (action_button_1).
     */
    private static final int[] ACTION_BUTTON_IMAGES = {
            R.drawable.ic_share_s,
            R.drawable.ic_trash_s};
    private static final int[] ACTION_BUTTON_COLOR_IDS = {
            R.color.share_button_color,
            R.color.trash_button_color
    };
    private static final int[] ACTION_BUTTONS_TEXT = {
            R.string.share_string,
            R.string.remove_string
    };

    public static FavoriteFragment newInstance() {

        FavoriteFragment fragment = new FavoriteFragment();

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime, not only while it is visible; the matching
        // removal happens in onDestroy().
        LocalContactManager.getInstance().addFavoriteDataChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalContactManager.getInstance().removeFavoriteDataChangeListener(this);
    }

    /**
     * Loader id 1 loads favorites. Id 2 loads contact data for the "query_key" argument, so args
     * must not be null for it. Any other id returns null.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "onCreateLoader " + this + " " + id);
        CursorLoader cursorLoader = null;
        switch (id) {
            case 1:
                cursorLoader = CursorLoaderManager.getFavoriteContactLoader(getContext());
                break;
            case 2:
                String key = args.getString("query_key");
                cursorLoader = CursorLoaderManager.getContactDataLoader(getContext(), key);
                break;
        }

        return cursorLoader;
    }

    @Override
    protected void retrieveDataFromLocalDataBase() {

        Log.d(TAG, "retrieveDataFromLocalDataBase " + this);

        // Each old entry is cleared before the list is dropped; the adapter gets the new list
        // through swapDataList() below.
        if (mDataList != null) {
            for (ContactInfo contactInfo : mDataList) {
                contactInfo.clear();
            }
            mDataList.clear();
            mDataList = null;
        }

        mDataList = LocalContactManager.getInstance().getAllFavoriteItems(mRealm);
        mContactSortBy = 0;
        sortAndUpdateDataList();
        // Runs after sorting, so items whose deletion is still pending stay hidden across reloads.
        removeDeletedItemFromDataList();

        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.swapDataList(mDataList);
        }

        // Without read-contact permission the tutorial layout is left as it is.
        if (PermissionManager.checkReadContactPermission()) {
            updateNoDataTutorial();
        }
    }

    @Override
    protected ArrayList<ContactInfo> getOnlyForAppContacts() {
        return LocalContactManager.getInstance().getAllFavoriteOnlyForAppContacts();
    }

    @Override
    protected boolean shouldGetDataFromLocal() {
        return true;
    }

    @Override
    protected boolean shouldGetFilterDataFromLocal() {
        return !PermissionManager.checkReadContactPermission();
    }

    @Override
    public void onMenuItemClicked(MenuItem item) {
        Log.d(TAG, "onMenuItemClicked " + item);
        if (item.getItemId() == R.id.action_sort) {
            if (mDataList != null) {
                // Sorting here only reverses the current order in place, for example [A, B, C]
                // becomes [C, B, A]; pressing it again restores the order. The adapter is then
                // told the whole list changed.
                Collections.reverse(mDataList);
                if (mRecyclerViewAdapter != null) {
                    mRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        } else {
            super.onMenuItemClicked(item);
        }
    }

    @Override
    protected int getDataOrPermissionMode() {
        // The permission check comes first, so missing permission returns 512 even when the list
        // is empty; an empty or null list returns 256; otherwise the base class decides.
        int mode;

        if (!PermissionManager.checkReadContactPermission()) {
            mode = 512;
        } else if (mDataList == null || mDataList.size() == 0) {
            mode = 256;
        } else {
            mode = super.getDataOrPermissionMode();
        }

        return mode;
    }

    /**
     * Shows the favorite tutorial layout when there are no favorites, hides it otherwise.
     */
    @Override
    protected void updateNoDataTutorial() {

        if (mDataList == null || mDataList.size() == 0) {
            if (mTutorialLayout == null) {
                // Looked up lazily in the fragment's view, which must already exist at this point.
                mTutorialLayout = (ViewGroup) getView().findViewById(R.id.tutorial_layout);
            }
            // Old children are removed first so repeated calls do not stack several copies of the
            // tutorial.
            mTutorialLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) mTutorialLayout.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.favorite_no_data_tutorial_layout, mTutorialLayout, true);
            mTutorialLayout.setVisibility(View.VISIBLE);

            // Leaves edit mode once the list is empty, for example after the last checked
            // favorites are removed.
            if (mActionMode == 1) {
                exitEditMode();
            }
        } else {
            if (mTutorialLayout != null) {
                mTutorialLayout.setVisibility(View.GONE);
            }
        }
        // Menu items are refreshed only while the fragment is visible to the user.
        if (getUserVisibleHint()) {
            updateMenuItems();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult");

        if (requestCode == ADD_FAVORITE_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {

            String contactID = data.getStringExtra("contact_id");
            // A missing "is_from_local_db" extra defaults to false.
            boolean isFromLocalDB = data.getBooleanExtra("is_from_local_db", false);

            if (contactID != null) {

                ContactInfo selectedContact = new ContactInfo(
                        GlobalContactManager.getInstance().getContactInfoFromCache(mRealm, contactID, isFromLocalDB)
                );

                // No phone number shows a toast, exactly one number is favorited directly, and
                // more than one lets the user pick in the popup.
                if (selectedContact == null || selectedContact.getPhoneItemCount() <= 0) {
                    Toast.makeText(getContext(),
                            R.string.no_phone_number_alert, Toast.LENGTH_LONG).show();
                } else {
                    if (selectedContact.getPhoneItemCount() == 1) {
                        addFavoriteContactDirectly(selectedContact);
                    } else {
                        showFavoritePopupWindow(selectedContact);
                    }
                }
            }
        }
    }

    private void showFavoritePopupWindow(ContactInfo selectdContact) {
        GLog.d(TAG, "showFavoritePopupWindow");

        PopupWindow selectFavoriteNumberWindow = new FavoritePopupWindow(getContext(),
                selectdContact);

        selectFavoriteNumberWindow.showAtLocation(getView(), Gravity.BOTTOM,
                0, 0);
    }

    @Override
    void optionItemAddClicked() {
        startSelectContactActivity();
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick " + view + " " + view.getId());

        switch(view.getId()) {
            case R.id.action_button_0:
                shareCheckedContacts();
                break;
            case R.id.action_button_1:
                unFavoriteCheckedItems();
                break;
            default:
                if (view.getTag(R.string.action_tag) != null) {
                    BaseCardView.ActionTags tag = (BaseCardView.ActionTags) view.getTag(R.string.action_tag);
                    if (tag == BaseCardView.ActionTags.TAG_UN_FAVORITE_ITEM) {
                        String dataId = (String) view.getTag(R.string.tag_contact_or_data_id);
                        // The id and delete-from code come from the card view's tags;
                        // cacheDeletedItemId() keeps them for the later database removal.
                        int fromMode = (Integer) view.getTag(R.string.tag_contact_delete_from);
                        cacheDeletedItemId(dataId, fromMode);

                        int position = (Integer) view.getTag(R.string.tag_contact_position);
                        // The position is in the list the adapter shows (the filtered one while
                        // searching); the entry also leaves mDataList.
                        removeFromDataLists(getShownDataList().get(position));
                        updateUIWithDelay();
                    }
                }
                // The base class also handles the click, after any local removal above.
                super.onClick(view);
                break;
        }
    }

    @Override
    protected int getActionButtonSize() {
        // Taking the smallest of the three array lengths keeps any index within every array; here
        // all three have 2 entries, so 2 buttons.
        return Math.min(Math.min(ACTION_BUTTON_IMAGES.length, ACTION_BUTTON_COLOR_IDS.length), ACTION_BUTTONS_TEXT.length);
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

    @Override
    protected void clickOnCheckAllBox(boolean isChecked) {
        if (isChecked) {
            // Select-all checks only the entries currently shown, which is the filtered list while
            // searching. Entries are keyed by favorite data id, so two favorited numbers of one
            // contact count as two items.
            for (ContactInfo info : getShownDataList()) {
                mCheckedSet.add(info.mFavoriteDataId);
            }
        } else {
            mCheckedSet.clear();
        }
        updateSelectCountInProsceniumLayout();
        mRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isItemChecked(ContactInfo contactInfo) {
        return mCheckedSet.contains(contactInfo.mFavoriteDataId);
    }

    private void unFavoriteCheckedItems() {
        GLog.d(TAG, "unFavoriteCheckedItems ");

        if (null == mCheckedSet || mCheckedSet.size() == 0) {
            return;
        }

        GLog.d(TAG, "unFavoriteCheckedItems " + mCheckedSet.size());

        if (mCheckedSet != null) {
            for (String str : mCheckedSet) {
                // Bulk removal always caches delete-from mode 0; single removals take their mode
                // from the view's tag.
                cacheDeletedItemId(str, 0);
            }
        }

        // The loop walks backward so that removing an entry does not shift the next unvisited
        // index.
        for (int i = mDataList.size() - 1; i >= 0; i--) {
            ContactInfo contactInfo = mDataList.get(i);
            if (mCheckedSet.contains(contactInfo.mFavoriteDataId)) {
                removeFromDataLists(contactInfo);
            }
        }
        // Cleared before the UI update so no entry stays checked.
        mCheckedSet.clear();
        updateUIWithDelay();
    }

    @Override
    protected void applyDeleteItemToDatabase(Realm realm, String favoriteDataId, int fromMode) {
        // fromMode does not affect this removal; only the favorite data id is used.
        LocalContactManager.getInstance()
                .removeFavoriteItemByDataId(realm, favoriteDataId);
    }

    public void startSelectContactActivity() {
        Intent intent = new Intent(getContext(), SelectContactActivity.class);
        intent.putExtra("is_select_favorite", true);
        startActivityForResult(intent, ADD_FAVORITE_REQUEST_CODE);
    }

    private void addFavoriteContactDirectly(ContactInfo contactInfo) {
        if (contactInfo == null) {
            return;
        }

        // The contact is starred and its first phone number is marked as favorite before saving.
        // The write runs on a new thread with its own Realm instance, because a Realm instance
        // cannot be used across threads, and that instance is closed afterward.
        contactInfo.mStarred = 1;
        if (contactInfo.getPhoneItemCount() > 0) {
            contactInfo.getPhoneList().get(0).mIsFavorite = 1;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Realm realm = Realm.getDefaultInstance();
                    LocalContactManager.getInstance().updateFavoriteItems(realm, contactInfo);
                    realm.close();
                }
            }).start();
        }
    }

}
