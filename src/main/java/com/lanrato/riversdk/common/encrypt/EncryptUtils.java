package com.lanrato.riversdk.common.encrypt;

import java.nio.charset.StandardCharsets;

/**
 * Decodes the update-check tokens, which the server sends as the hex form of a Base64 string.
 */
public class EncryptUtils {

    /**
     * Hex text → bytes → read as Base64 text → decoded bytes → UTF-8 string. For example
     * "4d513d3d" is the hex of "MQ==", which decodes to "1".
     *
     * @throws Base64DecoderException if the text is not valid hex, or its content is not valid Base64
     */
    public static String hexBase64ToString(String hex) throws Base64DecoderException {
        // Two hex chars make one byte, so an odd length can never be valid. A null is reported the
        // same way.
        if (hex == null || hex.length() % 2 != 0) {
            throw new Base64DecoderException("bad hex length: " + hex);
        }
        byte[] base64Bytes = new byte[hex.length() / 2];
        for (int i = 0; i < base64Bytes.length; i++) {
            // Character.digit accepts upper and lower case, and gives -1 for any other char.
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new Base64DecoderException("bad hex: " + hex);
            }
            // For "4d", 4 << 4 | 13 = 77, the char 'M'.
            base64Bytes[i] = (byte) ((high << 4) | low);
        }
        byte[] decoded = Base64.decode(new String(base64Bytes, StandardCharsets.UTF_8));
        return new String(decoded, StandardCharsets.UTF_8);
    }
}
