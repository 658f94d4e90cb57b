/*
 * Holds one call-log entry (number, name, type, time, duration, id, optional contact and error
 * text) and an optional list of grouped child entries. The type is compared with
 * android.provider.CallLog.Calls constants to choose label and icon resources and to classify the
 * call as missed or outgoing, and an outgoing call with zero duration counts as missed.
 * isShouldIntegrated decides whether two entries may be grouped, and addChildLog creates the child
 * list on first use.
 */
package com.melvitra.voip.contact;

import android.provider.CallLog;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvitra.voip.R;

import java.util.ArrayList;

public class CallLogInfo {

    public CallLogInfo() {
    }

    public CallLogInfo(@NonNull String number, String mName, int type, long date, long duration) {
        this.mNumber = number;
        this.mName = mName;
        this.mType = type;
        this.mEpochDate = date;
        this.mDuration = duration;
    }

    public CallLogInfo(@NonNull String number, String mName, int type, long date, long duration, String callError) {
        this.mNumber = number;
        this.mName = mName;
        this.mType = type;
        this.mEpochDate = date;
        this.mDuration = duration;
        this.callError = callError;
    }

    /**
     * Null until the first addChildLog and reset to null by clearSubLogs, so getSubLogs can return
     * null; callers check getSubLogCount first.
     */
    private ArrayList<CallLogInfo> mSubLogs;
    public long mDuration;
    public String mName;
    public String mNumber;
    public int mType;
    public String mId;
    public long mEpochDate;
    public ContactInfo mContactInfo;
    public String callError;

    public ArrayList<CallLogInfo> getSubLogs() {
        return mSubLogs;
    }

    public void addChildLog(CallLogInfo info) {
        if (mSubLogs == null) {
            mSubLogs = new ArrayList<>();
        }

        mSubLogs.add(info);
    }

    public int getSubLogCount() {
        return mSubLogs == null ? 0 : mSubLogs.size();
    }

    public void clearSubLogs() {
        if (mSubLogs != null) {
            mSubLogs.clear();
            mSubLogs = null;
        }
    }

    public int getTypeLabelResId() {
        // Outgoing is the default label, so outgoing calls and unlisted types both get it.
        int stringId = R.string.outgoing_call;
        switch (mType) {
            case CallLog.Calls.INCOMING_TYPE:
                stringId = R.string.incoming_call;
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                if (mDuration == 0) {
                }
                break;
            case CallLog.Calls.MISSED_TYPE:
                stringId = R.string.missed_call;
                break;
            case CallLog.Calls.VOICEMAIL_TYPE:
                stringId = R.string.voice_call;
                break;
            case CallLog.Calls.REJECTED_TYPE:
                stringId = R.string.rejected_call;
                break;
            case CallLog.Calls.BLOCKED_TYPE:
                stringId = R.string.blocked_call;
                break;
            default:
                break;
        }

        return stringId;
    }

    public int getImageResourceByType() {
        // Every type other than outgoing and missed gets the incoming icon, including rejected and
        // blocked.
        int stringId = R.drawable.ic_call_incoming;
        switch (mType) {
            case CallLog.Calls.OUTGOING_TYPE:
                // A zero-duration outgoing call gets the missed-outgoing icon, matching
                // isMissedCall.
                stringId = mDuration == 0 ? R.drawable.ic_call_missed_outgoing : R.drawable.ic_call_outgoing;
                break;
            case CallLog.Calls.MISSED_TYPE:
                stringId = R.drawable.ic_call_missed_incoming;
                break;
            default:
                break;
        }

        return stringId;
    }

    public boolean isMissedCall() {
        // Example: type OUTGOING with duration 0 returns true; OUTGOING with duration 5 returns
        // false.
        return (mType == CallLog.Calls.MISSED_TYPE) || (mType == CallLog.Calls.OUTGOING_TYPE &&
                mDuration == 0);
    }

    public boolean isOutgoingCall() {
        return mType == CallLog.Calls.OUTGOING_TYPE;
    }

    public boolean isShouldIntegrated(@NonNull CallLogInfo info) {
        // Numbers must be non-empty, not "UNKNOWN" and exactly equal as strings, and the calls
        // must be both missed or both not missed. Two missed calls from the same number group
        // together, while a missed and an incoming call do not.
        return (!TextUtils.isEmpty(mNumber) && !"UNKNOWN".equals(mNumber) && mNumber.equals(info.mNumber) && ((mType == CallLog.Calls.MISSED_TYPE && info.mType == CallLog.Calls.MISSED_TYPE) || (mType != CallLog.Calls.MISSED_TYPE && info.mType != CallLog.Calls.MISSED_TYPE)));
    }

}
