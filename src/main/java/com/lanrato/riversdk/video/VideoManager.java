package com.lanrato.riversdk.video;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;

/**
 * The folder where videos prepared for upload are kept, and its clean-up.
 */
public class VideoManager {
    private static final String TAG = "VideoManager";

    /**
     * Single shared instance; the constructor is private.
     */
    public static final VideoManager INSTANCE = new VideoManager();

    private static final String CACHE_DIR_NAME = "riversdk_video";

    private VideoManager() {
    }

    /**
     * The video folder in the app's cache, created when missing.
     */
    public File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), CACHE_DIR_NAME);
        // A failed mkdirs is only logged; the folder is still returned, so writes into it fail
        // later instead.
        if (!dir.exists() && !dir.mkdirs()) {
            LogHelper.w(TAG, "can not create " + dir);
        }
        return dir;
    }

    /**
     * Deletes every file in the video folder.
     */
    public void clearCache(Context context) {
        File[] files = getCacheDir(context).listFiles();
        // listFiles gives null when the folder is missing or cannot be read.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders are left alone, and a file that will not delete is logged and skipped.
            if (file.isFile() && !file.delete()) {
                LogHelper.w(TAG, "clearCache can not delete " + file);
            }
        }
    }
}
