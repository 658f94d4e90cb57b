/*
 * Declares accessor pairs for an int code, a String note, and two RealmList fields that hold
 * Language and Currency objects imported from the server model package.
 */
package io.realm;

import com.melvitra.voip.db.server.Currency;
import com.melvitra.voip.db.server.Language;

public interface PreRegisterDataRealmProxyInterface {
    public int realmGet$code();
    public String realmGet$note();
    public RealmList<Language> realmGet$languages();
    public RealmList<Currency> realmGet$currencies();
    public void realmSet$code(int value);
    public void realmSet$note(String value);
    public void realmSet$languages(RealmList<Language> value);
    public void realmSet$currencies(RealmList<Currency> value);
}
