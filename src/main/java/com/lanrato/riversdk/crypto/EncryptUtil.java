/*
 * Helpers for encrypting byte payloads: AES in CBC mode with PKCS7 padding through CipherUtil, RSA
 * with PKCS1 padding (decryption through RsaUtil, encryption through the JCA directly), Base64
 * without line wrapping, and random hex strings. String keys and IVs become bytes through
 * getBytes(), so their encoded byte length is what the cipher receives. generateKey builds on
 * randomHex.
 */
package com.lanrato.riversdk.crypto;

import android.util.Base64;

import com.lanrato.riversdk.common.encrypt.CipherUtil;
import com.lanrato.riversdk.common.encrypt.RsaUtil;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;

public class EncryptUtil {

    private static final String AES_CBC_PADDING = "AES/CBC/PKCS7Padding";
    private static final String RSA_ECB_PADDING = "RSA/ECB/PKCS1Padding";


    public static byte[] aesEncrypt(byte[] content, String key, String iv) {
        return CipherUtil.encrypt(content, key.getBytes(), AES_CBC_PADDING, iv.getBytes());
    }

    public static byte[] aesDecrypt(byte[] content, String key, String iv) {
        return CipherUtil.decrypt(content, key.getBytes(), AES_CBC_PADDING, iv.getBytes());
    }

    /**
     * Reuses the key's bytes as the IV, so a given key string always gives the same IV; the
     * two-argument aesDecrypt does the same and is its matching counterpart.
     */
    public static byte[] aesEncrypt(byte[] content, String key) {
        return CipherUtil.encrypt(content, key.getBytes(), AES_CBC_PADDING, key.getBytes());
    }

    public static byte[] aesDecrypt(byte[] content, String key) {
        return CipherUtil.decrypt(content, key.getBytes(), AES_CBC_PADDING, key.getBytes());
    }


    public static byte[] rsaDecrypt(byte[] content, String pri) {
        // The private key arrives as Base64 text and is decoded to raw bytes before RsaUtil sees
        // it; a malformed string makes Base64.decode throw IllegalArgumentException.
        return RsaUtil.decrypt(content, Base64.decode(pri, Base64.DEFAULT), 2048, RSA_ECB_PADDING);
    }

    /**
     * Encrypts one RSA block (at most key size / 8 - 11 bytes, e.g. an AES key) with a base64
     * X.509 public key.
     */
    public static byte[] rsaEncrypt(byte[] content, String pub) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(pub, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance(RSA_ECB_PADDING);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(content);
        } catch (GeneralSecurityException e) {
            // Checked JCA failures, such as a bad key encoding or content too long for one block,
            // surface as an unchecked exception with the cause attached.
            throw new IllegalStateException("rsa encrypt failed: " + e.getMessage(), e);
        }
    }


    public static byte[] base64Encode(byte[] content) {
        return Base64.encode(content, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(byte[] content) {
        return Base64.decode(content, Base64.NO_WRAP);
    }


    private static final String HEX_CHARS = "0123456789abcdef";

    /**
     * Each character is one of the 16 entries of HEX_CHARS, picked by SecureRandom; a num of zero
     * or less returns an empty string.
     */
    public static String randomHex(int num) {
        Random random = new SecureRandom();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < num; i++) {
            result.append(HEX_CHARS.charAt(random.nextInt(16)));
        }
        return result.toString();
    }

    public static String generateKey(String timestamp) {
        try {
            // Appends three random hex digits, so timestamp "123" gives something like "123a3f";
            // the catch returns an empty string only if randomHex throws.
            return timestamp + randomHex(3);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
