package com.lanrato.riversdk.core.purchase.model;

/**
 * Product details cache settings from the cloud settings: a master switch and how long cached
 * details stay valid in memory and in the file cache, in ms. A cache whose time is 0 is off.
 */
public class ProductCacheSettings {

    private boolean openCache;
    private long memoryExpiredTime;
    private long fileExpiredTime;

    /**
     * Cache off.
     */
    public ProductCacheSettings() {
    }

    public ProductCacheSettings(boolean openCache, long memoryExpiredTime, long fileExpiredTime) {
        this.openCache = openCache;
        this.memoryExpiredTime = memoryExpiredTime;
        this.fileExpiredTime = fileExpiredTime;
    }

    public boolean isOpenCache() {
        return openCache;
    }

    public boolean isOpenMemoCache() {
        return openCache && memoryExpiredTime > 0;
    }

    public boolean isOpenFileCache() {
        return openCache && fileExpiredTime > 0;
    }

    public long getMemoryExpiredTime() {
        return memoryExpiredTime;
    }

    public long getFileExpiredTime() {
        return fileExpiredTime;
    }

    @Override
    public String toString() {
        return "ProductCacheSettings{" +
                "openCache=" + openCache +
                ", memoryExpiredTime=" + memoryExpiredTime +
                ", fileExpiredTime=" + fileExpiredTime +
                '}';
    }
}
