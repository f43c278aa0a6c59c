package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.os.Bundle;

/**
 * Reads the app's manifest &lt;meta-data&gt; (application level), typed, with a default for a
 * missing key. The lookup itself is {@link ManifestUtil}'s.
 */
public class MetaDataUtils2 {

    private static final String TAG = "MetaDataUtils2";

    /** A copy of all the application meta-data; empty, never null, when there is none. */
    public static Bundle getMetaData(Context context) {
        return ManifestUtil.getAllMetaData(context);
    }

    /** The raw value (Boolean, Integer, Float or String as the manifest gave it), or null. */
    public static Object getMetaDataValue(Context context, String key) {
        return ManifestUtil.getMetaData(context, key);
    }

    /** A boolean value; a "true"/"false" string is read too. Anything else gives defValue. */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        Object value = getMetaDataValue(context, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
                return Boolean.parseBoolean(text);
            }
        }
        return defValue;
    }

    /** An integer value; a string of digits is read too. Anything else gives defValue. */
    public static int getInt(Context context, String key, int defValue) {
        Object value = getMetaDataValue(context, key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }
}
