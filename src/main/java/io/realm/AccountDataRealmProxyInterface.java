/*
 * Realm accessor contract for a record holding a CRM object, a result string, a note and an
 * integer code.
 */
package io.realm;

import com.melvitra.voip.db.server.CRMObject;

public interface AccountDataRealmProxyInterface {
    public CRMObject realmGet$crm();
    public void realmSet$crm(CRMObject value);
    public String realmGet$result();
    public void realmSet$result(String value);
    public String realmGet$note();
    public void realmSet$note(String value);
    public int realmGet$code();
    public void realmSet$code(int value);
}
