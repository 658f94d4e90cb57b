/*
 * Gson model of an account response: a result flag, a note and a code, plus a crm object that
 * holds the account profile, balances, DID numbers, SIP credentials and connection lists. Gson
 * fills the public fields by their @SerializedName keys, going from AccountData into Crm and from
 * Crm into the nested classes, which hold data only and have no logic. Wrapper and object fields
 * stay null when a key is absent or null, so readers must check for null before unboxing or
 * iterating.
 */
package com.melvitra.voip.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccountData {

    /**
     * Boolean and Integer are used instead of primitives, so a missing result or code reads as
     * null, not as false or 0.
     */
    @SerializedName("result")
    public Boolean result;
    @SerializedName("note")
    public String note;
    @SerializedName("code")
    public Integer code;
    @SerializedName("crm")
    public Crm crm;

    /**
     * Account profile and settings; every ts value is kept as the server's text, so callers parse
     * it if they need a date.
     */
    public class Crm {

        @SerializedName("id")
        public Integer id;
        @SerializedName("account_id")
        public Integer accountId;
        @SerializedName("account_cd")
        public Integer accountCd;
        @SerializedName("firstname")
        public String firstname;
        @SerializedName("fathername")
        public String fathername;
        @SerializedName("surname")
        public String surname;
        @SerializedName("currency_id")
        public Integer currencyId;
        /**
         * Double keeps fractional amounts; a missing amount is null rather than 0.0.
         */
        @SerializedName("credit_amount")
        public Double creditAmount;
        @SerializedName("balance_amount")
        public Double balanceAmount;
        @SerializedName("country")
        public String country;
        @SerializedName("city")
        public String city;
        @SerializedName("address")
        public String address;
        /**
         * A field typed Object accepts any JSON value: Gson turns it into a String, Double,
         * Boolean, List or map, so check the runtime type before casting.
         */
        @SerializedName("zipcode")
        public Object zipcode;
        @SerializedName("email")
        public Object email;
        @SerializedName("emails")
        public Object emails;
        @SerializedName("phone")
        public Object phone;
        @SerializedName("addr")
        public String addr;
        @SerializedName("extra")
        public Extra extra;
        @SerializedName("description")
        public String description;
        @SerializedName("lang_code")
        public String langCode;
        @SerializedName("language_id")
        public Integer languageId;
        @SerializedName("passport_no")
        public Object passportNo;
        @SerializedName("vat_no")
        public Object vatNo;
        @SerializedName("ts")
        public String ts;
        @SerializedName("currency_name")
        public String currencyName;
        @SerializedName("currency_shortname")
        public String currencyShortname;
        @SerializedName("lang_countrycode_name")
        public String langCountrycodeName;
        /**
         * Held as text, unlike credit_amount and balance_amount; converting it to a number is left
         * to the reader.
         */
        @SerializedName("usable_amount")
        public String usableAmount;
        @SerializedName("is_complete")
        public Boolean isComplete;
        @SerializedName("has_approved_did")
        public Boolean hasApprovedDid;
        @SerializedName("has_unapproved_did")
        public Boolean hasUnapprovedDid;
        @SerializedName("business_name")
        public Object businessName;
        /**
         * Nested object that holds only the srtp flag; a missing security object leaves this null,
         * so reading srtp needs two null checks.
         */
        @SerializedName("security")
        public Security security;
        @SerializedName("contact_phones")
        public Object contactPhones;
        @SerializedName("company_reg_no")
        public Object companyRegNo;
        @SerializedName("website")
        public Object website;
        /**
         * List fields start as null and stay null when the key is missing. An empty list in the
         * reply gives an empty list, while a missing key gives null, so the two cases differ.
         */
        @SerializedName("dns")
        public List<String> dns = null;
        @SerializedName("servers")
        public List<Server> servers = null;
        @SerializedName("stun")
        public List<String> stun = null;
        @SerializedName("sip")
        public List<Sip> sip = null;
        @SerializedName("phones")
        public List<Phone> phones = null;
        @SerializedName("dids")
        public List<Did> dids = null;
        @SerializedName("custom_push")
        public List<CustomPush> customPush = null;
        @SerializedName("distributor")
        public Distributor distributor;

    }

    /**
     * Push settings; the interval fields are Integer and may be null, so unbox them only after a
     * check.
     */
    public class CustomPush {

        @SerializedName("url")
        public String url;
        @SerializedName("ping_interval")
        public Integer pingInterval;
        @SerializedName("mobile_ping_interval")
        public Integer mobilePingInterval;
        @SerializedName("lib_ping")
        public Boolean libPing;

    }

    /**
     * One DID number with numeric status codes and their text, document review state, monthly and
     * activation cost, and timestamps as strings; deleted_ts and doc_set_id are untyped Objects.
     */
    public class Did {

        @SerializedName("id")
        public Integer id;
        @SerializedName("did_id")
        public Integer didId;
        @SerializedName("source_id")
        public Integer sourceId;
        @SerializedName("number")
        public String number;
        @SerializedName("country_code")
        public String countryCode;
        @SerializedName("country_note")
        public String countryNote;
        @SerializedName("area_code")
        public String areaCode;
        @SerializedName("area_note")
        public String areaNote;
        @SerializedName("iso")
        public String iso;
        @SerializedName("documents_status")
        public Integer documentsStatus;
        @SerializedName("doc_set_id")
        public Object docSetId;
        @SerializedName("documents_status_note")
        public String documentsStatusNote;
        @SerializedName("status")
        public Integer status;
        @SerializedName("status_name")
        public String statusName;
        @SerializedName("status_note")
        public String statusNote;
        @SerializedName("capacity")
        public Integer capacity;
        @SerializedName("paid_until_ts")
        public String paidUntilTs;
        @SerializedName("allocated_ts")
        public String allocatedTs;
        @SerializedName("cost_monthly")
        public Double costMonthly;
        @SerializedName("cost_activation")
        public Double costActivation;
        @SerializedName("currency_shortname")
        public String currencyShortname;
        @SerializedName("deleted_ts")
        public Object deletedTs;
        @SerializedName("ts")
        public String ts;
        @SerializedName("active")
        public Boolean active;
        @SerializedName("smart_clid")
        public Boolean smartClid;
        @SerializedName("use_as_clid")
        public Boolean useAsClid;
        @SerializedName("custom_service_id")
        public Integer customServiceId;
        @SerializedName("manager_id")
        public Integer managerId;
        @SerializedName("api_client_id")
        public Integer apiClientId;
        @SerializedName("warning_mode")
        public Integer warningMode;

    }

    /**
     * Wraps a single Boolean, so both a missing distributor object and a missing flag need
     * handling.
     */
    public class Distributor {

        @SerializedName("is_distributor")
        public Boolean isDistributor;

    }

    /**
     * Top-up settings: host names, domain, section and result strings, and two lists, topuplist
     * holding Integer values and topuplistc holding String values.
     */
    public class Extra {

        @SerializedName("topup_section")
        public String topupSection;
        @SerializedName("topup_hostname")
        public String topupHostname;
        @SerializedName("topup_hostname_https")
        public String topupHostnameHttps;
        @SerializedName("topup_domain")
        public String topupDomain;
        @SerializedName("topup_success")
        public String topupSuccess;
        @SerializedName("topup_failed")
        public String topupFailed;
        @SerializedName("topup_cancelled")
        public String topupCancelled;
        @SerializedName("topuplist")
        public List<Integer> topuplist = null;
        @SerializedName("topuplistc")
        public List<String> topuplistc = null;

    }

    /**
     * One phone entry; confirmed arrives as text, not as a Boolean, and callable is a Boolean that
     * may be null.
     */
    public class Phone {

        @SerializedName("id")
        public Integer id;
        @SerializedName("account_id")
        public Integer accountId;
        @SerializedName("source_id")
        public Integer sourceId;
        @SerializedName("source_type")
        public Integer sourceType;
        @SerializedName("confirmed")
        public String confirmed;
        @SerializedName("country_code")
        public String countryCode;
        @SerializedName("country_note")
        public String countryNote;
        @SerializedName("area_code")
        public String areaCode;
        @SerializedName("area_note")
        public String areaNote;
        @SerializedName("number")
        public String number;
        @SerializedName("full_code")
        public String fullCode;
        @SerializedName("deleted_ts")
        public Object deletedTs;
        @SerializedName("ts")
        public String ts;
        @SerializedName("callable")
        public Boolean callable;
        @SerializedName("data")
        public String data;

    }

    public class Security {

        @SerializedName("srtp")
        public Boolean srtp;

    }

    /**
     * One server entry with pref, host, port and protocol, kept in the order received; nothing
     * here sorts the entries by pref.
     */
    public class Server {

        @SerializedName("pref")
        public Integer pref;
        @SerializedName("host")
        public String host;
        @SerializedName("port")
        public Integer port;
        @SerializedName("proto")
        public String proto;

    }

    /**
     * SIP credentials for one entry: id, name, password and a codec string, with reg elements left
     * untyped under the same Object rule.
     */
    public class Sip {

        @SerializedName("id")
        public Integer id;
        @SerializedName("name")
        public String name;
        @SerializedName("password")
        public String password;
        @SerializedName("codecs")
        public String codecs;
        @SerializedName("reg")
        public List<Object> reg = null;


    }

}
