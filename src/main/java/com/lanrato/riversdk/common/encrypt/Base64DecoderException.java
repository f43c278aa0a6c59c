package com.lanrato.riversdk.common.encrypt;

/**
 * Thrown when a string is not valid Base64 (or, for the hex step of
 * {@link EncryptUtils#hexBase64ToString(String)}, not valid hex).
 */
public class Base64DecoderException extends Exception {

    /**
     * The message carries the rejected input (for example "bad hex: " plus the text), so the
     * caller's log shows what was received.
     */
    public Base64DecoderException(String message) {
        super(message);
    }
}
