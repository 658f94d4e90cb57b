package com.melvitra.voip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melvitra.voip.databinding.KeyboardLayoutBinding;

/**
 * The keypad view of the dialer, the call screen's DTMF pad and the PIN screen: it hosts the bound
 * keyboard_layout, whose keys (ids keyboard_button_0..9, _star, _pound) and backspace report
 * their clicks to the listener set here.
 */
public class KeyboardLayout extends LinearLayout {
    private final KeyboardLayoutBinding mBinding;

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBinding = KeyboardLayoutBinding.inflate(LayoutInflater.from(context), this, true);
    }

    /** Sets the listener of every key and of backspace; it takes effect at once. */
    public void setClickListener(View.OnClickListener listener) {
        mBinding.setListener(listener);
        mBinding.executePendingBindings();
    }

    /** True shows the star and pound keys (dialer), false shows backspace in their place (PIN). */
    public void setIsForDialer(boolean isForDialer) {
        mBinding.setIsForDialer(isForDialer);
        mBinding.executePendingBindings();
    }
}
