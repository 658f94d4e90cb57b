/*
 * Realm model for one server entry: host, port, protocol and a preference number. Its rows are
 * removed wholesale by ServerDataRealmControl when the account data is reset.
 */
package com.melvitra.voip.db.server;

import io.realm.RealmObject;

public class ServerObject extends RealmObject {
    private int pref;
    private String host, proto;
    private int port;

    /**
     * Realm needs this no-argument constructor to create instances.
     */
    public ServerObject() {

    }

    public int getPref() {
        return pref;
    }

    public void setPref(int pref) {
        this.pref = pref;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getProto() {
        return proto;
    }

    public void setProto(String proto) {
        this.proto = proto;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }


}
