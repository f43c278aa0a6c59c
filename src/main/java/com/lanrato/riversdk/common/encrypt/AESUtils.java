package com.lanrato.riversdk.common.encrypt;

import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.encrypt.NetEncryptHelper;

import java.nio.charset.StandardCharsets;

/**
 * Encrypts data the SDK keeps on the device (saved passwords, resupply purchase files). It uses
 * the SDK's payload key, the first 16 characters of the configured SECRETKEY, with AES/CBC and the
 * key as IV, and stores the result as standard Base64 on one line (no "-" or ",", which the
 * account list uses as separators).
 */
public class AESUtils {
    private static final String TAG = "AESUtils";
    private static final String AES_CBC_PADDING = "AES/CBC/PKCS7Padding";

    /** Returns the Base64 ciphertext of the text, or "" if it cannot be encrypted. */
    public static String aesEncrypt(String text) {
        try {
            // The key comes from the configured SECRETKEY. Changing that key makes everything
            // stored earlier unreadable, and aesDecrypt then returns "".
            byte[] key = NetEncryptHelper.getSecretKey().getBytes(StandardCharsets.UTF_8);
            byte[] encrypted = CipherUtil.encrypt(text.getBytes(StandardCharsets.UTF_8), key, AES_CBC_PADDING, key);
            // NO_WRAP keeps the value on one line, as the stored formats require.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            LogHelper.e(TAG, "aesEncrypt failed: " + e);
            // A null text also ends up here, because getBytes throws inside the try.
            return "";
        }
    }

    /** Returns the text from a value made by {@link #aesEncrypt(String)}, or "" if it cannot be decrypted. */
    public static String aesDecrypt(String encrypted) {
        try {
            byte[] key = NetEncryptHelper.getSecretKey().getBytes(StandardCharsets.UTF_8);
            byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
            return new String(CipherUtil.decrypt(data, key, AES_CBC_PADDING, key), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogHelper.e(TAG, "aesDecrypt failed: " + e);
            // A wrong key, damaged data and null input all yield "", so callers cannot tell them
            // apart from an empty stored text.
            return "";
        }
    }
}
