/*
 * Declares a getter and a setter for each text field of a direct-call record. Each name is
 * realmGet$ or realmSet$ followed by the field's name, so every field has exactly one reader and
 * one writer, and both share one value type.
 */
package io.realm;

/**
 * Accessor pairs of the eleven String fields of a direct-call entry.
 */
public interface DirectCallDataObjectRealmProxyInterface {
    /**
     * Every pair here is typed String, so even the codes and ids are kept as text and a setter
     * accepts null.
     */
    public String realmGet$mCalledNumberId();
    public void realmSet$mCalledNumberId(String value);
    public String realmGet$mCallDestination();
    public void realmSet$mCallDestination(String value);
    public String realmGet$mCountryCode();
    public void realmSet$mCountryCode(String value);
    public String realmGet$mFullCode();
    public void realmSet$mFullCode(String value);
    public String realmGet$mCountryNote();
    public void realmSet$mCountryNote(String value);
    public String realmGet$mAreaCode();
    public void realmSet$mAreaCode(String value);
    public String realmGet$mNote();
    public void realmSet$mNote(String value);
    public String realmGet$mDnid();
    public void realmSet$mDnid(String value);
    public String realmGet$mFastDirectDial();
    public void realmSet$mFastDirectDial(String value);
    public String realmGet$mClid();
    public void realmSet$mClid(String value);
    public String realmGet$mAreaNote();
    public void realmSet$mAreaNote(String value);
}
