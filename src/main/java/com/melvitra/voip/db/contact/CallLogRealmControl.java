/*
 * Reads and writes call history records in Realm around a cutoff taken from
 * CalendarUtils.getNinetyDayEpoc(). Each method first rejects a null or closed Realm with
 * IllegalArgumentException. The queries return records newer than the cutoff, newest first, and
 * deleteOutDatedCallLogs removes the older ones. Writes run inside executeTransaction, and each
 * new record takes its id from a counter kept in the same Realm by PrimaryIdControl.
 */
package com.melvitra.voip.db.contact;

import android.util.Log;

import com.melvitra.voip.contact.CallLogInfo;
import com.melvitra.voip.utils.CalendarUtils;
import com.melvitra.voip.utils.GLog;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class CallLogRealmControl {
    private static final String TAG = "CallLogRealmControl";
    public static RealmResults<RecentCallsData> getAllCallLogs(Realm realm) {
        if(realm == null || realm.isClosed()) {
            throw new IllegalArgumentException("realm should not be null");
        }
        // The filter is strictly greater than the cutoff; sort returns a new result set ordered by
        // epocDate descending, so index 0 is the latest entry.
        RealmResults<RecentCallsData> data = realm.where(RecentCallsData.class).greaterThan("epocDate", CalendarUtils.getNinetyDayEpoc()).findAll();
        data = data.sort("epocDate", Sort.DESCENDING);
        GLog.d(TAG, "REALM getAllCallLogs "+realm);
        return data;
    }

    public static RealmResults<RecentCallsData> getAllCallLogs(Realm realm, final String phoneNumber) {
        if(realm == null || realm.isClosed()) {
            throw new IllegalArgumentException("realm should not be null");
        }
        // Same window and order as above, but limited to records whose phoneNumber equals the
        // argument.
        RealmResults<RecentCallsData> data = realm.where(RecentCallsData.class).equalTo("phoneNumber", phoneNumber).greaterThan("epocDate", CalendarUtils.getNinetyDayEpoc()).findAll();
        data = data.sort("epocDate", Sort.DESCENDING);
        GLog.d(TAG, "REALM getAllCallLogs "+realm);
        return data;
    }

    public static void addCallLog(Realm realm, final CallLogInfo callLogInfo) {

        if(realm == null || realm.isClosed()) {
            throw new IllegalArgumentException("realm should not be null");
        }
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The conversion happens inside the transaction, so the record is built, numbered
                // and stored as one write.
                RecentCallsData callObj = RealmContactObjectSwitcher.getRecentCallObjFromCallLogInfo(callLogInfo);
                // Reading and bumping the counter in the same transaction ties each id to one
                // record: with the counter at 41, this record gets id "41" and 42 is stored. If
                // copyToRealm throws, executeTransaction cancels the write, and the counter bump
                // is undone with it.
                long currentNumber = PrimaryIdControl.getNextIdForCallLogData(realm);
                PrimaryIdControl.setNextIdForCallLogData(realm, currentNumber + 1);
                callObj.setId(String.valueOf(currentNumber));
                realm.copyToRealm(callObj);
            }
        });
    }

    public static void deleteCallLog(Realm realm, final String callLogId) {
        Log.d(TAG, "deleteCallLog");
        if (realm == null || realm.isClosed()) {
            throw new IllegalArgumentException("realm should not be null");
        }
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Log.d(TAG, "Delete call log from database");
                // Looks the record up by the string id assigned in addCallLog; an unknown id
                // leaves the transaction with nothing to do.
                RecentCallsData result = realm.where(RecentCallsData.class).equalTo("id", callLogId).findFirst();
                if (result != null) {
                    result.deleteFromRealm();
                }
            }
        });
    }

    public static void deleteOutDatedCallLogs(Realm realm) {
        Log.d(TAG, "deleteOutDatedCallLogs");
        if (realm == null || realm.isClosed()) {
            throw new IllegalArgumentException("realm should not be null");
        }
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Log.d(TAG, "Delete call log from database");
                // Uses lessThan, the opposite of the read filter, so only records before the
                // cutoff are removed, all of them in one deleteAllFromRealm call.
                RealmResults<RecentCallsData> result = realm.where(RecentCallsData.class).lessThan("epocDate", CalendarUtils.getNinetyDayEpoc()).findAll();
                if (result != null) {
                    result.deleteAllFromRealm();
                }
            }
        });
    }

}
