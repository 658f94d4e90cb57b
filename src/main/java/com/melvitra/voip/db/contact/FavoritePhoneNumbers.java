package com.melvitra.voip.db.contact;

import io.realm.RealmObject;

/**
 * Realm row for one favorite phone number; dataId is the id of the contact's phone entry it
 * stands for, aliasName the name shown for it.
 */
public class FavoritePhoneNumbers extends RealmObject {
    private String dataId;
    private String label;
    private String phone;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }
}
