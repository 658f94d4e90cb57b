/*
 * Declares getter and setter pairs for two String fields and one int field named id.
 */
package io.realm;

public interface LanguageRealmProxyInterface {
    public String realmGet$lang_countrycode_name();
    public String realmGet$lang_code();
    public int realmGet$id();
    public void realmSet$lang_countrycode_name(String value);
    public void realmSet$lang_code(String value);
    public void realmSet$id(int value);
}
