/*
 * Realm-stored record for one social profile entry of a contact: a value string with an int type
 * and a text label, keyed by dataId.
 */
package com.melvitra.voip.db.contact;

import com.melvitra.voip.contact.ContactInfo;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class SocialProfileData extends RealmObject {
    private String value;
    private int type;
    private String typeLabel;
    @PrimaryKey
    private String dataId;

    /**
     * Ignore keeps this flag out of the Realm schema, so it lives only in memory and is lost once
     * the object is read back from the database.
     */
    @Ignore
    private boolean isDelete;

    /**
     * Starts every new instance with ContactInfo.INVALID_ID as its key until setDataId assigns a
     * real one.
     */
    public SocialProfileData() {
        this.dataId = ContactInfo.INVALID_ID;
    }

    public String getDataId() {
        return dataId;
    }
    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }

    public String getTypeLabel() {
        return typeLabel;
    }
    public void setTypeLabel(String typeLabel) {
        this.typeLabel = typeLabel;
    }

    public boolean isDelete() {
        return isDelete;
    }
    public void setDelete(boolean delete) {
        isDelete = delete;
    }
}
