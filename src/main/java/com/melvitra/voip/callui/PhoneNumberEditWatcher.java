/*
 * Reformats an EditText's phone number as the user types, using the platform formatter for the
 * device's default country, and reports the resulting string to an optional listener after every
 * change. Writing the formatted text back fires the watcher again, so mSelfChange marks that write
 * and makes the callbacks ignore it. If the user edits a separator inside the number,
 * mStopFormatting suspends formatting until the field is emptied. With prepend on, short numbers
 * without "+" get "+" and the country code before formatting.
 */
package com.melvitra.voip.callui;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.melvitra.voip.utils.PhoneNumberUtils;

public class PhoneNumberEditWatcher implements TextWatcher {

	private static final String TAG = "PhoneNumberEditWatcher";

	private final Context mContext;
	private final EditText mContentView;
	private final boolean mPrepend;
	private final String mCountryCode;
	private final String mCountryIso;

	private boolean mSelfChange = false;
	private boolean mStopFormatting = false;
	private final FormatCompleteListener mCompleteListener;

	public interface FormatCompleteListener {
		public void afterFormat(String s);
	}

	public PhoneNumberEditWatcher(final Context context, final EditText contentView, FormatCompleteListener l) {
		this(context, contentView, l, false);
	}

	public PhoneNumberEditWatcher(final Context context, final EditText contentView, FormatCompleteListener l, boolean prepend) {
		mContext = context;
		mCompleteListener = l;
		mPrepend = prepend;
		mContentView = contentView;
		mCountryIso = PhoneNumberUtils.getDefaultCountryISO(context);
		String code = PhoneNumberUtils.getDefaultCountryCode(context);
		// Keeps only the digits part of the code, e.g. "+82" becomes "82", so it can be compared
		// with and prefixed to typed digits.
		if(code != null && code.startsWith("+")){
			mCountryCode = code.substring(1);
		} else if(code != null){
			mCountryCode = code;
		} else  {
			mCountryCode = "";
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (mSelfChange || mStopFormatting) {
			return;
		}
		// The user is about to change a separator inside the number, which formatting would put
		// back, so stop formatting until the text is cleared. A trailing separator or a whole new
		// text (setText) does not stop it.
		if (count > 0 && start + count < s.length() && hasSeparator(s, start, count)) {
			mStopFormatting = true;
		}
	}

	/**
	 * Counts as a separator any character the platform does not treat as a dialable non-separator,
	 * such as a space, dash or bracket.
	 */
	private boolean hasSeparator(final CharSequence s, final int start, final int count) {
		for (int i = start; i < start + count; i++) {
			if (!android.telephony.PhoneNumberUtils.isNonSeparator(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (mSelfChange || mStopFormatting) {
			return;
		}
	}

	@Override
	public synchronized void afterTextChanged(Editable s) {
		if (mStopFormatting) {
			// Restart the formatting when all texts are cleared.
			mStopFormatting = (s.length() != 0);
			if (mCompleteListener != null) {
				mCompleteListener.afterFormat(s.toString());
			}
		} else if (!mSelfChange) {
			// Format the number.
			String string = s.toString();
			if (!TextUtils.isEmpty(string)) {
				// previousLength is taken before any prefix is added, so the cursor math below
				// works from what the user actually has in the field.
				int selectionEnd = Selection.getSelectionEnd(s);
				int previousLength = string.length();
				// Prepend "+" and the country code to short numbers.
				if (!string.startsWith("+") && string.length() < 5 && mPrepend) {
					if(string.startsWith(mCountryCode)){
						string = "+"+string;
					} else {
						string = "+"+mCountryCode+string;
					}
				}

				String formatted;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					formatted = android.telephony.PhoneNumberUtils.formatNumber(string, mCountryIso);
				} else {
					formatted = android.telephony.PhoneNumberUtils.formatNumber(string);
				}

				if (formatted != null) {
					// setText calls this watcher synchronously, and the flag makes that nested
					// afterTextChanged skip formatting instead of recursing.
					mSelfChange = true;
					mContentView.setText(formatted);
					// Keep the cursor at the same position relative to the end of the text.
					int position = formatted.length() + selectionEnd - previousLength;
					if (position < 0) {
						position = 0;
					}
					if (position > formatted.length()) {
						position = formatted.length();
					}
					mContentView.setSelection(position);
					mSelfChange = false;
				}
			}
			// The listener receives the possibly prefixed but unformatted string, not the
			// formatted text now in the field.
			if (mCompleteListener != null) {
				mCompleteListener.afterFormat(string);
			}
		}
	}
}
