package com.melvitra.voip.db.contact;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm row marking a system contact the user deleted, so it is not imported again.
 */
public class DeletedContactData extends RealmObject {
    @PrimaryKey
    private String contactId;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
}
