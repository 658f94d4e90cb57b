package com.melvitra.voip.callui;

import android.content.Context;
import android.widget.EditText;

/**
 * Formats a number field as the user types ("+14155550100" shows as "+1 415-555-0100").
 */
public class PhoneNumberFormatter {
    /** Adds an as-you-type formatter to the field; the number keeps whatever prefix it has. */
    public static void setPhoneNumberFormattingTextWatcher(Context context, EditText view) {
        view.addTextChangedListener(new PhoneNumberEditWatcher(context, view, null));
    }
}
