/*
 * Realm model for one phone number record: the number itself, its country and area codes and
 * notes, the account and source it belongs to, and flags and stamps kept as strings. Each field
 * has a plain getter and setter with no validation, so callers set and read values exactly as
 * given.
 */
package com.melvitra.voip.db.server;

import io.realm.RealmObject;

public class PhoneObject extends RealmObject {

    private String number;
    /**
     * Defaults to false until setCallable is called.
     */
    private boolean callable;
    private int id;
    private String data;
    private String country_code;
    private String source_id;
    /**
     * source_type is an int while source_id is a String; the two are set independently.
     */
    private int source_type;
    /**
     * account_id is a plain int column, not a Realm link to an account object.
     */
    private int account_id;
    private String country_note;
    private String area_code;
    private String area_note;
    /**
     * ts and confirmed are stored as raw strings; nothing here parses or checks their format.
     */
    private String ts;
    private String full_code;
    private String confirmed;

    public String getArea_code() {
        return area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public int getSource_type() {
        return source_type;
    }

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    public String getArea_note() {
        return area_note;
    }

    public void setArea_note(String area_note) {
        this.area_note = area_note;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getFull_code() {
        return full_code;
    }

    public void setFull_code(String full_code) {
        this.full_code = full_code;
    }

    public String getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(String confirmed) {
        this.confirmed = confirmed;
    }

    public String getCountry_note() {
        return country_note;
    }

    public void setCountry_note(String country_note) {
        this.country_note = country_note;
    }

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isCallable() {
        return callable;
    }

    public void setCallable(boolean callable) {
        this.callable = callable;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getSource_id() {
        return source_id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
