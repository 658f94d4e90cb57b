/*
 * Realm model of one CRM account, keyed by account_id, holding name, contact, language, currency
 * and money fields plus links to related Realm objects. Phones, SIP entries, DIDs, servers, DNS
 * and STUN entries are kept as RealmLists, while Extra and CallForwardingData are single object
 * links. The list getters that exist (stun, phones, sip, dids, servers) replace a null field with
 * an empty list on first read, so callers get an empty list rather than null. The single-object
 * getters do no such thing and may return null.
 */
package com.melvitra.voip.db.server;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CRMObject extends RealmObject {

    /**
     * Realm primary key for this class, so the database holds at most one CRMObject per account_id
     * value.
     */
    @PrimaryKey
    private long account_id;
    private String description;
    /**
     * Ordered one-to-many link to PhoneObject rows; the getter below never hands out null for it.
     */
    private RealmList<PhoneObject> phones;
    private Extra extra;
    private String country;
    private String firstname;
    private RealmList<SIPObject> sip;
    private int language_id;
    private boolean is_complete;
    /**
     * Balance, credit and usable amounts are stored as float, so they carry float precision and
     * rounding.
     */
    private float balance_amount;
    private String currency_name;
    private boolean has_approved_did;
    private String ts;
    private int account_cd;
    private float credit_amount;
    private String fathername;
    private String email;
    private RealmList<DIDsObject> dids;
    private RealmList<ServerObject> servers;
    private float usable_amount;
    private String address;
    private int id;
    private String lang_code;
    private String city;
    private String emails;
    private String surname;
    private int currency_id;
    private String lang_countrycode_name;
    private boolean has_unapproved_did;
    private String currency_shortname;
    private String addr;
    /**
     * Lists of RealmString items; dns has no accessor in this class, while stun is reached through
     * getStun and setStun.
     */
    private RealmList<RealmString> dns;
    private RealmList<RealmString> stun;
    /**
     * Single link to a CallForwardingData row holding its destination string.
     */
    private CallForwardingData call_forwarding;

    /**
     * When stun is null, stores a new empty RealmList in the field and returns it, so later calls
     * return that same list and items added to it stay on this object.
     */
    public RealmList<RealmString> getStun() {
        if (stun == null)
            stun = new RealmList<RealmString>();
        return stun;
    }

    /**
     * Replaces the whole list reference; passing null clears it, and the next getStun call then
     * installs a fresh empty list.
     */
    public void setStun(RealmList<RealmString> stun) {
        this.stun = stun;
    }

    public void setAccount_id(long account_id) {
        this.account_id = account_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Replaces the phone list as a whole. After setPhones(null), getPhones returns a newly created
     * empty list rather than null.
     */
    public void setPhones(RealmList<PhoneObject> phones) {
        this.phones = phones;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setSip(RealmList<SIPObject> sip) {
        this.sip = sip;
    }

    public void setLanguage_id(int language_id) {
        this.language_id = language_id;
    }

    public void setIs_complete(boolean is_complete) {
        this.is_complete = is_complete;
    }

    public void setBalance_amount(float balance_amount) {
        this.balance_amount = balance_amount;
    }

    public void setCurrency_name(String currency_name) {
        this.currency_name = currency_name;
    }

    public void setHas_approved_did(boolean has_approved_did) {
        this.has_approved_did = has_approved_did;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setAccount_cd(int account_cd) {
        this.account_cd = account_cd;
    }

    public void setCredit_amount(float credit_amount) {
        this.credit_amount = credit_amount;
    }

    public void setFathername(String fathername) {
        this.fathername = fathername;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDids(RealmList<DIDsObject> dids) {
        this.dids = dids;
    }

    public void setServers(RealmList<ServerObject> servers) {
        this.servers = servers;
    }

    public void setUsable_amount(float usable_amount) {
        this.usable_amount = usable_amount;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLang_code(String lang_code) {
        this.lang_code = lang_code;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setEmails(String emails) {
        this.emails = emails;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setCurrency_id(int currency_id) {
        this.currency_id = currency_id;
    }

    public void setLang_countrycode_name(String lang_countrycode_name) {
        this.lang_countrycode_name = lang_countrycode_name;
    }

    public void setHas_unapproved_did(boolean has_unapproved_did) {
        this.has_unapproved_did = has_unapproved_did;
    }

    public void setCurrency_shortname(String currency_shortname) {
        this.currency_shortname = currency_shortname;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public long getAccount_id() {
        return account_id;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Lazily swaps a null field for an empty list before returning it, so size() on a new object
     * gives 0.
     */
    public RealmList<PhoneObject> getPhones() {
        if (phones == null)
            phones = new RealmList<PhoneObject>();
        return phones;
    }

    /**
     * Unlike the list getters, returns null when no Extra has been set.
     */
    public Extra getExtra() {
        return extra;
    }

    public String getCountry() {
        return country;
    }

    public String getFirstname() {
        return firstname;
    }

    /**
     * Same null-to-empty-list rule as getPhones, applied to the SIP list.
     */
    public RealmList<SIPObject> getSip() {
        if (sip == null)
            sip = new RealmList<>();
        return sip;
    }

    public int getLanguage_id() {
        return language_id;
    }

    /**
     * Boolean getter named after the field itself, not in the isHas_ form used by the DID flags
     * below.
     */
    public boolean is_complete() {
        return is_complete;
    }

    public float getBalance_amount() {
        return balance_amount;
    }

    public String getCurrency_name() {
        return currency_name;
    }

    public boolean isHas_approved_did() {
        return has_approved_did;
    }

    public String getTs() {
        return ts;
    }

    public int getAccount_cd() {
        return account_cd;
    }

    public float getCredit_amount() {
        return credit_amount;
    }

    public String getFathername() {
        return fathername;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Uses a raw RealmList when filling a null field; the returned list is stored back, so a new
     * object's first call gives an empty list that later calls reuse.
     */
    public RealmList<DIDsObject> getDids() {
        if (dids == null)
            dids = new RealmList();
        return dids;
    }

    /**
     * Same lazy rule for servers: a null field becomes an empty list that is kept.
     */
    public RealmList<ServerObject> getServers() {
        if (servers == null) {
            servers = new RealmList();
        }
        return servers;
    }

    public float getUsable_amount() {
        return usable_amount;
    }

    public String getAddress() {
        return address;
    }

    public int getId() {
        return id;
    }

    public String getLang_code() {
        return lang_code;
    }

    public String getCity() {
        return city;
    }

    public String getEmails() {
        return emails;
    }

    public String getSurname() {
        return surname;
    }

    public int getCurrency_id() {
        return currency_id;
    }

    public String getLang_countrycode_name() {
        return lang_countrycode_name;
    }

    public boolean isHas_unapproved_did() {
        return has_unapproved_did;
    }

    public String getCurrency_shortname() {
        return currency_shortname;
    }

    public String getAddr() {
        return addr;
    }

    /**
     * Returns null until setCall_forwarding has stored a CallForwardingData; no empty default is
     * created.
     */
    public CallForwardingData getCall_forwarding() {
        return call_forwarding;
    }

    public void setCall_forwarding(CallForwardingData call_forwarding) {
        this.call_forwarding = call_forwarding;
    }
}
