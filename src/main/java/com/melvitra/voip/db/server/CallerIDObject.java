/*
 * Realm model of a caller ID entry whose fields are all strings: area and country codes with their
 * notes, the full code, the number, a confirmation value, an id, and the id and type of its
 * source. It has no primary key and no logic beyond plain getters and setters, so every value is
 * stored exactly as set.
 */
package com.melvitra.voip.db.server;

import io.realm.RealmObject;

public class CallerIDObject extends RealmObject {

    /**
     * Fields carry an m prefix that most accessors drop, e.g. getAreaCode reads mAreaCode.
     */
    private String mAreaCode;

    private String mAreaNote;

    /**
     * Kept as a String, not a boolean, so whatever text is set is stored verbatim with no parsing.
     */
    private String mConfirmed;

    private String mCountryCode;

    private String mCountryNote;

    private String mFullCode;

    /**
     * Not annotated as a primary key, so Realm does not enforce unique values here.
     */
    private String mId;

    private String mNumber;

    private String mSourceId;

    private String mSourceType;

    /**
     * Realm model classes need a public no-argument constructor; this one leaves every field null.
     */
    public CallerIDObject() {

    }

    public String getAreaCode() {
        return mAreaCode;
    }

    public void setAreaCode(String areaCode) {
        this.mAreaCode = areaCode;
    }

    public String getAreaNote() {
        return mAreaNote;
    }

    public void setAreaNote(String areaNote) {
        this.mAreaNote = areaNote;
    }

    public String getConfirmed() {
        return mConfirmed;
    }

    public void setConfirmed(String confirmed) {
        this.mConfirmed = confirmed;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String countryCode) {
        this.mCountryCode = countryCode;
    }

    public String getCountryNote() {
        return mCountryNote;
    }

    public void setCountryNote(String countryNote) {
        this.mCountryNote = countryNote;
    }

    public String getFullCode() {
        return mFullCode;
    }

    public void setFullCode(String fullCode) {
        this.mFullCode = fullCode;
    }

    /**
     * Unlike the other accessors, these keep the m prefix in their names: getmId and setmId.
     */
    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        this.mNumber = number;
    }

    public String getSourceId() {
        return mSourceId;
    }

    public void setSourceId(String sourceId) {
        this.mSourceId = sourceId;
    }

    public String getSourceType() {
        return mSourceType;
    }

    public void setSourceType(String sourceType) {
        this.mSourceType = sourceType;
    }
}
