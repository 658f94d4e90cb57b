/*
 * Lists the contacts a user can pick from inside SelectContactActivity. newInstance stores the
 * favorite flag in the arguments, and the data-loading overrides read it back to offer either only
 * non-favorite contacts or all of them. Once attached to a SelectContactActivity, the fragment
 * takes that activity's layout and registers its listeners. A clicked card is handed to the
 * activity's returnSelectedContactId, which ends the selection.
 */
package com.melvitra.voip.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;

import com.melvitra.voip.R;
import com.melvitra.voip.utils.GLog;

import java.util.ArrayList;

public class SelectContactFragment extends BaseContactFragment {

    private static final String TAG = "SelectContactFragment";

    /**
     * Arguments are kept by the framework across recreation, so the flag stays available to
     * retrieveDataFromLocalDataBase and getOnlyForAppContacts.
     */
    public static SelectContactFragment newInstance(boolean isSelectFavorite) {
        Log.d(TAG, "newInstance " + isSelectFavorite);
        SelectContactFragment manFragment = new SelectContactFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_select_favorite", isSelectFavorite);
        manFragment.setArguments(args);

        return manFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GLog.d(TAG, "onActivityCreated " + this);
        // The layout must be assigned before setListeners runs. Under any other host activity
        // neither step happens.
        if (getActivity() instanceof SelectContactActivity) {
            mProsceniumLayout = ((SelectContactActivity) getActivity()).getProsceniumLayout();
            setListeners();
        }
    }

    @Override
    protected void initAdapter() {
        // The adapter's click listener is the host activity cast to View.OnClickListener, so card
        // clicks go to SelectContactActivity.onClick. A host that does not implement the interface
        // throws ClassCastException here.
        View.OnClickListener listener = (View.OnClickListener) getActivity();
        mRecyclerViewAdapter = new ContactBaseAdapter(this, listener, null);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "onCreateLoader " + id);
        CursorLoader loader = null;
        // Loader id 1 loads all contact data, and id 2 filters by the string under "query_key" in
        // args. Id 2 therefore needs non-null args, and any other id yields a null loader.
        switch (id) {
            case 1:
                loader = CursorLoaderManager.getContactDataLoader(getContext());
                break;
            case 2:
                String query = args.getString("query_key");
                loader = CursorLoaderManager.getContactDataLoader(getContext(), query);
                break;
        }
        return loader;
    }

    @Override
    protected void retrieveDataFromLocalDataBase() {
        // Each old entry is cleared before the list itself is dropped, so no stale ContactInfo
        // objects remain from the previous load.
        if (mDataList != null) {
            for (ContactInfo info : mDataList) {
                info.clear();
            }
            mDataList.clear();
            mDataList = null;
        }

        // Picking a favorite offers only non-favorite contacts, since favorites cannot be selected
        // again; picking a contact to add to offers them all.
        mDataList = getArguments().getBoolean("is_select_favorite")
                ? LocalContactManager.getInstance().getAllUnFavoriteContacts()
                : LocalContactManager.getInstance().getAllContacts();
        // The list is sorted first and then stripped of deleted entries. It reaches the adapter
        // only if the adapter already exists; otherwise it stays in mDataList alone.
        sortAndUpdateDataList();
        removeDeletedItemFromDataList();

        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.swapDataList(mDataList);
        }
    }

    @Override
    protected ArrayList<ContactInfo> getOnlyForAppContacts() {
        return getArguments().getBoolean("is_select_favorite")
                ? LocalContactManager.getInstance().getAllUnFavoriteOnlyForAppContacts()
                : LocalContactManager.getInstance().getAllOnlyForAppContacts();
    }

    @Override
    public void onClick(View view) {
        // Unlike the activity's own handler, this forwards only while the host is a
        // SelectContactActivity.
        if (view instanceof BaseCardView) {
            String contactId = (String) view.getTag(R.string.tag_contact_or_data_id);
            boolean isFromLocalDB = (boolean) view.getTag(R.string.tag_contact_is_from_local);
            if (getActivity() instanceof SelectContactActivity) {
                ((SelectContactActivity) getActivity()).returnSelectedContactId(contactId, isFromLocalDB);
            }
        }
    }
}
