package com.lanrato.riversdk.core.model;

import java.util.HashMap;

/**
 * String-to-string map of configuration values (for example the SDK config read from string
 * resources). A missing key reads as an empty string.
 */
public class DataMap extends HashMap<String, String> {
    private static final long serialVersionUID = 1L;

    public DataMap(int capacity) {
        super(capacity);
    }

    /**
     * @return the value for the key, or "" when there is none
     */
    public String getStringData(String key) {
        String value = get(key);
        return value == null ? "" : value;
    }

    /**
     * @return the value for the key, or defValue when it is missing or empty
     */
    public String getStringData(String key, String defValue) {
        String value = getStringData(key);
        return value == null || value.isEmpty() ? defValue : value;
    }

    public void putData(String key, String value) {
        put(key, value);
    }
}
