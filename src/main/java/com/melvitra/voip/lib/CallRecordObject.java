/*
 * Holds one call record and formats its time and duration for display. Fields are set once in the
 * constructor and only read. Note the constructor takes call_date before call_duration.
 */
package com.melvitra.voip.lib;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * CallRecordObject object is created to acts as a record holder
 * Used to hold a Call record
 */
public class CallRecordObject {
    private int mId;
    private String mCallDirection;
    private String mCallType;
    private String mRemoteCallerId;
    private String mRemoteCallerName;
    private String mLocalCallerId;
    private String mLocalCallerName;
    private long mCallDuration;
    private long mTs;

    public CallRecordObject(int idx, String call_direction, String call_type, String remote_caller_id, String remote_caller_name,
                            String local_caller_id, String local_caller_name, long call_date, long call_duration) {
        mId = idx;
        mCallDirection = call_direction;
        mCallType = call_type;
        mRemoteCallerId = remote_caller_id;
        mRemoteCallerName = remote_caller_name;
        mLocalCallerId = local_caller_id;
        mLocalCallerName = local_caller_name;
        mCallDuration = call_duration;
        mTs = call_date;
    }

    public int getmId() {
        return mId;
    }

    public String getmCallDirection() {
        return mCallDirection;
    }

    public String getmCallType() {
        return mCallType;
    }

    public String getmRemoteCallerId() {
        return mRemoteCallerId;
    }

    /**
     * Formats the stored epoch milliseconds as "yyyy-MM-dd HH:mm" in the device's default time
     * zone.
     */
    public String getmTs() {
        Date date = new Date(mTs);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String sd = sf.format(date);

        return sd;
    }

    /**
     * Duration is in milliseconds: 125000 gives 2 minutes and 5 seconds, shown as "02:05".
     */
    public String getmCallDuration() {
        long diffSeconds = mCallDuration / 1000 % 60;
        long diffMinutes = mCallDuration / (60 * 1000) % 60;
        return String.format("%02d:%02d", diffMinutes, diffSeconds);
    }
}
