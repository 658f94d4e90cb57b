/*
 * Stores one recent call: number, resolved contact name, duration, epoch timestamp, numeric call
 * type and error text, keyed by a string id. getRecentCallObjFromCallLogInfo fills every field
 * except id.
 */
package com.melvitra.voip.db.contact;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RecentCallsData extends RealmObject {

    /**
     * String primary key that nothing here assigns; it stays null until setId is called.
     */
    @PrimaryKey
    private String id;
    private String phoneNumber;
    private String fullName;
    private long duration;
    /**
     * Receives CallLogInfo.mEpochDate unchanged.
     */
    private long epocDate;
    private int callType;
    /**
     * Copied from CallLogInfo.callError; null when that is null.
     */
    private String callError;

    public RecentCallsData() {
    }

    public String getCallError() {
        return callError;
    }

    public void setCallError(String callError) {
        this.callError = callError;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getEpocDate() {
        return epocDate;
    }

    public void setEpocDate(long epocDate) {
        this.epocDate = epocDate;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }
}
