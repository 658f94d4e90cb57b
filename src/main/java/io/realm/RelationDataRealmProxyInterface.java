/*
 * Declares accessor pairs for a String value, dataId and typeLabel plus an int type, the same four
 * fields as PhoneNumberData and SocialProfileData.
 */
package io.realm;

public interface RelationDataRealmProxyInterface {
    public String realmGet$value();
    public String realmGet$dataId();
    public String realmGet$typeLabel();
    public int realmGet$type();
    public void realmSet$value(String value);
    public void realmSet$dataId(String value);
    public void realmSet$typeLabel(String value);
    public void realmSet$type(int value);
}
