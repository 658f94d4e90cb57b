package io.realm;

/**
 * Accessor pair of the one long field of BasicData.
 */
public interface BasicDataRealmProxyInterface {
    public long realmGet$dataIdh();
    public void realmSet$dataIdh(long value);
}
