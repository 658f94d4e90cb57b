/*
 * Shows the user's currently registered phone number or email address, read from ApiUserData, in a
 * mode chosen by newInstance. onViewCreated fills the two value views; on a phone, the country
 * code is split off on the left. updateUI then sets the labels according to whether a value
 * exists. Continue moves UpdateAccountActivity's pager to page 1. newInstance keeps one static
 * instance and resets only its mode.
 */
package com.melvitra.voip.registration;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melvitra.voip.R;
import com.melvitra.voip.http.ApiUserData;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.PhoneNumberUtils;

public class DisplayOldPhoneFragment extends Fragment {
    private static String TAG = "DisplayOldPhoneFragment";
    private static final int PHONE_MODE = 0;
    private static final int EMAIL_MODE = 1;

    /**
     * Reused by newInstance, so the fragment object outlives the views it inflates.
     */
    private static DisplayOldPhoneFragment instance = null;
    /**
     * Set by newInstance before the view is created; it selects phone or email display and
     * wording.
     */
    private int mMode;

    private TextView displayRegNumberLeft;
    private TextView displayRegNumberRight;

    private TextView mSectionLabelView;
    private TextView mRegisteredDesView;
    private TextView mToChangeDesView;

    Button continueButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.update_phone_display_old_frag, container, false);
        GLog.i(TAG, "onCreateView");

        continueButton = (Button) v.findViewById(R.id.continue_button);
        displayRegNumberLeft = (TextView) v.findViewById(R.id.display_registered_number_left);
        displayRegNumberRight = (TextView) v.findViewById(R.id.display_registered_number_right);
        mSectionLabelView = (TextView) v.findViewById(R.id.section_label);
        mRegisteredDesView = (TextView) v.findViewById(R.id.registered_des);
        mToChangeDesView = (TextView) v.findViewById(R.id.to_change_des);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both modes move to the same pager page.
                if (mMode == PHONE_MODE) {
                    UpdateAccountActivity.mViewPager.setCurrentItem(1);
                } else {
                    UpdateAccountActivity.mViewPager.setCurrentItem(1);
                }
            }
        });

        // Becomes true only when a value is found; it selects the "registered" or "not registered"
        // wording in updateUI.
        boolean isExist = false;
        // Cleared first so the shared instance never shows a value from an earlier view when none
        // exists now.
        displayRegNumberLeft.setText("");
        displayRegNumberRight.setText("");

        if (mMode == PHONE_MODE) {
            GLog.i(TAG, "onViewCreated PHONE " + ApiUserData.PHONE);

            if (!TextUtils.isEmpty(ApiUserData.PHONE)) {
                isExist = true;
                // The left view gets the country code and ISO part from PhoneNumberUtils. The
                // right view gets the cleaned number with its detected country code stripped.
                String regNumberLeft = PhoneNumberUtils.getCountryCodeAndISOFromNumber(ApiUserData.PHONE);
                String regNumberRight = PhoneNumberUtils.cleanNumberBeforeDial(ApiUserData.PHONE);
                regNumberRight = PhoneNumberUtils.getRidOfCountryCode(regNumberRight, PhoneNumberUtils.getCountryCodeInPhoneNumber(regNumberRight));
                displayRegNumberLeft.setText(regNumberLeft + " |");
                displayRegNumberRight.setText(regNumberRight);
            }
        } else {
            GLog.i(TAG, "onViewCreated EMAIL " + ApiUserData.EMAIL);

            // The literal string "null" counts as no email, the same as an empty value.
            if (!TextUtils.isEmpty(ApiUserData.EMAIL) && !ApiUserData.EMAIL.equals("null")) {
                isExist = true;
                displayRegNumberLeft.setText("");
                displayRegNumberRight.setText(ApiUserData.EMAIL);
            }
        }

        updateUI(isExist);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view references are dropped because the static instance lives on after its views are
        // destroyed.
        continueButton = null;
        displayRegNumberLeft = null;
        displayRegNumberRight = null;
        mSectionLabelView = null;
        mRegisteredDesView = null;
        mToChangeDesView = null;
    }

    private void updateUI(boolean isExist) {
        GLog.i(TAG, "updateUI " + isExist);
        // One label resource supplies the noun for all format strings, lower-cased in the
        // description lines.
        int msgId = mMode == PHONE_MODE ? R.string.phone_number : R.string.email_address;
        if (mMode == PHONE_MODE) {
            displayRegNumberRight.setTextColor(Color.WHITE);
        } else {
            // Email text uses the accent color; phone numbers are shown in white.
            displayRegNumberRight.setTextColor(getResources().getColor(R.color.dark_theme_colorAccent));
        }
        mSectionLabelView.setText(String.format(getString(R.string.registered_format), getString(msgId)));
        // E.g. a phone present gives the "your registered" and "change registered" texts; none
        // gives the "no registered" and "to register" texts.
        if (isExist) {
            mRegisteredDesView.setText(String.format(getString(R.string.your_registered_format), getString(msgId).toLowerCase()));
            mToChangeDesView.setText(String.format(getString(R.string.change_registered_format), getString(msgId).toLowerCase()));
        } else {
            mRegisteredDesView.setText(String.format(getString(R.string.no_registered_format), getString(msgId).toLowerCase()));
            mToChangeDesView.setText(String.format(getString(R.string.to_register_format), getString(msgId).toLowerCase()));
        }
    }

    public static DisplayOldPhoneFragment newInstance(String msg) {
        GLog.d(TAG, "DisplayOldPhoneFragment " + instance);
        if (instance == null) {
            instance = new DisplayOldPhoneFragment();
            Bundle args = new Bundle();
            args.putString("msg", msg);
            instance.setArguments(args);
        }
        // Only the exact string "DisplayOldEmailFragment" selects email mode; msg must not be
        // null.
        if (msg.equals("DisplayOldEmailFragment")) {
            instance.mMode = EMAIL_MODE;
        } else {
            instance.mMode = PHONE_MODE;
        }
        return instance;
    }
}
