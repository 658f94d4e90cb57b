/*
 * A switch preference that uses the settings switch item layout and shows an icon read from the
 * setting_item attributes, at the same index MainItemPreference uses for its icon. The base class
 * binds the switch and texts, and onBindViewHolder then sets only the icon.
 */
package com.melvitra.voip.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melvitra.voip.R;

public class MainItemSwitchPreference extends SwitchPreferenceCompat {
    @SuppressWarnings("unused")
    private static final String TAG = "MainItemSwitchPreference";

    private Drawable mPreferenceIcon;

    private ImageView mIconView;

    public MainItemSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public MainItemSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public MainItemSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MainItemSwitchPreference(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        setLayoutResource(R.layout.setting_item_switch_layout);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.setting_item);
            // The array is recycled right after this single read.
            mPreferenceIcon = a.getDrawable(9);
            a.recycle();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        mIconView = (ImageView) holder.findViewById(R.id.preference_icon);
        // When no icon attribute was given, including the constructor without attributes, a null
        // drawable leaves the icon empty.
        mIconView.setImageDrawable(mPreferenceIcon);
    }
}
