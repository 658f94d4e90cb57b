/*
 * Declares realmGet$ and realmSet$ accessor pairs for eleven fields of mixed types: Strings, ints,
 * booleans and one float. The first five pairs are listed as getters then setters, and the other
 * six pairs follow in a second block of the same shape.
 */
package io.realm;

public interface LoginDataRealmProxyInterface {
    public String realmGet$auth_type();
    public String realmGet$expire_iso();
    public int realmGet$auth_account_id();
    /**
     * expire_epoch is a float, while session_expire_ts is an int, so implementers store and return
     * these two values in different primitive types.
     */
    public float realmGet$expire_epoch();
    public int realmGet$account_id();
    public void realmSet$auth_type(String value);
    public void realmSet$expire_iso(String value);
    public void realmSet$auth_account_id(int value);
    public void realmSet$expire_epoch(float value);
    public void realmSet$account_id(int value);
    public String realmGet$last_login();
    public int realmGet$session_expire_ts();
    public boolean realmGet$result();
    public int realmGet$code();
    public boolean realmGet$permanent();
    public String realmGet$note();
    public void realmSet$last_login(String value);
    public void realmSet$session_expire_ts(int value);
    public void realmSet$result(boolean value);
    public void realmSet$code(int value);
    public void realmSet$permanent(boolean value);
    public void realmSet$note(String value);
}
