/*
 * Formats, cleans, compares and classifies phone numbers held as plain strings. Country
 * information comes from three sources that the methods chain together: the SIM or locale through
 * getDefaultCountryISO, the libphonenumber PhoneNumberUtil calling-code tables, and the
 * ISOToTelephoneCode lookup table. A typical path runs getCountryCodeInPhoneNumber to find the
 * longest known "+" prefix, then getISOByCountryCode to turn that prefix into a region, then
 * formatPhoneNumber to format with the region. When a step finds nothing, the device's default ISO
 * takes its place. All methods are static and hold no state.
 */
package com.melvitra.voip.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.melvitra.voip.MelviTraApp;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

public class PhoneNumberUtils {
    private static final String TAG = "PhoneNumberUtils";

    /**
     * Formats with the device's country (SIM, then locale) on Lollipop and later, or with the
     * platform's single-argument rule before that. If formatting yields nothing, the input is
     * returned unchanged; null or empty input is returned as is.
     */
    public static String formatPhoneNumber(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            String formatPhone = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                formatPhone = android.telephony.PhoneNumberUtils.formatNumber(phone, PhoneNumberUtils.getDefaultCountryISO(MelviTraApp.getInstance()));
            } else {
                formatPhone = android.telephony.PhoneNumberUtils.formatNumber(phone);
            }
            if (TextUtils.isEmpty(formatPhone)) {
                formatPhone = phone;
            }
            if (TextUtils.isEmpty(formatPhone)) {
                formatPhone = "unknown";
            }
            phone = formatPhone;
        }

        return phone;
    }

    public static String formatPhoneNumberByNumber(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            // Bare digits are treated as already international, so "14155550100" becomes
            // "+14155550100" before the region is looked up; the literal "UNKNOWN" gets no prefix.
            if (!phoneNumber.startsWith("+") && !"UNKNOWN".equals(phoneNumber)) {
                phoneNumber = "+" + phoneNumber;
            }
            String ISO = getISOFromPhoneNumber(phoneNumber);
            // getISOFromPhoneNumber falls back to the device default, so an empty ISO here means
            // neither the number nor the device gave a country, and the number stays as prefixed.
            if (!TextUtils.isEmpty(ISO)) {
                phoneNumber = formatPhoneNumber(phoneNumber, ISO);
            }
        }

        return phoneNumber;
    }

    /**
     * Uses the same fallbacks as formatPhoneNumber(String), but with a region chosen by the
     * caller.
     */
    public static String formatPhoneNumber(String phone, String ISO) {
        if (!TextUtils.isEmpty(phone)) {
            String formatPhone = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                formatPhone = android.telephony.PhoneNumberUtils.formatNumber(phone, ISO);
            } else {
                formatPhone = android.telephony.PhoneNumberUtils.formatNumber(phone);
            }
            if (TextUtils.isEmpty(formatPhone)) {
                formatPhone = phone;
            }
            if (TextUtils.isEmpty(formatPhone)) {
                formatPhone = "unknown";
            }
            phone = formatPhone;
        }

        return phone;
    }

    public static String getRidOfCountryCode(String number, String countryCode) {
        if (!TextUtils.isEmpty(number)) {
            // Removes a leading "+", then the country code as given, then its digits-only form.
            // Example: number "+442071234567" with countryCode "+44" loses the "+"; "442071234567"
            // does not start with "+44" but does start with "44", leaving "2071234567".
            if (number.startsWith("+")) {
                number = number.substring(1);
            }
            if (number.startsWith(countryCode)) {
                number = number.substring(countryCode.length());
            }
            // also strip the digits-only form of the country code
            String extraCleanCountryCode = countryCode.replaceAll("[^0-9]", "");
            if (number.startsWith(extraCleanCountryCode)) {
                number = number.substring(extraCleanCountryCode.length());
            }
        }

        return number;
    }

    public static boolean isSamePhoneNumber(String number1, String number2) {
        boolean same = false;
        // Two empty numbers count as the same, one empty and one non-empty never do, and equal
        // strings match without further work.
        if (TextUtils.isEmpty(number1) && TextUtils.isEmpty(number2)) {
            same = true;
        } else if (TextUtils.isEmpty(number1)) {
            same = false;
        } else if (TextUtils.isEmpty(number2)) {
            same = false;
        } else if (number1.equals(number2)) {
            same = true;
        } else {
            // stripSeparators keeps digits and dial characters such as "+", so "+1 415-555-0100"
            // and "4155550100" become "+14155550100" and "4155550100". One contains the other, so
            // the platform compare decides; if neither contains the other, the result stays false
            // and compare is never called.
            number1 = android.telephony.PhoneNumberUtils.stripSeparators(number1);
            number2 = android.telephony.PhoneNumberUtils.stripSeparators(number2);
            if (number1.contains(number2) || number2.contains(number1)) {
                same = android.telephony.PhoneNumberUtils.compare(number1, number2);
            }
        }

        return same;
    }

    public static String getDefaultCountryISO(Context context) {
        String ccode = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country is uppercased to match region codes used elsewhere. With no SIM country,
        // the default locale's country is used, and an empty string is returned when that is empty
        // too.
        if (tm.getSimCountryIso() != null) {
            ccode = tm.getSimCountryIso().toUpperCase();
        }
        if (TextUtils.isEmpty(ccode)) {
            String currentResultFromLocale = Locale.getDefault().getCountry();
            ccode = TextUtils.isEmpty(currentResultFromLocale) ? "" : currentResultFromLocale;
        }
        return ccode;
    }

    public static String getTelephoneCodeByISO(String selectedISO) {
        String ccode = ISOToTelephoneCode.getTelephoneCode(selectedISO.toUpperCase());
        if (!TextUtils.isEmpty(ccode)) {
            ccode = ccode.replaceAll("\\s+", "");
        }
        return ccode;
    }

    public static String getISOByCountryCode(String cc) {
        if (cc == null) {
            return null;
        }
        if (cc.startsWith("+")) {
            cc = cc.substring(1);
        }
        cc = cc.trim();
        String region = null;
        try {
            // libphonenumber maps a numeric calling code to a region; "+1" is stripped to "1" and
            // gives "US". Non-numeric text makes parseInt throw, and the catch then looks up the
            // cleaned text in the local table instead.
            region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(cc));
            if (region == "ZZ") {//unknown region, look it up in the local table
                region = ISOToTelephoneCode.getCountryISO(cc);
            }
        } catch (Exception e) {
            Log.e(TAG, "getISOByCountryCode exception " + e);
            region = ISOToTelephoneCode.getCountryISO(cc);//country  code then get ISO from hash
        }
        return region;
    }

    public static String getDefaultCountryCode(Context context) {
        // Feeds the SIM-or-locale ISO into the local table to get that country's calling code; an
        // empty ISO is passed to the table as is.
        String ccode = PhoneNumberUtils.getDefaultCountryISO(context);
        ccode = ISOToTelephoneCode.getTelephoneCode(ccode);
        return ccode;
    }

    public static String getISOFromPhoneNumber(String number) {
        String countryCode = getCountryCodeInPhoneNumber(number);
        String iso = getISOByCountryCode(countryCode);
        // Falls back to the device's SIM-or-locale country whenever the number yields no region,
        // including when no calling code was found at all.
        if (TextUtils.isEmpty(iso)) {//bizarre as county code can be present and iso may not be present for the country code
            iso = getDefaultCountryISO(MelviTraApp.getInstance().getApplicationContext());
        }
        return iso;
    }

    public static String getCountryCodeInPhoneNumber(String number) {
        String result = null;
        if (!TextUtils.isEmpty(number)) {
            // Whitespace is removed first, so "+1 415" is read as "+1415". A number that starts
            // with '0' gets no calling code, and null is returned.
            number = number.replaceAll("\\s+", "");

            if (number.length() == 0 || number.charAt(0) == '0') {
                return null;
            }
            //append + if not there
            if (!number.startsWith("+")) {
                number = "+" + number;
            }
            int numberLength = number.length();
            /*Country code can be more than 3 digits, Check Min length is 1 and Max is 5*/
            for (int index = 1; index <= 5 && index <= numberLength; index++) {
                String code = number.substring(0, index);
                String isoCode = ISOToTelephoneCode.getISOCode(code);
                if (isoCode != null) {
                    result = code;
                }
            }
        }
        return result;
    }

    public static String getCountryNameByNumber(String number) {
        String countryName = "";
        String countryCode = getCountryCodeInPhoneNumber(number);
        String iso = getISOByCountryCode(countryCode);
        if (!TextUtils.isEmpty(iso)) {
            // A Locale with only a region gives that country's name in the device's default
            // language; the empty string is returned when no region was found.
            Locale loc = new Locale("", iso);
            countryName = loc.getDisplayCountry();
        }
        return countryName;
    }

    public static String getCountryCodeAndISOFromNumber(String number) {
        String countryCode = getCountryCodeInPhoneNumber(number);
        String iso = getISOByCountryCode(countryCode);
        GLog.d(TAG, "getCountryCodeFromNumber " + number + " " + countryCode + " " + iso);
        // Joins the region and the code with a space, giving "US +1" for "+14155550100" when the
        // table knows "+1". When no code is found, both parts are null and the text is "null
        // null".
        return iso + " " + countryCode;
    }

    public static boolean isCountryCode(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        } else {
            // The table is looked up with a "+" prefix, so "44" and "+44" are checked alike.
            if (!number.startsWith("+")) {
                number = "+" + number;
            }
            GLog.d(TAG, "isCountryCode " + number + ": " + ISOToTelephoneCode.isCountryCode(number));
            return ISOToTelephoneCode.isCountryCode(number);
        }
    }
    public static String addCountryCodeIfNeed(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }

        String simCountryIso = null;
        try {
            TelephonyManager manager = (TelephonyManager) MelviTraApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            // Without a SIM country the number is returned unchanged, and a parse failure also
            // leaves it unchanged.
            if (manager.getSimCountryIso() != null) {
                simCountryIso = manager.getSimCountryIso().toUpperCase();
            }
            if (simCountryIso != null) {

                Phonenumber.PhoneNumber numberWrapper = PhoneNumberUtil.getInstance().parse(number, simCountryIso);//number with country code + enternumber
                // Rebuilds the number as the calling code followed by the national number, with no
                // "+" or separators; "(415) 555-0100" with SIM region "US" gives "14155550100".
                number = String.valueOf(numberWrapper.getCountryCode()) + String.valueOf(numberWrapper.getNationalNumber());
                GLog.d(TAG, "pjsip: addCountryCodeIfNeed " + number + " " + numberWrapper.toString());

            }
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        GLog.i(TAG, "ccode: addCountryCodeIfNeed phoneNumber at BOTTOM OF METHOD !!!! -> " + number + " : sim card result -> " + simCountryIso);

        return number;
    }

    public static String cleanNumberBeforeDial(String number) {
        if(TextUtils.isEmpty(number)) {
            return null;
        } else {
            // Drops every non-digit, including "+", so "+1 (415) 555-0100" becomes "14155550100";
            // null or empty input gives null.
            String phoneNumber = number.replaceAll("[^0-9]", "");
            Log.d(TAG, "pjsip: cleanDialedNumberForCalling phoneNumber sanitized!!!! -> " + phoneNumber);

            return phoneNumber;
        }
    }

    public static String normalize(EditText et) {
        // A null field gives "" rather than null, but an empty field still gives null from
        // cleanNumberBeforeDial.
        return et == null ? "" : cleanNumberBeforeDial(et.getText().toString());
    }
}
