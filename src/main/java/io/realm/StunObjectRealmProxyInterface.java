/*
 * Declares a single accessor pair for one String field named val.
 */
package io.realm;

public interface StunObjectRealmProxyInterface {
    public String realmGet$val();
    public void realmSet$val(String value);
}
