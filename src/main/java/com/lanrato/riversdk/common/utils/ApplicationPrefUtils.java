package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.os.Bundle;

/**
 * The older get/set names for the app's SharedPreferences, kept for the code that uses them; the
 * work is done by {@link PreferenceUtils}. The forms without a file name use the app's default
 * preferences file ("&lt;package&gt;_preferences").
 */
public class ApplicationPrefUtils {

    private static final String TAG = "ApplicationPrefUtils";

    /**
     * This is the name the platform's default SharedPreferences use, so these forms share a file
     * with PreferenceManager.getDefaultSharedPreferences.
     */
    private static String defaultName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    /**
     * The forms taking a file name pass it to PreferenceUtils unchanged, so both classes read and
     * write the same stored values.
     */
    public static String getString(Context context, String name, String key, String defValue) {
        return PreferenceUtils.getString(context, name, key, defValue);
    }

    public static void setString(Context context, String name, String key, String value) {
        PreferenceUtils.putString(context, name, key, value);
    }

    public static int getInt(Context context, String name, String key, int defValue) {
        return PreferenceUtils.getInt(context, name, key, defValue);
    }

    public static void setInt(Context context, String name, String key, int value) {
        PreferenceUtils.putInt(context, name, key, value);
    }

    public static long getLong(Context context, String name, String key, long defValue) {
        return PreferenceUtils.getLong(context, name, key, defValue);
    }

    public static void setLong(Context context, String name, String key, long value) {
        PreferenceUtils.putLong(context, name, key, value);
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defValue) {
        return PreferenceUtils.getBoolean(context, name, key, defValue);
    }

    public static void setBoolean(Context context, String name, String key, boolean value) {
        PreferenceUtils.putBoolean(context, name, key, value);
    }

    /** Reads from the app's default preferences file. */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceUtils.getBoolean(context, defaultName(context), key, defValue);
    }

    /** Writes to the app's default preferences file. */
    public static void setBoolean(Context context, String key, boolean value) {
        PreferenceUtils.putBoolean(context, defaultName(context), key, value);
    }

    public static void setBundle(Context context, String name, Bundle bundle) {
        PreferenceUtils.putBundle(context, name, bundle);
    }

    public static void clear(Context context, String name) {
        PreferenceUtils.clear(context, name);
    }
}
