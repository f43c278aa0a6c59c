package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.io.File;

/**
 * Reads and writes small text files in the SDK's cache folders.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * The cache folder with this name: on external storage when mounted, else in internal
     * storage; created when missing (see CommonUtils.getCacheDirectory).
     */
    public static File getCacheDirectory(Context context, String type) {
        return CommonUtils.getCacheDirectory(context, type);
    }

    /**
     * Writes the text to the file as UTF-8, replacing its content; true on success.
     */
    public static boolean save2File(String filePath, String data) {
        return FileUtils.writeFile(filePath, data);
    }

    /**
     * The whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String readFile(String filePath) {
        return FileUtils.readFile(new File(filePath));
    }

    /**
     * The whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String readFile(File file) {
        return FileUtils.readFile(file);
    }

    /**
     * Deletes the file; true when it no longer exists afterwards.
     */
    public static boolean deleteFile(String filePath) {
        return FileUtils.deleteFile(filePath);
    }
}
