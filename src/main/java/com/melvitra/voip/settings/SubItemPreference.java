/*
 * A preference row with its own layout. When built from XML, it reads flags for showing the
 * summary, top shadow and arrow icon, plus a title colour, from the setting_item styleable. Each
 * bind finds those views in the row and applies the stored values, so the values set at
 * construction govern every rebind.
 */
package com.melvitra.voip.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitra.voip.R;
import com.melvitra.voip.utils.GLog;

public class SubItemPreference extends Preference {

    private static final String TAG = "MainItemPreference";
    private boolean mIsSummaryVisible;
    private boolean mIsTopShadowShows;
    private boolean mIsArrowIconVisible;
    private int mTitleColor;
    private TextView mTitleView;
    private TextView mSummaryView;
    private TextView mTopShadowView;
    private ImageView mArrowIconView;

    public SubItemPreference(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public SubItemPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public SubItemPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SubItemPreference(Context context) {
        super(context);
        init(null);
    }

    /**
     * Every constructor ends here; the code-only constructor passes null, which skips the
     * attribute read and leaves all three visibility flags false.
     */
    private void init(AttributeSet attrs) {
        setLayoutResource(R.layout.setting_sub_item_normal_layout);
        mTitleColor = getContext().getResources().getColor(R.color.setting_sub_item_title_color);
        if (attrs != null) {
            // Attributes are read by index within the setting_item styleable; a missing flag reads
            // as false, and a missing colour falls back to the sub item title colour resource.
            TypedArray typedArray =
                    getContext().obtainStyledAttributes(attrs, R.styleable.setting_item);
            mIsSummaryVisible = typedArray.getBoolean(1, false);
            mIsTopShadowShows = typedArray.getBoolean(3, false);
            mIsArrowIconVisible = typedArray.getBoolean(5, false);
            mTitleColor = typedArray.getColor(7, getContext()
                    .getResources().getColor(R.color.setting_sub_item_title_color));
            typedArray.recycle();
            GLog.d(TAG, "MainItemPreference mIsSummaryVisible: " + mIsSummaryVisible
                    + ", mIsTopShadowShows:" + mIsTopShadowShows);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Views are looked up on every bind because rows may be recycled, and each flag sets
        // VISIBLE or GONE explicitly, so a recycled row never keeps another row's visibility.
        mSummaryView = (TextView) holder.findViewById(android.R.id.summary);
        if (mIsSummaryVisible) {
            mSummaryView.setVisibility(View.VISIBLE);
        } else {
            mSummaryView.setVisibility(View.GONE);
        }

        mTopShadowView = (TextView) holder.findViewById(R.id.top_shadow);
        if (mIsTopShadowShows) {
            mTopShadowView.setVisibility(View.VISIBLE);
        } else {
            mTopShadowView.setVisibility(View.GONE);
        }

        mArrowIconView = (ImageView) holder.findViewById(R.id.setting_item_icon);
        if (mIsArrowIconVisible) {
            mArrowIconView.setVisibility(View.VISIBLE);
        } else {
            mArrowIconView.setVisibility(View.GONE);
        }

        mTitleView = (TextView) holder.findViewById(android.R.id.title);
        // The stored colour is applied on every bind and overrides whatever the layout set.
        mTitleView.setTextColor(mTitleColor);
    }
}
