package com.melvitra.voip.db.contact;

import io.realm.RealmObject;

/**
 * Realm row for one favorite email address; dataId is the id of the contact's email entry it
 * stands for, aliasName the name shown for it.
 */
public class FavoriteEmails extends RealmObject {
    private String dataId;
    private String label;
    private String email;
    private String aliasName;

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }
}
