/*
 * A preference row with its own layout that copies the preference's summary into the layout's
 * summary TextView on each bind.
 */
package com.melvitra.voip.settings;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melvitra.voip.R;

public class DescriptionItemPreference extends Preference {
    private static final String TAG = "DescriptionItemPreference";

    private TextView mDescriptionView;

    public DescriptionItemPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public DescriptionItemPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public DescriptionItemPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DescriptionItemPreference(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        // Only the layout is set here. The attrs argument is not read.
        setLayoutResource(R.layout.setting_description_item_layout);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The layout must contain a view with android.R.id.summary, or the setText call below
        // fails.
        mDescriptionView = (TextView) holder.findViewById(android.R.id.summary);

        mDescriptionView.setText(this.getSummary());
    }
}
