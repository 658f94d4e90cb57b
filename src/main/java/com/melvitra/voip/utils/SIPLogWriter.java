/*
 * Forwards every pjsua2 log entry's message to Android's verbose log under the PJLOG tag.
 */
package com.melvitra.voip.utils;

import android.util.Log;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;

public class SIPLogWriter extends LogWriter {

  @Override
  public void write(LogEntry entry) {
    Log.v("PJLOG", entry.getMsg());
  }

}
