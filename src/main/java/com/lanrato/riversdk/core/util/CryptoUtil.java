package com.lanrato.riversdk.core.util;

import com.lanrato.riversdk.common.encrypt.AESUtils;

/**
 * Encrypts values the SDK keeps on the device, such as saved passwords and the login cache. It
 * uses the SDK's local AES scheme ({@link AESUtils}: key from SECRETKEY, one-line standard
 * Base64), so values written by either stay readable by the other. The output holds no "-" or
 * ",", which the saved account list uses as separators.
 */
public class CryptoUtil {

    private static final String TAG = "CryptoUtil";

    /**
     * volatile for the double-checked creation; the instance holds no state of its own.
     */
    private static volatile CryptoUtil instance;

    private CryptoUtil() {
    }

    public static CryptoUtil getInstance() {
        if (instance == null) {
            synchronized (CryptoUtil.class) {
                if (instance == null) {
                    instance = new CryptoUtil();
                }
            }
        }
        return instance;
    }

    /** Returns the Base64 ciphertext of the text, or "" if it cannot be encrypted. */
    public String encrypt(String text) {
        // The key and format live in AESUtils; changing them there leaves values already saved on
        // devices unreadable.
        return AESUtils.aesEncrypt(text);
    }

    /** Returns the text of a value made by {@link #encrypt(String)}, or "" if it cannot be decrypted. */
    public String decrypt(String encrypted) {
        return AESUtils.aesDecrypt(encrypted);
    }
}
