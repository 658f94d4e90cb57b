/*
 * Declares accessor pairs for two String fields, value and dataId.
 */
package io.realm;

public interface UrlAddressDataRealmProxyInterface {
    public String realmGet$value();
    public String realmGet$dataId();
    public void realmSet$value(String value);
    public void realmSet$dataId(String value);
}
