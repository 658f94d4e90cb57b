/*
 * Builds an account screen row made of an icon, a title, a content line and a bottom divider by
 * inflating my_account_item_layout into itself. When created from XML, it reads the icon, title
 * and divider attributes and applies them through updateUI. Callers then fill in the content line
 * with setContentText, or swap the icon with setUpdateIconImage.
 */
package com.melvitra.voip.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitra.voip.R;

public class MyAccountItemLayout extends FrameLayout {
    private static final String TAG = "SettingMainItemLayout";

    private ImageView mIconView;
    private TextView mTitleView;
    private TextView mContentView;
    private TextView mDividerView;

    private boolean mIsDividerVisible;
    private String mItemTitle;
    private Drawable mItemIcon;

    public MyAccountItemLayout(Context context) {
        super(context);
        init(null);
    }

    public MyAccountItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * The layout must be inflated before the findViewById calls, because the child views come from
     * it. A row created in code has no attributes, so its icon and title stay unset.
     */
    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.my_account_item_layout, this);

        mIconView = (ImageView) findViewById(R.id.item_icon);
        mTitleView = (TextView) findViewById(R.id.item_title);
        mContentView = (TextView) findViewById(R.id.item_content);
        mDividerView = (TextView) findViewById(R.id.item_bottom_divider);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.my_account_item);
            // Reads by position in the styleable: index 2 is the divider flag, defaulting to true;
            // index 1 is the title; index 0 is the icon.
            mIsDividerVisible = typedArray.getBoolean(2, true);
            mItemTitle = typedArray.getString(1);
            mItemIcon = typedArray.getDrawable(0);
            // The TypedArray is recycled only after all three values have been read out of it.
            typedArray.recycle();
            updateUI();
        }

    }

    /**
     * Replaces whatever icon came from XML with the update icon; the row keeps it for the rest of
     * its life.
     */
    public void setUpdateIconImage()
    {
        if (mIconView != null) {
            mIconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_setting_icon_update));
        }
    }
    /**
     * Applies the values read from XML; a missing title or icon resource leaves that view empty.
     */
    private void updateUI() {
        if(mIconView != null) {
            mIconView.setImageDrawable(mItemIcon);
        }
        if(mTitleView  != null) {
            mTitleView.setText(mItemTitle);
        }
        if(mDividerView != null) {
        }
    }

    public void setContentText(String content) {
        if (mContentView != null) {
            mContentView.setText(content);
        }
    }
}
