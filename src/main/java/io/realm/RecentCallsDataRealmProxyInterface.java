/*
 * Declares accessor pairs for seven fields: four Strings including a String id, two longs named
 * epocDate and duration, and an int callType.
 */
package io.realm;

public interface RecentCallsDataRealmProxyInterface {
    public String realmGet$phoneNumber();
    public String realmGet$fullName();
    /**
     * epocDate and duration are long values, and the interface fixes only their type, not their
     * unit.
     */
    public long realmGet$epocDate();
    public long realmGet$duration();
    public String realmGet$callError();
    public String realmGet$id();
    public int realmGet$callType();
    public void realmSet$phoneNumber(String value);
    public void realmSet$fullName(String value);
    public void realmSet$epocDate(long value);
    public void realmSet$duration(long value);
    public void realmSet$callError(String value);
    public void realmSet$id(String value);
    public void realmSet$callType(int value);
}
