/*
 * Shows a list preference's choices inline as a RecyclerView with a check mark on the stored
 * value, instead of opening a dialog. init reads labels and values from XML attributes, checks
 * them, and stores the first value when nothing is saved yet. Each bind builds a new adapter.
 * Every row's clickable view carries its ViewHolder as a tag and sends clicks to this preference's
 * onClick. onClick saves the new value, may copy it into the current account's profile in Realm,
 * calls the click listener and redraws the list. The adapter compares each row's value with the
 * saved string to decide where the check mark goes.
 */
package com.melvitra.voip.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.res.TypedArrayUtils;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitra.voip.R;
import com.melvitra.voip.contact.LocalContactManager;
import com.melvitra.voip.db.contact.MyProfileData;
import com.melvitra.voip.utils.GLog;

import io.realm.Realm;

public class CustomListPreference extends Preference implements View.OnClickListener {
    private static final String TAG = "CustomListPreference";

    /**
     * mEntries holds the labels shown and mEntryValues the values saved, matched by index. Both
     * stay null when no AttributeSet is given, so the list then shows zero rows.
     */
    private CharSequence[]          mEntries, mEntryValues;
    private RecyclerView            mDataRecycleView;

    private RecyclerViewAdapter     mRecycleViewAdapter;

    public CustomListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public CustomListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomListPreference(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        setLayoutResource(R.layout.setting_list_preference_layout);

        if (attrs != null) {
            TypedArray a = getContext()
                    .obtainStyledAttributes(attrs, android.support.v7.preference.R.styleable.ListPreference);
            // indices into the support library's ListPreference styleable
            mEntries = TypedArrayUtils.getTextArray(a, 2, 0);
            // getTextArray reads the first index and falls back to the second when the first
            // attribute is absent.
            mEntryValues = TypedArrayUtils.getTextArray(a, 3, 1);
            // The TypedArray must be recycled once the arrays have been read out of it.
            a.recycle();

            // A list with more labels than values would give some row no value to save. Extra
            // values are allowed but can never be picked, because the row count follows mEntries.
            if (mEntries == null || mEntryValues == null || mEntries.length > mEntryValues.length) {
                mEntries = null;
                mEntryValues = null;
                throw new IllegalArgumentException("entry is null for list preference " + mEntries + " " + mEntryValues);
            }

            // The preference row itself is made unselectable, so a choice is made only by tapping
            // an item in the inner list.
            setSelectable(false);

            // Sets a default so one row is checked from the start. For example, with values {"a",
            // "b"} and nothing saved, "a" is stored.
            if (getPersistedString(null) == null) {
                persistString(mEntryValues[0].toString());
            }
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        mDataRecycleView = (RecyclerView) holder.findViewById(R.id.recycle_view);

        // A new adapter is built on every bind and replaces any earlier one. It shares the same
        // arrays and reads the saved value live.
        mRecycleViewAdapter = new RecyclerViewAdapter(this, mEntries, mEntryValues);
        mDataRecycleView.setAdapter(mRecycleViewAdapter);
    }

    @Override
    public void onClick(View view) {
        // The tag is set in the adapter's onBindViewHolder. A view with no tag is ignored.
        RecyclerViewAdapter.ViewHolder holder = (RecyclerViewAdapter.ViewHolder) view.getTag();
        if (holder != null) {
            if (holder.mPosition < 0 || holder.mPosition >= mEntryValues.length) {
                throw new IllegalArgumentException("position is out of array size "
                        + holder.mPosition + " " + mEntryValues.length);
            }

            // Tapping the row that is already checked does nothing: no save, no database write and
            // no listener call.
            if (!mEntryValues[holder.mPosition].equals(getPersistedString(null))) {
                persistString(mEntryValues[holder.mPosition].toString());
                updateLocalDatabase(mEntryValues[holder.mPosition].toString());

                // The listener runs after persistString, so it already sees the new value.
                GLog.d(TAG, "onClick " + getOnPreferenceClickListener());
                if (getOnPreferenceClickListener() != null) {
                    getOnPreferenceClickListener().onPreferenceClick(this);
                }

                // Redraws the rows so the check mark moves to the row just saved.
                updateUI();
            }
        }
    }

    public void updateUI() {
        // This is a no-op until the first bind has created the adapter and looked up the view.
        if (mRecycleViewAdapter != null && mDataRecycleView != null) {
            mRecycleViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only when this preference's key equals the use-PIN key string. It writes dataValue into
     * the current account's profile and passes the stored PIN code and touch-ID flag back
     * unchanged.
     */
    public void updateLocalDatabase(String dataValue) {
        if (getKey().equals(getContext().getResources().getString(R.string.use_pin_for_list_preference_key))) {
            // The Realm instance obtained here is closed before this method returns.
            Realm realm = Realm.getDefaultInstance();
            try {
                MyProfileData myProfileData = LocalContactManager.getInstance().getMyProfileForCurrAccount(realm);

                // If there is no profile for the current account, nothing is written.
                if (myProfileData != null) {
                    LocalContactManager.getInstance().updateMyProfileData(realm, myProfileData,
                            myProfileData.getPinCode(), myProfileData.isTouchIDEnabled(), dataValue);
                }
            } finally {
                realm.close();
            }
        }
    }

    /**
     * Binds one row per label and uses the preference itself as the click listener for every row.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
        private CharSequence[] mData, mDataValue;
        private View.OnClickListener mListener;

        public RecyclerViewAdapter(View.OnClickListener listener, CharSequence[] data, CharSequence[] dataValue) {
            mListener = listener;
            mData = data;
            mDataValue = dataValue;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_list_preference_list_item, parent, false);

            RecyclerViewAdapter.ViewHolder vh = new RecyclerViewAdapter.ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The holder is stored as the tag and the position is stored on it, so a later click
            // can find which value was chosen.
            holder.mView.setTag(holder);
            holder.mLabelView.setText(mData[position]);
            holder.mPosition = position;

            // A row is checked only when its value equals the saved string. If two values are
            // equal, both rows show a check.
            if (mDataValue[position].toString().equals(getPersistedString(null))) {
                holder.mCheckView.setImageResource(R.drawable.ic_check);
            } else {
                // The image is cleared because holders are reused, and a recycled row could
                // otherwise keep an old check mark.
                holder.mCheckView.setImageDrawable(null);
            }
        }

        @Override
        public int getItemCount() {
            // The count follows mData. init guarantees mDataValue is at least as long, so the
            // value lookup by position stays in range.
            return (mData == null) ? 0 : mData.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public int mPosition;
            public View mView;
            public ImageView mCheckView;
            public TextView mLabelView;

            public ViewHolder(View v) {
                super(v);

                mView = v.findViewById(R.id.content_layout);
                // The listener is attached once, when the holder is created, and stays with it
                // through reuse.
                mView.setOnClickListener(mListener);

                mCheckView = (ImageView) v.findViewById(R.id.check_view);
                mLabelView = (TextView) v.findViewById(R.id.label);
            }
        }
    }

    /**
     * For each visible child, draws a line from the left padding to the width minus the right
     * padding, just below the child's bottom margin.
     */
    protected class DividerDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);

            GLog.d(TAG, "onDraw");
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            Paint dividerPaint = new Paint();
            dividerPaint.setColor(getContext().getResources().getColor(R.color.dark_theme_non_item_background_color));

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top;

                // The start point is 3 pixels above the end point's y, because top and bottom are
                // the same value.
                c.drawLine(left, top - 3, right, bottom, dividerPaint);
            }
        }
    }
}
