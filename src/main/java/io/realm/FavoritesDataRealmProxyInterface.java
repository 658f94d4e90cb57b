/*
 * Declares realmGet$ and realmSet$ accessor pairs for two String fields and two list fields that
 * link to other model classes.
 */
package io.realm;

public interface FavoritesDataRealmProxyInterface {
    public String realmGet$contactId();
    public String realmGet$fullName();
    /**
     * Both list fields use Realm's RealmList type, one holding FavoritePhoneNumbers objects and
     * the other FavoriteEmails objects.
     */
    public RealmList<com.melvitra.voip.db.contact.FavoritePhoneNumbers> realmGet$phoneDetails();
    public RealmList<com.melvitra.voip.db.contact.FavoriteEmails> realmGet$emailDetails();
    public void realmSet$contactId(String value);
    public void realmSet$fullName(String value);
    public void realmSet$phoneDetails(RealmList<com.melvitra.voip.db.contact.FavoritePhoneNumbers> value);
    public void realmSet$emailDetails(RealmList<com.melvitra.voip.db.contact.FavoriteEmails> value);
}
