/*
 * Holds one postal address of a contact as a Realm model: a numeric type with its text label, the
 * address split into street, city, state, postal code and country, and the dataId primary key. The
 * copy constructor copies every field into a new object, including the isDelete flag that Realm
 * does not store, so a copy still carries a pending removal.
 */
package com.melvitra.voip.db.contact;

import com.melvitra.voip.contact.ContactInfo;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

/**
 * Realm row for one postal address of a contact.
 */
public class PostalAddressData extends RealmObject {
    /**
     * As primary key, dataId must differ between stored rows, so two addresses that both still
     * hold the starting value can't be stored as separate rows.
     */
    @PrimaryKey
    private String dataId;
    /**
     * Numeric kind of the address; typeLabel holds a text label kept beside it.
     */
    private int type;
    private String typeLabel;
    private String street;
    private String city;
    private String state;
    private String postalCode;
    private String country;
    /**
     * Not persisted: it only tells the caller whether this entry should be removed during the
     * current save.
     */
    @Ignore
    private boolean isDelete;

    /**
     * Starts as ContactInfo.INVALID_ID, like the other contact detail rows.
     */
    public PostalAddressData() {
        dataId = ContactInfo.INVALID_ID;
    }

    /**
     * Copies all nine fields; isDelete is copied too even though it is never written to Realm, so
     * the mark set on the source survives into the copy.
     */
    public PostalAddressData(PostalAddressData other) {
        dataId = other.dataId;
        type = other.type;
        typeLabel = other.typeLabel;
        street = other.street;
        city = other.city;
        state = other.state;
        postalCode = other.postalCode;
        country = other.country;
        isDelete = other.isDelete;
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

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }
}
