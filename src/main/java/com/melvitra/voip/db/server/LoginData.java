/*
 * Realm model for a login result, keyed by auth_account_id, declaring fields only.
 */
package com.melvitra.voip.db.server;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class LoginData extends RealmObject {

    @Ignore
    private String auth_challenge;

    private String auth_type;
    private int code;
    private String note;

    @PrimaryKey
    private int auth_account_id;
    private int account_id;
    private float expire_epoch;
    private String expire_iso;
    private boolean permanent;
    private boolean result;
    private String last_login;

    @Ignore
    private String token;

    private int session_expire_ts;
}
