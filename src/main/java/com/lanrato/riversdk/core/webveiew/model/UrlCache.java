/*
 * Singleton file cache for web resources, rooted by default at the app's cache directory and
 * replaceable through setRootPath. download skips fetching when an HTML entry's file already
 * exists or when the file's hash matches the entry's hash; otherwise it delegates to
 * CacheDownloader. download builds the path from the entry's own filePath. getEntry, remove and
 * clearAll instead search only the root directory, matching on the URL's last path segment. As a
 * result, two URLs ending in the same file name map to one cached file.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.DigestUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.webveiew.utils.CacheDownloader;

import java.io.File;

/**
 * Url 缓存资源的一个类 实现单例，通过UrlCache.getInstance() 获取实例对象
 */
public class UrlCache implements CacheStore<File> {

    private static final String LOG_TAG = "SDUrlCache";
    /**
     * Volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile UrlCache instance;

    private String cacheDir;

    private UrlCache() {
        // RiverSDKApplicationProxy must already hold the application before the first getInstance
        // call, or this line fails.
        cacheDir = RiverSDKApplicationProxy.getApplication().getApplicationContext().getCacheDir().getAbsolutePath();
    }

    public static UrlCache getInstance() {
        if (instance == null) {
            synchronized (UrlCache.class) {
                if (instance == null) {
                    instance = new UrlCache();
                }
            }
        }
        return instance;
    }

    @Override
    public void download(Context context, CacheEntry resource, final RequestCallback<File> resultCallback) {

        if (resource == null) {
            return;
        }

        String filePathName = resource.getFilePath() + File.separator + resource.getFileName();
        File cacheFile = new File(filePathName);
        // For an HTML entry, any existing file counts as cached, without a hash check and without
        // invoking the callback.
        if (resource.isHtml() && cacheFile.exists()) {
            LogHelper.i(LOG_TAG, "html file exists， url=" + resource.getUrl());
            return;
        }

        // A null hash always falls through to a fresh download. A matching hash reports the
        // existing file through onSuccess with request code 1.
        if (resource.getHash() != null && resource.getHash().equals(DigestUtils.getFileHash(cacheFile))) {
            resultCallback.onSuccess(1, cacheFile);
            LogHelper.i(LOG_TAG, "resource file exists， url=" + resource.getUrl());
            return;
        }
        CacheDownloader.download(context, resource, resultCallback);
    }



    /**
     * Null or empty paths are ignored. Files already under the old root are not moved. Returns
     * this so calls can be chained.
     */
    public UrlCache setRootPath(String rootPath) {
        if (!TextUtils.isEmpty(rootPath)) {
            this.cacheDir = rootPath;
        }
        return this;
    }

    public String getRootPath() {
        return cacheDir;
    }

    @Override
    public boolean remove(String url) {
        boolean result = false;
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        String fileName = url.substring(url.lastIndexOf("/") + 1);

        if (TextUtils.isEmpty(fileName)) {
            return result;
        }

        File file = new File(cacheDir);
        if (file.exists()) {//判断文件目录是否存在
            // Only direct children of the root are compared, and the loop stops at the first file
            // whose name matches.
            for (File file1 : file.listFiles()) {
                if (file1.getName().equals(fileName)) {
                    file1.delete();
                    result = true;
                    break;
                }
            }
        }

        return result;
    }


    @Override
    public CacheEntry getEntry(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        CacheEntry result = null;
        File file = new File(cacheDir);
        if (file.exists()) {//判断文件目录是否存在
            for (File file1 : file.listFiles()) {
                if (file1.getName().equals(fileName)) {
                    // The returned entry's hash is computed from the file on disk, and its path is
                    // the current root rather than the path used at download time.
                    result = new CacheEntry(url, DigestUtils.getFileHash(file1));
                    result.setFilePath(cacheDir);
                    result.setFileName(fileName);
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void clearAll() {
        File file = new File(cacheDir);
        if (file.exists()) {//判断文件目录是否存在
            File[] files = file.listFiles();
            // Deletes only the root's direct children. File.delete leaves any non-empty
            // subdirectory in place.
            for (File file1 : files) {
                file1.delete();
            }
        }
    }

}
