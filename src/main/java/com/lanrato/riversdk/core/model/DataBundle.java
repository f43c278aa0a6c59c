package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Bundle of values of any type, such as manifest meta-data or intent extras, with typed reads that
 * convert what is stored: strings are read from any value, and booleans also from "true"/"false",
 * "1"/"0" or a number.
 */
public class DataBundle {
    private static final String TAG = "DataBundle";

    private final Bundle data = new Bundle();

    /**
     * Copies every entry of the bundle in; a null bundle adds nothing.
     */
    public void putBundle(Bundle bundle) {
        if (bundle != null) {
            data.putAll(bundle);
        }
    }

    public void putStringData(String key, String value) {
        data.putString(key, value);
    }

    public void putIntData(String key, int value) {
        data.putInt(key, value);
    }

    /**
     * @return the value as a string, or "" when there is none
     */
    public String getStringData(String key) {
        return getStringData(key, "");
    }

    /**
     * @return the value as a string (numbers and booleans included), or defValue when there is none
     */
    public String getStringData(String key, String defValue) {
        Object value = data.get(key);
        return value == null ? defValue : String.valueOf(value);
    }

    public boolean getBoolData(String key) {
        return getBoolData(key, false);
    }

    /**
     * @return the value as a boolean, or defValue when there is none or it cannot be read as one
     */
    public boolean getBoolData(String key, boolean defValue) {
        Object value = data.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String str = ((String) value).trim();
            if ("true".equalsIgnoreCase(str) || "1".equals(str)) {
                return true;
            }
            if ("false".equalsIgnoreCase(str) || "0".equals(str)) {
                return false;
            }
        }
        return defValue;
    }

    /**
     * @return the value if it is Serializable, otherwise null
     */
    public Serializable getSerializableData(String key) {
        Object value = data.get(key);
        return value instanceof Serializable ? (Serializable) value : null;
    }

    /**
     * @return a copy of all entries as a Bundle
     */
    public Bundle getData() {
        return new Bundle(data);
    }

    public int size() {
        return data.size();
    }

    @Override
    public String toString() {
        return "DataBundle" + data;
    }
}
