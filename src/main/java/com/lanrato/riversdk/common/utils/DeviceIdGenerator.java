package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Makes a device id to stand in for a missing advertising id: a UUID derived from the device's
 * ANDROID_ID, so the same app on the same device gets the same id again; a random UUID when the
 * ANDROID_ID is missing or is the value a batch of old devices all share.
 */
public class DeviceIdGenerator {

    private static final String TAG = "DeviceIdGenerator";

    /**
     * The ANDROID_ID that many Android 2.2 devices report, so it identifies nothing.
     */
    private static final String SHARED_BAD_ANDROID_ID = "9774d56d682e549c";

    private final Context context;

    public DeviceIdGenerator(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A name-based (version 3) UUID of the ANDROID_ID, or a random UUID when there is no usable
     * ANDROID_ID.
     */
    public UUID generate() {
        String androidId = DeviceUtil.getAndroidId(context);
        if (TextUtils.isEmpty(androidId) || SHARED_BAD_ANDROID_ID.equals(androidId)) {
            return UUID.randomUUID();
        }
        return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
    }
}
