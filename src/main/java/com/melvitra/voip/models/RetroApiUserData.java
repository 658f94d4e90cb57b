/*
 * Gson model of a login reply, with a getter for each field; it carries the same auth_challenge
 * and account_id keys that LocalPreferences.setAuthorized reads from its Gson JsonObject.
 */
package com.melvitra.voip.models;

import com.google.gson.annotations.SerializedName;

public class RetroApiUserData {

    @SerializedName("result")
    public Boolean result;

    public Boolean getResult() {
        return result;
    }

    @SerializedName("note")
    public String note;

    public String getNote() {
        return note;
    }

    /**
     * code, account_id and auth_account_id are int, so missing keys read as 0, while result and
     * permanent are Boolean and read as null.
     */
    @SerializedName("code")
    public int code;

    public int getCode() {
        return code;
    }

    @SerializedName("auth_challenge")
    public String authChallenge;

    public String getAuthChallenge() {
        return authChallenge;
    }

    @SerializedName("account_id")
    public int accountId;

    public int getAccountId() {
        return accountId;
    }

    @SerializedName("last_login")
    public String lastLogin;

    public String getLastLogin() {
        return lastLogin;
    }

    @SerializedName("token")
    public String token;

    public String getToken() {
        return token;
    }

    /**
     * Typed Object, so Gson keeps whatever JSON type the server sends, such as a String, a number
     * or null.
     */
    @SerializedName("session_expire_ts")
    public Object sessionExpireTs;

    public Object getSessionExpireTs() {
        return sessionExpireTs;
    }

    @SerializedName("auth_account_id")
    public int authAccountId;

    public int getAuthAccountId() {
        return authAccountId;
    }

    @SerializedName("auth_type")
    public String authType;

    public String getAuthType() {
        return authType;
    }

    @SerializedName("permanent")
    public Boolean permanent;

    public Boolean getPermanent() {
        return permanent;
    }

}
