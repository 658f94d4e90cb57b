/*
 * Declares getter and setter pairs for the top-up settings: two lists of wrapper objects and seven
 * String fields.
 */
package io.realm;

import com.melvitra.voip.db.server.RealmInt;
import com.melvitra.voip.db.server.RealmString;

/**
 * Accessor pairs of the top-up settings: the two value lists and the top-up page addresses.
 */
public interface ExtraRealmProxyInterface {
    /**
     * The elements are RealmInt and RealmString wrapper objects, not plain values; RealmString
     * holds a single String.
     */
    public RealmList<RealmInt> realmGet$topuplist();
    public void realmSet$topuplist(RealmList<RealmInt> value);
    /**
     * In the account JSON that ApiUserData.setData reads, the same names hold the labels
     * (topuplistc) and the amounts (topuplist), matched by index.
     */
    public RealmList<RealmString> realmGet$topuplistc();
    public void realmSet$topuplistc(RealmList<RealmString> value);
    public String realmGet$topup_failed();
    public void realmSet$topup_failed(String value);
    public String realmGet$topup_success();
    public void realmSet$topup_success(String value);
    public String realmGet$topup_cancelled();
    public void realmSet$topup_cancelled(String value);
    public String realmGet$topup_hostname();
    public void realmSet$topup_hostname(String value);
    public String realmGet$topup_domain();
    public void realmSet$topup_domain(String value);
    public String realmGet$topup_section();
    public void realmSet$topup_section(String value);
    public String realmGet$topup_hostname_https();
    public void realmSet$topup_hostname_https(String value);
}
