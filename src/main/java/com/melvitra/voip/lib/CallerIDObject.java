/*
 * Mutable holder for one caller ID string, with a getter and setter.
 */
package com.melvitra.voip.lib;

public class CallerIDObject {
    private String mCallerID;

    public CallerIDObject(String caller_id) {
        mCallerID = caller_id;
    }

    public String getmCallerID() {
        return mCallerID;
    }

    public void setmCallerID(String s) {
        mCallerID = s;
    }
}
