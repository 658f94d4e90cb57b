package com.melvitra.voip.utils;

import android.util.JsonReader;

import com.melvitra.voip.MelviTraApp;
import com.melvitra.voip.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is used for calling code format
 */
public class ISOToTelephoneCode {

    private final static String TAG = "ISOToTelephoneCode";

    /**
     * Both maps start empty and are filled lazily from the same raw resource; an empty map means
     * "not loaded yet", so a failed or empty load is retried on the next lookup.
     */
    private static Map<String, String> telephoneCodeMap = new HashMap<>();
    private static Map<String, String> isoCodeMap = new HashMap<>();

    /**
     * This API is used to get the ISO code
     *
     * @param telephoneCode String
     * @return String, null if the telephone code is unknown
     */
    public static String getISOCode(String telephoneCode) {
        getISOKeyMap();
        return isoCodeMap.get(telephoneCode);
    }
    /**
     * This API is used to get the country code
     *
     * @param countryISO String
     * @return String
     */
    public static String getTelephoneCode(String countryISO) {
        getMap();
        // The ISO code is upper-cased before lookup, so callers may pass "us" or "US"; a null
        // argument throws.
        return telephoneCodeMap.get(countryISO.toUpperCase());
    }

    /**
     * This API is used to get the country ISO code
     *
     * @param telephoneCode String, if telephoneCode is null, this API will return null
     * @return String
     */
    public static String getCountryISO(String telephoneCode) {
        // Callers may pass the code with or without a leading "+"; it is added so it matches the
        // stored dial codes.
        if (telephoneCode != null) {
            getMap();

            //temporary telephone code format
            if (!telephoneCode.startsWith("+")) {
                telephoneCode = "+" + telephoneCode;
            }

            // Linear scan of the values; if several countries share the dial code, which ISO code
            // is returned depends on HashMap iteration order.
            Iterator<String> iterator = telephoneCodeMap.keySet().iterator();
            while (iterator.hasNext()) {
                String isoCode = iterator.next();
                if (telephoneCodeMap.get(isoCode).equals(telephoneCode)) {
                    return isoCode;
                }
            }
        }
        return null;
    }

    public static boolean isCountryCode(String phoneNumber) {
        getMap();
        // Only an exact match on a stored dial code counts, so a full phone number returns false.
        return telephoneCodeMap.containsValue(phoneNumber);
    }

    /**
     * This API is used to get the country code and country ISO code mapping map
     */
    private static void getISOKeyMap() {
        // Keyed by dial code, so countries sharing a dial code overwrite each other and only the
        // last entry in the file survives here.
        if (isoCodeMap == null || isoCodeMap.size() <= 0) {

            try (InputStream in_s = MelviTraApp.getInstance().getResources().openRawResource(R.raw.country_list)) {

                if (in_s != null) {
                    JsonReader reader = new JsonReader(new InputStreamReader(in_s, "UTF-8"));
                    reader.beginArray();

                    while (reader.hasNext()) {
                        String dial_code = null;
                        String code = null;
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String name = reader.nextName();
                            if (name.equals("dial_code")) {
                                dial_code = reader.nextString();

                            } else if (name.equals("code")) {
                                code = reader.nextString();
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        // A record missing either field stores a null key or value; HashMap
                        // accepts both.
                        isoCodeMap.put(dial_code, code);
                    }

                    reader.endArray();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This API is used to get the country ISO code and country code mapping map
     */
    private static void getMap() {
        // Keyed by ISO code with the dial code as value, the reverse of the ISO key map.
        if (telephoneCodeMap == null || telephoneCodeMap.size() <= 0) {

            try (InputStream in_s = MelviTraApp.getInstance().getResources().openRawResource(R.raw.country_list)) {

                if (in_s != null) {
                    JsonReader reader = new JsonReader(new InputStreamReader(in_s, "UTF-8"));
                    reader.beginArray();

                    while (reader.hasNext()) {
                        String dial_code = null;
                        String code = null;
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String name = reader.nextName();
                            if (name.equals("dial_code")) {
                                dial_code = reader.nextString();

                            } else if (name.equals("code")) {
                                code = reader.nextString();
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        telephoneCodeMap.put(code, dial_code);
                    }

                    reader.endArray();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
