package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

/**
 * Storage contract for the web resource cache, implemented by SDCacheManager.
 */
public abstract class CacheManager {
    /**
     * 保存列表资源
     * @param context 上下文
     * @param cacheEntryData 资源列表数据
     */
    public abstract void saveAllResources(Context context, CacheEntryData cacheEntryData);

    /**
     * 更新资源
     * @param context 上下文
     * @param cacheEntry 资源实体
     */
    public abstract boolean updateResource(Context context, CacheEntry cacheEntry);

    /**
     * 获取资源
     * @param context 上下文
     * @param url 资源地址
     */
    public abstract CacheEntry getResource(Context context, String url);


    /**
     * 清理所有数据
     */
    public abstract void clearAll(Context context);
}
