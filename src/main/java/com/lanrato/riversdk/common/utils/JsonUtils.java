package com.lanrato.riversdk.common.utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Turns a JSON object into a flat map of strings; the conversion is {@link JsonUtil}'s.
 */
public class JsonUtils {

    private static final String TAG = "JsonUtils";

    /**
     * Every top-level key of the object with its value as text (nested objects and arrays as
     * their JSON text). A null object gives an empty map.
     */
    public static Map<String, String> toMap(JSONObject json) {
        return JsonUtil.jsonObject2Map(json);
    }
}
