package com.lanrato.riversdk.common.utils;

import com.google.gson.Gson;

/**
 * The one Gson instance the SDK shares for turning JSON into objects and back. Gson is
 * thread-safe, so every caller may use it at once.
 */
public class GsonUtil {

    private static final String TAG = "GsonUtil";

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    /** Same instance as {@link #getGson()}. */
    public static Gson getInstance() {
        return GSON;
    }
}
