package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.util.UUID;

/**
 * Makes a new install id: a random UUID. It is not stored here; the caller keeps it
 * (SDKInformation saves it as the cached instance id), so one is made once per install.
 */
public class IdGenerator {

    private static final String TAG = "IdGenerator";

    public IdGenerator(Context context) {
    }

    /**
     * A new random (version 4) UUID.
     */
    public UUID generate() {
        return UUID.randomUUID();
    }
}
