/*
 * Shows a full-width drop-down list of options with one row checked, for sorting, filtering,
 * logout, PIN type or audio device choice. The mode given to the constructor fixes the title and
 * the option strings in initContent, and an inner adapter renders them. Each row is tagged with
 * its position. A click reports that index to the listener only when it differs from the current
 * option, and the popup dismisses in every case. In audio device mode, a parallel int array
 * chooses each row's icon and switches rows to the icon layout.
 */
package com.melvitra.voip.contact;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitra.voip.R;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.ThemeUtils;

public class SelectionPopupWindow extends CustomPopupWindow implements View.OnClickListener {

    private static final String TAG = "SelectionPopupWindow";

    public static final int SORT_BY_NONE = -1;
    public static final int SORT_BY_FIRST_NAME = 0;
    public static final int SORT_BY_LAST_NAME = 1;
    public static final int SORT_BY_COMPANY = 2;

    public static final int CATEGORY_ALL_ID = 0;
    public static final int CATEGORY_MISSED_ID = 1;
    public static final int CATEGORY_MOST_FREQUENT_ID = 2;

    public static final int SELECTION_MODE_SORTING = 0;
    public static final int SELECTION_MODE_FILTERING = 1;
    public static final int SELECTION_MODE_LOG_OUT = 2;
    public static final int SELECTION_MODE_PIN_TYPE = 3;
    public static final int SELECTION_MODE_AUDIO_DEVICES = 4;

    private OnSelectionChangedListener mSelectionChangeListener;
    private RecyclerView mSelectionList;
    private String[] mOptions;
    /**
     * Only for {@link #SELECTION_MODE_AUDIO_DEVICES}
     */
    private String[] mCustomOptions;
    /**
     * Non-null only in audio device mode, with one entry per row: 2 for a custom option, 1 for
     * phone and 0 for speaker. The adapter maps these to a Bluetooth icon, no icon and a speaker
     * icon.
     */
    private int[] mAux = null;

    /**
     * This is the row index shown checked. Clicking that same row closes the popup without
     * notifying the listener.
     */
    private int mCurrOption;
    private int mMode;
    private TextView mTitleView;

    public SelectionPopupWindow(Context context, OnSelectionChangedListener listener,
                                int currSortSelection, int mode) {
        this(context, listener, currSortSelection, mode, null);
    }

    public SelectionPopupWindow(Context context, OnSelectionChangedListener listener,
                                int currSortSelection, int mode, String[] options) {

        super(context);
        // init reads mContext, so it is assigned before init is called.
        mContext = context;
        mSelectionChangeListener = listener;
        mCurrOption = currSortSelection;
        mMode = mode;
        mCustomOptions = options;
        init();
    }

    private void init() {

        LayoutInflater inflater = ThemeUtils.getInflaterWithTheme(mContext);
        View popupView = inflater.inflate(R.layout.selection_popup, null);

        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.Animation_DropDownWindowAnimation);

        // Below API 21 a transparent background is set and outside touches are enabled, so a tap
        // outside the popup can close it.
        setBackgroundDrawable(null);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setBackgroundDrawable(new ColorDrawable(0));
            setOutsideTouchable(true);
        }

        mTitleView = (TextView) popupView.findViewById(R.id.pop_up_title);
        mSelectionList = (RecyclerView) popupView.findViewById(R.id.selection_list);
        initContent();
    }

    private void initContent() {
        // A mode not listed here leaves mOptions null, and the list then shows zero rows.
        switch (mMode) {
            case SELECTION_MODE_SORTING:
                mTitleView.setText(R.string.sort_by_string);
                mOptions = mContext.getResources().getStringArray(R.array.contact_sort_options);
                break;
            case SELECTION_MODE_FILTERING:
                mTitleView.setText(R.string.filter_by_string);
                mOptions = mContext.getResources().getStringArray(R.array.call_log_filter_options);
                break;
            case SELECTION_MODE_LOG_OUT:
                mTitleView.setVisibility(View.GONE);
                mOptions = new String[]{
                        mContext.getResources().getString(R.string.logout)
                };
                break;
            case SELECTION_MODE_PIN_TYPE:
                mTitleView.setText(R.string.choose_pin_type);
                mOptions = mContext.getResources().getStringArray(R.array.pin_type_array);
                break;
            case SELECTION_MODE_AUDIO_DEVICES:
                mTitleView.setVisibility(View.GONE);
                // The two extra slots are for phone and speaker. For example, with custom options
                // {A, B} totalSize is 4. A and B fill indexes 0–1 with flag 2, n ends at 2, phone
                // goes to index 2 with flag 1, and ++n puts speaker at index 3 with flag 0.
                int totalSize = 2;
                if (mCustomOptions != null) {
                    totalSize += mCustomOptions.length;
                }
                mOptions = new String[totalSize];
                mAux = new int[totalSize];
                int n = 0;
                if (mCustomOptions != null) {
                    for (; n < mCustomOptions.length; n++) {
                        mOptions[n] = mCustomOptions[n];
                        mAux[n] = 2;
                    }
                }
                mOptions[n] = mContext.getResources().getString(R.string.phone);
                mAux[n] = 1;
                mOptions[++n] = mContext.getResources().getString(R.string.speaker);
                mAux[n] = 0;
                break;
        }

        RecyclerViewAdapter adapter = new RecyclerViewAdapter(mContext, this, mOptions, mAux);
        mSelectionList.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        GLog.d(TAG, "onClick " + view);
        // Rows always carry their position as a tag, so a view without a tag only closes the
        // popup.
        if (view.getTag() == null) {
            dismiss();
        } else {
            int selection = (int) view.getTag();
            if (selection != mCurrOption && mSelectionChangeListener != null) {
                GLog.d(TAG, "onClick selection " + selection);
                // The dismiss listener is cleared only for a real change, so it does not run on
                // the dismiss that follows. It still runs when the popup closes without a new
                // selection.
                setOnDismissListener(null);
                mSelectionChangeListener.onSelectionChanged(selection);
            }
            dismiss();
        }
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selectionIndex);
    }

    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
        private String[] mData;
        private int[] mAuxData;
        private View.OnClickListener mListener;
        private Context mContext;

        public RecyclerViewAdapter(Context context, View.OnClickListener listener, String[] data,
                                   int[] auxData) {
            mContext = context;
            mListener = listener;
            mData = data;
            mAuxData = auxData;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // The icon row layout is chosen whenever aux data exists, which here means audio
            // device mode.
            if (mAuxData != null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.selection_popup_icon_item, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.selection_popup_item, parent, false);
            }
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerViewAdapter.ViewHolder holder, int position) {
            // Get element from your dataset at this position and replace the contents of the view
            // with that element
            holder.mView.setTag(position);
            // The position tag set just before this is what the popup's onClick reads as the
            // selection index.
            holder.mView.setOnClickListener(mListener);
            holder.mTitleView.setText(mData[position]);
            if (mAuxData != null && holder.mIcon != null) {
                int flag = mAuxData[position];
                // Flag 1 clears the image rather than leaving it alone, because recycled holders
                // may still show a previous row's icon.
                if (flag == 0) {
                    holder.mIcon.setImageResource(R.drawable.ic_choice_speaker);
                } else if (flag == 1) {
                    holder.mIcon.setImageDrawable(null);
                } else {
                    holder.mIcon.setImageResource(R.drawable.ic_choice_bt);
                }
            }
            // The check mark uses INVISIBLE rather than GONE, so unchecked rows keep the same
            // layout space.
            if (mCurrOption == position) {
                holder.mCheckView.setVisibility(View.VISIBLE);
            } else {
                holder.mCheckView.setVisibility(View.INVISIBLE);
            }

            // Only logout mode shows its single row in the alert text color.
            if (mMode == SELECTION_MODE_LOG_OUT) {
                holder.mTitleView.setTextColor(mContext.getResources().getColor(R.color.setting_item_alert_text_color));
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // A null option array yields an empty list instead of throwing.
            return (mData == null ? 0 : mData.length);
        }

        // Provide a reference to the views for each data item
        public class ViewHolder extends RecyclerView.ViewHolder {
            public View mView;
            public TextView mTitleView;
            public ImageView mIcon;
            public ImageView mCheckView;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                // findViewById returns null when the row layout lacks an id, and binding only sets
                // the icon when mIcon is non-null.
                mIcon = (ImageView) view.findViewById(R.id.icon);
                mTitleView = (TextView) view.findViewById(R.id.selection_title);
                mCheckView = (ImageView) view.findViewById(R.id.check_view);
            }
        }
    }
}
