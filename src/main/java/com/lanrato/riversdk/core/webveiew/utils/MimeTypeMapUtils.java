/*
 * Derives a file extension from a URL and maps it to a MIME type; "js" is mapped to
 * application/javascript directly, and other extensions go to Android's MimeTypeMap.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

/**
 * 获取mimeType工具类
 *
 */

public class MimeTypeMapUtils {

    /**
     * Lower-cases the URL and cuts it at the last occurrence of two marker characters, but only
     * when the marker is past index 0. It then keeps the text after the last separator and returns
     * what follows its last dot: "App.Min.JS" gives "js", and a name with no dot gives "".
     */
    public static String getFileExtensionFromUrl(String url) {
        String extension = "";
        if(TextUtils.isEmpty(url)) {
            return "";
        }
        url = url.toLowerCase();

        int fragment = url.lastIndexOf(35);
        if (fragment > 0) {
            url = url.substring(0, fragment);
        }

        int query = url.lastIndexOf(63);
        if (query > 0) {
            url = url.substring(0, query);
        }

        int filenamePos = url.lastIndexOf(47);
        String filename = 0 <= filenamePos ? url.substring(filenamePos + 1) : url;
        if(TextUtils.isEmpty(filename)) {
            return "";
        }

        if (!filename.isEmpty()) {
            int dotPos = filename.lastIndexOf('.');
            if (0 <= dotPos) {
                extension = filename.substring(dotPos + 1);
            }
        }

        return extension;
    }


    public static String getMimeTypeFromUrl(String url) {
        String extension = getFileExtensionFromUrl(url);
        if("js".equals(extension)) {
            return "application/javascript";
        } else {
            // MimeTypeMap returns null for an extension it has no mapping for, so callers must
            // handle a null type.
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtensionFromUrl(url));
        }

    }

    public static String getMimeTypeFromExtension(String extension) {
        if("js".equals(extension)) {
            return "application/javascript";
        } else {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
    }
}
