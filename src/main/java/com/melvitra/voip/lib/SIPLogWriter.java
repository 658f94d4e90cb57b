/*
 * Forwards each pjsua2 log entry's message text to Android's verbose log under tag PJLOG.
 */
package com.melvitra.voip.lib;

import android.util.Log;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;

public class SIPLogWriter extends LogWriter {
    @Override
    public void write(LogEntry entry) {
        Log.v("PJLOG", entry.getMsg());
    }
}
