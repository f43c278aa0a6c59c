package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Prepares a local image file for a share upload, and reads an app's icon.
 */
public class FilePathHelper {

    private static final String TAG = "FilePathHelper";

    /**
     * Prepares the image at this path for upload: shrinks it in place when it is large (see
     * BitmapUtil.imageCompress).
     */
    public static void checkPath(String path) {
        BitmapUtil.imageCompress(path);
    }

    /**
     * Prepares the image at this path for upload (same as checkPath).
     */
    public static void processFile(String path) {
        BitmapUtil.imageCompress(path);
    }

    /**
     * Prepares the image at this path for sharing (same as checkPath).
     */
    public static void ensureFilePath(String path) {
        BitmapUtil.imageCompress(path);
    }

    /**
     * The launcher icon of the app with this package name, or null when it is not installed.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.e(TAG, "getAppIcon error: " + e);
            return null;
        }
    }
}
