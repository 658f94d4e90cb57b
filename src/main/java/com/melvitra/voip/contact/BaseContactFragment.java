/*
 * Shared base for fragments that list contacts in a RecyclerView: it builds mDataList from a
 * system contacts cursor plus the subclass's app-only contacts, overlays cached name and
 * organization data, assigns sorting keys for the chosen order and sorts. From the sorted list it
 * derives the initials index shown in the karusel of the proscenium layout, and keeps that index
 * in step with scrolling and with taps on an initial. Searches go through loader id 2 or the local
 * database; either way they fill mSearchingResultMap, which getFilterDataList turns into
 * mFilterDataList for the adapter. Without contact-read permission it shows a tutorial layout and
 * reads local data instead, and checked items can be shared as one multi-vCard Uri.
 */
package com.melvitra.voip.contact;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitra.voip.R;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.PermissionManager;
import com.melvitra.voip.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseContactFragment extends BaseFragment {
    private static final String TAG = "BaseContactFragment";
    /**
     * Full contact list, shown when no query is active; setupDataList rebuilds it from scratch,
     * and clearDataList empties the old list first, so any other holder of the old reference sees
     * it empty.
     */
    protected ArrayList<ContactInfo> mDataList;
    /**
     * Subset of mDataList matching the current search, in mDataList's sorted order; each search
     * empties it and replaces it with a new list.
     */
    private ArrayList<ContactInfo> mFilterDataList;
    /**
     * Distinct first letters of the sorting keys in list order, with at most one '#' and only at
     * the end; feeds the karusel index.
     */
    protected ArrayList<Character> mExistingInitials;
    /**
     * Initial last sent to the karusel by updateProsceniumLayout, so the karusel scrolls only when
     * this changes.
     */
    private Character mCurrFirstVisibleInitial;
    /**
     * 0 sorts by given then family name, 1 by family then given name, 2 by company; any other
     * value keeps the existing keys but still sorts.
     */
    protected int mContactSortBy = 0;
    /**
     * Search hits keyed by contact id; getFilterDataList keeps the mDataList items whose
     * mContactID is a key.
     */
    protected ConcurrentHashMap<String, ContactInfo> mSearchingResultMap;
    /**
     * Subclass hook for contacts that exist only in the app; setupDataList appends them to
     * mDataList before sorting, and null adds nothing.
     */
    abstract protected ArrayList<ContactInfo> getOnlyForAppContacts();

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 1 is handled; an empty result, which Android returns when the request
        // is cancelled, changes nothing.
        if (requestCode != 1) {
            return;
        }

        if (grantResults.length == 0) {
            return;
        }

        // Only the first grant result decides whether the contact loader starts.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initDataLoader();
        } else {
            Log.d(TAG, "permission not allow");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Runs after the base view exists so its findViewById calls can reach the tutorial layout.
        updateNoPermissionTutorial(v);

        return v;
    }

    @Override
    protected void initAdapter() {
        // The adapter starts on the current mDataList; later rebuilds reach it through
        // swapDataList.
        mRecyclerViewAdapter = new ContactBaseAdapter(this, this,
                mDataList);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.d(TAG, "onLoadFinished " + this + " " + loader.getId() + " " + data + " " + data.getCount());
        // Loader id 2 carries search results; every other id goes to the base class.
        switch (loader.getId()) {
            case 2:
                clearSearchingResultMap();
                // Rows are grouped into a map keyed by contact id, replacing the previous map,
                // whose entries were cleared first.
                mSearchingResultMap = SystemContactManager.getInstance().getDataRowsIntoContactMap(getContext(), data);
                // The filter is built from mDataList, so a search shows only contacts already in
                // the full list, in its sorted order.
                getFilterDataList();

                if (mRecyclerViewAdapter != null) {
                    mRecyclerViewAdapter.swapDataList(mFilterDataList);
                }

                // Every new result set starts at the top.
                scrollToPosition(0);

                break;
            default:
                super.onLoadFinished(loader, data);
        }
    }

    @Override
    protected boolean shouldGetDataFromLocal() {
        // Without read-contacts permission the data comes from the local database instead of the
        // system contacts provider.
        return !PermissionManager.checkReadContactPermission();
    }

    protected void updateNoPermissionTutorial(View v) {
        // A null view, as getView() gives when no view exists, leaves everything unchanged.
        if (v != null) {
            if (!PermissionManager.checkReadContactPermission()) {
                // The tutorial container is looked up once and kept in mTutorialLayout.
                if (mTutorialLayout == null) {
                    mTutorialLayout = (ViewGroup) v.findViewById(R.id.tutorial_layout);
                }
                if (mTutorialLayout != null) {
                    // Old children are removed before inflating, so repeated calls don't stack
                    // several tutorial copies.
                    mTutorialLayout.removeAllViews();
                    DataBindingUtil.inflate((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), R.layout.contact_no_permission_tutorial_layout, mTutorialLayout, true);

                    // The link is found through v after the inflate attaches the tutorial; its
                    // click reaches onClick, which opens the app's system settings.
                    TextView chanageSettingView = (TextView) v.findViewById(R.id.tutorial_change_settings);
                    chanageSettingView.setOnClickListener(this);

                    mTutorialLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (mTutorialLayout != null) {
                    mTutorialLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // Pushes the current initials to the karusel when listeners attach, since
        // sortAndUpdateDataList skips that while the fragment is not visible to the user.
        updateDataListToKarusel();
    }

    @Override
    protected void removeListeners() {
        super.removeListeners();
    }

    @Override
    public boolean onSearchViewQueryTextChange(String newText) {
        if (mRecyclerViewAdapter != null) {
            // An empty query returns to the full list through the normal loader; otherwise the
            // query is kept lowercased and trimmed for matching and highlighting, while the loader
            // gets the raw text.
            if (TextUtils.isEmpty(newText)) {
                mQueryText = null;
                initDataLoader();
            } else {
                mQueryText = newText.toLowerCase();
                mQueryText = mQueryText.trim();
                initFilterDataLoader(newText);
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        GLog.d(TAG, "onClick " + v);
        // Action-tagged views come from list cards; only the check box action is handled, using
        // the contact id and checked state stored on the view.
        if (v.getTag(R.string.action_tag) != null) {
            BaseCardView.ActionTags tag = (BaseCardView.ActionTags) v.getTag(R.string.action_tag);
            switch (tag) {
                case TAG_CHECK_BOX:
                    final String contactId = (String) v
                            .getTag(R.string.tag_contact_or_data_id);
                    final boolean checked = (boolean) v
                            .getTag(R.string.tag_contact_checked);
                    updateCheckedStatusInSet(contactId, checked);
                    break;
            }
        } else {
            // Untagged clicks include the tutorial link, and all of them still reach the base
            // class.
            if (v.getId() == R.id.tutorial_change_settings) {
                startSystemSettingActivity();
            }
            super.onClick(v);
        }
    }

    @Override
    protected void setupItemSpaceDecoration() {
        mItemSpaceDecoration = new CustomItemSpacesDecoration();
        mRecyclerView.addItemDecoration(mItemSpaceDecoration);
    }

    @Override
    protected void showSelectionDialog() {
        // The popup opens on the current sort order and reports a new choice through
        // onSelectionChanged.
        final SelectionPopupWindow popupWindow = new SelectionPopupWindow(getContext(),
                this, mContactSortBy, 0);
        popupWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onSelectionChanged(int selection) {
        GLog.d(TAG, "onSelectionChanged " + selection);
        // A new order rebuilds every sorting key and the initials, and any item may move, so the
        // whole adapter is refreshed.
        mContactSortBy = selection;
        sortAndUpdateDataList();

        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyContactDataChange() {
        GLog.d(TAG, "notifyContactDataChange " + this);
        // Without permission the local database is reread; with it, the tutorial is hidden and
        // mCurrCursor is dropped so the next cursor, even the same object, passes swapDataCursor's
        // check and rebuilds the list.
        if (shouldGetDataFromLocal()) {
            retrieveDataFromLocalDataBase();
        } else {
            updateNoPermissionTutorial(getView());
            mCurrCursor = null;
            initDataLoader();
        }
    }

    @Override
    public void onMiddleViewChanged(Character initial) {
        super.onMiddleViewChanged(initial);

        // Scrolls to the first mDataList item whose key starts with the tapped initial; '#'
        // matches the first empty key or one starting outside A-Z, and with no match the position
        // stays 0. Example: keys ANN, BOB, 9X with '#' scroll to 2.
        int targetPos = 0;
        if (mDataList != null) {
            for (int i = 0; i < mDataList.size(); i++) {
                ContactInfo tmp = mDataList.get(i);

                if (initial.equals('#')) {
                    if (TextUtils.isEmpty(tmp.mSortingKey) || tmp.mSortingKey.charAt(0) < 'A' || tmp.mSortingKey.charAt(0) > 'Z') {
                        targetPos = i;
                        break;
                    }
                } else {
                    if (!TextUtils.isEmpty(tmp.mSortingKey) && tmp.mSortingKey.startsWith(initial.toString())) {
                        targetPos = i;
                        break;
                    }
                }
            }

            GLog.d(TAG, "onMiddleViewChanged " + initial + " " + targetPos + " " + this);

            scrollToPosition(targetPos);
        }
    }

    @Override
    public void onMiddleViewChanged(Calendar cal) {
        // Calendar-based middle-view changes don't apply to a contact list and are only logged.
        Log.e(TAG, "Should not get here in this fragment " + this);
    }

    @Override
    public void swapDataCursor(Cursor data, boolean forceRefresh) {
        // The list is rebuilt only for a new cursor or when forced, but the adapter is swapped in
        // every case so it holds the current mDataList.
        if (mCurrCursor != data || forceRefresh) {
            mCurrCursor = data;
            setupDataList(data);
            // Drop items that are marked as deleted but still come back from the cursor
            removeDeletedItemFromDataList();
        }

        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.swapDataList(mDataList);
        }
    }

    protected void removeDeletedItemFromDataList() {
        // The flush thread may drop the cache at any time, so it is read once.
        HashMap<String, Integer> deleted = mDeleteItemIdsCache;
        // Walks backwards so removing index i doesn't shift the items still to be visited.
        if (mDataList != null && deleted != null && deleted.size() != 0) {
            for (int i = mDataList.size() - 1; i >= 0; i--) {
                ContactInfo info = mDataList.get(i);
                if (deleted.containsKey(info.mContactID)) {
                    mDataList.remove(i);
                }
            }
        }
    }

    private void setupDataList(Cursor cursor) {
        Log.d(TAG, "setupDataList " + cursor);

        // The old items are cleared before the new list replaces them.
        clearDataList();

        // Rewinds to before the first row so the manager reads every row even if the cursor was
        // read before.
        cursor.moveToPosition(-1);
        mDataList = SystemContactManager.getInstance().getContactInfoList(cursor);
        // Order matters: the cursor list goes through removeDeletedInAppItems before app-only
        // contacts are appended, cached names then overlay all items, and sorting uses the final
        // names.
        GlobalContactManager.getInstance().removeDeletedInAppItems(mRealm, mDataList);

        addOnlyForAppContacts();
        updateNameCompanyInfoInDataList();

        sortAndUpdateDataList();
    }

    private void updateNameCompanyInfoInDataList() {
        if (mDataList != null) {
            for (ContactInfo info : mDataList) {
                // Items with a cache entry get name and organization objects built from the cached
                // ones; items without one keep the cursor's values.
                ContactInfo cacheInfo = GlobalContactManager.getInstance().getContactInfoFromCache(mRealm, info.mContactID, info.mIsFromLocalDB);
                if (cacheInfo != null && cacheInfo.getNameInfo() != null) {
                    info.setNameInfo(new ContactInfo.NameInfo(cacheInfo.getNameInfo()));
                }
                if (cacheInfo != null && cacheInfo.getOrganizationInfo() != null) {
                    info.setOrganizationInfo(new ContactInfo.OrganizationInfo(cacheInfo.getOrganizationInfo()));
                }
            }
        }
    }
    private void addOnlyForAppContacts() {
        ArrayList<ContactInfo> onlyForAppContacts = getOnlyForAppContacts();
        if (mDataList != null && onlyForAppContacts != null) {
            mDataList.addAll(onlyForAppContacts);
        }
    }

    protected void clearDataList() {
        // Each item is cleared, then the list is emptied and dropped, so any other holder of it
        // sees an empty list.
        if (mDataList != null) {
            for (ContactInfo info : mDataList) {
                info.clear();
            }
            mDataList.clear();
            mDataList = null;
        }
    }

    protected void sortAndUpdateDataList() {
        sortContactList();
        getExistingInitials();

        // The karusel is updated only while the fragment is visible; setListeners catches up
        // later.
        if (getUserVisibleHint()) {
            updateDataListToKarusel();
        }
    }

    private void updateDataListToKarusel() {
        if (mProsceniumLayout != null && getView() != null) {
            Log.d(TAG, "updateDataListToKarusel " + this);
            // The karusel gets the initials and the index of the initial of the item under the
            // proscenium.
            mProsceniumLayout.changeDataListForKaruselLayout(mExistingInitials, getIndexInInitialListForItem(getFirstItemInfoBelowProscenium()), false);
        }
    }

    private void sortContactList() {
        if (mDataList != null && mDataList.size() != 0) {
            GLog.d(TAG, "sortContactList " + mDataList.size());
            // Keys are uppercased so sorting and initials ignore case. Example for order 0: given
            // 'ann', family 'lee' gives 'ANN LEE'; only given gives 'ANN ' with a trailing space;
            // only family gives 'LEE'; neither gives an empty key; no NameInfo gives null.
            switch (mContactSortBy) {
                case 0:
                    for (ContactInfo info : mDataList) {
                        ContactInfo.NameInfo nameInfo = info.getNameInfo();
                        if (nameInfo != null) {
                            if (!TextUtils.isEmpty(nameInfo.mGivenName)) {
                                info.mSortingKey = nameInfo.mGivenName.toUpperCase() + " ";
                            } else {
                                info.mSortingKey = "";
                            }

                            if (!TextUtils.isEmpty(nameInfo.mFamilyName)) {
                                info.mSortingKey = info.mSortingKey + nameInfo.mFamilyName.toUpperCase();
                            } else {
                                info.mSortingKey = "" + info.mSortingKey;
                            }
                        } else {
                            info.mSortingKey = null;
                        }
                    }
                    break;

                case 1:
                    for (ContactInfo info : mDataList) {
                        ContactInfo.NameInfo nameInfo = info.getNameInfo();
                        if (nameInfo != null) {
                            if (!TextUtils.isEmpty(nameInfo.mFamilyName)) {
                                // Same as order 0 with the parts swapped: family 'lee', given
                                // 'ann' gives 'LEE ANN'.
                                info.mSortingKey = nameInfo.mFamilyName.toUpperCase() + " ";
                            } else {
                                info.mSortingKey = "";
                            }

                            if (!TextUtils.isEmpty(nameInfo.mGivenName)) {
                                info.mSortingKey = info.mSortingKey + nameInfo.mGivenName.toUpperCase();
                            } else {
                                info.mSortingKey = "" + info.mSortingKey;
                            }
                        } else {
                            info.mSortingKey = null;
                        }
                    }
                    break;

                case 2:
                    for (ContactInfo info : mDataList) {
                        ContactInfo.OrganizationInfo organizationInfo = info.getOrganizationInfo();
                        // Company order keys on the uppercased company alone; no company gives a
                        // null key.
                        if (organizationInfo != null && !TextUtils.isEmpty(organizationInfo.mCompany)) {
                            info.mSortingKey = organizationInfo.mCompany.toUpperCase();
                        } else {
                            info.mSortingKey = null;
                        }
                    }
                    break;
            }
            // The order comes from ContactInfo's compareTo, which also decides where null and
            // empty keys land.
            Collections.sort(mDataList);
        }
    }

    protected void getExistingInitials() {
        if (mDataList != null) {
            if (mExistingInitials == null) {
                mExistingInitials = new ArrayList<Character>(27); //26 + #
            } else {
                mExistingInitials.clear();
            }

            // Collects distinct first letters, relying on the sort to group equal ones. The first
            // empty key or non A-Z first character adds '#' and stops the scan, so '#' always ends
            // the list. Example: keys ANN, AMY, BOB, 9X give [A, B, #].
            Character lastInitial = null;
            for (ContactInfo info : mDataList) {
                if (TextUtils.isEmpty(info.mSortingKey)) {
                    mExistingInitials.add('#');
                    break;
                }

                Character tmpInitial = info.mSortingKey.charAt(0);

                if (tmpInitial.equals(lastInitial)) {
                    continue;
                }

                if (tmpInitial < 'A' || tmpInitial > 'Z') {
                    mExistingInitials.add('#');
                    break;
                }

                mExistingInitials.add(tmpInitial);
                lastInitial = tmpInitial;
            }

            GLog.d(TAG, "getExistingInitials" + mExistingInitials.toString());
        }
    }

    private void getFilterDataList() {
        // The previous filter list is emptied before a new one is made, so anything still holding
        // it sees it empty.
        if (mFilterDataList != null) {
            mFilterDataList.clear();
            mFilterDataList = null;
        }
        mFilterDataList = new ArrayList<>();
        // Needs a non-null mDataList, and hits keep its order. FavoriteFragment instances also
        // match given names locally: the lowercased name matches if it starts with the query or
        // has a word after a space starting with it, e.g. query 'jo' matches 'Mary Jo'.
        for (ContactInfo contactInfo : mDataList) {
            if (mSearchingResultMap != null && mSearchingResultMap.containsKey(contactInfo.mContactID)) {
                mFilterDataList.add(contactInfo);
            } else if (this instanceof FavoriteFragment) {
                ContactInfo.NameInfo nameInfo = contactInfo.getNameInfo();
                if (nameInfo != null && !TextUtils.isEmpty(nameInfo.mGivenName) && !TextUtils.isEmpty(mQueryText)) {
                    String aliasName = nameInfo.mGivenName.toLowerCase();

                    if (aliasName.startsWith(mQueryText) || aliasName.contains(" " + mQueryText)) {
                        mFilterDataList.add(contactInfo);
                    }
                }
            }
        }
        GLog.d(TAG, "getFilterDataList filter data " + mFilterDataList.size());
    }

    @Override
    protected void retrieveDataFromLocalDataBase(String queryText) {
        // Same steps as the loader id 2 path in onLoadFinished, but the hits come from the local
        // database for the query text.
        clearSearchingResultMap();
        mSearchingResultMap = LocalContactManager.getInstance().getDataRowsIntoContactMap(queryText);
        getFilterDataList();

        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.swapDataList(mFilterDataList);
        }

        scrollToPosition(0);
    }

    @Override
    protected void updateProsceniumLayout() {
        // Nothing to track without items, initials or a proscenium layout.
        if (mDataList == null || mDataList.size() == 0 || mExistingInitials == null || mExistingInitials.size() == 0 || mProsceniumLayout == null) {
            return;
        }

        Character tmpInitial;

        ContactInfo firstVisibleItemInfo = getFirstItemInfoBelowProscenium();

        // The item's first character becomes the initial; an empty key or a character missing from
        // mExistingInitials maps to '#'.
        if (!TextUtils.isEmpty(firstVisibleItemInfo.mSortingKey)) {
            tmpInitial = firstVisibleItemInfo.mSortingKey.charAt(0);
            if (!mExistingInitials.contains(tmpInitial)) {
                tmpInitial = '#';
            }
        } else {
            tmpInitial = '#';
        }

        // Repeated scroll events with the same initial don't re-scroll the karusel.
        if (!tmpInitial.equals(mCurrFirstVisibleInitial)) {
            mCurrFirstVisibleInitial = tmpInitial;

            GLog.d(TAG, "AAA updateProsceniumLayout " + firstVisibleItemInfo.mSortingKey);

            int index = mExistingInitials.indexOf(mCurrFirstVisibleInitial);
            mProsceniumLayout.scrollKaruselLayout(index);
        }
    }

    private ContactInfo getFirstItemInfoBelowProscenium() {
        // The list the adapter shows; with no search result the full list keeps the old fallback.
        ArrayList<ContactInfo> shownList = (!TextUtils.isEmpty(mQueryText) && mFilterDataList != null && mFilterDataList.size() != 0) ? mFilterDataList : mDataList;
        if (shownList == null || shownList.size() == 0) {
            return null;
        }

        ContactInfo firstItemInfo = shownList.get(0);

        // Scans from the first visible position for the first card whose bottom lies below the
        // proscenium's real height; the two checks together reduce to that bottom test. A holder
        // that isn't bound, or a scan with no hit, falls back to item 0.
        for (int i = getFirstVisiblePosition(); i < shownList.size(); i++) {
            BaseFragment.RecyclerViewAdapter.ViewHolder holder = (BaseFragment.RecyclerViewAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                return firstItemInfo;
            }

            if (holder.cardView.getTop() <= mProsceniumLayout.getRealHeight() && holder.cardView.getBottom() > mProsceniumLayout.getRealHeight()
                    || holder.cardView.getTop() >= mProsceniumLayout.getRealHeight() && holder.cardView.getBottom() > mProsceniumLayout.getRealHeight()) {
                return shownList.get(i);
            }
        }

        return firstItemInfo;
    }

    /**
     * Maps an item to its slot in mExistingInitials. A first character not in the list belongs to
     * '#', which getExistingInitials always puts last, hence size - 1, as does an empty key. A null
     * item gives 0.
     */
    private int getIndexInInitialListForItem(ContactInfo info) {
        if (info != null && mExistingInitials != null && mExistingInitials.size() != 0) {
            if (!TextUtils.isEmpty(info.mSortingKey)) {
                if (!mExistingInitials.contains(info.mSortingKey.charAt(0))) {
                    return mExistingInitials.size() - 1;
                } else {
                    return mExistingInitials.indexOf(info.mSortingKey.charAt(0));
                }
            } else {
                return mExistingInitials.size() - 1;
            }
        }
        return 0;
    }

    /** The list on screen: the search result while a query is set, else the full list. */
    protected ArrayList<ContactInfo> getShownDataList() {
        // During a search this is the filter list even when empty, unlike
        // getFirstItemInfoBelowProscenium, which falls back to mDataList.
        return (!TextUtils.isEmpty(mQueryText) && mFilterDataList != null) ? mFilterDataList : mDataList;
    }

    /** Takes the item out of the full list and the list on screen, and tells the adapter its position there. */
    protected void removeFromDataLists(ContactInfo info) {
        ArrayList<ContactInfo> shown = getShownDataList();
        // The position is read before removing, because the adapter is told an index in the shown
        // list; the full list is always changed, and the shown list only when it is a separate
        // list.
        int position = shown.indexOf(info);
        mDataList.remove(info);
        if (position >= 0) {
            if (shown != mDataList) {
                shown.remove(position);
            }
            mRecyclerViewAdapter.notifyItemRemoved(position);
        }
    }

    @Override
    protected void clickOnCheckAllBox(boolean checked) {
        if (checked) {
            // Checking all covers only the shown items during a search, while unchecking clears
            // every id, shown or not.
            for (ContactInfo info : getShownDataList()) {
                mCheckedSet.add(info.mContactID);
            }
        } else {
            mCheckedSet.clear();
        }

        updateSelectCountInProsceniumLayout();
        mRecyclerViewAdapter.notifyDataSetChanged();
    }

    protected void shareCheckedContacts() {
        // Shares the checked contacts as one vCard stream through a chooser, with a toast if no
        // app can take it; the checked set is cleared either way, but only when there was
        // something to share.
        Uri uri = getCheckedContactsUri();

        GLog.d(TAG, "shareCheckedContacts " + uri);

        if (uri != null) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/x-vcard");

            intent.putExtra(Intent.EXTRA_STREAM, uri);

            CharSequence chooseTitle = getText(R.string.share_via);
            Intent chooseIntent = Intent.createChooser(intent, chooseTitle);
            try {
                getContext().startActivity(chooseIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getContext(), R.string.share_error,
                        Toast.LENGTH_SHORT).show();
            }

            mCheckedSet.clear();
        }
    }

    public Uri getCheckedContactsUri() {
        Uri uri;
        if (mCheckedSet == null || mCheckedSet.size() == 0) {
            uri = null;
        } else {
            // Lookup keys of checked mDataList items are joined with ':' and the joined string is
            // encoded onto the multi-vCard Uri. sharedIds lists an id once even when several items
            // share it. Example: checked keys k1 and k2 give the string k1:k2 before encoding.
            StringBuilder uriListBuilder = new StringBuilder();
            HashSet<String> sharedIds = new HashSet<>();
            for (int i = 0; i < mDataList.size(); i++) {
                ContactInfo info = mDataList.get(i);
                if (isItemChecked(info) && sharedIds.add(info.mContactID)) {
                    // A ':' goes only between keys, never before the first.
                    if (!TextUtils.isEmpty(uriListBuilder.toString())) {
                        uriListBuilder.append(':');
                    }
                    uriListBuilder.append(info.mLookUpKey);
                }
            }

            uri = Uri.withAppendedPath(
                    ContactsContract.Contacts.CONTENT_MULTI_VCARD_URI,
                    Uri.encode(uriListBuilder.toString()));

        }

        return uri;
    }

    /** To go Permission Manager Setting **/
    private void startSystemSettingActivity() {
        // Opens this app's details page in system settings, where the user can grant the contacts
        // permission; NEW_TASK lets it start from a context that is not an activity.
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + getContext().getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(i);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }

    private void clearSearchingResultMap() {
        if (mSearchingResultMap != null) {
            // Entries are cleared before the map is dropped, as clearDataList does for the list.
            for (ContactInfo info : mSearchingResultMap.values()) {
                info.clear();
            }
            mSearchingResultMap.clear();
            mSearchingResultMap = null;
        }
    }

    protected boolean isItemChecked(ContactInfo info) {
        // Checks are keyed by contact id, so items sharing an id are checked together.
        return mCheckedSet.contains(info.mContactID);
    }

    /**
     * Binds contact cards, adding the check box state in action mode 1 and search highlighting
     * while a query is set.
     */
    protected class ContactBaseAdapter extends RecyclerViewAdapter<ContactInfo> {
        public ContactBaseAdapter(Fragment fragment, View.OnClickListener itemClickListener,
                                  ArrayList<ContactInfo> datas) {
            super(fragment, itemClickListener, datas);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            GLog.d(TAG, "onBindViewHolder " + position);

            super.onBindViewHolder(holder, position);

            // mDatas is whichever list was last swapped in, full or filtered.
            ContactInfo info = mDatas.get(position);
            if (info != null) {
                holder.id = info.mContactID;
                holder.cardView.updateView(position, info, 0, ThemeUtils.getContactImageBGColor(getContext()), mContactSortBy, mActionMode == 1);

                if (mActionMode == 1) {
                    // The check box is looked up again on each bind because holders are recycled.
                    holder.checkBox = (AppCompatCheckBox) holder.cardView.findViewById(R.id.check_box);
                    holder.checkBox.setChecked(isItemChecked(info));
                }

                if (!TextUtils.isEmpty(mQueryText)) {
                    ContactInfo queryInfo = null;

                    // The highlight prefers the search hit for this contact id and falls back to
                    // the listed item itself, as for FavoriteFragment's local name matches, which
                    // have no map entry.
                    if (mSearchingResultMap != null) {
                        queryInfo = mSearchingResultMap.get(holder.id);
                    }
                    if (queryInfo == null) {
                        queryInfo = info;
                    }

                    if (queryInfo != null) {
                        holder.cardView.showSearchResult(mQueryText, queryInfo);
                    }
                }
            }
        }
    }
}
