package com.lanrato.riversdk.common.encrypt;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lowercase hex, used for request signs, ids and file hashes. digest, hash and
 * encrypt are the same function under the names the callers use.
 */
public class DigestUtils {
    private static final String TAG = "DigestUtils";
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * MD5 of the text's UTF-8 bytes as 32 lowercase hex chars. A null text is hashed as "null",
     * the same as it reads when callers concatenate it into a sign source.
     */
    public static String digest(String text) {
        return toHex(md5().digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8)));
    }

    /** Same as {@link #digest(String)}. */
    public static String hash(String text) {
        return digest(text);
    }

    /** Same as {@link #digest(String)}. */
    public static String encrypt(String text) {
        return digest(text);
    }

    /**
     * MD5 of a file's content as lowercase hex, or null when the file is missing or unreadable.
     */
    public static String getFileHash(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest md = md5();
        // Reading in 8 KB chunks means a large file is never held in memory whole. Only the first
        // read bytes of each chunk are hashed.
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
        } catch (IOException e) {
            LogHelper.e(TAG, "getFileHash failed file=" + file + " error=" + e);
            // A read error partway through gives null, never a hash of part of the file.
            return null;
        }
        return toHex(md.digest());
    }

    static String toHex(byte[] bytes) {
        // Each byte becomes two hex chars, so a 16-byte MD5 gives 32 chars.
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask is needed because bytes are signed. 0xAB is -85, >> 4 gives -6, and & 0x0f
            // brings it back to 10, the char 'a'.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime must provide MD5.
            throw new IllegalStateException(e);
        }
    }
}
