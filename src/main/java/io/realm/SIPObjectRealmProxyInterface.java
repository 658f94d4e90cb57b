/*
 * Declares accessor pairs for three String fields, codecs, name and password, and an int id.
 */
package io.realm;

public interface SIPObjectRealmProxyInterface {
    public String realmGet$codecs();
    public String realmGet$name();
    public String realmGet$password();
    public int realmGet$id();
    public void realmSet$codecs(String value);
    public void realmSet$name(String value);
    public void realmSet$password(String value);
    public void realmSet$id(int value);
}
