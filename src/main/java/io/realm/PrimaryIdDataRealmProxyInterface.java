/*
 * Declares getter and setter pairs for ten long fields: id and nine fields whose names end in
 * DataId, such as contactDataId and eventDataId. Every field has the same type, so each setter
 * takes a long and each getter returns one. The getters are listed first and the setters follow in
 * the same order.
 */
package io.realm;

public interface PrimaryIdDataRealmProxyInterface {
    public long realmGet$phoneNumberDataId();
    public long realmGet$recentCallsDataId();
    public long realmGet$socialProfileDataId();
    public long realmGet$id();
    public long realmGet$postalAddressDataId();
    public long realmGet$emailAddressDataId();
    public long realmGet$contactDataId();
    public long realmGet$urlAddressDataId();
    public long realmGet$relationDataId();
    public long realmGet$eventDataId();
    public void realmSet$phoneNumberDataId(long value);
    public void realmSet$recentCallsDataId(long value);
    public void realmSet$socialProfileDataId(long value);
    public void realmSet$id(long value);
    public void realmSet$postalAddressDataId(long value);
    public void realmSet$emailAddressDataId(long value);
    public void realmSet$contactDataId(long value);
    public void realmSet$urlAddressDataId(long value);
    public void realmSet$relationDataId(long value);
    public void realmSet$eventDataId(long value);
}
