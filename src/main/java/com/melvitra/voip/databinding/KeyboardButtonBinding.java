/*
 * Binds one keypad key. Each setter stores its value, sets a dirty bit and requests a rebind.
 * executeBindings later copies only the dirty values into the views. The constructor's
 * invalidateAll makes the first pass write all three views, nulls included.
 */
package com.melvitra.voip.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.melvitra.voip.BR;

/**
 * Binds keyboard_button, one key of the keypad: the digit and letter texts, and the click listener
 * on the root (which carries the include's id, e.g. keyboard_button_5). Slots: 0 root, 1 digit,
 * 2 letter.
 */
public class KeyboardButtonBinding extends ViewDataBinding {
    /**
     * One bit per variable; DIRTY_ALL stands for a full rebind.
     */
    private static final long DIRTY_DIGIT = 0x1L;
    private static final long DIRTY_LETTER = 0x2L;
    private static final long DIRTY_LISTENER = 0x4L;
    private static final long DIRTY_ALL = 0x8L;

    public final TextView digit;
    public final TextView letter;
    private final View mboundView0;

    private String mDigit;
    private String mLetter;
    private View.OnClickListener mListener;
    private long mDirtyFlags;

    protected KeyboardButtonBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
        // Three slots: 0 is the root, 1 is digit, 2 is letter.
        Object[] bindings = mapBindings(bindingComponent, root, 3, null, null);
        mboundView0 = (View) bindings[0];
        // The layout tags are cleared once the views are mapped.
        mboundView0.setTag(null);
        digit = (TextView) bindings[1];
        digit.setTag(null);
        letter = (TextView) bindings[2];
        letter.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigned rather than ORed, since DIRTY_ALL already covers every single bit.
            mDirtyFlags = DIRTY_ALL;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Unknown ids return false, so the caller can tell that the variable is not one of this
        // layout's.
        switch (variableId) {
            case BR.digit:
                setDigit((String) variable);
                return true;
            case BR.letter:
                setLetter((String) variable);
                return true;
            case BR.listener:
                setListener((View.OnClickListener) variable);
                return true;
            default:
                return false;
        }
    }

    public void setDigit(String digit) {
        mDigit = digit;
        markDirty(DIRTY_DIGIT);
        notifyPropertyChanged(BR.digit);
        super.requestRebind();
    }

    public void setLetter(String letter) {
        mLetter = letter;
        markDirty(DIRTY_LETTER);
        notifyPropertyChanged(BR.letter);
        super.requestRebind();
    }

    public void setListener(View.OnClickListener listener) {
        mListener = listener;
        markDirty(DIRTY_LISTENER);
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }

    private void markDirty(long flag) {
        synchronized (this) {
            mDirtyFlags |= flag;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Flags are read and cleared under the lock, so a setter called during binding leaves a
        // fresh bit for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // For example, setDigit then setListener leave flags 0x5: the digit text and the click
        // listener are rewritten, and letter keeps its text.
        if ((dirtyFlags & (DIRTY_DIGIT | DIRTY_ALL)) != 0) {
            digit.setText(mDigit);
        }
        if ((dirtyFlags & (DIRTY_LETTER | DIRTY_ALL)) != 0) {
            letter.setText(mLetter);
        }
        if ((dirtyFlags & (DIRTY_LISTENER | DIRTY_ALL)) != 0) {
            mboundView0.setOnClickListener(mListener);
        }
    }

    public static KeyboardButtonBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view inflated from keyboard_button, carrying its layout tag, is accepted.
        if (!"layout/keyboard_button_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new KeyboardButtonBinding(bindingComponent, view, 0);
    }
}
