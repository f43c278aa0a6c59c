package com.lanrato.riversdk.common.encrypt;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA decryption with a caller-given private key.
 */
public class RsaUtil {

    /**
     * Decrypts RSA ciphertext block by block: each block is keySize / 8 bytes (256 for a 2048-bit
     * key), and the plain blocks are joined in order.
     *
     * @param content        the ciphertext, one or more whole blocks
     * @param privateKey     the private key, PKCS#8 DER bytes
     * @param keySize        the key length in bits
     * @param transformation for example "RSA/ECB/PKCS1Padding"
     * @throws IllegalStateException if the key is invalid or a block does not decrypt
     */
    public static byte[] decrypt(byte[] content, byte[] privateKey, int keySize, String transformation) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(privateKey));
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, key);

            // RSA decrypts each block on its own. A 2048-bit key gives 256-byte blocks, so 512
            // bytes of ciphertext take two doFinal calls.
            int blockSize = keySize / 8;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < content.length; offset += blockSize) {
                int length = Math.min(blockSize, content.length - offset);
                // doFinal resets the cipher to its initialised state, so the same instance serves
                // every block without another init.
                byte[] plain = cipher.doFinal(content, offset, length);
                out.write(plain, 0, plain.length);
            }
            return out.toByteArray();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("rsa decrypt failed: " + e.getMessage(), e);
        }
    }
}
