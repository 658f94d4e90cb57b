package com.melvitra.voip.db.contact;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Realm row for a favorite contact: the contact's id and name with the phone numbers and email
 * addresses chosen as favorites.
 */
public class FavoritesData extends RealmObject {
    private String contactId;
    private String fullName;
    private RealmList<FavoritePhoneNumbers> phoneDetails;
    private RealmList<FavoriteEmails> emailDetails;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * Never returns null: a missing list is replaced with an empty one kept on the object.
     */
    public RealmList<FavoritePhoneNumbers> getPhoneDetails() {
        if (phoneDetails == null) {
            phoneDetails = new RealmList<>();
        }
        return phoneDetails;
    }

    public RealmList<FavoriteEmails> getEmailDetails() {
        if (emailDetails == null) {
            emailDetails = new RealmList<>();
        }
        return emailDetails;
    }

    /**
     * Returns the favorite phone with this dataId, or null.
     */
    public FavoritePhoneNumbers getPhoneByDataId(String dataId) {
        for (FavoritePhoneNumbers phone : getPhoneDetails()) {
            if (phone.getDataId() != null && phone.getDataId().equals(dataId)) {
                return phone;
            }
        }
        return null;
    }

    /**
     * Returns the favorite email with this dataId, or null.
     */
    public FavoriteEmails getEmailByDataId(String dataId) {
        for (FavoriteEmails email : getEmailDetails()) {
            if (email.getDataId() != null && email.getDataId().equals(dataId)) {
                return email;
            }
        }
        return null;
    }
}
