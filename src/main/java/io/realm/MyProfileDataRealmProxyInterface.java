/*
 * Declares accessor pairs for a long profileId, the String fields pinCode and pinUsedFor, one
 * boolean flag, and a single ContactData link.
 */
package io.realm;

import com.melvitra.voip.db.contact.ContactData;

public interface MyProfileDataRealmProxyInterface {
    public long realmGet$profileId();
    /**
     * Returns one ContactData object rather than a RealmList, so this is a to-one link.
     */
    public ContactData realmGet$myContactData();
    public String realmGet$pinCode();
    public boolean realmGet$isTouchIDEnabled();
    public String realmGet$pinUsedFor();
    public void realmSet$profileId(long value);
    public void realmSet$myContactData(ContactData value);
    public void realmSet$pinCode(String value);
    public void realmSet$isTouchIDEnabled(boolean value);
    public void realmSet$pinUsedFor(String value);
}
