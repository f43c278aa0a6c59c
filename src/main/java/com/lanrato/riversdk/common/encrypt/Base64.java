package com.lanrato.riversdk.common.encrypt;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding, no line breaks) on top of
 * android.util.Base64, with decode errors reported as {@link Base64DecoderException}.
 */
public class Base64 {

    /**
     * Standard alphabet with padding; NO_WRAP means encode writes no line breaks.
     */
    private static final int FLAGS = android.util.Base64.NO_WRAP;

    /** Encodes the bytes as one line of standard Base64. */
    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, FLAGS);
    }

    /** Decodes standard Base64 text. */
    public static byte[] decode(String source) throws Base64DecoderException {
        // Null is rejected here so that callers see only the checked exception.
        if (source == null) {
            throw new Base64DecoderException("null input");
        }
        try {
            return android.util.Base64.decode(source, FLAGS);
        } catch (IllegalArgumentException e) {
            // The unchecked IllegalArgumentException becomes the checked Base64DecoderException.
            throw new Base64DecoderException("bad base64: " + e.getMessage());
        }
    }
}
