/*
 * Holds one contact record for Realm: scalar name, organisation and status fields, plus seven
 * RealmList collections for phone numbers, emails, postal and URL addresses, events, relations and
 * social profiles. Every public getter and setter goes through the realmGet$/realmSet$ accessors,
 * which a Realm proxy subclass can override for stored objects. The list getters create an empty
 * list on first use, so they never return null. getCopyByQuery builds a partial copy that holds
 * only the group of fields matching a search text, plus both ids.
 */
package com.melvitra.voip.db.contact;

import android.text.TextUtils;

import com.melvitra.voip.contact.ContactInfo;
import com.melvitra.voip.utils.LocalUtils;

import io.realm.ContactDataRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class ContactData extends RealmObject implements ContactDataRealmProxyInterface {
    /**
     * These accessors read and write the fields directly; for an object managed by Realm, a
     * RealmObjectProxy subclass overrides them, so the rest of the class uses them instead of the
     * fields.
     */
    @Override
    public Date realmGet$birthday() {
        return birthday;
    }

    @Override
    public String realmGet$contactId() {
        return contactId;
    }

    @Override
    public long realmGet$deleteEpocDate() {
        return deleteEpocDate;
    }

    @Override
    public String realmGet$departmentName() {
        return departmentName;
    }

    /**
     * Returns the raw RealmList as the proxy interface declares it; unlike getEmailAddress below,
     * this can return null when no list was ever set.
     */
    @Override
    public RealmList realmGet$emailAddress() {
        return emailAddress;
    }

    @Override
    public RealmList realmGet$events() {
        return events;
    }

    @Override
    public String realmGet$familyName() {
        return familyName;
    }

    @Override
    public String realmGet$givenName() {
        return givenName;
    }

    @Override
    public boolean realmGet$isDeleted() {
        return isDeleted;
    }

    @Override
    public boolean realmGet$isOnlyForApp() {
        return isOnlyForApp;
    }

    @Override
    public String realmGet$jobTitle() {
        return jobTitle;
    }

    @Override
    public String realmGet$middleName() {
        return middleName;
    }

    @Override
    public String realmGet$namePrefix() {
        return namePrefix;
    }

    @Override
    public String realmGet$nickName() {
        return nickName;
    }

    @Override
    public String realmGet$note() {
        return note;
    }

    @Override
    public String realmGet$organizationName() {
        return organizationName;
    }

    @Override
    public RealmList realmGet$phoneNumbers() {
        return phoneNumbers;
    }

    @Override
    public String realmGet$photoUri() {
        return photoUri;
    }

    @Override
    public RealmList realmGet$postalAddresses() {
        return postalAddresses;
    }

    @Override
    public String realmGet$previousFamilyName() {
        return previousFamilyName;
    }

    @Override
    public String realmGet$rawContactId() {
        return rawContactId;
    }

    @Override
    public RealmList realmGet$relations() {
        return relations;
    }

    @Override
    public RealmList realmGet$socialProfileDatas() {
        return socialProfileDatas;
    }

    @Override
    public int realmGet$starred() {
        return starred;
    }

    @Override
    public String realmGet$thumbnailUri() {
        return thumbnailUri;
    }

    @Override
    public RealmList realmGet$urlAddresses() {
        return urlAddresses;
    }

    /**
     * Setters store the value as given, null included, with no checks at this level.
     */
    @Override
    public void realmSet$birthday(Date birthday) {
        this.birthday = birthday;
    }

    @Override
    public void realmSet$contactId(String contactId) {
        this.contactId = contactId;
    }

    @Override
    public void realmSet$deleteEpocDate(long deleteEpocDate) {
        this.deleteEpocDate = deleteEpocDate;
    }

    @Override
    public void realmSet$departmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    @Override
    public void realmSet$emailAddress(RealmList emailAddress) {
        this.emailAddress = emailAddress;
    }

    @Override
    public void realmSet$events(RealmList events) {
        this.events = events;
    }

    @Override
    public void realmSet$familyName(String familyName) {
        this.familyName = familyName;
    }

    @Override
    public void realmSet$givenName(String givenName) {
        this.givenName = givenName;
    }

    @Override
    public void realmSet$isDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    @Override
    public void realmSet$isOnlyForApp(boolean isOnlyForApp) {
        this.isOnlyForApp = isOnlyForApp;
    }

    @Override
    public void realmSet$jobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    @Override
    public void realmSet$middleName(String middleName) {
        this.middleName = middleName;
    }

    @Override
    public void realmSet$namePrefix(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public void realmSet$nickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public void realmSet$note(String note) {
        this.note = note;
    }

    @Override
    public void realmSet$organizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    @Override
    public void realmSet$phoneNumbers(RealmList phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    @Override
    public void realmSet$photoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    @Override
    public void realmSet$postalAddresses(RealmList postalAddresses) {
        this.postalAddresses = postalAddresses;
    }

    @Override
    public void realmSet$previousFamilyName(String previousFamilyName) {
        this.previousFamilyName = previousFamilyName;
    }

    @Override
    public void realmSet$rawContactId(String rawContactId) {
        this.rawContactId = rawContactId;
    }

    @Override
    public void realmSet$relations(RealmList relations) {
        this.relations = relations;
    }

    @Override
    public void realmSet$socialProfileDatas(RealmList socialProfileDatas) {
        this.socialProfileDatas = socialProfileDatas;
    }

    @Override
    public void realmSet$starred(int starred) {
        this.starred = starred;
    }

    @Override
    public void realmSet$thumbnailUri(String thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    @Override
    public void realmSet$urlAddresses(RealmList urlAddresses) {
        this.urlAddresses = urlAddresses;
    }

    /**
     * This is the primary key, so Realm allows only one stored ContactData per rawContactId; the
     * constructor sets it to ContactInfo.INVALID_ID, so it needs a distinct value before an insert
     * whenever another stored object already holds that default.
     */
    @PrimaryKey
    private String rawContactId;

    /**
     * Starts as ContactInfo.INVALID_ID, like rawContactId; getCopyByQuery carries both ids over to
     * its copies.
     */
    private String contactId;
    private int starred;
    private String photoUri;
    private String thumbnailUri;
    /**
     * isDeleted starts false in the constructor; deleteEpocDate gets no value there, so it holds 0
     * until it is set.
     */
    private boolean isDeleted;
    private long deleteEpocDate;
    /**
     * Starts false in the constructor.
     */
    private boolean isOnlyForApp;

    private String namePrefix;
    private String givenName;
    private String middleName;
    private String familyName;
    private String previousFamilyName;
    private String nickName;

    private String organizationName;
    private String departmentName;
    private String jobTitle;

    private String note;
    private Date birthday;

    /**
     * These lists can be null on a fresh object; the getters below replace null with an empty list
     * and store it.
     */
    private RealmList<PhoneNumberData> phoneNumbers;
    private RealmList<EmailAddressData> emailAddress;
    private RealmList<PostalAddressData> postalAddresses;
    private RealmList<UrlAddressData> urlAddresses;
    private RealmList<EventData> events;
    private RealmList<RelationData> relations;
    private RealmList<SocialProfileData> socialProfileDatas;


    /**
     * Runs for plain objects and Realm proxies alike; a proxy first gets its object context
     * injected, so the setter calls that follow go through Realm.
     */
    public ContactData() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Both ids start at the same ContactInfo.INVALID_ID marker, so code can compare either one
        // against it to see whether it was ever filled in.
        realmSet$contactId(ContactInfo.INVALID_ID);
        realmSet$rawContactId(ContactInfo.INVALID_ID);
        realmSet$isDeleted(false);
        realmSet$isOnlyForApp(false);
    }


    /**
     * Returns a new contact holding only the first group of fields that matches query, checked in
     * this order: names, organisation, note, phone numbers, emails, postal addresses. Returns null
     * when query is null or empty or when nothing matches; each field test is delegated to
     * LocalUtils.isContains.
     */
    public ContactData getCopyByQuery(String query) {
        ContactData contactData = null;
        if (TextUtils.isEmpty(query)) return contactData;

        // A hit in any one of the three name parts copies all three, so a match on middleName
        // alone still returns the given and family names.
        if (LocalUtils.isContains(realmGet$givenName(), query) ||
                LocalUtils.isContains(realmGet$middleName(), query) ||
                LocalUtils.isContains(realmGet$familyName(), query)) {

            contactData = new ContactData();
            contactData.realmSet$givenName(realmGet$givenName());
            contactData.realmSet$middleName(realmGet$middleName());
            contactData.realmSet$familyName(realmGet$familyName());

        } else if (LocalUtils.isContains(realmGet$organizationName(), query) ||
                LocalUtils.isContains(realmGet$departmentName(), query) ||
                LocalUtils.isContains(realmGet$jobTitle(), query)) {

            // The organisation fields are checked only when no name part matched; as with names,
            // one hit copies all three.
            contactData = new ContactData();
            contactData.realmSet$organizationName(realmGet$organizationName());
            contactData.realmSet$departmentName(realmGet$departmentName());
            contactData.realmSet$jobTitle(realmGet$jobTitle());

        } else if (LocalUtils.isContains(realmGet$note(), query)) {

            // Only the note is copied; the copy's other scalar fields keep their constructor
            // defaults.
            contactData = new ContactData();
            contactData.realmSet$note(realmGet$note());

        } else {

            // isAdded stops later collections from being searched once one has produced a match.
            // Example: with three phone numbers where only the second matches, the copy holds just
            // that second number, and the emails are never examined.
            boolean isAdded = false;
            // Testing realmGet$ before calling getPhoneNumbers keeps the getter from creating and
            // storing an empty list on this object just to search it.
            if(realmGet$phoneNumbers()!=null) {
                for (PhoneNumberData data : getPhoneNumbers()) {
                    if (LocalUtils.isContains(data.getValue(), query)) {
                        isAdded = true;
                        contactData = new ContactData();
                        // The copy's getter creates its empty list lazily, and the list gets a new
                        // PhoneNumberData built from the match, not the matched object itself.
                        contactData.getPhoneNumbers().add(new PhoneNumberData(data));
                        break;
                    }
                }
            }
            if(!isAdded && realmGet$emailAddress()!=null) {
                for (EmailAddressData data : getEmailAddress()) {
                    if (LocalUtils.isContains(data.getValue(), query)) {
                        isAdded = true;
                        contactData = new ContactData();
                        contactData.getEmailAddress().add(new EmailAddressData(data));
                        break;
                    }
                }
            }
            if(!isAdded && realmGet$postalAddresses()!=null) {
                for (PostalAddressData data : getPostalAddresses()) {
                    // An address matches when any one of its five parts matches; the first such
                    // address is added to the copy as a new PostalAddressData.
                    if (LocalUtils.isContains(data.getStreet(), query) ||
                            LocalUtils.isContains(data.getCity(), query) ||
                            LocalUtils.isContains(data.getCountry(), query) ||
                            LocalUtils.isContains(data.getState(), query) ||
                            LocalUtils.isContains(data.getPostalCode(), query)) {
                        contactData = new ContactData();
                        contactData.getPostalAddresses().add(new PostalAddressData(data));
                        break;
                    }
                }
            }
        }

        // Every non-null copy takes the source's two ids, overwriting the INVALID_ID defaults, so
        // a hit can be traced back to its stored contact.
        if(contactData != null) {
            contactData.realmSet$rawContactId(realmGet$rawContactId());
            contactData.realmSet$contactId(realmGet$contactId());
        }
        return contactData;
    }


    public String getContactId() {
        return realmGet$contactId();
    }

    public void setContactId(String contactId) {
        realmSet$contactId(contactId);
    }

    public String getRawContactId() {
        return realmGet$rawContactId();
    }

    public void setRawContactId(String rawContactId) {
        realmSet$rawContactId(rawContactId);
    }

    public int getStarred() {
        return realmGet$starred();
    }

    public void setStarred(int starred) {
        realmSet$starred(starred);
    }

    public String getPhotoUri() {
        return realmGet$photoUri();
    }

    public void setPhotoUri(String photoUri) {
        realmSet$photoUri(photoUri);
    }

    public String getThumbnailUri() {
        return realmGet$thumbnailUri();
    }

    public void setThumbnailUri(String thumbnailUri) {
        realmSet$thumbnailUri(thumbnailUri);
    }

    /**
     * isDeleted and deleteEpocDate are independent: setting one leaves the other as it was.
     */
    public boolean isDeleted() {
        return realmGet$isDeleted();
    }

    public void setDeleted(boolean deleted) {
        realmSet$isDeleted(deleted);
    }

    public long getDeleteEpocDate() {
        return realmGet$deleteEpocDate();
    }

    public void setDeleteEpocDate(long deleteEpocDate) {
        realmSet$deleteEpocDate(deleteEpocDate);
    }

    public boolean isOnlyForApp() {
        return realmGet$isOnlyForApp();
    }

    public void setOnlyForApp(boolean onlyForApp) {
        realmSet$isOnlyForApp(onlyForApp);
    }

    public String getNamePrefix() {
        return realmGet$namePrefix();
    }

    public void setNamePrefix(String namePrefix) {
        realmSet$namePrefix(namePrefix);
    }

    public String getGivenName() {
        return realmGet$givenName();
    }

    public void setGivenName(String givenName) {
        realmSet$givenName(givenName);
    }

    public String getMiddleName() {
        return realmGet$middleName();
    }

    public void setMiddleName(String middleName) {
        realmSet$middleName(middleName);
    }

    public String getFamilyName() {
        return realmGet$familyName();
    }

    public void setFamilyName(String familyName) {
        realmSet$familyName(familyName);
    }

    public String getPreviousFamilyName() {
        return realmGet$previousFamilyName();
    }

    public void setPreviousFamilyName(String previousFamilyName) {
        realmSet$previousFamilyName(previousFamilyName);
    }

    public String getNickName() {
        return realmGet$nickName();
    }

    public void setNickName(String nickName) {
        this.realmSet$nickName(nickName);
    }

    public String getOrganizationName() {
        return realmGet$organizationName();
    }

    public void setOrganizationName(String organizationName) {
        realmSet$organizationName(organizationName);
    }

    public String getDepartmentName() {
        return realmGet$departmentName();
    }

    public void setDepartmentName(String departmentName) {
        realmSet$departmentName(departmentName);
    }

    public String getJobTitle() {
        return realmGet$jobTitle();
    }

    public void setJobTitle(String jobTitle) {
        realmSet$jobTitle(jobTitle);
    }

    public String getNote() {
        return realmGet$note();
    }

    public void setNote(String note) {
        realmSet$note(note);
    }

    public Date getBirthday() {
        return realmGet$birthday();
    }

    public void setBirthday(Date birthday) {
        this.realmSet$birthday(birthday);
    }

    /**
     * Creates and stores an empty list when none is set, so callers can add to the result
     * directly; every other list getter below follows the same pattern.
     */
    public RealmList<PhoneNumberData> getPhoneNumbers() {
        if (realmGet$phoneNumbers() == null) {
            realmSet$phoneNumbers(new RealmList<PhoneNumberData>());
        }
        return realmGet$phoneNumbers();
    }

    /**
     * Replaces the whole list reference and accepts null; the next getPhoneNumbers call would then
     * install a fresh empty list.
     */
    public void setPhoneNumbers(RealmList<PhoneNumberData> phoneNumbers) {
        realmSet$phoneNumbers(phoneNumbers);
    }

    public RealmList<EmailAddressData> getEmailAddress() {
        if (realmGet$emailAddress() == null) {
            realmSet$emailAddress(new RealmList<EmailAddressData>());
        }
        return realmGet$emailAddress();
    }

    public void setEmailAddress(RealmList<EmailAddressData> emailAddress) {
        realmSet$emailAddress(emailAddress);
    }

    public RealmList<PostalAddressData> getPostalAddresses() {
        if (realmGet$postalAddresses() == null) {
            realmSet$postalAddresses(new RealmList<PostalAddressData>());
        }
        return realmGet$postalAddresses();
    }

    public void setPostalAddresses(RealmList<PostalAddressData> postalAddresses) {
        realmSet$postalAddresses(postalAddresses);
    }

    public RealmList<UrlAddressData> getUrlAddresses() {
        if (realmGet$urlAddresses() == null) {
            realmSet$urlAddresses(new RealmList<UrlAddressData>());
        }
        return realmGet$urlAddresses();
    }

    public void setUrlAddresses(RealmList<UrlAddressData> urlAddresses) {
        realmSet$urlAddresses(urlAddresses);
    }

    public RealmList<SocialProfileData> getSocialProfileDatas() {
        if (realmGet$socialProfileDatas() == null) {
            realmSet$socialProfileDatas(new RealmList<SocialProfileData>());
        }
        return realmGet$socialProfileDatas();
    }

    public void setSocialProfileDatas(RealmList<SocialProfileData> socialProfileDatas) {
        realmSet$socialProfileDatas(socialProfileDatas);
    }

    public RealmList<EventData> getEvents() {
        if (realmGet$events() == null) {
            realmSet$events(new RealmList<EventData>());
        }
        return realmGet$events();
    }

    public void setEvents(RealmList<EventData> events) {
        realmSet$events(events);
    }

    public RealmList<RelationData> getRelations() {
        if (realmGet$relations() == null) {
            realmSet$relations(new RealmList<RelationData>());
        }
        return realmGet$relations();
    }

    public void setRelations(RealmList<RelationData> relations) {
        realmSet$relations(relations);
    }
}
