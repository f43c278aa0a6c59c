package com.lanrato.riversdk.billing;

import android.text.TextUtils;
import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a Play purchase against the app's licence key: the purchase JSON must carry a valid
 * SHA1withRSA signature made with the key's private half.
 */
public final class SignatureVerifier {

    private static final String TAG = "SignatureVerifier";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    private SignatureVerifier() {
    }

    /**
     * @param base64PublicKey the app's base64 RSA public key from the Play Console
     * @param signedData      the purchase JSON as the store returned it
     * @param signature       the store's base64 signature of signedData
     * @return true when the signature is valid; false for missing data or a bad signature
     * @throws IOException when the key cannot be read
     */
    public static boolean verify(String base64PublicKey, String signedData, String signature) throws IOException {
        // Missing input counts as a failed check rather than an exception, so a purchase without a
        // signature is simply rejected.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            LogHelper.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        // The key is parsed before the signature is decoded, so an unreadable key throws
        // IOException even when the signature is also bad.
        PublicKey key = generatePublicKey(base64PublicKey);
        byte[] signatureBytes;
        try {
            // Malformed signature text is reported as a failed check rather than thrown.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            LogHelper.w(TAG, "Base64 decoding failed.");
            return false;
        }
        try {
            Signature signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM);
            signatureAlgorithm.initVerify(key);
            // Verified over the UTF-8 bytes of the JSON exactly as given; any change to the text,
            // even whitespace, makes the check fail.
            signatureAlgorithm.update(signedData.getBytes("UTF-8"));
            if (!signatureAlgorithm.verify(signatureBytes)) {
                LogHelper.w(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm is a runtime fault, not a bad purchase, so it is thrown
            // unchecked.
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            LogHelper.w(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            LogHelper.w(TAG, "Signature exception.");
        }
        // Reached only after an InvalidKeyException or a SignatureException.
        return false;
    }

    /**
     * Expects the X.509 (SubjectPublicKeyInfo) encoding. Bad Base64 and bad key bytes both become
     * IOException, so the caller of verify sees one checked error for an unusable key.
     */
    private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            String msg = "Invalid key specification: " + e;
            LogHelper.w(TAG, msg);
            throw new IOException(msg);
        }
    }
}
