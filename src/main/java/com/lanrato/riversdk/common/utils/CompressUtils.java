package com.lanrato.riversdk.common.utils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP compression of report text before it is encoded and sent.
 */
public class CompressUtils {

    private static final String TAG = "CompressUtils";

    /**
     * The text's UTF-8 bytes compressed with GZIP; an empty array for null text.
     */
    public static byte[] compress(String text) {
        if (text == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogHelper.e(TAG, "compress error: " + e);
        }
        // The bytes are read after the try so that closing the GZIP stream has written its
        // trailer. Bytes taken earlier would form an incomplete GZIP file.
        return out.toByteArray();
    }
}
