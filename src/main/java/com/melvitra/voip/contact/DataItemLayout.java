/*
 * Base row view for one editable contact data item, holding its ContactInfo.BaseInfo and a
 * soft-delete state. deleteOrRefreshDataItem toggles between the fakeDelete and refresh hooks,
 * which subclasses override. It then copies the resulting state into the BaseInfo's mIsDeleted.
 * disableView and enableView give subclasses a shared greyed-out look for inactive views.
 */
package com.melvitra.voip.contact;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public abstract class DataItemLayout extends LinearLayout {
    protected Context mContext;
    protected ContactInfo.BaseInfo mBaseInfo;

    protected View.OnClickListener mClickListener;

    protected boolean mIsFakeDeleted;

    public DataItemLayout(Context context) {
        super(context);
        mContext = context;

        mIsFakeDeleted = false;

        // The context becomes the click listener only when it implements OnClickListener;
        // otherwise subclasses get null and must check before use.
        if(context instanceof View.OnClickListener) {
            mClickListener = (View.OnClickListener)context;
        } else {
            mClickListener = null;
        }
    }

    public abstract boolean isFieldsEmptyOrDeleted();

    public void setBaseInfo(ContactInfo.BaseInfo info) {
        mBaseInfo = info;
    }

    public ContactInfo.BaseInfo getBaseInfo() {
        return mBaseInfo;
    }

    /**
     * Each call toggles: the first calls fakeDelete and marks the item deleted, the next calls
     * refresh and clears the mark. The hook runs before the flag changes, so inside it
     * mIsFakeDeleted still holds the previous state.
     */
    public void deleteOrRefreshDataItem() {
        if(mIsFakeDeleted == true) {
            refresh();

            mIsFakeDeleted = false;
        } else {
            fakeDelete();

            mIsFakeDeleted = true;
        }

        // change BaseInfo to be deleted or not.
        // because BaseInfo will be referenced later
        if(mBaseInfo != null) {
            mBaseInfo.mIsDeleted = mIsFakeDeleted;
        }
    }

    protected void fakeDelete() {

    }

    protected void refresh() {

    }

    protected void disableView(View view) {
        if(view != null) {
            // The 0.24 alpha greys the view out; being disabled and unclickable, it ignores
            // touches until enableView restores full alpha.
            view.setAlpha(.24f);
            view.setEnabled(false);
            view.setClickable(false);
        }
    }

    protected void enableView(View view) {
        if(view != null) {
            view.setAlpha(1f);
            view.setEnabled(true);
            view.setClickable(true);
        }
    }

    public abstract void updateBaseInfo();
}
