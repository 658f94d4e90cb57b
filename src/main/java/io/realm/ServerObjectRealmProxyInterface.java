/*
 * Declares accessor pairs for the String fields proto and host and two int fields, port and pref.
 */
package io.realm;

public interface ServerObjectRealmProxyInterface {
    public String realmGet$proto();
    public String realmGet$host();
    public int realmGet$port();
    public int realmGet$pref();
    public void realmSet$proto(String value);
    public void realmSet$host(String value);
    public void realmSet$port(int value);
    public void realmSet$pref(int value);
}
