package com.melvitra.voip.db.contact;

import com.melvitra.voip.contact.ContactInfo;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

/**
 * Realm row for one event (a date with its type) of a contact.
 */
public class EventData extends RealmObject {
    @PrimaryKey
    private String dataId;
    private int type;
    private String typeLabel;
    private String value;
    /**
     * Not persisted: it only tells the caller whether this entry should be removed during the
     * current save.
     */
    @Ignore
    private boolean isDelete;

    /**
     * Starts as ContactInfo.INVALID_ID, like the other contact detail rows.
     */
    public EventData() {
        dataId = ContactInfo.INVALID_ID;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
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
