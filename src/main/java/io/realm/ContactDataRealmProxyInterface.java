/*
 * Declares the getter and setter pairs through which Realm reads and writes a stored contact:
 * identifiers, flags, name parts, organization and job, note, birthday, and seven lists of related
 * entries. There are twenty-six pairs, one per field, and each setter takes the type its getter
 * returns.
 */
package io.realm;

import java.util.Date;

/**
 * Accessor pairs of every persisted field of a contact; the list accessors use the raw
 * RealmList type, as ContactData implements them.
 */
public interface ContactDataRealmProxyInterface {
    /**
     * Both contact identifiers are held as Strings, not numbers.
     */
    public String realmGet$rawContactId();
    public void realmSet$rawContactId(String value);
    public String realmGet$contactId();
    public void realmSet$contactId(String value);
    /**
     * starred is an int, not a boolean, so its value is stored as a number.
     */
    public int realmGet$starred();
    public void realmSet$starred(int value);
    public String realmGet$photoUri();
    public void realmSet$photoUri(String value);
    public String realmGet$thumbnailUri();
    public void realmSet$thumbnailUri(String value);
    public boolean realmGet$isDeleted();
    public void realmSet$isDeleted(boolean value);
    /**
     * deleteEpocDate is a primitive long and can't be null, unlike the Date birthday below.
     */
    public long realmGet$deleteEpocDate();
    public void realmSet$deleteEpocDate(long value);
    /**
     * isOnlyForApp is a primitive boolean beside isDeleted, so both flags always have a value.
     */
    public boolean realmGet$isOnlyForApp();
    public void realmSet$isOnlyForApp(boolean value);
    public String realmGet$namePrefix();
    public void realmSet$namePrefix(String value);
    public String realmGet$givenName();
    public void realmSet$givenName(String value);
    public String realmGet$middleName();
    public void realmSet$middleName(String value);
    public String realmGet$familyName();
    public void realmSet$familyName(String value);
    public String realmGet$previousFamilyName();
    public void realmSet$previousFamilyName(String value);
    public String realmGet$nickName();
    public void realmSet$nickName(String value);
    public String realmGet$organizationName();
    public void realmSet$organizationName(String value);
    public String realmGet$departmentName();
    public void realmSet$departmentName(String value);
    public String realmGet$jobTitle();
    public void realmSet$jobTitle(String value);
    public String realmGet$note();
    public void realmSet$note(String value);
    /**
     * A Date reference, so a contact with no birthday can hold null here.
     */
    public Date realmGet$birthday();
    public void realmSet$birthday(Date value);
    /**
     * Raw RealmList means the compiler does not check the element type of any of these seven
     * lists; the elements are whatever ContactData puts in them.
     */
    public RealmList realmGet$phoneNumbers();
    public void realmSet$phoneNumbers(RealmList value);
    public RealmList realmGet$emailAddress();
    public void realmSet$emailAddress(RealmList value);
    public RealmList realmGet$postalAddresses();
    public void realmSet$postalAddresses(RealmList value);
    public RealmList realmGet$urlAddresses();
    public void realmSet$urlAddresses(RealmList value);
    public RealmList realmGet$events();
    public void realmSet$events(RealmList value);
    public RealmList realmGet$relations();
    public void realmSet$relations(RealmList value);
    public RealmList realmGet$socialProfileDatas();
    public void realmSet$socialProfileDatas(RealmList value);
}
