package com.melvitra.voip.callui;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialed-number field in the dialer's toolbar. Digits come from the keypad, so tapping the
 * field shows no soft keyboard. It remembers its text watchers so that a dialer whose view is
 * destroyed can take them all off the field, which outlives it.
 */
public class DigitsEditText extends EditText {
    private List<TextWatcher> mWatchers;

    public DigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowSoftInputOnFocus(false);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        // Created here rather than at declaration: the super constructor may already add watchers.
        if (mWatchers == null) {
            mWatchers = new ArrayList<>();
        }
        mWatchers.add(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);
        if (mWatchers != null) {
            mWatchers.remove(watcher);
        }
    }

    /** Removes every text watcher added so far. */
    public void clearAllTextChangedListener() {
        if (mWatchers != null) {
            for (TextWatcher watcher : mWatchers) {
                super.removeTextChangedListener(watcher);
            }
            mWatchers.clear();
        }
    }
}
