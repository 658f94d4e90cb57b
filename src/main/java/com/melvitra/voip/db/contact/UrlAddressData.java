/*
 * Realm-stored record for one URL of a contact, holding its value string and keyed by dataId.
 */
package com.melvitra.voip.db.contact;

import com.melvitra.voip.contact.ContactInfo;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class UrlAddressData extends RealmObject {
    private String value;
    @PrimaryKey
    private String dataId;

    /**
     * Not persisted by Realm: a marker held only on the in-memory instance.
     */
    @Ignore
    private boolean isDelete;

    /**
     * A freshly built entry carries ContactInfo.INVALID_ID as its key until setDataId replaces it.
     */
    public UrlAddressData() {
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

    public boolean isDelete() {
        return isDelete;
    }
    public void setDelete(boolean delete) {
        isDelete = delete;
    }
}
