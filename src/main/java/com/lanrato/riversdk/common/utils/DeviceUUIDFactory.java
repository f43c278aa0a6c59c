/*
 * Gives the process one random UUID that survives restarts by keeping its text form in private
 * shared preferences. The first constructor call loads or creates it, and later calls reuse the
 * static copy.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 作为设备匿名id
 */

public class DeviceUUIDFactory {
    public static final String SETTINGS_FILE = "DeviceUUID_Setting";
    protected static final String PREFS_DEVICE_ID = "customUserId";
    /**
     * Shared by every instance, and null until a constructor call has set it.
     */
    protected static UUID uuid;

    public DeviceUUIDFactory(Context context) {
        // Locking on the class keeps two concurrent first constructions from generating and saving
        // different UUIDs.
        synchronized (DeviceUUIDFactory.class) {
            if (uuid == null) {
                final SharedPreferences prefs = context.getApplicationContext()
                        .getSharedPreferences(SETTINGS_FILE,
                                Context.MODE_PRIVATE);
                final String id = prefs.getString(PREFS_DEVICE_ID, null);

                if (id != null) {
                    // Use the ids previously computed and stored in the
                    // prefs file
                    uuid = UUID.fromString(id);
                } else {
                    // commit writes synchronously, so the new id is stored before the constructor
                    // returns.
                    uuid = UUID.randomUUID();

					/*write down for persistent storage*/
                    prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString())
                            .commit();
                }
            }
        }
    }

    public UUID getDeviceUUID() {
        return uuid;
    }
}
