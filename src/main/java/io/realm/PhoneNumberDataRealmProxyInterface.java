/*
 * Declares accessor pairs for three String fields and an int type field, the same shape as
 * RelationData and SocialProfileData.
 */
package io.realm;

public interface PhoneNumberDataRealmProxyInterface {
    public String realmGet$typeLabel();
    public String realmGet$value();
    public String realmGet$dataId();
    public int realmGet$type();
    public void realmSet$typeLabel(String value);
    public void realmSet$value(String value);
    public void realmSet$dataId(String value);
    public void realmSet$type(int value);
}
