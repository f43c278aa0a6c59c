/*
 * Backs the cache manager with the SD-card URL cache: lookups and clearing go straight to
 * SDUrlCache. Saving a resource list merges its html pages into the entry list, hands everything
 * to DownloadManager and records the list's version through WebResourceDao. A single shared
 * instance is created on first use.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.dao.WebResourceDao;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.core.webveiew.model.SDUrlCache;

import java.util.List;

public class SDCacheManager extends CacheManager {
    private static final String TAG = SDCacheManager.class.getSimpleName();
    private static volatile SDCacheManager instance;

    private SDCacheManager() {
    }

    public static SDCacheManager getInstance() {
        if (instance == null) {
            synchronized (SDCacheManager.class) {
                if (instance == null) {
                    instance = new SDCacheManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void saveAllResources(Context context, CacheEntryData cacheEntryData) {
        if (cacheEntryData != null) {
            List<String> htmlList = cacheEntryData.getHtmls();
            List<CacheEntry> list = cacheEntryData.getLists();
            int version = cacheEntryData.getVersion();
            // Each html address becomes an entry flagged as html, so DownloadManager names it md5
            // + ".html" and skips it once the file exists. The entries are appended to the list
            // held by cacheEntryData itself.
            for (String s : htmlList) {
                CacheEntry cacheEntry = new CacheEntry(s);
                cacheEntry.setHtml(true);
                list.add(cacheEntry);
            }

            // 下载资源
            DownloadManager.getInstance().downloadResource(context, list);

            // 保存版本号
            WebResourceDao webResourceDao = new WebResourceDao();
            // Written as soon as the downloads are handed to the pool and before any has finished,
            // so a saved version does not prove the files are on disk.
            webResourceDao.setVersion(context, version);
        }
    }

    @Override
    public boolean updateResource(Context context, CacheEntry cacheEntry) {
        LogHelper.i(TAG, "updateResource cacheEntry=" + cacheEntry.toString());
        // Only logs and returns false; a null entry throws NullPointerException at the toString
        // call.
        return false;
    }

    @Override
    public CacheEntry getResource(Context context, String url) {
        LogHelper.i(TAG, "getResource url=" + url);
        return SDUrlCache.getInstance().get(url);
    }

    @Override
    public void clearAll(Context context) {
        LogHelper.i(TAG, "clearAll Cache");
        // Clears only SDUrlCache; the version and lists stored by WebResourceDao are left as they
        // were.
        SDUrlCache.getInstance().clearAll();
    }
}
