package com.melvitra.voip.utils;

import java.util.regex.Pattern;

/**
 * Checks the form of values typed into contact fields.
 */
public class PatternValidator {
    private static final String TAG = "PatternValidator";

    /** local@domain.tld: no spaces, one @, a dot in the domain, and a top-level part of two letters or more. */
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");

    private static PatternValidator sInstance;

    private PatternValidator() {
    }

    public static synchronized PatternValidator getInstance() {
        if (sInstance == null) {
            sInstance = new PatternValidator();
        }
        return sInstance;
    }

    public boolean validateEmail(String email) {
        return email != null && EMAIL_PATTERN.matcher(email.trim()).matches();
    }
}
