/*
 * Writes call entries into the system call log and reads back the last outgoing number as a
 * character list. The three insert methods build the same row and differ only in the TYPE column.
 * Each does nothing unless LocalPreferences.APP_CALL_LOG_INTEGRATION is set, and each needs
 * permission to write the call log at runtime.
 */
package com.melvitra.voip.lib;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;
import android.util.Log;

import com.melvitra.voip.local.LocalPreferences;

import java.util.ArrayList;
import java.util.List;

public class CallLogUtil {
    private static final String TAG = "CallLogUtil";

    /**
     * DATE is the insert time, not the call start; duration is stored as given, and
     * CallLog.Calls.DURATION is in seconds.
     */
    public static void insertOutgoingCall(ContentResolver contentResolver, String phoneNumber, long duration) {
        if (LocalPreferences.APP_CALL_LOG_INTEGRATION) {
            // Prepare to insert 'currentCall details to Call Log Content Provider'
            ContentValues calllogvalues = new ContentValues();
            calllogvalues.put(CallLog.Calls.NUMBER, phoneNumber);
            calllogvalues.put(CallLog.Calls.DATE, System.currentTimeMillis());
            calllogvalues.put(CallLog.Calls.DURATION, duration);
            // Call type: outgoing
            calllogvalues.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
            // 1 = New Call Log
            calllogvalues.put(CallLog.Calls.NEW, 1);
            calllogvalues.put(CallLog.Calls.CACHED_NAME, "");
            calllogvalues.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
            calllogvalues.put(CallLog.Calls.CACHED_NUMBER_LABEL, "MELVITRA");
            Log.d(TAG, "Inserting currentCall log placeholder for " + phoneNumber);
            contentResolver.insert(CallLog.Calls.CONTENT_URI, calllogvalues);
        }
    }

    /**
     * Same row as insertOutgoingCall but typed as incoming.
     */
    public static void insertReceivedCall(ContentResolver contentResolver, String phoneNumber, long duration) {
        if (LocalPreferences.APP_CALL_LOG_INTEGRATION) {
            // Prepare to insert 'currentCall details to Call Log Content Provider'
            ContentValues calllogvalues = new ContentValues();
            calllogvalues.put(CallLog.Calls.NUMBER, phoneNumber);
            calllogvalues.put(CallLog.Calls.DATE, System.currentTimeMillis());
            calllogvalues.put(CallLog.Calls.DURATION, duration);
            // Call type: incoming
            calllogvalues.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
            // 1 = New Call Log
            calllogvalues.put(CallLog.Calls.NEW, 1);
            calllogvalues.put(CallLog.Calls.CACHED_NAME, "");
            calllogvalues.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
            calllogvalues.put(CallLog.Calls.CACHED_NUMBER_LABEL, "MELVITRA");
            Log.d(TAG, "Inserting currentCall log placeholder for " + phoneNumber);
            contentResolver.insert(CallLog.Calls.CONTENT_URI, calllogvalues);
        }
    }

    /**
     * Same row again, typed as missed; duration is stored as passed.
     */
    public static void insertMissedCall(ContentResolver contentResolver, String phoneNumber, long duration) {
        if (LocalPreferences.APP_CALL_LOG_INTEGRATION) {
            // Prepare to insert 'currentCall details to Call Log Content Provider'
            ContentValues calllogvalues = new ContentValues();
            calllogvalues.put(CallLog.Calls.NUMBER, phoneNumber);
            calllogvalues.put(CallLog.Calls.DATE, System.currentTimeMillis());
            calllogvalues.put(CallLog.Calls.DURATION, duration);
            // Call type: missed
            calllogvalues.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
            // 1 = New Call Log
            calllogvalues.put(CallLog.Calls.NEW, 1);
            calllogvalues.put(CallLog.Calls.CACHED_NAME, "");
            calllogvalues.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
            calllogvalues.put(CallLog.Calls.CACHED_NUMBER_LABEL, "MELVITRA");
            Log.d(TAG, "Inserting currentCall log placeholder for " + phoneNumber);
            contentResolver.insert(CallLog.Calls.CONTENT_URI, calllogvalues);
        }
    }

    public static List<Character> lastOutgoingCall(Context context) {

        // Reads the system record of the last outgoing call, which can differ from the rows
        // written above.
        String last_outgoing_call_number = CallLog.Calls.getLastOutgoingCall(context);
        Log.d(TAG, "lastOutgoingCall: " + last_outgoing_call_number);

        // Null and empty both give an empty list, so callers never get null.
        if (last_outgoing_call_number != null && !last_outgoing_call_number.equals("")) {
            return strToCharList(last_outgoing_call_number);
        }

        return strToCharList("");
    }

    /**
     * Example: "12#" becomes ['1', '2', '#']; null input throws NullPointerException.
     */
    public static List<Character> strToCharList(final String in) {
        final List<Character> ret = new ArrayList<>();

        for (final char c: in.toCharArray()) {
            ret.add(c);
        }
        return ret;
    }
}
