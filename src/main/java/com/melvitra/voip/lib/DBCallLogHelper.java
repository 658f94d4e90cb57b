/*
 * Stores a local call history in an SQLite table and reads it back for display. The
 * SQLiteOpenHelper base opens the database on the first getReadableDatabase or getWritableDatabase
 * call, creating the table through onCreate or rebuilding it through onUpgrade when
 * DATABASE_VERSION is higher than the stored version. insertRecord writes one row per call with
 * integer codes for direction and type. getAllRecords and getFrequentRecords turn rows into
 * CallRecordObject items, mapping those codes to localized text through the Context kept at
 * construction. The Cursor-returning methods hand an open cursor to the caller, who must close it.
 */
package com.melvitra.voip.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.melvitra.voip.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DBCallLogHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "CallLogs.db";
    public static final String TABLE_NAME = "call_logs";
    public static final String COL_ID = "id";
    public static final String COL_CALL_DIRECTION = "call_direction";
    public static final String COL_CALL_TYPE = "call_type";
    public static final String COL_REMOTE_NUMBER = "remote_caller_id";
    public static final String COL_REMOTE_NAME = "remote_caller_name";
    public static final String COL_LOCAL_NUMBER = "local_caller_id";
    public static final String COL_LOCAL_NAME = "local_caller_name";
    public static final String COL_CALL_DATE = "call_ts";
    public static final String COL_CALL_DURATION = "call_duration";


    /**
     * Column order matches the create statement in onCreate, and fetchRow and fetchAllRows read
     * exactly these columns.
     */
    public static final String[] PROJECTION =
            new String[] {
                    COL_ID,
                    COL_CALL_DIRECTION,
                    COL_CALL_TYPE,
                    COL_REMOTE_NUMBER,
                    COL_REMOTE_NAME,
                    COL_LOCAL_NUMBER,
                    COL_LOCAL_NAME,
                    COL_CALL_DATE,
                    COL_CALL_DURATION };





    /**
     * Direction codes (CALL_INCOMING, CALL_OUTGOING) and call-type codes (CALL_MISSED,
     * CALL_ANSWERED, CALL_NOT_ANSWERED) live in separate columns, so equal numbers across the two
     * sets are read by different mappers, getCallDirection and getCallType.
     */
    public static final int CALL_INCOMING = 0;
    public static final int CALL_OUTGOING = 1;
    public static final int CALL_MISSED = 1;
    public static final int CALL_ANSWERED = 2;
    public static final int CALL_NOT_ANSWERED = 0;

    private HashMap map;
    /**
     * Raising this number makes onUpgrade drop and recreate the table on the next open, so every
     * stored call row is lost.
     */
    public static final int DATABASE_VERSION = 3;
    public static final String TAG = "DBCallLogHelper";
    /**
     * Used only to resolve the string resources in getCallDirection and getCallType.
     */
    private Context ctx;

    public DBCallLogHelper(Context context) {
        super(context, DATABASE_NAME , null, DATABASE_VERSION);
        ctx = context;
        Log.d(TAG, "DBCallLogHelper: Constructor: dbversion: " + DATABASE_VERSION );
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate: ");
        // id is an integer primary key, so SQLite assigns it when an insert leaves it out; call_ts
        // and call_duration get integer affinity, which holds the long values insertRecord stores.
        db.execSQL(
                String.format(
                        "create table %s (%s integer primary key, %s integer, %s integer, %s text, %s text, %s text, %s text, %s int, %s int)",
                        TABLE_NAME,
                        COL_ID,
                        COL_CALL_DIRECTION,
                        COL_CALL_TYPE,
                        COL_REMOTE_NUMBER,
                        COL_REMOTE_NAME,
                        COL_LOCAL_NUMBER,
                        COL_LOCAL_NAME,
                        COL_CALL_DATE,
                        COL_CALL_DURATION));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, String.format("onUpgrade: from: %d to :%d", oldVersion, newVersion) );
        // The table is dropped before onCreate rebuilds it, so no rows survive an upgrade.
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", TABLE_NAME));
        onCreate(db);
    }

    public void insertRecord (int call_direction, int call_type, String remote_caller_id,
                              String remote_caller_name, String local_caller_id, String local_caller_name,
                              long call_ts, long call_duration) {
        Log.d(TAG, "insertRecord: ");
        // id is not put, so the new row gets an id assigned by SQLite; getAllRecords orders by
        // that id to list the latest inserts first.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_CALL_DIRECTION, call_direction);
        contentValues.put(COL_CALL_TYPE, call_type);
        contentValues.put(COL_REMOTE_NUMBER, remote_caller_id);
        contentValues.put(COL_REMOTE_NAME, remote_caller_name);
        contentValues.put(COL_LOCAL_NUMBER, local_caller_id);
        contentValues.put(COL_LOCAL_NAME, local_caller_name);
        contentValues.put(COL_CALL_DATE, call_ts);
        contentValues.put(COL_CALL_DURATION, call_duration);
        db.insert(TABLE_NAME, null, contentValues);
    }

    /**
     * Returns an unpositioned cursor over zero or one row; the caller must move it to the first
     * row before reading and close it.
     */
    public Cursor getRecord (int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery(
                String.format("select * from %s where id=%d", TABLE_NAME, id), null );
        return res;
    }

    public int numberOfRows(){
        // queryNumEntries returns a long; the cast keeps the exact count for any table with at
        // most Integer.MAX_VALUE rows.
        int numRows = (int) DatabaseUtils.queryNumEntries(this.getReadableDatabase(), TABLE_NAME);
        return numRows;
    }

    /**
     * Returns the number of rows deleted, 0 or 1 since id is the primary key; a null id throws
     * NullPointerException when it is unboxed for Integer.toString.
     */
    public Integer deleteRecord (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_NAME, "id = ? ", new String[] { Integer.toString(id) });
    }

    /**
     * Only 0 reads as incoming; any other stored value shows as outgoing.
     */
    private String getCallDirection(int call_direction) {
        return call_direction == CALL_INCOMING
                ? ctx.getString(R.string.incoming): ctx.getString(R.string.outgoing);
    }

    /**
     * 2 maps to answered, 1 to missed and every other value to not answered; for example a stored
     * 0 or 5 both show as not answered.
     */
    private String getCallType(int call_type) {
        return call_type == CALL_ANSWERED
                ? ctx.getString(R.string.answered): call_type == CALL_MISSED
                ? ctx.getString(R.string.missed): ctx.getString(R.string.not_answered);

    }

    public ArrayList<CallRecordObject> getAllRecords() {
        Log.d(TAG, "getAllRecords: ");
        ArrayList<CallRecordObject> records = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns at most the 100 rows with the highest ids; older rows stay in the table but are
        // not read.
        Cursor res =  db.rawQuery(
                String.format("select * from %s order by id desc limit 100", TABLE_NAME), null );
        // On an empty result moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // an empty list is returned.
        res.moveToFirst();
        while(!res.isAfterLast()){
           CallRecordObject obj = new CallRecordObject (
            res.getInt(res.getColumnIndex(COL_ID)),
            getCallDirection(res.getInt(res.getColumnIndex(COL_CALL_DIRECTION))),
            getCallType(res.getInt(res.getColumnIndex(COL_CALL_TYPE))),
            res.getString(res.getColumnIndex(COL_REMOTE_NUMBER)),
            res.getString(res.getColumnIndex(COL_REMOTE_NAME)),
            res.getString(res.getColumnIndex(COL_LOCAL_NUMBER)),
            res.getString(res.getColumnIndex(COL_LOCAL_NAME)),
            res.getLong(res.getColumnIndex(COL_CALL_DATE)),
            res.getLong(res.getColumnIndex(COL_CALL_DURATION)));
            records.add(obj);
            res.moveToNext();
    }
    res.close();
    return records;
}
    public ArrayList<CallRecordObject> getFrequentRecords() {
        Log.d(TAG, "getFrequestRecords: ");
        ArrayList<CallRecordObject> records = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // one row per remote number, most frequent first
        Cursor res =  db.rawQuery(
                String.format("select count(*) cnt, * from %s group by (%s) order by cnt desc limit 100", TABLE_NAME, COL_REMOTE_NUMBER), null );
        // The bare * columns of each group come from one row that SQLite picks within that group,
        // so id, names, date and duration belong to a single call of that number, not to totals;
        // rows with a null remote number form one group together.
        res.moveToFirst();
        while(!res.isAfterLast()){
            CallRecordObject obj = new CallRecordObject (
                    res.getInt(res.getColumnIndex(COL_ID)),
                    getCallDirection(res.getInt(res.getColumnIndex(COL_CALL_DIRECTION))),
                    getCallType(res.getInt(res.getColumnIndex(COL_CALL_TYPE))),
                    res.getString(res.getColumnIndex(COL_REMOTE_NUMBER)),
                    res.getString(res.getColumnIndex(COL_REMOTE_NAME)),
                    res.getString(res.getColumnIndex(COL_LOCAL_NUMBER)),
                    res.getString(res.getColumnIndex(COL_LOCAL_NAME)),
                    res.getLong(res.getColumnIndex(COL_CALL_DATE)),
                    res.getLong(res.getColumnIndex(COL_CALL_DURATION)));
            records.add(obj);
            res.moveToNext();
        }
        res.close();
        return records;
    }

    public Cursor fetchRow(int rowId) throws SQLException
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor result = db.query(TABLE_NAME,
                PROJECTION, COL_ID + "=" + rowId,
                null, null, null, null);
        // On no match the cursor is closed before the throw, so callers get either a cursor
        // already on its only row or android.database.SQLException.
        if ((result.getCount() == 0) || !result.moveToFirst())
        {
            result.close();
            throw new SQLException(
                    "No note matching ID: " + rowId);
        }

        return result;
    }

    public Cursor fetchAllRows()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // Unlike getAllRecords this has no ordering or limit and returns raw codes; the caller
        // must close the cursor.
        Cursor result = db.query(TABLE_NAME,
                PROJECTION, null,
                null, null, null, null);
        return result;
    }

//end of class DBCallLogHelper()
}
