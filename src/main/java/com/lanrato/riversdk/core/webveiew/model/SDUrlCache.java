/*
 * Keeps downloaded web resources as files in one cache directory, which defaults to the
 * application's cache dir and can be replaced through init. save decides for each entry whether to
 * keep the existing file, report it, or download it again through WebViewRequestUtil. get, remove
 * and clearAll scan rootPath for names built from the URL's MD5 and its last path segment. The
 * single instance is shared, so a root set by init affects every later lookup.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.webveiew.utils.WebViewRequestUtil;

import java.io.File;

/**
 * SD卡文件缓存
 */
public class SDUrlCache {

    private static final String TAG = "SDUrlCache";
    /**
     * Volatile so that the double-checked lazy creation in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile SDUrlCache instance;
    /**
     * Directory that get, remove and clearAll scan. save writes wherever each CacheEntry's own
     * file path points, so lookups find saved files only when the two match.
     */
    private String rootPath;

    private SDUrlCache() {
        // Needs the application to be available from RiverSDKApplicationProxy before the first
        // getInstance call.
        rootPath = RiverSDKApplicationProxy.getApplication().getApplicationContext().getCacheDir().getAbsolutePath();
    }

    public static SDUrlCache getInstance() {
        if (instance == null) {
            synchronized (SDUrlCache.class) {
                if (instance == null) {
                    instance = new SDUrlCache();
                }
            }
        }
        return instance;
    }

    /**
     * Ignores a null or empty path and keeps the previous root; returns this so the call can be
     * chained after getInstance.
     */
    public SDUrlCache init(String cacheRootPath) {
        if (!TextUtils.isEmpty(cacheRootPath)) {
            rootPath = cacheRootPath;
        }
        return this;
    }

    public void save(Context context, CacheEntry resource, final ResultCallback<File> resultCallback) {
        if (resource == null) {
            return;
        }
        String fileFullPath = resource.getFilePath() + File.separator + resource.getFileName();
        File file = new File(fileFullPath);
        // An HTML file that already exists is kept without any hash check, and resultCallback is
        // not called on this branch.
        if (resource.isHtml() && file.exists()) {
            LogHelper.i(TAG, "html file exists， url=" + resource.getUrl());
        } else if (resource.getHash() == null || !resource.getHash().equals(MD5Util.getFileMD5(file))) {
            WebViewRequestUtil.downloadResource(context, resource, resultCallback);
        } else {
            // The hash matches, so the file on disk is reported with success code 1, the same code
            // the download path uses.
            resultCallback.onSuccess(1, file);
            LogHelper.i(TAG, "resource file exists， url=" + resource.getUrl());
        }
    }

    public CacheEntry get(String url) {
        CacheEntry cacheEntry = null;
        if (!TextUtils.isEmpty(url)) {
            // Keeps the text after the last slash, or the whole URL if there is none: "a/b/app.js"
            // gives "app.js", while a URL ending in a slash gives an empty name and a null result.
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            if (!TextUtils.isEmpty(fileName)) {
                // Named as DownloadManager saves a resource: the URL hash, then the last segment.
                fileName = MD5Util.getMd5(url) + "_" + fileName;
                File cacheFile = new File(rootPath);
                if (cacheFile != null && cacheFile.exists()) {
                    File[] files = cacheFile.listFiles();
                    for (File file : files) {
                        // Matches by exact file name, so "a.js" does not match "data.js".
                        if (file.getName().equals(fileName)) {
                            cacheEntry = new CacheEntry(url, MD5Util.getFileMD5(file));
                            cacheEntry.setFilePath(rootPath);
                            cacheEntry.setFileName(fileName);
                            break;
                        }
                    }
                }
            }
        }
        return cacheEntry;
    }

    /**
     * Returns false for an empty URL, a URL ending in a slash, a missing root directory, or no
     * file with a matching name.
     */
    public boolean remove(String url) {
        boolean deleteSuccess = false;
        if (!TextUtils.isEmpty(url)) {
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            if (!TextUtils.isEmpty(fileName)) {
                // Named as DownloadManager saves a resource: the URL hash, then the last segment.
                fileName = MD5Util.getMd5(url) + "_" + fileName;
                File cacheFile = new File(rootPath);
                if (cacheFile != null && cacheFile.exists()) {
                    File[] files = cacheFile.listFiles();
                    for (File file : files) {
                        // Same exact name match as get; only the first match is deleted, and true
                        // is returned even if delete fails.
                        if (file.getName().equals(fileName)) {
                            file.delete();
                            deleteSuccess = true;
                            break;
                        }
                    }
                }
            }
        }
        return deleteSuccess;
    }

    /**
     * Deletes only the direct entries of rootPath and leaves the directory itself; File.delete
     * does not remove a subdirectory that still has contents.
     */
    public void clearAll() {
        File cacheFile = new File(rootPath);
        if (cacheFile != null && cacheFile.exists()) {
            File[] files = cacheFile.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Returns the current root: the app cache dir, or the last non-empty path given to init.
     */
    public String getSDCachePath() {
        return rootPath;
    }
}
