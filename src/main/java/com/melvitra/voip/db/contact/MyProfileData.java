package com.melvitra.voip.db.contact;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm row for the user's own profile, keyed by the account id: the profile's contact data and
 * the app lock settings (pin code, Touch ID, what the pin is used for).
 */
public class MyProfileData extends RealmObject {
    @PrimaryKey
    private long profileId;
    private ContactData myContactData;
    private String pinCode;
    private boolean isTouchIDEnabled;
    private String pinUsedFor;

    public long getProfileId() {
        return profileId;
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public ContactData getMyContactData() {
        return myContactData;
    }

    public void setMyContactData(ContactData myContactData) {
        this.myContactData = myContactData;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public boolean isTouchIDEnabled() {
        return isTouchIDEnabled;
    }

    public void setTouchIDEnabled(boolean touchIDEnabled) {
        isTouchIDEnabled = touchIDEnabled;
    }

    public String getPinUsedFor() {
        return pinUsedFor;
    }

    public void setPinUsedFor(String pinUsedFor) {
        this.pinUsedFor = pinUsedFor;
    }
}
