package com.melvitra.voip.http;

import com.melvitra.voip.local.LocalPreferences;
import com.melvitra.voip.utils.GLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged-in account's data the app reads everywhere: phone, e-mail, SIP settings, the last
 * looked-up rates and the top-up amounts. setData() fills it from the stored account data.
 */
public class ApiUserData {
    private static final String TAG = "ApiUserData";

    /** Debounce of the dialer's rate lookup, in ms. */
    public static long RATE_CHECK_DELAY = 1000;

    /** First phone of the account (digits with country code), "" when there is none. */
    public static String PHONE = "";
    /** The account's e-mail; the text "null" when the server sends none. */
    public static String EMAIL = "";

    public static String SIP_HOST = "";
    public static int SIP_PORT = 0;
    public static String SIP_PROTO = "";
    public static String SIP_LOGIN = "";
    public static String SIP_PASSWORD = "";

    public static String rateStr = "";
    public static String rateOnlyStr = "";
    public static String regRateStr = "";

    /** Top-up labels in offer order; each keys its amount in topup_values. */
    public static List<String> topup_keys = new ArrayList<>();
    public static Map<String, Object> topup_values = new HashMap<>();

    /**
     * Reads the "crm" member of LocalPreferences' account data: the first phone, the e-mail, the
     * first SIP login, the first server and the top-up lists of "extra".
     */
    public static void setData() {
        JSONObject data = LocalPreferences.getmAccountData();
        JSONObject crm = data == null ? null : data.optJSONObject("crm");
        if (crm == null) {
            GLog.e(TAG, "setData: no account data");
            return;
        }

        JSONArray phones = crm.optJSONArray("phones");
        PHONE = phones != null && phones.length() > 0 ? phones.optJSONObject(0).optString("number") : "";
        EMAIL = crm.optString("email");

        JSONArray sip = crm.optJSONArray("sip");
        if (sip != null && sip.length() > 0) {
            SIP_LOGIN = sip.optJSONObject(0).optString("name");
            SIP_PASSWORD = sip.optJSONObject(0).optString("password");
        }
        JSONArray servers = crm.optJSONArray("servers");
        if (servers != null && servers.length() > 0) {
            JSONObject server = servers.optJSONObject(0);
            SIP_HOST = server.optString("host");
            SIP_PORT = server.optInt("port");
            SIP_PROTO = server.optString("proto");
        }

        topup_keys = new ArrayList<>();
        topup_values = new HashMap<>();
        JSONObject extra = crm.optJSONObject("extra");
        if (extra != null) {
            JSONArray labels = extra.optJSONArray("topuplistc");
            JSONArray amounts = extra.optJSONArray("topuplist");
            for (int i = 0; labels != null && amounts != null && i < labels.length() && i < amounts.length(); i++) {
                topup_keys.add(labels.optString(i));
                topup_values.put(labels.optString(i), amounts.opt(i));
            }
        }
        GLog.d(TAG, "setData: phone " + PHONE + ", sip " + SIP_LOGIN + "@" + SIP_HOST + ":" + SIP_PORT);
    }
}
