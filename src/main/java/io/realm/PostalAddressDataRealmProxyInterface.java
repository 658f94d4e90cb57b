/*
 * Declares accessor pairs for nine fields: eight Strings, such as street, city and isoCountryCode,
 * and one int type. The dataId, typeLabel and type pairs match those in several other interfaces
 * here, although none of these interfaces extends a common one.
 */
package io.realm;

public interface PostalAddressDataRealmProxyInterface {
    public String realmGet$postalCode();
    public String realmGet$country();
    public String realmGet$isoCountryCode();
    public String realmGet$state();
    public String realmGet$street();
    public String realmGet$dataId();
    public String realmGet$city();
    public String realmGet$typeLabel();
    public int realmGet$type();
    public void realmSet$postalCode(String value);
    public void realmSet$country(String value);
    public void realmSet$isoCountryCode(String value);
    public void realmSet$state(String value);
    public void realmSet$street(String value);
    public void realmSet$dataId(String value);
    public void realmSet$city(String value);
    public void realmSet$typeLabel(String value);
    public void realmSet$type(int value);
}
