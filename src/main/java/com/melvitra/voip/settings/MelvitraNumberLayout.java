/*
 * A compound row that inflates its own layout and shows a number with its country code, monthly
 * and registration fees, a register link, and one icon button used either as an arrow or as a
 * delete mark. Child views are looked up only when XML attributes are supplied. One click listener
 * given to setOnClickListener is fanned out to the number, icon, register and country views, so
 * the owner tells clicks apart by view id. updateUI sets which parts are visible. updateData fills
 * in the texts and locks the country selector once a country is known.
 */
package com.melvitra.voip.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvitra.voip.R;
import com.melvitra.voip.utils.ISOToTelephoneCode;

public class MelvitraNumberLayout extends LinearLayout {

    private static final String TAG = "MelvitraNumberLayout";

    /**
     * Kept so that views looked up later can receive it. It is still null during construction, so
     * setOnClickListener reattaches it.
     */
    private View.OnClickListener mClickListener;

    private ViewGroup mFeeLayout;
    private TextView mCountryCodeView;
    private TextView mMelvitraNumberView;
    private TextView mMonthlyFeeView;
    private TextView mRegisterFeeView;
    private TextView mRegisterView;

    private ImageButton mArrowIconView;

    /**
     * Requested visibilities. The register and delete flags are set only by updateUI, and the
     * attribute-read defaults take effect only when updateUI applies them.
     */
    private boolean mIsArrowIconVisible;
    private boolean mIsFeeLayoutVisible;
    private boolean mIsRegisterViewVisible;
    private boolean mIsDeleteIconVisible;

    public MelvitraNumberLayout(Context context) {
        super(context);
        init(null);
    }

    public MelvitraNumberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MelvitraNumberLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MelvitraNumberLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.setting_melvitra_number_layout, this);

        // Without attributes initUI never runs, every view field stays null, and all update
        // methods silently do nothing.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.setting_item);
            // attribute indexes within the setting_item styleable
            mIsArrowIconVisible = a.getBoolean(5, true);
            mIsFeeLayoutVisible = a.getBoolean(10, false);
            a.recycle();
            initUI();
        }
    }

    private void initUI() {
        mCountryCodeView = (TextView)findViewById(R.id.country_code);
        mMelvitraNumberView = (TextView)findViewById(R.id.melvitra_number);
        mMelvitraNumberView.setOnClickListener(mClickListener);

        mArrowIconView = (ImageButton)findViewById(R.id.setting_item_icon);
        mArrowIconView.setOnClickListener(mClickListener);

        mRegisterView = (TextView)findViewById(R.id.melvitra_number_register);
        mRegisterView.setOnClickListener(mClickListener);

        mFeeLayout = (ViewGroup)findViewById(R.id.melvitra_number_fee_layout);
        mMonthlyFeeView = (TextView)findViewById(R.id.monthly_fee);
        mRegisterFeeView = (TextView)findViewById(R.id.register_fee);

        mCountryCodeView.setOnClickListener(mClickListener);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // super.setOnClickListener is not called, so clicks on the row background do not reach the
        // listener, only clicks on the four child views.
        mClickListener = l;
        if (mMelvitraNumberView != null) {
            mMelvitraNumberView.setOnClickListener(mClickListener);
        }
        if (mArrowIconView != null) {
            mArrowIconView.setOnClickListener(mClickListener);
        }
        if (mRegisterView != null) {
            mRegisterView.setOnClickListener(mClickListener);
        }
        if (mCountryCodeView != null) {
            mCountryCodeView.setOnClickListener(mClickListener);
        }
    }

    /**
     * Update UI. Set visibility for each views.
     *
     * @param showArrowIcon is Arrow icon visible
     * @param showFeeLayout is fee layout visible
     * @param showRegisterView is register view visible
     * @param showDeleteIcon is delete icon visible
     */
    public void updateUI(boolean showArrowIcon, boolean showFeeLayout, boolean showRegisterView,
                         boolean showDeleteIcon) {
        mIsArrowIconVisible = showArrowIcon;
        mIsFeeLayoutVisible = showFeeLayout;
        mIsRegisterViewVisible = showRegisterView;
        mIsDeleteIconVisible = showDeleteIcon;

        if (mArrowIconView != null) {
            // Hidden first so that the arrow ends up visible only when requested.
            mArrowIconView.setVisibility(GONE);
            if (mIsArrowIconVisible) {
                mArrowIconView.setVisibility(VISIBLE);
                mArrowIconView.setImageResource(R.drawable.setting_item_arrow_right);
                mArrowIconView.setColorFilter(getContext().getResources().getColor(R.color.melvitra_number_pref_melvitra_number_color),
                        PorterDuff.Mode.SRC_IN);
            }
        }
        if (mFeeLayout != null) {
            if (mIsFeeLayoutVisible) {
                mFeeLayout.setVisibility(VISIBLE);
            }
            else {
                mFeeLayout.setVisibility(GONE);
            }
        }
        if (mRegisterView != null) {
            if (mIsRegisterViewVisible) {
                mRegisterView.setVisibility(VISIBLE);
            }
            else {
                mRegisterView.setVisibility(GONE);
            }
        }
        // Applied after the arrow branch, so the delete icon wins when both are requested. The
        // transparent filter overrides the arrow's tint. For example, updateUI(true, false, false,
        // true) ends showing the delete icon.
        if (mArrowIconView != null && mIsDeleteIconVisible) {
            mArrowIconView.setVisibility(VISIBLE);
            mArrowIconView.setImageResource(R.drawable.ic_delete_circle);
            mArrowIconView.setColorFilter(Color.TRANSPARENT);
        }
    }

    /**
     * Update data from Melvitra number server data.
     *
     * @param countryCode Country iso code
     * @param melvitraNumber Melvitra number
     * @param monthlyFee monthly fee
     * @param activationFee activation fee
     */
    public void updateData(String countryCode, String melvitraNumber, String monthlyFee, String activationFee) {
        if (mMelvitraNumberView != null) {
            mMelvitraNumberView.setText(melvitraNumber);
        }
        if (mMonthlyFeeView != null) {
            mMonthlyFeeView.setText(monthlyFee);
        }
        if (mRegisterFeeView != null) {
            mRegisterFeeView.setText(activationFee);
            // Resets the fee colour to normal, undoing the alert colour set by
            // updateApprovedStatus.
            mRegisterFeeView.setTextColor(getContext().getResources().getColor(R.color.melvitra_number_pref_fee_text_color));
        }
        // A null country leaves the country text and its clickability untouched.
        if (countryCode != null) {
            setSelectedCountry(countryCode);
            disableCountrySelector();
        }
    }

    /**
     * Update the register fee text for approve status.
     *
     * @param status approve status
     */
    public void updateApprovedStatus(String status) {
        if (mRegisterFeeView != null) {
            // The approval status replaces the fee text in the alert colour until updateData runs
            // again.
            mRegisterFeeView.setTextColor(getContext().getResources().getColor(R.color.setting_item_alert_text_color));
            mRegisterFeeView.setText(status);
        }
    }

    private void disableCountrySelector() {
        if (mCountryCodeView != null) {
            mCountryCodeView.setTextColor(getContext().getResources().getColor(R.color.transparent_white_color));
            // Nothing in this class sets it clickable again. However, Android's setOnClickListener
            // makes a view clickable, so a later setOnClickListener call re-enables it.
            mCountryCodeView.setClickable(false);
        }
    }

    /**
     * Set the selected country.
     *
     * @param countryCode country ISO code
     */
    public void setSelectedCountry(String countryCode) {
        if (mCountryCodeView != null) {
            // The text is shown as the ISO code, a space, then the dial code looked up for that
            // ISO code.
            String telephoneCode = ISOToTelephoneCode.getTelephoneCode(countryCode);
            mCountryCodeView.setText(countryCode + " " + telephoneCode);
        }
    }
}
