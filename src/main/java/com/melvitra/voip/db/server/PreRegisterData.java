/*
 * Realm model for a pre-registration reply: a code, a note, and lists of Language and Currency
 * rows, each with a plain getter and setter.
 */
package com.melvitra.voip.db.server;

import io.realm.RealmList;
import io.realm.RealmObject;

public class PreRegisterData extends RealmObject {

    private int code;
    private String note;
    /**
     * Both lists are null on a new unmanaged instance until their setters run, so callers should
     * check before iterating.
     */
    private RealmList<Language> languages;
    private RealmList<Currency> currencies;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public RealmList<Currency> getCurrencies() {
        return currencies;
    }

    public void setCurrencies(RealmList<Currency> currencies) {
        this.currencies = currencies;
    }

    public RealmList<Language> getLanguages() {
        return languages;
    }

    public void setLanguages(RealmList<Language> languages) {
        this.languages = languages;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
