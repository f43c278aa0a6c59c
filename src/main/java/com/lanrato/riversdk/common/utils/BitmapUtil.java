package com.lanrato.riversdk.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Shrinks an image file in place before it is uploaded.
 */
public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    /**
     * Files at or below this size are left as they are.
     */
    private static final long MAX_FILE_SIZE = 1024 * 1024;

    /**
     * Longest side, in pixels, of a shrunk image.
     */
    private static final int MAX_SIDE = 1920;

    private static final int JPEG_QUALITY = 80;

    /**
     * When the image file is larger than 1 MB, decodes it scaled down (by powers of two) until its
     * longest side is at most 1920 px and writes it back to the same path as a JPEG of quality
     * 80. Smaller files, and files that are not images, are left unchanged.
     */
    public static void imageCompress(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        // 1024 * 1024 is 1,048,576 bytes, and a file of exactly that size is kept as it is.
        if (!file.isFile() || file.length() <= MAX_FILE_SIZE) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size and allocates no pixels, so measuring even a huge
        // image is cheap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            LogHelper.w(TAG, "imageCompress: not an image " + path);
            return;
        }
        int sampleSize = 1;
        // The sample size doubles until the longest side fits. For 4000 x 3000, 4000 and 2000 are
        // both over 1920, so it settles on 4, giving 1000 x 750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        // The file is opened only after the bitmap is decoded, because opening with false
        // truncates the source.
        try (OutputStream out = new FileOutputStream(file, false)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (Exception e) {
            LogHelper.e(TAG, "imageCompress error: " + e);
        } finally {
            // Frees the pixel memory at once, whether or not the write succeeded.
            bitmap.recycle();
        }
    }
}
