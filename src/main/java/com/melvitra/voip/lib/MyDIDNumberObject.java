/*
 * Extends a DID number offer with a status code and a status note, which stay 0 and null after
 * construction until their setters are called.
 */
package com.melvitra.voip.lib;

public class MyDIDNumberObject extends NewDIDNumberObject {

    private int mStatus;
    private String mStatusNote;

    public MyDIDNumberObject(String did_number, String country_code, String area_code, float setup_cost, float monthly_cost,
                             String currency, String documents){
        super(did_number, country_code, area_code, setup_cost, monthly_cost, currency, documents);
    }

    public int getmStatus() {
        return mStatus;
    }

    public void setmStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public String getmStatusNote() {
        return mStatusNote;
    }

    public void setmStatusNote(String mStatusNote) {
        this.mStatusNote = mStatusNote;
    }
}
