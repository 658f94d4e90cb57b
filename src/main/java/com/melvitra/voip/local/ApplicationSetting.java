/*
 * Keeps the app's local settings in two SharedPreferences stores and mirrors the PIN and Touch ID
 * settings to and from the user's profile in the Realm database. The private "APP_PREFERENCES"
 * file holds the first-launch, tutorial and contact-permission flags, while the default
 * preferences hold the PIN, Touch ID, stay-logged-in and missed-call values under keys taken from
 * string resources or private constants. The two sync methods run only for a previously authorized
 * account. They read the current account's profile through LocalContactManager and write one side
 * from the other. Missed-call tracking keeps a counter and a single caller number, and every
 * counter write also updates the launcher badge.
 */
package com.melvitra.voip.local;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.melvitra.voip.MelviTraApp;
import com.melvitra.voip.R;
import com.melvitra.voip.contact.LocalContactManager;
import com.melvitra.voip.db.contact.MyProfileData;
import com.melvitra.voip.utils.GLog;

import io.realm.Realm;

import me.leolin.shortcutbadger.ShortcutBadger;

public final class ApplicationSetting {

    private static final String TAG = "ApplicationSetting";

    public static final String APP_PLATFORM = "android";
    /**
     * Name of the private preferences file used by the first-launch, tutorial and
     * contact-permission flags; all other settings here live in the default shared preferences
     * instead.
     */
    private static final String APP_PREFERENCES = "APP_PREFERENCES";
    public static final String APP_VERSION = "3.0";
    public static final String EXTRA_CONTACT_ID = "contact_id";
    public static final String EXTRA_CONTACT_PERMISSION = "contact_permission";
    public static final String EXTRA_CONTACT_IS_FROM_LOCAL = "is_from_local_db";

    public static final String EXTRA_USER_NAME = "username";
    public static final String EXTRA_PASSWORD = "password";
    public static final String EXTRA_PHONE_NUMBER = "phone_number";

    public static final String EXTRA_CALL_LOG_AMOUNT = "call_log_amount";
    public static final String EXTRA_CALL_LOG_EPOC = "call_log_epoc";

    public static final String EXTRA_IS_MY_PROFILE = "is_my_profile";
    public static final String EXTRA_IS_SELECT_FAVORITE = "is_select_favorite";

    public static final String ACCOUNT_NAME = "com.obie.account";
    public static final String ACCOUNT_TYPE = "com.obie";
    public static final String HIDDEN_CALLER_ID = "UNKNOWN";

    public static final boolean SHOW_SYSTEM_CONTACTS = true;
    public static final boolean SHOW_SYSTEM_CALL_LOGS = false;
    public static final boolean LOCAL_CONTACT_DATABASE_AVAIABLE = false;

    public static final int CONTACT_TEXT_LIMITATION = 30;
    public static final int CONTACT_NOTE_LIMITATION = 1000;

    public static final int PHONE_NUMBER_LIMITATION = 20;
    public static final int EMAIL_ADDRESS_LIMITATION = 50;
    public static final int WEBSITE_ADDRESS_LIMITATION = 50;

    // delete contact option
    public static final int DELETE_ONLY_IN_APP = 0;
    public static final int DELETE_ONLY_IN_PHONE = 1;
    public static final int DELETE_BOTH_IN_APP_AND_PHONE = 2;

    public static long USER_REGISTER_WAIT_SECONDS = 300000;

    private static final String IS_FIRST_TIME = "IS_FIRST_TIME";
    private static final String IS_DIAL_TUTORIAL_SHOWED = "IS_DIAL_TUTORIAL_SHOWED";
    private static final String IS_PAYMENT_TUTORIAL_SHOWED = "IS_PAYMENT_TUTORIAL_SHOWED";
    private static final String IS_CONTACT_TUTORIAL_SHOWED = "IS_CONTACT_TUTORIAL_SHOWED";
    private static final String HAS_CONTACT_PERMISSION = "HAS_CONTACT_PERMISSION";

    /**
     * PIN type values are the digit count as a string, so they match
     * String.valueOf(pinCode.length()) as written by syncSettingFromDBtoPreference.
     */
    public static final String SIX_DIGITS_PIN = "6";
    public static final String FOUR_DIGITS_PIN = "4";
    public static final String USE_PIN_OPEN_MELVITRA = "0";

    /**
     * Returns true only on the first call ever made, because it flips the stored flag to false
     * before returning. Every later call returns false until the flag is set back to true.
     */
    public static boolean isFirstTimeStartApp(Context context) {
        boolean isFirstTime = false;

        if (getIsFirstTimePreference(context)) {
            setIsFirstTimePreference(context, false);
            isFirstTime = true;
        }

        return isFirstTime;
    }

    /**
     * A missing key reads as true, so a fresh install counts as a first start.
     */
    public static boolean getIsFirstTimePreference(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, 0);
        Log.d(TAG, "getIsFirstTimePreference " +  settings.getBoolean(IS_FIRST_TIME, true));
        return settings.getBoolean(IS_FIRST_TIME, true);
    }

    public static void setIsFirstTimePreference(Context context, boolean isFirstTime) {
        SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_FIRST_TIME, isFirstTime);
        // commit() writes synchronously, so a read made right after this call already sees the new
        // value.
        editor.commit();
    }

    /**
     * Only the dial tutorial flag is read here; the payment and contact tutorials have their own
     * keys. All of them default to false when never set.
     */
    public static boolean getIsTutorialShowedPreference(Context context) {
        SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, 0);
        Log.d(TAG, "getIsTutorialShowedPreference " +  settings.getBoolean(IS_DIAL_TUTORIAL_SHOWED, false));
        return settings.getBoolean(IS_DIAL_TUTORIAL_SHOWED, false);
    }

    public static void setIsTutorialShowedPreference(Context context, boolean isShowed) {
        SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_DIAL_TUTORIAL_SHOWED, isShowed);
        editor.commit();
    }

    public static boolean getIsPaymentTutorialShowedPreference(Context context) {
        SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, 0);
        Log.d(TAG, "getIsTutorialShowedPreference " +  settings.getBoolean(IS_PAYMENT_TUTORIAL_SHOWED, false));
        return settings.getBoolean(IS_PAYMENT_TUTORIAL_SHOWED, false);
    }

    public static void setIsPaymentTutorialShowedPreference(Context context, boolean isShowed) {
        SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_PAYMENT_TUTORIAL_SHOWED, isShowed);
        editor.commit();
    }

    public static boolean getIsContactTutorialShowedPref(Context context) {
        SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, 0);
        Log.d(TAG, "getIsContactTutorialShowedPref " +  settings.getBoolean(IS_CONTACT_TUTORIAL_SHOWED, false));
        return settings.getBoolean(IS_CONTACT_TUTORIAL_SHOWED, false);
    }

    public static void setIsContactTutorialShowedPref(Context context, boolean isShowed) {
        SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_CONTACT_TUTORIAL_SHOWED, isShowed);
        editor.commit();
    }

    /**
     * Returns the cached flag stored by the setter below; it does not query the system permission
     * state.
     */
    public static boolean getHasContactPermissionPreference(Context context) {
        SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, 0);
        Log.d(TAG, "getHasContactPermissionPreference " +  settings.getBoolean(HAS_CONTACT_PERMISSION, false));
        return settings.getBoolean(HAS_CONTACT_PERMISSION, false);
    }

    public static void setHasContactPermissionPreference(Context context, boolean hasPermission) {
        SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(HAS_CONTACT_PERMISSION, hasPermission);
        editor.commit();
    }

    /**
     * Copies the database profile into the preferences. A stored PIN of exactly 4 or 6 characters
     * enables the PIN with that length as its type, e.g. "123456" gives type "6". Any other PIN,
     * including an empty one, resets the preferences to defaults and also rewrites the profile
     * with an empty PIN and Touch ID off. With no profile only the preferences are reset.
     */
    public static void syncSettingFromDBtoPreference(Context context, Realm realmInstance) {
        if (LocalPreferences.isPreviouslyAuthorized()) {
            MyProfileData profileData = LocalContactManager.getInstance().getMyProfileForCurrAccount(realmInstance);
            if (profileData != null) {
                // Written first from the profile; the invalid-PIN branch below then overwrites it
                // with USE_PIN_OPEN_MELVITRA.
                setPinUseForPreference(context, profileData.getPinUsedFor());

                if (!TextUtils.isEmpty(profileData.getPinCode())
                        && (profileData.getPinCode().length() == 4 || profileData.getPinCode().length() == 6)) {
                    setPinCodeEnable(context, true);
                    setPinCodeTypePreference(context, String.valueOf(profileData.getPinCode().length()));

                    if (profileData.isTouchIDEnabled()) {
                        // if touch id is enabled in database but not in preference
                        if (!ApplicationSetting.getTouchIDEnabled(context)) {
                            // getTouchIDEnabled is false here either because the preference was
                            // off or because fingerprint auth is no longer available, so the
                            // database is brought down to match with Touch ID false.
                            LocalContactManager.getInstance().updateMyProfileData(realmInstance, profileData, profileData.getPinCode(), false, profileData.getPinUsedFor());
                        } else {
                            setTouchIDEnabled(context);
                        }
                    } else {
                        setTouchIDDisabled(context);
                    }

                    GLog.d(TAG, "syncSettingFromDBtoPreference get value from local db " + profileData);
                } else {
                    setPinCodeEnable(context, false);
                    setPinCodeTypePreference(context, FOUR_DIGITS_PIN);
                    setPinUseForPreference(context, USE_PIN_OPEN_MELVITRA);
                    LocalContactManager.getInstance().updateMyProfileData(realmInstance, profileData, "", false, USE_PIN_OPEN_MELVITRA);
                    GLog.d(TAG, "syncSettingFromDBtoPreference SET DEFAULT VALUE " + profileData);
                }
            } else {
                setPinCodeEnable(context, false);
                setPinCodeTypePreference(context, FOUR_DIGITS_PIN);
                setPinUseForPreference(context, USE_PIN_OPEN_MELVITRA);
                GLog.d(TAG, "syncSettingFromDBtoPreference SET DEFAULT VALUE without data in local database");
            }
        }
    }

    /**
     * Writes the preferences back into the profile. With the PIN disabled the stored PIN is
     * cleared and Touch ID set off while the profile's own pin-use value is kept. With it enabled
     * the profile's PIN code is kept and Touch ID and pin use come from the preferences.
     */
    public static void syncSettingFromPreferenceToDB(Context context, Realm realmInstance) {
        if (LocalPreferences.isPreviouslyAuthorized()) {
            MyProfileData profileData = LocalContactManager.getInstance().getMyProfileForCurrAccount(realmInstance);
            if (profileData != null) {
                if (!getPinCodeEnable(context)) {
                    LocalContactManager.getInstance().updateMyProfileData(realmInstance, profileData, "", false, profileData.getPinUsedFor());
                } else {
                    // getTouchIDEnabled can itself clear the Touch ID preference if fingerprint
                    // auth has become unavailable, so this call may change a preference as a side
                    // effect.
                    LocalContactManager.getInstance().updateMyProfileData(realmInstance, profileData, profileData.getPinCode(), getTouchIDEnabled(context), getPinUseForPreference(context));
                }

                GLog.d(TAG, "syncSettingFromPreferenceToDB " + profileData);
            }
        }
    }

    /**
     * Returns true only when the stored flag is on and isFingerprintAuthAvailable also passes.
     */
    public static boolean getTouchIDEnabled(Context context) {
        boolean isEnabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getResources().getString(R.string.use_touch_id_preference_key), false);
        if (isEnabled) {
            isEnabled = isFingerprintAuthAvailable(context);
            if (!isEnabled) {
                // Clearing the stored flag makes later reads false even if fingerprints are
                // enrolled again afterwards; it must be turned on again explicitly.
                setTouchIDDisabled(context);
            }
        }
        return isEnabled;
    }

    public static void setTouchIDDisabled(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.use_touch_id_preference_key), false);
        editor.commit();
    }

    public static void setTouchIDEnabled(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.use_touch_id_preference_key), true);
        editor.commit();
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public static boolean getPinCodeEnable(Context context) {
        boolean isEnabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getResources().getString(R.string.sub_pin_code_preference_key), false);
        return isEnabled;
    }

    public static void setPinCodeEnable(Context context, boolean isEnabled) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.sub_pin_code_preference_key), isEnabled);
        editor.commit();
    }

    /**
     * A missing value is saved as FOUR_DIGITS_PIN and returned, so this never returns null.
     */
    public static String getPinCodeTypePreference(Context context) {
        String pinType = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getResources().getString(R.string.choose_pin_type_list_preference_key), null);

        GLog.d(TAG, "getPinCodeTypePreference " + pinType);

        if (pinType == null) {
            pinType = FOUR_DIGITS_PIN;
            setPinCodeTypePreference(context, pinType);
        }

        return pinType;
    }

    public static void setPinCodeTypePreference(Context context, String pinType) {
        // Null or empty input is stored as FOUR_DIGITS_PIN; any other string is stored as given,
        // without checking it against the two PIN type constants.
        pinType = (TextUtils.isEmpty(pinType)) ? FOUR_DIGITS_PIN : pinType;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(context.getString(R.string.choose_pin_type_list_preference_key), pinType);
        editor.commit();
    }

    public static boolean isPinUsedForEnterApp(Context context) {
        // The preference holds a code string, not a label. "0" (USE_PIN_OPEN_MELVITRA) means the
        // PIN guards opening the app.
        return getPinUseForPreference(context).equals(USE_PIN_OPEN_MELVITRA);
    }

    /**
     * Like the PIN type, a missing value is saved as USE_PIN_OPEN_MELVITRA and returned, so this
     * never returns null.
     */
    public static String getPinUseForPreference(Context context) {
        String useLockAppType = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getResources().getString(R.string.use_pin_for_list_preference_key), null);

        GLog.d(TAG, "getPinUseForPreference " + useLockAppType);

        if (useLockAppType == null) {
            useLockAppType = USE_PIN_OPEN_MELVITRA;
            setPinUseForPreference(context, useLockAppType);
        }

        return useLockAppType;
    }

    public static void setPinUseForPreference(Context context, String lockAppType) {
        // Null or empty input falls back to USE_PIN_OPEN_MELVITRA.
        lockAppType = (TextUtils.isEmpty(lockAppType)) ? USE_PIN_OPEN_MELVITRA : lockAppType;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(context.getString(R.string.use_pin_for_list_preference_key), lockAppType);
        editor.commit();
    }

    /**
     * Needs the fingerprint permission, API level 23 or higher, a non-null manager, detected
     * hardware and at least one enrolled fingerprint.
     */
    public static boolean isFingerprintAuthAvailable(Context context) {
        boolean result = false;
        if (ActivityCompat.checkSelfPermission(
                context, Manifest.permission.USE_FINGERPRINT)
                == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The SDK check in the condition is required because getSystemService(Class) and
            // FingerprintManager exist only from API 23.
            FingerprintManager mFingerprintManager = context.getSystemService(FingerprintManager.class);
            result = mFingerprintManager != null && mFingerprintManager.isHardwareDetected() && mFingerprintManager.hasEnrolledFingerprints();
        }
        return result;
    }

    /**
     * Same checks as isFingerprintAuthAvailable minus enrollment, so this can be true on a device
     * with a sensor but no enrolled fingerprint.
     */
    public static boolean isFingerprintSupport(Context context) {
        boolean result = false;
        if (ActivityCompat.checkSelfPermission(
                context, Manifest.permission.USE_FINGERPRINT)
                == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager mFingerprintManager = context.getSystemService(FingerprintManager.class);
            result = mFingerprintManager != null && mFingerprintManager.isHardwareDetected();
        }
        return result;
    }

    private static final String STAY_LOGGED_IN = "STAY_LOGGED_IN";
    public static boolean getIsStayLoggedIn(Context context) {
        return true;
    }

    public static void setIsStayLoggedIn(Context context, boolean isStayLogggedIn) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(STAY_LOGGED_IN, isStayLogggedIn);
        GLog.d(TAG, "setIsStayLoggedIn " + isStayLogggedIn);
        editor.commit();
    }

    /**
     * The key string differs from the constant name ("MISSED" rather than "MISS"); changing it
     * would drop counts that are already saved.
     */
    private static final String MISS_CALL_AMOUNT = "MISSED_CALL_AMOUNT";
    private static final String MISS_CALL_PHONE_NUMBER = "MISSED_CALL_PHONE_NUMBER";

    /**
     * Null or empty numbers are ignored. The stored number stays set only while every missed call
     * since the last clear came from one caller. Example: A then A gives count 2 and number A; a
     * call from B makes count 3 and clears the number; a later A gives count 4 and the number
     * stays empty, because an empty stored number is never refilled until the count returns to 0.
     */
    public static void addMissedCall(Context context, String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            int missedAmount = getMissedCallAmount(context);
            // A zero count means nothing is pending, so the first missed call also records its
            // caller.
            if (missedAmount == 0) {
                setMissedCallAmount(context, 1);
                setMissedCallPhoneNumber(context, phoneNumber);
            } else {
                missedAmount += 1;
                setMissedCallAmount(context, missedAmount);
                String lastMissPhone = getMissedCallPhoneNumber(context);
                if (!TextUtils.isEmpty(lastMissPhone) && !phoneNumber.equals(lastMissPhone)) {
                    setMissedCallPhoneNumber(context, "");
                }
            }
        }
    }

    /**
     * Resets the count to 0, which also clears the launcher badge through setMissedCallAmount, and
     * empties the stored caller.
     */
    public static void clearMissedCall(Context context) {
        setMissedCallAmount(context, 0);
        setMissedCallPhoneNumber(context, "");
    }

    public static int getMissedCallAmount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(MISS_CALL_AMOUNT, 0);
    }

    /**
     * Each count change also pushes the same number to the launcher badge. The badge uses the
     * application instance from MelviTraApp, not the context passed in.
     */
    private static void setMissedCallAmount(Context context, int amount) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(MISS_CALL_AMOUNT, amount);
        editor.commit();

        ShortcutBadger.applyCount(MelviTraApp.getInstance(), amount);
    }

    /**
     * Returns an empty string when no single caller is recorded, whether because nothing was
     * missed or because the missed calls came from more than one number.
     */
    public static String getMissedCallPhoneNumber(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(MISS_CALL_PHONE_NUMBER, "");
    }

    private static void setMissedCallPhoneNumber(Context context, String phoneNum) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(MISS_CALL_PHONE_NUMBER, phoneNum);
        editor.commit();
    }
}
