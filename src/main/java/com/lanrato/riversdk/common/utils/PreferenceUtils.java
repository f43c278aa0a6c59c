package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Reads and writes values in a named SharedPreferences file of the app (private mode). Writes
 * are applied at once in memory and saved to disk in the background.
 */
public class PreferenceUtils {

    private static final String TAG = "PreferenceUtils";

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // ---- read ----

    public static String getString(Context context, String name, String key, String defValue) {
        return prefs(context, name).getString(key, defValue);
    }

    public static int getInt(Context context, String name, String key, int defValue) {
        return prefs(context, name).getInt(key, defValue);
    }

    public static long getLong(Context context, String name, String key, long defValue) {
        return prefs(context, name).getLong(key, defValue);
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defValue) {
        return prefs(context, name).getBoolean(key, defValue);
    }

    public static String get(Context context, String name, String key, String defValue) {
        return getString(context, name, key, defValue);
    }

    public static int get(Context context, String name, String key, int defValue) {
        return getInt(context, name, key, defValue);
    }

    public static long get(Context context, String name, String key, long defValue) {
        return getLong(context, name, key, defValue);
    }

    public static boolean get(Context context, String name, String key, boolean defValue) {
        return getBoolean(context, name, key, defValue);
    }

    public static boolean contains(Context context, String name, String key) {
        return prefs(context, name).contains(key);
    }

    // ---- write ----

    public static void putString(Context context, String name, String key, String value) {
        prefs(context, name).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String name, String key, int value) {
        prefs(context, name).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String name, String key, long value) {
        prefs(context, name).edit().putLong(key, value).apply();
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        prefs(context, name).edit().putBoolean(key, value).apply();
    }

    public static void put(Context context, String name, String key, String value) {
        putString(context, name, key, value);
    }

    public static void put(Context context, String name, String key, int value) {
        putInt(context, name, key, value);
    }

    public static void put(Context context, String name, String key, long value) {
        putLong(context, name, key, value);
    }

    public static void put(Context context, String name, String key, boolean value) {
        putBoolean(context, name, key, value);
    }

    /**
     * Writes every entry of the bundle in one edit: String, Integer, Long, Boolean and Float keep
     * their type, any other value is saved as its text, and a null value removes the key.
     */
    public static void putBundle(Context context, String name, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context, name).edit();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                editor.putString(key, String.valueOf(value));
            }
        }
        editor.apply();
    }

    public static void put(Context context, String name, Bundle bundle) {
        putBundle(context, name, bundle);
    }

    public static void remove(Context context, String name, String key) {
        prefs(context, name).edit().remove(key).apply();
    }

    /** Removes every key of the file. */
    public static void clear(Context context, String name) {
        prefs(context, name).edit().clear().apply();
    }
}
