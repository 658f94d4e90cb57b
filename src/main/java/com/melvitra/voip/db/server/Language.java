/*
 * Realm model for one language entry, holding an integer id and two strings with plain getters and
 * setters; PreRegisterData keeps a RealmList of these.
 */
package com.melvitra.voip.db.server;

import io.realm.RealmObject;

public class Language extends RealmObject {

    private int id;
    private String lang_code;
    private String lang_countrycode_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLang_code() {
        return lang_code;
    }

    public void setLang_code(String lang_code) {
        this.lang_code = lang_code;
    }

    public String getLang_countrycode_name() {
        return lang_countrycode_name;
    }

    public void setLang_countrycode_name(String lang_countrycode_name) {
        this.lang_countrycode_name = lang_countrycode_name;
    }
}
