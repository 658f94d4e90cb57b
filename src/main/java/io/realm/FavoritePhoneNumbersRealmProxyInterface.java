/*
 * Declares paired realmGet$ and realmSet$ accessors for four String fields: dataId, label, phone
 * and aliasName. Every getter has a matching setter.
 */
package io.realm;

public interface FavoritePhoneNumbersRealmProxyInterface {
    public String realmGet$dataId();
    public String realmGet$label();
    public String realmGet$phone();
    public void realmSet$dataId(String value);
    public void realmSet$label(String value);
    public void realmSet$phone(String value);
    public String realmGet$aliasName();
    public void realmSet$aliasName(String value);
}
