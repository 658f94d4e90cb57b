/*
 * Declares fourteen realmGet$ and realmSet$ accessor pairs: ten String fields, three int fields
 * and one boolean. All the getters come first and the setters follow in the same order, so adding
 * a field means adding one entry to each block.
 */
package io.realm;

public interface PhoneObjectRealmProxyInterface {
    /**
     * ts and confirmed are typed as String, so implementers hold them as text rather than as
     * numeric or boolean values.
     */
    public String realmGet$ts();
    public String realmGet$source_id();
    public String realmGet$country_code();
    public int realmGet$account_id();
    public String realmGet$area_note();
    public int realmGet$id();
    public int realmGet$source_type();
    public String realmGet$country_note();
    public String realmGet$full_code();
    public String realmGet$data();
    public boolean realmGet$callable();
    public String realmGet$number();
    public String realmGet$area_code();
    public String realmGet$confirmed();
    public void realmSet$ts(String value);
    public void realmSet$source_id(String value);
    public void realmSet$country_code(String value);
    public void realmSet$account_id(int value);
    public void realmSet$area_note(String value);
    public void realmSet$id(int value);
    public void realmSet$source_type(int value);
    public void realmSet$country_note(String value);
    public void realmSet$full_code(String value);
    public void realmSet$data(String value);
    public void realmSet$callable(boolean value);
    public void realmSet$number(String value);
    public void realmSet$area_code(String value);
    public void realmSet$confirmed(String value);
}
