package com.lanrato.riversdk.common.encrypt;

import java.io.File;

/**
 * The older name for the SDK's MD5 helpers: lowercase hex MD5 of a string or of a file.
 */
public class MD5Util {

    /** Lowercase hex MD5 of the text's UTF-8 bytes. */
    public static String getMd5(String text) {
        return DigestUtils.digest(text);
    }

    /** Lowercase hex MD5 of the file's content, or null when it is missing or unreadable. */
    public static String getFileMD5(File file) {
        return DigestUtils.getFileHash(file);
    }
}
