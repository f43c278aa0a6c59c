package com.lanrato.riversdk.common.encrypt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the text a parameter sign is taken over: the params sorted by key, written as
 * "k1=v1&k2=v2", with a suffix (usually the secret key) appended as given.
 */
public class UrlParamsBuilder {

    /** Same as {@link #build(Map, String, boolean)} with URL-encoded values. */
    public static String build(Map<String, String> params, String suffix) {
        return build(params, suffix, true);
    }

    /**
     * For {b=2, a=x y} and suffix "K": "a=x+y&b=2K" when encoding, "a=x y&b=2K" when not. A null
     * value is written as "" (as it is sent), a null suffix adds nothing.
     *
     * @param encode whether to URL-encode (UTF-8) each value
     */
    public static String build(Map<String, String> params, String suffix, boolean encode) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            // The TreeMap copy sorts by key in String order, so uppercase comes before lowercase
            // ("B" before "a"), and the caller's map is left unchanged. A null key throws
            // NullPointerException.
            for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                // Only values are encoded; keys are written as given. URLEncoder turns a space
                // into "+", not "%20".
                sb.append(entry.getKey()).append('=').append(encode ? urlEncode(value) : value);
            }
        }
        if (suffix != null) {
            // The suffix follows the last value with no separator.
            sb.append(suffix);
        }
        return sb.toString();
    }

    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            return value;
        }
    }
}
