/*
 * A preference row that inflates a custom settings item layout and styles it from attributes read
 * once at construction: background, icon, arrow icon, title and summary colours, and flags for
 * showing the summary, a top shadow and the arrow. Each bind applies these values and keeps
 * references to the bound views, which updatePreferenceView later uses to tint and rotate the
 * arrow. The row whose title equals the application update string takes its icon from
 * LocalPreferences.UPDATE_APP instead of the configured one.
 */
package com.melvitra.voip.settings;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitra.voip.R;
import com.melvitra.voip.local.LocalPreferences;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.ThemeUtils;

public class MainItemPreference extends Preference {
    @SuppressWarnings("unused")
    private static final String TAG = "MainItemPreference";

    /**
     * Null until the first bind, so updatePreferenceView does nothing before the row is shown.
     */
    private ImageView mArrowIconView;
    public ImageView mIconView;
    private TextView mTitleView;
    private TextView mSummaryView;
    private TextView mTopShadowView;
    private Drawable mBackground;
    private Drawable mPreferenceIcon;
    private String itemName;

    private boolean mIsSummaryVisible;
    private boolean mIsTopShadowShows;
    private boolean mIsArrowIconVisible;
    /**
     * Set only through setIsForPassword; it takes effect at the next bind, and only when the
     * summary is visible.
     */
    private boolean mIsForPassword;

    private Drawable mCustomArrowIcon;
    private int mArrowIconFilterColor;
    private int mTitleColor;
    private int mSummaryColor;

    public MainItemPreference(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public MainItemPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public MainItemPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * With no attributes, init sets only the layout and the default title colour; every flag stays
     * false, so summary, top shadow and arrow are all hidden.
     */
    public MainItemPreference(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        setLayoutResource(R.layout.setting_item_normal_layout);
        // The default title colour is set before the attributes are read, so the constructor
        // without attributes still gets a colour.
        mTitleColor = getContext().getResources().getColor(R.color.setting_text_normal_color);
        if (attrs != null) {
            // Values are read by index within the setting_item styleable; when an attribute is
            // absent, the arrow defaults to visible while the summary and top shadow default to
            // hidden.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.setting_item);
            mIsSummaryVisible = a.getBoolean(1, false);
            mIsTopShadowShows = a.getBoolean(3, false);
            mIsArrowIconVisible = a.getBoolean(5, true);
            mTitleColor = a.getColor(7, getContext().getResources().
                    getColor(R.color.setting_text_normal_color));
            mArrowIconFilterColor = a.getColor(8,
                    getContext().getResources().getColor(R.color.setting_color_accent));
            mBackground = a.getDrawable(0);
            mPreferenceIcon = a.getDrawable(9);
            mCustomArrowIcon = a.getDrawable(6);
            mSummaryColor = a.getColor(2,
                    ThemeUtils.getWhiteFragmentAccentColor(getContext()));
            GLog.d(TAG, "MainItemPreference mIsSummaryVisible: " + mIsSummaryVisible
                    + ", mIsTopShadowShows:" + mIsTopShadowShows);
            // The typed array is recycled only after every read above.
            a.recycle();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (mBackground != null) {
            // The layout's own background stays unless one was given in the attributes.
            holder.itemView.setBackground(mBackground);
        }
        mTitleView = (TextView) holder.findViewById(android.R.id.title);
        mTitleView.setTextColor(mTitleColor);
        // the app update item shows a different icon when an update is available
        mIconView = (ImageView) holder.findViewById(R.id.preference_icon);
        GLog.i(TAG, "title view?-> " + mTitleView.getText().toString() + " : app key>??? --> " +
                getContext().getString(R.string.application_update));
        // Both sides are localized text, so the match follows the current language of the title
        // and the string resource.
        if (mTitleView.getText().toString().equals(getContext().getString(R.string.application_update))) {
            GLog.i(TAG, "title view equals app update!!!!!");
            if (mIconView != null) {
                if (LocalPreferences.UPDATE_APP) {
                    mIconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.application_icon_update));
                } else {
                    mIconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.application_icon));
                }
            }
        } else {
            // Other rows show the configured icon; a null drawable leaves the image empty.
            mIconView.setImageDrawable(mPreferenceIcon);
        }

        mSummaryView = (TextView) holder.findViewById(android.R.id.summary);
        if (mIsSummaryVisible) {
            mSummaryView.setVisibility(View.VISIBLE);
            mSummaryView.setTextColor(mSummaryColor);
            // The password input type is applied to the summary text only when both the summary
            // flag and the password flag are set.
            if (mIsForPassword) {
                mSummaryView.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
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
        // A custom arrow drawable replaces the layout's default only when one was given.
        if (mCustomArrowIcon != null) {
            mArrowIconView.setImageDrawable(mCustomArrowIcon);
        }
    }

    /**
     * When opening, the arrow is tinted with the accent colour and plays the rotate-in animator;
     * when closing, the tint is cleared and it plays rotate-out. A new animator is inflated on
     * each call.
     */
    public void updatePreferenceView(boolean isSubPrefOpened) {
        if (mArrowIconView != null) {
            if (isSubPrefOpened) {
                mArrowIconView.setColorFilter(mArrowIconFilterColor);
                Animator animator = AnimatorInflater.loadAnimator(
                        getContext(), R.animator.rotation_animator_in);
                animator.setTarget(mArrowIconView);
                animator.start();
            } else {
                // Colour 0 is transparent, so the filter leaves the icon in its own colours.
                mArrowIconView.setColorFilter(0);
                Animator animator = AnimatorInflater.loadAnimator(
                        getContext(), R.animator.rotation_animator_out);
                animator.setTarget(mArrowIconView);
                animator.start();
            }
        }
    }

    public void setIsForPassword() {
        mIsForPassword = true;
    }
}
