/*
 * Keeps the app's call history in two forms: it turns rows from the system call-log cursor or from
 * a Realm query into lists of CallLogInfo, and it deletes system call-log rows through a content
 * provider batch. Consecutive calls are folded into one entry that holds the later calls as child
 * logs. A single shared instance caches the RealmResults of all stored call logs. loadBasicInfo
 * fills that cache and must run before the cache is read; getAllCallLogs and getLastOutgoingNumber
 * call it themselves when the cache is empty. Changes to the cached query are forwarded to the one
 * listener set through setDataChangedListener.
 */
package com.melvitra.voip.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Build;
import android.os.RemoteException;
import android.provider.CallLog;
import android.util.Log;

import com.melvitra.voip.db.contact.CallLogRealmControl;
import com.melvitra.voip.db.contact.RecentCallsData;
import com.melvitra.voip.utils.GLog;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;

public class CallLogManager {
    private static final String TAG = "CallLogManager";

    /**
     * Created lazily by getInstance on first use and shared by every caller afterwards.
     */
    private static CallLogManager mMe;
    /**
     * Live Realm query of all stored call logs, filled by loadBasicInfo; getAllCallLogs,
     * getLogByNumberDate and getLastOutgoingNumber read from it.
     */
    private RealmResults<RecentCallsData> mCallLogsObj;
    /**
     * Only one listener is held: setting a new one replaces the old one, and setting null stops
     * notifications.
     */
    private CallLogChangeListener mCallLogChangeListener;
    /**
     * Each call to checkAPIRecentCallsValues appends column names here and then returns the whole
     * list as an array.
     */
    public static ArrayList<String> recentCallProjection = new ArrayList<>();

    public interface CallLogChangeListener {
        public void notifyCallLogChange();
    }

    private CallLogManager() {
    }

    public static CallLogManager getInstance() {
        if (mMe == null) {
            mMe = new CallLogManager();
        }
        return mMe;
    }

    /**
     * Returns null, not an empty list, when the cursor is null, closed or has no rows. The cursor
     * must hold the six columns read below. Only adjacent rows are grouped: numbers A, A, B, A
     * give three entries, with the first A holding the second A as a child.
     */
    public static ArrayList<CallLogInfo> getCallLogInfoFromCursor(Cursor cursor) {

        Log.d(TAG, "getCallLogInfoFromCursor " + cursor + " " + (cursor != null ? cursor.getCount() : 0));

        ArrayList<CallLogInfo> callLogInfos = null;
        if (cursor != null && !cursor.isClosed() && cursor.getCount() != 0) {
            callLogInfos = new ArrayList<>();
            CallLogInfo lastLog = null;
            cursor.moveToFirst();
            do {

                CallLogInfo log = new CallLogInfo();
                log.mId = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
                log.mName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                log.mNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                log.mType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                log.mEpochDate = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                log.mDuration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
                // The new row is compared with the head of the current group rather than with the
                // previous row, so a run of any length folds into one entry.
                if (lastLog != null && lastLog.mNumber.equals(log.mNumber)) {
                    lastLog.addChildLog(log);
                } else {
                    callLogInfos.add(log);
                    lastLog = log;
                }

            } while (cursor.moveToNext());
            Log.d(TAG, "getCallLogInfoFromCursor  " + callLogInfos.size());
        }
        return callLogInfos;
    }

    /**
     * Deletes the system call-log row whose _ID matches, using a batch of one operation. Remote
     * and apply exceptions are printed and swallowed, so the caller gets no return value or
     * exception either way.
     */
    public static void deleteRowByCallLogId(Context context, String callLogId) {
        ArrayList contentProviderOperations = new ArrayList();
        contentProviderOperations.add(ContentProviderOperation.newDelete(CallLog.Calls.CONTENT_URI)
                .withSelection(CallLog.Calls._ID + "=?", new String[]{String.valueOf(callLogId)})
                .build());
        try {
            context.getContentResolver().applyBatch(CallLog.AUTHORITY, contentProviderOperations);
            Log.d(TAG, "delete SUCCESS");
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends six columns on every API level, plus the cached lookup URI from Lollipop and the
     * cached photo URI from Marshmallow.
     */
    public static String[] checkAPIRecentCallsValues() {
        recentCallProjection.add(CallLog.Calls._ID);
        recentCallProjection.add(CallLog.Calls.NUMBER);
        recentCallProjection.add(CallLog.Calls.CACHED_NAME);
        recentCallProjection.add(CallLog.Calls.TYPE);
        recentCallProjection.add(CallLog.Calls.DATE);
        recentCallProjection.add(CallLog.Calls.DURATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recentCallProjection.add(CallLog.Calls.CACHED_LOOKUP_URI);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recentCallProjection.add(CallLog.Calls.CACHED_PHOTO_URI);
        }
        return recentCallProjection.toArray(new String[recentCallProjection.size()]);
    }

    /**
     * Replaces the cached query with a fresh one and attaches a listener to it. The listener reads
     * the current listener field on each change, so the CallLogChangeListener can be set before or
     * after this call.
     */
    public void loadBasicInfo(Realm realm) {
        GLog.d(TAG, "loadBasicInfo");
        mCallLogsObj = CallLogRealmControl.getAllCallLogs(realm);
        mCallLogsObj.addChangeListener(new RealmChangeListener<RealmResults<RecentCallsData>>() {
            @Override
            public void onChange(RealmResults<RecentCallsData> element) {
                if (mCallLogChangeListener != null) {
                    GLog.d(TAG, "CALL LOG onChange " + mCallLogChangeListener);
                    mCallLogChangeListener.notifyCallLogChange();
                }
            }
        });
    }

    public void setDataChangedListener(CallLogChangeListener listener) {
        mCallLogChangeListener = listener;
    }

    public void addCallLog(Realm realm, CallLogInfo callLog) {
        CallLogRealmControl.addCallLog(realm, callLog);
    }

    public void deleteCallLog(Realm realm, String callID) {
        CallLogRealmControl.deleteCallLog(realm, callID);
    }

    /**
     * Converts the cached query into CallLogInfo entries and returns null when there are no logs.
     * Unlike the cursor version, isShouldIntegrated decides whether a row joins the head of the
     * current group, and callError is copied as well.
     */
    public ArrayList<CallLogInfo> getAllCallLogs(Realm realm) {

        if (mCallLogsObj == null) {
            loadBasicInfo(realm);
        }

        ArrayList<CallLogInfo> mCallLogArrayList = null;

        if (mCallLogsObj == null || mCallLogsObj.size() == 0) {
            return null;
        } else {
            mCallLogArrayList = new ArrayList<>();

            CallLogInfo lastLog = null;
            for (RecentCallsData data : mCallLogsObj) {
                CallLogInfo log = new CallLogInfo();
                log.mId = data.getId();
                log.mName = data.getFullName();
                log.mNumber = data.getPhoneNumber();
                log.mType = data.getCallType();
                log.mEpochDate = data.getEpocDate();
                log.mDuration = data.getDuration();
                log.callError = data.getCallError();
                android.util.Log.d("getAllCallLogs", "getAllCallLogs " + log.mNumber);
                if (lastLog != null && log.isShouldIntegrated(lastLog)) {
                    lastLog.addChildLog(log);
                } else {
                    mCallLogArrayList.add(log);
                    lastLog = log;
                }
            }
        }
        return mCallLogArrayList;
    }

    /**
     * Throws instead of querying when the realm is null or already closed.
     */
    public RealmResults<RecentCallsData> getLogByPhoneNumber(Realm realm, String phoneNumber) {
        if (realm == null || realm.isClosed()) {
            throw new IllegalArgumentException("realm should not be null");
        }
        return CallLogRealmControl.getAllCallLogs(realm, phoneNumber);
    }

    /**
     * Rows come from the cached query filled by loadBasicInfo; rawRecordLog is only checked for
     * null or emptiness. Copying starts at the first row whose date equals epocDate and takes that
     * row and the ones after it until count rows are taken. With count 3 and a match at row 4,
     * rows 4 to 6 are returned. A count of zero or less never equals index after its increment, so
     * every row from the match to the end is taken. No match gives an empty list.
     */
    public ArrayList<CallLogInfo> getLogByNumberDate(RealmResults<RecentCallsData> rawRecordLog,
                                                     long epocDate, int count) {
        if (rawRecordLog == null || rawRecordLog.size() == 0) return null;
        ArrayList<CallLogInfo> callLogInfoArrayList = new ArrayList<>();
        int index = 0;
        boolean isChildList = false;
        for (RecentCallsData realmData : mCallLogsObj) {
            if (realmData.getEpocDate() == epocDate || isChildList) {
                index++;
                isChildList = true;
                CallLogInfo info = new CallLogInfo();
                info.mId = realmData.getId();
                info.mName = realmData.getFullName();
                info.mNumber = realmData.getPhoneNumber();
                info.mType = realmData.getCallType();
                info.mEpochDate = realmData.getEpocDate();
                info.mDuration = realmData.getDuration();
                callLogInfoArrayList.add(info);
                if (index == count) {
                    break;
                }
            }
        }
        return callLogInfoArrayList;
    }

    /**
     * Returns the number of the first outgoing row in the order the cached query yields. Returns
     * null when there are no logs or no outgoing row.
     */
    public String getLastOutgoingNumber(Realm realm) {
        String number = null;
        if (mCallLogsObj == null) {
            loadBasicInfo(realm);
        }
        if (mCallLogsObj != null && mCallLogsObj.size() != 0) {
            for (RecentCallsData data : mCallLogsObj) {
                if (data.getCallType() == CallLog.Calls.OUTGOING_TYPE) {
                    number = data.getPhoneNumber();
                    break;
                }
            }
        }
        return number;
    }


    public void deleteOutDatedCallLogs(Realm realm) {
        CallLogRealmControl.deleteOutDatedCallLogs(realm);
    }
}
