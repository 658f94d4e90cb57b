package com.melvitra.voip.utils;

import android.util.Log;

/**
 * The app's log wrapper: every class logs through it with its own TAG.
 */
public class GLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
