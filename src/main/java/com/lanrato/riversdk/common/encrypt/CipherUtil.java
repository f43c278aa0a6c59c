package com.lanrato.riversdk.common.encrypt;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption with a caller-given key, transformation (for example
 * "AES/CBC/PKCS7Padding") and IV. The key algorithm is the transformation's first part.
 */
public class CipherUtil {

    /**
     * @throws IllegalStateException if the cipher is unavailable or the key or IV is rejected
     */
    public static byte[] encrypt(byte[] content, byte[] key, String transformation, byte[] iv) {
        return doFinal(Cipher.ENCRYPT_MODE, content, key, transformation, iv);
    }

    /**
     * @throws IllegalStateException if the cipher is unavailable, the key or IV is rejected, or
     *                               the content does not decrypt (wrong key, bad padding)
     */
    public static byte[] decrypt(byte[] content, byte[] key, String transformation, byte[] iv) {
        return doFinal(Cipher.DECRYPT_MODE, content, key, transformation, iv);
    }

    private static byte[] doFinal(int mode, byte[] content, byte[] key, String transformation, byte[] iv) {
        try {
            // The key algorithm is the text before the first "/": "AES/CBC/PKCS7Padding" gives
            // "AES", and a bare "AES" gives itself.
            String algorithm = transformation.split("/")[0];
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
            // A null IV initialises the cipher with the key alone, for modes that take no IV such
            // as ECB.
            if (iv != null) {
                cipher.init(mode, keySpec, new IvParameterSpec(iv));
            } else {
                cipher.init(mode, keySpec);
            }
            return cipher.doFinal(content);
        } catch (GeneralSecurityException e) {
            // Wrapping keeps both public methods free of checked exceptions, and the
            // transformation leads the message so the failing setup shows in logs.
            throw new IllegalStateException(transformation + " failed: " + e.getMessage(), e);
        }
    }
}
