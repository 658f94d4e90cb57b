/*
 * Realm model for a SIP account entry: password, name, id and a codecs string, each with a plain
 * getter and setter.
 */
package com.melvitra.voip.db.server;

import io.realm.RealmObject;

public class SIPObject extends RealmObject {

    private String password;
    private String name;
    private int id;
    /**
     * codecs is held as one string; nothing here splits or checks it.
     */
    private String codecs;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCodecs() {
        return codecs;
    }

    public void setCodecs(String codecs) {
        this.codecs = codecs;
    }
}
