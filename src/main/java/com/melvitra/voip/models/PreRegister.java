/*
 * Gson model of a pre-registration reply: result, note and code with getters, plus lists of
 * currencies and languages whose items have read-only getters.
 */
package com.melvitra.voip.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PreRegister {

    /**
     * Primitive fields, so a missing result reads as false and a missing code as 0, and absence
     * cannot be told apart from those values.
     */
    @SerializedName("result")
    private boolean result;
    @SerializedName("note")
    private String note;
    @SerializedName("code")
    private int code;
    @SerializedName("currencies")
    private List<Currency> currencies = null;
    @SerializedName("languages")
    private List<Language> languages = null;

    public int getCode() {
        return code;
    }

    public String getNote() {
        return note;
    }

    public boolean getResult() {
        return result;
    }

    public class Language {

        @SerializedName("id")
        private int id;
        @SerializedName("lang_code")
        private String langCode;
        @SerializedName("lang_countrycode_name")
        private String langCountrycodeName;

        public int getId() {
            return id;
        }

        public String getLangCode() {
            return langCode;
        }

        public String getLangCountrycodeName() {
            return langCountrycodeName;
        }

    }

    public class Currency {

        @SerializedName("currency_id")
        private int currencyId;
        @SerializedName("currency_name")
        private String currencyName;
        @SerializedName("currency_shortname")
        private String currencyShortname;
        @SerializedName("offer")
        private Integer offer;

        /**
         * offer is an Integer, so a missing value stays null; the getter maps null to 0, so both a
         * missing offer and an offer of 0 return 0, while 5 returns 5.
         */
        public int getOffer() {
            return offer == null ? 0 : offer;
        }

        public int getCurrencyId() {
            return currencyId;
        }

        public String getCurrencyName() {
            return currencyName;
        }

        public String getCurrencyShortname() {
            return currencyShortname;
        }

    }

}
