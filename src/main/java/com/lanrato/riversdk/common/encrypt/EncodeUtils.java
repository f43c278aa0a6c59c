package com.lanrato.riversdk.common.encrypt;

import android.util.Base64;

/**
 * URL-safe Base64 without line breaks, as used for the Play Integrity nonce, the push token sent
 * to the server, the compressed datastore payload and JWS segments.
 */
public class EncodeUtils {

    /**
     * NO_WRAP keeps the output on one line. Without it, encodeToString inserts a line break every
     * 76 chars.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    /** Encodes the bytes as URL-safe Base64 ("-" and "_"), padded, on one line. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, FLAGS);
    }

    /**
     * Decodes URL-safe Base64, padded or not (JWS segments carry no padding).
     *
     * @throws IllegalArgumentException if the text is not valid URL-safe Base64
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, FLAGS);
    }
}
