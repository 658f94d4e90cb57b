package com.melvitra.voip.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The device id sent with registration: derived from ANDROID_ID when the device has a usable one,
 * otherwise random; kept in a preferences file so it stays the same for this install.
 */
public class DeviceUuidFactory {
    private static final String TAG = "DeviceUuidFactory";
    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    /** The one ANDROID_ID that many early devices share, useless as an id. */
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    private final UUID mUuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String stored = prefs.getString(PREFS_DEVICE_ID, null);
        if (stored != null) {
            mUuid = UUID.fromString(stored);
        } else {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId) && !SHARED_ANDROID_ID.equals(androidId)) {
                mUuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
            } else {
                mUuid = UUID.randomUUID();
            }
            prefs.edit().putString(PREFS_DEVICE_ID, mUuid.toString()).apply();
            GLog.d(TAG, "new device id " + mUuid);
        }
    }

    public UUID getDeviceUuid() {
        return mUuid;
    }
}
