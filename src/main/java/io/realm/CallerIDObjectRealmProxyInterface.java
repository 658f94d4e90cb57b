/*
 * Declares the getter and setter pairs through which Realm reads and writes the persisted fields
 * of a caller-ID record, one pair per field, with each setter taking the type its getter returns.
 */
package io.realm;

/**
 * Accessor pairs of the ten String fields of a caller-ID entry.
 */
public interface CallerIDObjectRealmProxyInterface {
    public String realmGet$mAreaCode();
    public void realmSet$mAreaCode(String value);
    public String realmGet$mAreaNote();
    public void realmSet$mAreaNote(String value);
    /**
     * mConfirmed is a String like the other fields, so whatever state it holds is stored as text.
     */
    public String realmGet$mConfirmed();
    public void realmSet$mConfirmed(String value);
    public String realmGet$mCountryCode();
    public void realmSet$mCountryCode(String value);
    public String realmGet$mCountryNote();
    public void realmSet$mCountryNote(String value);
    public String realmGet$mFullCode();
    public void realmSet$mFullCode(String value);
    public String realmGet$mId();
    public void realmSet$mId(String value);
    public String realmGet$mNumber();
    public void realmSet$mNumber(String value);
    public String realmGet$mSourceId();
    public void realmSet$mSourceId(String value);
    public String realmGet$mSourceType();
    public void realmSet$mSourceType(String value);
}
