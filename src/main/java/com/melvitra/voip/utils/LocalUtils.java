package com.melvitra.voip.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melvitra.voip.MelviTraApp;
import com.melvitra.voip.R;

import java.lang.reflect.Field;

/**
 * This class is used for local utilities
 */
public class LocalUtils {

    private static final String TAG = "LocalUtils";

    /**
     * -1 means not measured yet; the first value read is cached for the life of the process and is
     * not refreshed on rotation.
     */
    private static int mScreenWidthInPixels = -1;
    private static int mScreenHeightInPixels = -1;

    /**
     * This API is used to get the screen width
     *
     * @param context Context
     * @return int
     */
    public static int getScreenWidth(Context context) {
        if (mScreenWidthInPixels == -1) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(displaymetrics);
            mScreenWidthInPixels = displaymetrics.widthPixels;
        }

        return mScreenWidthInPixels;
    }

    public static int getScreenHeight(Context context) {
        if (mScreenHeightInPixels == -1) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(displaymetrics);
            mScreenHeightInPixels = displaymetrics.heightPixels;
        }

        return mScreenHeightInPixels;
    }

    /**
     * This API is used to indicate if a user number or message string contains target/search string
     *
     * @param oriString String
     * @param query     String
     * @return boolean
     */
    public static boolean isContains(String oriString, String query) {

        boolean isContains = false;

        // Only the original string is lower-cased, so the query must already be lower case to
        // match; it matches at the start or after a space.
        if (!TextUtils.isEmpty(oriString)) {

            oriString = oriString.toLowerCase();

            if (oriString.startsWith(query) || oriString.contains(" " + query)) {
                isContains = true;
            }
        }

        return isContains;
    }

    public static boolean isContactContentUri(String uri) {
        return uri.startsWith("content://com.android.contacts/");
    }

    /**
     * This API is used to customize the edit text for all common fragment
     *
     * @param editText the edit text to be customized
     */
    public static void customEditText(EditText editText) {
        if (editText != null) {

            editText.setHintTextColor(editText.getContext().getResources().getColor
                    (R.color.dark_theme_white_fragment_color_accent));
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getContext().getResources().getDimension
                    (R.dimen.small_text_size));
            // Adding these two flags combines them, the same as a bitwise OR, since they share no
            // bits.
            editText.setGravity(Gravity.CENTER_VERTICAL + Gravity.LEFT);

            // mCursorDrawableRes is a private field, so the reflection may fail
            try {
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(editText, R.drawable.edit_text_cursor_drawable);
            } catch (Exception ignored) {
                Log.d(TAG, "use the default cursor");
            }
        }
    }

    /**
     * This API is used to get the version name from the APK manifest
     *
     * @return String
     */
    public static String getCurrAppVersion() {

        String appVersion = null;

        try {
            //get packageManager
            PackageManager packageManager = MelviTraApp.getInstance().getPackageManager();

            //get the package info
            PackageInfo packageInfo = packageManager.getPackageInfo(MelviTraApp.getInstance().getPackageName(), 0);

            appVersion = packageInfo.versionName;
        } catch (Exception e) {
            Log.e(TAG, "get current application version exception " + e);
        }

        return appVersion;
    }

    /**
     * This API is used to judge latest server version is or not is greater than local version
     *
     * @param latestVersion String latest version in the internet
     * @return boolean
     */
    public static boolean isGreaterVersion(String latestVersion) {

        boolean isGreater = false;

        String currentVersion = getCurrAppVersion();

        if (latestVersion != null && currentVersion != null) {
            try {
                String[] verArray1 = currentVersion.split("\\.");
                // Only major and minor count, as major*100 + minor; "2.15" gives 215 and "3.1"
                // gives 301. A minor of 100 or more overlaps the next major.
                int localV = Integer.parseInt(verArray1[0].trim()) * 100 + Integer.parseInt(verArray1[1].trim());

                String[] verArray2 = latestVersion.split("\\.");
                int serverV = Integer.parseInt(verArray2[0].trim()) * 100 + Integer.parseInt(verArray2[1].trim());

                if (serverV > localV) {
                    isGreater = true;
                }
            } catch (Exception e) {
               Log.e(TAG, "version parsing error " + e);
            }
        }

        return isGreater;
    }
}
