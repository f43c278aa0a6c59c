package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.DigestUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.webveiew.model.CacheDownloadTask;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.core.webveiew.model.UrlCache;

import java.io.File;

/**
 * Downloads the listed web resources into the interceptor's cache folder, where
 * WebViewCacheInterceptor finds them. A page is stored as the MD5 of its address plus ".html", a
 * static resource under that MD5, "_" and the last part of its path.
 */
public class WebViewCacheManager {
    private static final String TAG = "WebViewCacheManager";

    private static volatile WebViewCacheManager instance;

    private WebViewCacheManager() {
    }

    public static WebViewCacheManager getInstance() {
        if (instance == null) {
            synchronized (WebViewCacheManager.class) {
                if (instance == null) {
                    instance = new WebViewCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts a background download of every listed page and resource that is not yet stored (a
     * stored page is kept; a stored resource is kept while its MD5 matches the listed hash).
     * Does nothing before the interceptor is initialized.
     */
    public void preload(Context context, CacheEntryData cacheEntryData) {
        WebViewCacheInterceptor interceptor = WebViewCacheInterceptorInst.getInstance().getInterceptor();
        if (interceptor == null || cacheEntryData == null) {
            LogHelper.w(TAG, "preload skipped: no interceptor or no resource list");
            return;
        }
        String rootPath = interceptor.getCachePath();
        File root = new File(rootPath);
        if (!root.exists() && !root.mkdirs()) {
            LogHelper.w(TAG, "preload can not create the cache folder " + rootPath);
            return;
        }
        UrlCache.getInstance().setRootPath(rootPath);
        if (cacheEntryData.getHtmls() != null) {
            for (String html : cacheEntryData.getHtmls()) {
                if (StringUtils.isEmpty(html)) {
                    continue;
                }
                CacheEntry entry = new CacheEntry(html);
                entry.setHtml(true);
                enqueue(context, rootPath, entry);
            }
        }
        if (cacheEntryData.getLists() != null) {
            for (CacheEntry entry : cacheEntryData.getLists()) {
                if (entry == null || StringUtils.isEmpty(entry.getUrl())) {
                    continue;
                }
                enqueue(context, rootPath, entry);
            }
        }
    }

    private void enqueue(Context context, String rootPath, CacheEntry entry) {
        entry.setFilePath(rootPath);
        entry.setFileName(cacheFileName(stripUrl(entry.getUrl()), entry.isHtml()));
        TaskExecutor.getInstance().execute(new CacheDownloadTask(context.getApplicationContext(), entry));
    }

    /**
     * The address without its fragment and query, which is how the web view requests a page.
     */
    public static String stripUrl(String url) {
        if (url == null) {
            return "";
        }
        int fragment = url.indexOf('#');
        if (fragment >= 0) {
            url = url.substring(0, fragment);
        }
        int query = url.indexOf('?');
        if (query >= 0) {
            url = url.substring(0, query);
        }
        return url;
    }

    /**
     * The name of the cache file of a stripped address.
     */
    public static String cacheFileName(String strippedUrl, boolean html) {
        if (html) {
            return DigestUtils.digest(strippedUrl) + ".html";
        }
        return DigestUtils.digest(strippedUrl) + "_" + strippedUrl.substring(strippedUrl.lastIndexOf('/') + 1);
    }
}
