/*
 * Holds the details of one DID number offer: the number, its country and area codes, setup and
 * monthly costs with their currency, and a documents string. Every field is filled by the
 * constructor and has a plain getter and setter, with no validation or copying.
 */
package com.melvitra.voip.lib;

public class NewDIDNumberObject {
    private String mDIDNumber;
    private String mCountryCode;
    /**
     * Filled from the constructor's area_code argument and from setmCityCode.
     */
    private String mCityCode;
    /**
     * Costs are kept as float with no rounding or range check.
     */
    private float mSetupCost;
    private float mMonthlyCost;
    private String mCurrency;
    private String mDocuments;

    public NewDIDNumberObject(String did_number, String country_code, String area_code,
                              float setup_cost, float monthly_cost, String currency,
                              String documents) {
        this.mDIDNumber = did_number;
        this.mCountryCode = country_code;
        this.mCityCode = area_code;
        this.mSetupCost = setup_cost;
        this.mMonthlyCost = monthly_cost;
        this.mCurrency = currency;
        this.mDocuments = documents;
    }

    public String getmDIDNumber() {
        return mDIDNumber;
    }

    public String getmCountryCode() {
        return mCountryCode;
    }

    public String getmCityCode() {
        return mCityCode;
    }

    public float getmSetupCost() {
        return mSetupCost;
    }

    public float getmMonthlyCost() {
        return mMonthlyCost;
    }

    public String getmCurrency() {
        return mCurrency;
    }

    public String getmDocuments() {
        return mDocuments;
    }

    public void setmDIDNumber(String did_number) {
        this.mDIDNumber = did_number;
    }

    /**
     * Setter for mCountryCode, the counterpart of getmCountryCode.
     */
    public void setmCountryCodeIDNumber(String country_code) {
        this.mCountryCode = country_code;
    }

    public void setmCityCode(String area_code) {
        this.mCityCode = area_code;
    }

    public void setmSetupCost(float setup_cost) {
        this.mSetupCost = setup_cost;
    }

    public void setmMonthlyCost(float monthly_cost) {
        this.mMonthlyCost = monthly_cost;
    }

    public void setmCurrency(String currency) {
        this.mCurrency = currency;
    }

    public void setmDocuments(String documents) {
        this.mDocuments = documents;
    }
}
