package com.melvitra.voip.sipservice;

import com.melvitra.voip.utils.GLog;

/**
 * Log helpers of the SIP layer, writing through GLog under the caller's tag.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        GLog.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        GLog.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        GLog.e(tag, msg + ": " + t);
    }
}
