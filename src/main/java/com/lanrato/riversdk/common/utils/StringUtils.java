package com.lanrato.riversdk.common.utils;

import android.util.Patterns;
import android.webkit.URLUtil;

import com.lanrato.riversdk.common.log.LogHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * String checks (empty, blank, equal, numeric, e-mail, URL) and the null-safe conversions of any
 * object to text that the SDK uses when it writes values into its log.
 */
public class StringUtils {

    private static final String TAG = "StringUtils";

    /** True for null or "". */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /** True for null, "" or only whitespace. */
    public static boolean isBlank(String str) {
        // trim() drops only characters up to U+0020, so control characters count as blank but a
        // no-break space (U+00A0) does not.
        return str == null || str.trim().length() == 0;
    }

    /** True when the text holds something other than whitespace. */
    public static boolean hasContent(String str) {
        return !isBlank(str);
    }

    /** Returns "" for null, otherwise the text itself. */
    public static String checkEmpty(String str) {
        return str == null ? "" : str;
    }

    /** Null-safe equals: two nulls are equal. */
    public static boolean isEqual(Object a, Object b) {
        // For a non-null a, its class's own equals decides, so Integer 1 and Long 1 are not equal.
        return a == null ? b == null : a.equals(b);
    }

    /** True for a non-empty run of the digits 0-9 only. */
    public static boolean isNumeric(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Only ASCII digits pass: no sign, decimal point or other-script digits. "007" passes
            // and there is no length limit, so true does not mean the text fits an int or long.
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmail(String str) {
        return isNotEmpty(str) && Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }

    /** True for an http:// or https:// address. */
    public static boolean isValidUrl(String url) {
        // isNetworkUrl looks only at the scheme prefix, ignoring case, so the rest of the address
        // is not checked.
        return isNotEmpty(url) && URLUtil.isNetworkUrl(url);
    }

    // ---- text of any object, for log lines ----

    /** String.valueOf that also survives a toString() that throws. */
    public static String valueOf(Object obj) {
        if (obj == null) {
            return "null";
        }
        try {
            return obj.toString();
        } catch (Exception e) {
            // Logs the class name rather than obj, since concatenating obj would call the failing
            // toString again.
            LogHelper.w(TAG, "toString failed for " + obj.getClass().getName() + ": " + e);
            return obj.getClass().getName();
        }
    }

    /**
     * This and the aliases below all return exactly what valueOf returns.
     */
    public static String toSafeString(Object obj) {
        return valueOf(obj);
    }

    public static String safeString(Object obj) {
        return valueOf(obj);
    }

    public static String toStr(Object obj) {
        return valueOf(obj);
    }

    public static String objectToString(Object obj) {
        return valueOf(obj);
    }

    public static String describe(Object obj) {
        return valueOf(obj);
    }

    public static String toLogString(Object obj) {
        return valueOf(obj);
    }

    public static String convertLogString(Object obj) {
        return valueOf(obj);
    }

    /**
     * JSON text of the object: strings and org.json values as they are, other objects through
     * Gson. An object Gson cannot write falls back to its toString().
     */
    public static String toJson(Object obj) {
        // Text and org.json values come back unquoted, so toJson("abc") gives abc, not a quoted
        // JSON string; the result is JSON only for what Gson writes.
        if (obj == null || obj instanceof CharSequence || obj instanceof JSONObject
                || obj instanceof JSONArray) {
            return valueOf(obj);
        }
        try {
            return GsonUtil.getGson().toJson(obj);
        } catch (Throwable e) {
            return valueOf(obj);
        }
    }

    /**
     * The three aliases below return exactly what toJson returns.
     */
    public static String toJsonString(Object obj) {
        return toJson(obj);
    }

    public static String jsonToString(Object obj) {
        return toJson(obj);
    }

    public static String stringify(Object obj) {
        return toJson(obj);
    }
}
