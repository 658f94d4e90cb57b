/*
 * Shows the call history as a list with a date carousel above it, split into the all, missed and
 * frequent categories and narrowed further by search text. Call logs arrive either from a cursor
 * loader through swapDataCursor or from the local Realm store through CallLogManager, and every
 * load runs the same chain: drop ids cached as deleted, attach contact details, build the category
 * list, collect the days it covers, then hand the days to the carousel and the list to the
 * adapter. mCallLogs holds every loaded log and mCallLogsInCategory the shown subset, which in the
 * All category is the very same list object, so clearing and deleting must check for that sharing.
 * Deletions remove rows at once and cache their ids, including those of sub-logs, so a later
 * reload filters them out.
 */
package com.melvitra.voip.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvitra.voip.MainActivity;
import com.melvitra.voip.R;
import com.melvitra.voip.utils.CalendarUtils;
import com.melvitra.voip.utils.GLog;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Registering as CallLogChangeListener lets CallLogManager trigger a full reload through
 * notifyCallLogChange.
 */
public class RecentFragment extends BaseFragment implements CallLogManager.CallLogChangeListener {
    private static final String TAG = "RecentFragment";

    /**
     * The three action button arrays are read by index together, and getActionButtonSize takes the
     * shortest length, so each extra button needs an entry in all three; index 0 is the delete
     * button handled as R.id.action_button_0 in onClick.
     */
    private static final int[] ACTION_BUTTON_IMAGES = new int[]{
            R.drawable.ic_trash_s
    };
    private static final int[] ACTION_BUTTON_COLOR_IDS = new int[]{
            R.color.trash_button_color
    };
    private static final int[] ACTION_BUTTONS_TEXT = new int[] {
            R.string.remove_string
    };

    /**
     * Category index used by getCallLogsByCurrentCategory: 0 all, 1 missed, 2 frequent; any other
     * value falls back to all.
     */
    private int mCurrentCategory;

    /**
     * Every loaded log after deleted ids are removed; clearCallLogs sets it to null before each
     * reload.
     */
    private ArrayList<CallLogInfo> mCallLogs;
    /**
     * Either the same object as mCallLogs (All category, no search) or a separate filtered list,
     * and the adapter is always given this list.
     */
    private ArrayList<CallLogInfo> mCallLogsInCategory;

    /**
     * One Calendar per run of same-day logs in mCallLogsInCategory, in list order; this is the
     * carousel's data and the lookup table for carousel positions.
     */
    private ArrayList<Calendar> mExistingDates;
    /**
     * Day of the list item last seen under the proscenium, so the carousel is scrolled only when
     * that day changes.
     */
    private Calendar mCurrFirstVisibleDate;

    public RecentFragment() {
    }

    public static RecentFragment newInstance() {
        RecentFragment fragment = new RecentFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // category "all"
        mCurrentCategory = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    /**
     * Returns false after rebuilding, so the search view does not treat the query as consumed.
     */
    @Override
    public boolean onSearchViewQueryTextChange(String newText) {
        if (mRecyclerViewAdapter != null) {
            // An empty query rebuilds the unfiltered category list and clears mQueryText, which
            // the adapter also passes to each card.
            if (TextUtils.isEmpty(newText)) {
                mQueryText = null;
                // reset data to categorized originals
                getCallLogsByCurrentCategory();
            } else {
                mQueryText = newText;
                setCategoryDataByFilter(newText);
            }

            // Days and carousel must be recomputed from the new list before the adapter swap, or
            // the carousel would point at days no longer shown.
            getExistingCalendar();
            if (getUserVisibleHint()) {
                updateDataListToKarusel();
            }

            if (mRecyclerViewAdapter != null) {
                mRecyclerViewAdapter.swapDataList(mCallLogsInCategory);
            }
        }
        return false;
    }

    @Override
    protected void setupItemSpaceDecoration() {
        mItemSpaceDecoration = new CustomItemSpacesDecoration();
        mRecyclerView.addItemDecoration(mItemSpaceDecoration);
    }

    @Override
    protected void initAdapter() {
        // The adapter starts on the full list; every later load replaces it with
        // mCallLogsInCategory through swapDataList.
        mRecyclerViewAdapter = new RecentRecyclerViewAdapter(this, this, mCallLogs);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, and a grant starts the loader instead of reading
        // any data directly.
        if (requestCode == 3) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                initDataLoader();
            } else {
                // Permission Denied
                Log.d(TAG, "permission not allow");
            }
        }
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        Log.d(TAG, "onCreateLoader " + this + " " + i);
        CursorLoader loader = null;
        // Only loader id 1 produces a loader; every other id returns null.
        switch (i) {
            case 1:
                loader = CursorLoaderManager.getCallLogsLoader(getContext());
                break;
            case 2:
                bundle.getString("query_key");
                break;
            default:
                break;
        }

        return loader;
    }

    @Override
    public void swapDataCursor(Cursor cursor, boolean isSearch) {
        // The lists are rebuilt only for a new cursor or a search, but the adapter swap below runs
        // every time.
        if (mCurrCursor != cursor || isSearch) {
            clearCallLogs();
            // keep orignial cursor
            mCurrCursor = cursor;
            // Deleted ids must be removed before contacts and categories are built, so hidden rows
            // never reach the category list or the carousel days.
            mCallLogs = CallLogManager.getCallLogInfoFromCursor(mCurrCursor);
            removeDeletedItemFromDataList();
            setContactInfos();
            getCallLogsByCurrentCategory();
            getExistingCalendar();
            if (getUserVisibleHint()) {
                updateDataListToKarusel();
            }
        }

        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.swapDataList(mCallLogsInCategory);
        }
    }

    @Override
    protected boolean shouldGetDataFromLocal() {
        return true;
    }

    @Override
    protected boolean shouldGetFilterDataFromLocal() {
        return shouldGetDataFromLocal();
    }

    @Override
    protected void retrieveDataFromLocalDataBase() {
        clearCallLogs();
        // Each call registers this fragment again as the change listener, and notifyCallLogChange
        // calls back into this method, so any call log change reloads everything from the store.
        mCallLogs = CallLogManager.getInstance().getAllCallLogs(mRealm);
        CallLogManager.getInstance().setDataChangedListener(this);
        removeDeletedItemFromDataList();
        setContactInfos();
        getCallLogsByCurrentCategory();
        getExistingCalendar();
        if (getUserVisibleHint()) {
            updateDataListToKarusel();
        }

        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.swapDataList(mCallLogsInCategory);
        }
        // Run last because it reads mCallLogs, which is only final after the rebuild above.
        updateNoDataTutorial();
    }

    @Override
    protected void updateNoDataTutorial() {
        // Without a view there is no tutorial layout to find, so nothing is changed.
        if (getView() == null) {
            // fragment is not shown to users
            return;
        }

        // The tutorial depends on the full list, not the category list, so an empty missed or
        // frequent category with logs elsewhere still hides it.
        if (mCallLogs == null || mCallLogs.size() == 0) {
            if (mTutorialLayout == null) {
                mTutorialLayout = (ViewGroup)getView().findViewById(R.id.tutorial_layout);
            }
            // Old children are removed before inflating, so repeated calls don't stack tutorial
            // views.
            mTutorialLayout.removeAllViews();
            DataBindingUtil.inflate((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), R.layout.recent_no_data_tutorial_layout, mTutorialLayout, true);
            mTutorialLayout.setVisibility(View.VISIBLE);
            // Edit mode is mActionMode == 1, the same test the adapter uses for showing check
            // boxes.
            if (mActionMode == 1) {
                // no data left while in edit mode, so leave it
                exitEditMode();
            }
        } else {
            if (mTutorialLayout != null) {
                mTutorialLayout.setVisibility(View.GONE);
            }
        }

        if (getUserVisibleHint()) {
            updateMenuItems();
        }
    }

    /**
     * Get permission or available data mode
     *
     * @return 0x100 when there is no call log in the current category, otherwise the mode of the super class
     */
    @Override
    protected int getDataOrPermissionMode() {
        if (mCallLogsInCategory == null || mCallLogsInCategory.size() == 0) {
            return 0x100;
        }

        return super.getDataOrPermissionMode();
    }

    @Override
    public void notifyContactDataChange() {
        // Only contact details change here, so the lists are kept and every row is rebound.
        setContactInfos();
        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyCallLogChange() {
        retrieveDataFromLocalDataBase();
    }

    @Override
    protected void enterEditMode() {
        super.enterEditMode();
    }

    @Override
    public void exitEditMode() {
        super.exitEditMode();
    }

    /**
     * Removes the call logs whose ids are in the cache of deleted items.
     */
    private void removeDeletedItemFromDataList() {
        // The flush thread may drop the cache at any time, so it is read once.
        HashMap<String, Integer> deleted = mDeleteItemIdsCache;
        // Returns early when there is nothing to filter or no cached deletions.
        if (mCallLogs == null
                || deleted == null || deleted.size() == 0) {
            return;
        }

        // Iterating from the end keeps indices of unvisited items valid while removing.
        for (int i = mCallLogs.size() - 1; i >= 0; i--) {
            CallLogInfo callLogInfo = mCallLogs.get(i);
            if (deleted.containsKey(callLogInfo.mId)) {
                mCallLogs.remove(i);
            }
        }
    }

    /**
     * A day is added each time a log's day differs from the last added day, with lastCal null for
     * the first log; for logs at Mon 10:00, Mon 08:00, Sun 20:00 the result is [Mon, Sun].
     */
    private void getExistingCalendar() {
        if (mExistingDates == null) {
            mExistingDates = new ArrayList<>();
        } else {
            mExistingDates.clear();
        }

        // With a null category list the result stays empty, which makes updateProsceniumLayout
        // return early.
        if (mCallLogsInCategory != null) {
            Calendar lastCal = null;
            for (CallLogInfo info : mCallLogsInCategory) {
                Calendar currCal = Calendar.getInstance();
                currCal.setTimeInMillis(info.mEpochDate);
                if (!CalendarUtils.isSameDay(lastCal, currCal)) {
                    mExistingDates.add(currCal);
                    lastCal = currCal;
                }
            }

            GLog.d(TAG, "getExistingCalendar" + mExistingDates.toString() + " " + mExistingDates.size());
        }
    }

    @Override
    protected void updateProsceniumLayout() {
        // The empty checks also ensure getFirstItemInfoBelowProscenium returns an item, not null,
        // for the line below.
        if (mCallLogsInCategory == null || mCallLogsInCategory.size() == 0 ||
                mExistingDates == null || mExistingDates.size() == 0 || mProsceniumLayout == null) {
            return;
        }

        CallLogInfo info = getFirstItemInfoBelowProscenium();
        Calendar firstVisibleDate = Calendar.getInstance();
        firstVisibleDate.setTimeInMillis(info.mEpochDate);
        if (!CalendarUtils.isSameDay(firstVisibleDate, mCurrFirstVisibleDate)) {
            mCurrFirstVisibleDate = firstVisibleDate;
        } else {
            // if the date of the first visible item not changed, keep the current presentation of KaruselLayout.
            return;
        }

        // If no collected day matches, the carousel scrolls to position 0.
        int targetPosition = 0;
        for (int i = 0; i < mExistingDates.size(); i++) {
            Calendar cal = mExistingDates.get(i);
            if (CalendarUtils.isSameDay(mCurrFirstVisibleDate, cal)) {
                targetPosition = i;
                break;
            }
        }

        mProsceniumLayout.scrollKaruselLayout(targetPosition);
    }

    /**
     * Returns the first card, starting at the first visible position, whose bottom lies below the
     * proscenium's real height; both conditions reduce to that test. It falls back to the first
     * item of the category when no holder matches or one is not bound.
     */
    private CallLogInfo getFirstItemInfoBelowProscenium() {
        if (mCallLogsInCategory == null || mCallLogsInCategory.size() == 0) {
            return null;
        }

        CallLogInfo firstInfo = mCallLogsInCategory.get(0);
        for (int i = getFirstVisiblePosition(); i < mCallLogsInCategory.size(); i++) {
            BaseFragment.RecyclerViewAdapter.ViewHolder vh = (BaseFragment.RecyclerViewAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(i);
            if (vh == null) {
                // It's still a probablity, the view holder is recycled again.
                break;
            }

            if ((vh.cardView.getTop() <= mProsceniumLayout.getRealHeight() && vh.cardView.getBottom() > mProsceniumLayout.getRealHeight())
                    || (vh.cardView.getTop() >= mProsceniumLayout.getRealHeight() && vh.cardView.getBottom() > mProsceniumLayout.getRealHeight())) {
                return mCallLogsInCategory.get(i);
            }
        }
        return firstInfo;
    }

    /**
     * Maps an item to the carousel index of its day, returning 0 for a null item, no days, or no
     * match.
     */
    private int getIndexInExistDatesListForItem(CallLogInfo info) {
        if (info == null) {
            return 0;
        }

        if (mExistingDates == null || mExistingDates.size() == 0) {
            return 0;
        }

        Calendar itemCal = Calendar.getInstance();
        itemCal.setTimeInMillis(info.mEpochDate);
        for (int i = 0; i < mExistingDates.size(); i++) {
            Calendar cal = mExistingDates.get(i);
            if (CalendarUtils.isSameDay(cal, itemCal)) {
                return i;
            }
        }

        return 0;
    }

    @Override
    protected int getActionButtonSize() {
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
    public void onClick(View v) {
        // Card sub-buttons carry an action tag and return before the id switch, so super.onClick
        // never sees them.
        if (v.getTag(R.string.action_tag) != null) {
            // it is a views with tag, which is an action sub buttons in each list card
            BaseCardView.ActionTags actionTag = (BaseCardView.ActionTags) v.getTag(R.string.action_tag);
            switch (actionTag) {
                case TAG_DELETE:
                    // Cards store the call log id as a String tag; deleteCallLog matches it by
                    // value.
                    String id = (String) v.getTag(R.string.tag_call_log_id);
                    deleteCallLog(id);
                    break;
                case TAG_CHECK_BOX:
                    String callLogId = (String) v.getTag(R.string.tag_call_log_id);
                    // The check box tag stores its new state, which is written into mCheckedSet by
                    // id.
                    boolean checked = (boolean) v.getTag(R.string.tag_call_log_checked);
                    updateCheckedStatusInSet(callLogId, checked);
                default:
                    break;
            }
            return;
        }

        // The delete action button still reaches super.onClick after the deletion.
        switch (v.getId()) {
            case R.id.action_button_0:
                deleteCheckedCallLogs();
                break;
        }
        super.onClick(v);
    }

    @Override
    protected void clickOnCheckAllBox(boolean checked) {
        if (mCallLogsInCategory == null || mCallLogsInCategory.size() == 0) {
            return;
        }

        // Checking adds only the shown logs, while unchecking clears the whole set, including ids
        // selected under another category or filter.
        if (checked) {
            for (CallLogInfo info : mCallLogsInCategory) {
                // Check-all adds only the logs shown in the current category or filter.
                mCheckedSet.add(info.mId);
            }
        } else {
            mCheckedSet.clear();
        }

        updateSelectCountInProsceniumLayout();
        mRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes every log in mCheckedSet from both lists and tells the adapter about each removed
     * row before clearing the selection.
     */
    private void deleteCheckedCallLogs() {
        GLog.d(TAG, "deleteCheckedCallLogs ");
        if (mCheckedSet == null || mCheckedSet.size() == 0 || mCallLogs == null) {
            return;
        }

        GLog.d(TAG, "deleteCheckedCallLogs " + mCheckedSet.size() + " " + mCallLogs.size());
        // cache the deleted ids, change the data-source, then notify change to list
        for (int i = mCallLogs.size() - 1; i >= 0; i--) {
            CallLogInfo info = mCallLogs.get(i);
            if (mCheckedSet.contains(info.mId)) {
                GLog.d(TAG, "deleteCheckedCallLogs remove " + i + ", id: " + info.mId);
                cacheDeletedCallLogId(info);
                // The category position is looked up by identity before removal, since after
                // mCallLogs.remove the shared All list would no longer contain it.
                int position = getPositionInCategory(info);
                mCallLogs.remove(i);
                if (position >= 0) {
                    // When both fields hold the same list, the removal from mCallLogs already
                    // removed it from the category.
                    if (mCallLogsInCategory != mCallLogs) {
                        mCallLogsInCategory.remove(position);
                    }
                    mRecyclerViewAdapter.notifyItemRemoved(position);
                }
            }
        }

        mCheckedSet.clear();

        // update UI
        updateSelectCountInProsceniumLayout();
        updateUIWithDelay();
    }

    /**
     * Removes the first log with the given id; the break ends the loop right after the removal, so
     * the index shift is harmless.
     */
    private void deleteCallLog(String id) {
        if (mCallLogs == null || mCallLogs.size() == 0) {
            return;
        }

        // remove data from list first
        for (int i = 0; i < mCallLogs.size(); i++) {
            CallLogInfo info = mCallLogs.get(i);
            // The ids are compared by value, so an equal id held in a different String object
            // also matches.
            if (TextUtils.equals(info.mId, id)) {
                int position = getPositionInCategory(info);
                mCallLogs.remove(i);
                if (position >= 0) {
                    if (mCallLogsInCategory != mCallLogs) {
                        mCallLogsInCategory.remove(position);
                    }
                    mRecyclerViewAdapter.notifyItemRemoved(position);
                }
                cacheDeletedCallLogId(info);
                break;
            }
        }

        updateUIWithDelay();
    }

    /**
     * Compares by reference, so only the same CallLogInfo object matches; returns -1 when absent
     * or when the category list is null.
     */
    private int getPositionInCategory(CallLogInfo info) {
        if (mCallLogsInCategory != null) {
            for (int i = 0; i < mCallLogsInCategory.size(); i++) {
                if (mCallLogsInCategory.get(i) == info) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Sub-logs are cached too, so their ids are filtered out on the next reload as well.
     */
    private void cacheDeletedCallLogId(CallLogInfo info) {
        cacheDeletedItemId(info.mId, 0);
        if (info.getSubLogs() != null) {
            for (CallLogInfo subInfo : info.getSubLogs()) {
                cacheDeletedItemId(subInfo.mId, 0);
            }
        }
    }

    @Override
    protected void applyDeleteItemToDatabase(Realm realm, String id, int deleteRemoteTiming) {
        // Removes the log with this id through CallLogManager in the given Realm;
        // deleteRemoteTiming is not used.
        CallLogManager.getInstance().deleteCallLog(realm, id);
    }

    /**
     * Sub-logs of each log are cleared before the list itself, and the category list is nulled
     * here as well, because in All mode it is the same list.
     */
    private void clearCallLogs() {
        if (mCallLogs != null) {
            if (mCallLogs.size() == 0) {
                // An empty list only drops the reference and leaves mCallLogsInCategory as it is.
                mCallLogs = null;
            } else {
                // clear children
                for (CallLogInfo info : mCallLogs) {
                    info.clearSubLogs();
                }

                if (mCallLogsInCategory != null) {
                    mCallLogsInCategory.clear();
                    // release the handle to help GC
                    mCallLogsInCategory = null;
                }
                mCallLogs.clear();
                mCallLogs = null;
            }
        }
    }

    private void clearCallLogsInCategory() {
        // A category list shared with mCallLogs must not be cleared, or it would empty the full
        // list too.
        if (mCallLogsInCategory != null && mCallLogsInCategory != mCallLogs) {
            // release the handle to help GC
            mCallLogsInCategory.clear();
            mCallLogsInCategory = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 12345:
                // Starts the add-to-contact screen only when a contact id and a non-empty phone
                // number both came back.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String id = data.getStringExtra("contact_id");
                        if (id != null) {
                            String number = data.getStringExtra("phone_number");
                            if (!TextUtils.isEmpty(number)) {
                                startAddToExistContactActivity(id, number);
                            }
                        }
                    }
                }

                break;
            default:
                break;
        }
    }

    private void startAddToExistContactActivity(String existingId, String phoneNumber) {
        Intent intent = new Intent(getContext(), AddAndEditContactActivity.class);
        intent.putExtra("phone_number", phoneNumber);
        intent.putExtra("contact_id", existingId);
        startActivity(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint is read before super updates it, so the missed call notification is cancelled
        // only on the change from hidden to visible.
        if (!getUserVisibleHint() && isVisibleToUser) {
            // this fragment will be visible to users
            if (getActivity() instanceof MainActivity) {
                ((MainActivity)getActivity()).cancelMissedCallNotification();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // Sends the day list to the carousel once the base class has wired the listeners.
        updateDataListToKarusel();
    }

    private void updateDataListToKarusel() {
        // check on view created
        if (mProsceniumLayout != null && getView() != null) {
            Log.d(TAG, "updateDataListToKarusel " + this);
            // The carousel starts at the day of the item under the proscenium, not at the first
            // day.
            mProsceniumLayout.changeDataListForKaruselLayout(mExistingDates, getIndexInExistDatesListForItem(getFirstItemInfoBelowProscenium()), true);
        }
    }

    @Override
    public void onMiddleViewChanged(Character character) {
        // This fragment's carousel holds dates, so character positions are only logged.
        Log.e(TAG, "Should not get here in this fragment " + this);
    }

    @Override
    public void onMiddleViewChanged(Calendar cal) {
        super.onMiddleViewChanged(cal);

        // Scrolls the list to the first log on the chosen day.
        if (mCallLogsInCategory != null) {
            int targetPosition = 0;
            // Searches the category list shown by the adapter. It falls back to 0 when no log is
            // on that day.
            for (int i = 0; i < mCallLogsInCategory.size(); i++) {
                CallLogInfo info = mCallLogsInCategory.get(i);
                Calendar itemCal = Calendar.getInstance();
                itemCal.setTimeInMillis(info.mEpochDate);

                if (CalendarUtils.isSameDay(itemCal, cal)) {
                    targetPosition = i;
                    break;
                }
            }

            GLog.d(TAG, "onMiddleViewChanged targetPos " + targetPosition + " " + cal);
            scrollToPosition(targetPosition);
        }
    }

    @Override
    protected void showSelectionDialog() {
        // The popup starts on the current category; its answer comes back through
        // onSelectionChanged.
        SelectionPopupWindow popupWindow = new SelectionPopupWindow(getContext(), this, mCurrentCategory, 1);
        popupWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onSelectionChanged(int targetSelection) {
        GLog.d(TAG, "onSelectionChanged new selection " + targetSelection);
        mCurrentCategory = targetSelection;
        getCallLogsByCurrentCategory();
        getExistingCalendar();
        if (getUserVisibleHint()) {
            updateDataListToKarusel();
        }
        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.swapDataList(mCallLogsInCategory);
        }
        // A category change always resets the list to the top.
        scrollToPosition(0);
    }

    /**
     * Looks each number up once per pass and reuses the result for later logs with that number.
     * Numbers with no contact are looked up again for every log, and their existing mContactInfo
     * is left as it was.
     */
    private void setContactInfos() {
        if (mCallLogs != null && mCallLogs.size() != 0) {
            HashMap<String, ContactInfo> infoHashMap = new HashMap<>();
            for (CallLogInfo info : mCallLogs) {
                if (infoHashMap.containsKey(info.mNumber)) {
                    // Later logs with a known number get a fresh copy, replacing any object they
                    // held.
                    info.mContactInfo = new ContactInfo(infoHashMap.get(info.mNumber));
                    continue;
                }

                ContactInfo contactInfo = GlobalContactManager.getInstance().getContactInfoByPhoneNumber(info.mNumber);
                if (contactInfo != null) {
                    infoHashMap.put(info.mNumber, contactInfo);
                    if (info.mContactInfo == null) {
                        info.mContactInfo = new ContactInfo(contactInfo);
                    } else {
                        // update by deep copying the values from source, keeping the existing reference
                        info.mContactInfo.deepCopyFrom(contactInfo);
                    }
                }
            }
            // The map only lives for this pass, so the next call looks every number up again.
            infoHashMap.clear();
        }
    }

    private void getCallLogsByCurrentCategory() {
        // With no logs the category list is left untouched, so the previous value remains.
        if (mCallLogs == null || mCallLogs.size() == 0) {
            return;
        }

        // 0: all, 1: missed, 2: frequent
        switch (mCurrentCategory) {
            case 0:
                setDataListToAllCategory();
                break;
            case 1:
                setDataListToMissedCategory();
                break;
            case 2:
                setDataListToFrequentCategory();
                break;
            default:
                setDataListToAllCategory();
                break;
        }

        // mCallLogsInCategory is non-null here because every branch above assigns it.
        GLog.d(TAG, "getCallLogsByCurrentCategory " + mCurrentCategory + " " + mCallLogsInCategory.size() + " " + mCallLogs.size());
    }

    private void setDataListToAllCategory() {
        // The old list is released first; after this mCallLogsInCategory and mCallLogs are the
        // same object.
        clearCallLogsInCategory();
        // in All mode, do not need a new list, assign the pointer of callLogs as the output
        mCallLogsInCategory = mCallLogs;
    }

    private void setDataListToMissedCategory() {
        // traverse all cells and check if it's categorized as missed
        clearCallLogsInCategory();
        // A new list is built, so later removals from it don't touch mCallLogs.
        mCallLogsInCategory = new ArrayList<>();
        for (CallLogInfo info : mCallLogs) {
            if (info.isMissedCall()) {
                mCallLogsInCategory.add(info);
            }
        }
    }

    private void setDataListToFrequentCategory() {
        clearCallLogsInCategory();
        mCallLogsInCategory = new ArrayList<>();

        // Maps each number to its call count, where a log counts once plus its sub-logs.
        HashMap<String, Integer> mFrequentHashMap = new HashMap<>();

        for (CallLogInfo info : mCallLogs) {
            int count = mFrequentHashMap.get(info.mNumber) == null ? 0 : mFrequentHashMap.get(info.mNumber);
            // For example a log with two sub-logs adds 3 to its number's count.
            mFrequentHashMap.put(info.mNumber, count + 1 + info.getSubLogCount());
        }

        // Sort the occurrence counts of all distinct numbers
        Object[] sortedFrequents = mFrequentHashMap.values().toArray();
        Arrays.sort(sortedFrequents);

        // The baseline is the third-highest count, or the smallest when fewer than three numbers
        // exist; counts {5, 2, 7, 1} sort to [1, 2, 5, 7] and give baseline 5, so only numbers
        // called 5 or 7 times stay. Ties with the baseline are kept, so more than three numbers
        // can appear.
        int baseline = sortedFrequents.length >= 3 ? (int) sortedFrequents[sortedFrequents.length - 3] : (int) sortedFrequents[0];

        for (CallLogInfo info : mCallLogs) {
            // Logs keep their original order; only numbers below the baseline are dropped.
            if (mFrequentHashMap.get(info.mNumber) >= baseline) {
                mCallLogsInCategory.add(info);
            }
        }
    }

    /**
     * Filters the current category by prefix: the number must start with the lowercased query, or
     * the family, given or full name must, ignoring case. The category list is rebuilt first, so
     * each keystroke filters from the unfiltered category.
     */
    private void setCategoryDataByFilter(String query) {
        mQueryText = query.toLowerCase();
        getCallLogsByCurrentCategory();
        if (mCallLogsInCategory != null && mCallLogsInCategory.size() != 0) {
            ArrayList<CallLogInfo> sourceList = mCallLogsInCategory;
            // A new list is used so that in All mode the shared mCallLogs list is not cut down.
            mCallLogsInCategory = new ArrayList<>();

            for (CallLogInfo callLogInfo : sourceList) {
                if (!TextUtils.isEmpty(callLogInfo.mNumber) && callLogInfo.mNumber.startsWith(mQueryText)) {
                    mCallLogsInCategory.add(callLogInfo);
                } else if (callLogInfo.mContactInfo != null && callLogInfo.mContactInfo.getNameInfo() != null) {
                    ContactInfo.NameInfo nameInfo = callLogInfo.mContactInfo.getNameInfo();
                    if (!TextUtils.isEmpty(nameInfo.mFamilyName) && nameInfo.mFamilyName.toLowerCase().startsWith(mQueryText)) {
                        mCallLogsInCategory.add(callLogInfo);
                    } else if (!TextUtils.isEmpty(nameInfo.mGivenName) && nameInfo.mGivenName.toLowerCase().startsWith(mQueryText)) {
                        mCallLogsInCategory.add(callLogInfo);
                    } else if (!TextUtils.isEmpty(nameInfo.getFullName()) && nameInfo.getFullName().toLowerCase().startsWith(mQueryText)) {
                        mCallLogsInCategory.add(callLogInfo);
                    }
                }
            }
        }
    }

    private class RecentRecyclerViewAdapter extends RecyclerViewAdapter<CallLogInfo> {
        public RecentRecyclerViewAdapter(Fragment fragment, View.OnClickListener clickListener, ArrayList<CallLogInfo> datas) {
            super(fragment, clickListener, datas);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            CallLogInfo callLogInfo = mDatas.get(position);
            if (callLogInfo == null) {
                throw new IllegalStateException("Data should not be null");
            }

            // Only the recent card type implements CallLogItemUpdateInterface, which the cast
            // below relies on.
            if (!(holder.cardView instanceof ListCardViewInRecent)) {
                throw new IllegalStateException("This card view should be just for recent fragment");
            }

            holder.id = callLogInfo.mId;
            ((CallLogItemUpdateInterface)(holder.cardView)).updateView(callLogInfo, position, -1, mQueryText, mActionMode == 1);
            if (mActionMode == 1) {
                // The check box is looked up only in edit mode and is set from mCheckedSet on
                // every bind, so recycled rows don't keep a stale state.
                holder.checkBox = (AppCompatCheckBox) holder.cardView.findViewById(R.id.check_box);
                holder.checkBox.setChecked(mCheckedSet.contains(callLogInfo.mId));
            }
        }
    }

    /**
     * Implemented by the recent card views; onBindViewHolder casts each card to it to pass the
     * log, position, query and edit mode.
     */
    public interface CallLogItemUpdateInterface {
        void updateView(CallLogInfo info, int position, int flags, String query, boolean editMode);
    }
}
