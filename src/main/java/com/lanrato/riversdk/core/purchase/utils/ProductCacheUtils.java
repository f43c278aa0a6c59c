/*
 * Keeps purchase product details in two optional caches keyed by product id. One is a static
 * in-memory map; the other is a string store reached through PreferenceUtils under one file name,
 * holding Gson JSON. Each save stamps the entry with the current time. Each read returns null, and
 * clears the entry, when it fails isValid() or is older than the configured memory or file expiry
 * time. ProductCacheSettings decides per call whether caching is on at all and which layers take
 * part.
 */
package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtil;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.ProductCacheSettings;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link PurchaseProductDetails} 的缓存
 */
public class ProductCacheUtils {

    public static final String TAG = "ProductCacheUtils";
    /**
     * Preference file name shared by every file read and write in this class; entries inside it
     * are keyed by product id.
     */
    private static final String FILE_NAME = "RIVERSDK_PURCHASE_INFO_FILE_NAME";

    //以productId为key,缓存productDetails
    private static final Map<String, PurchaseProductDetails> memoryCache = new HashMap<>();

    /**
     * 缓存商品信息到内存
     * @param cacheSettings 缓存配置
     * @param purchaseProductDetailsList 需要缓存的商品信息列表
     */
    public static synchronized void saveProductDetailsList(ProductCacheSettings cacheSettings, List<PurchaseProductDetails> purchaseProductDetailsList) {
        // isOpenCache is the master switch for saving, while the read methods check only their own
        // layer flag.
        if (!cacheSettings.isOpenCache()) {
            LogHelper.d(TAG, "saveProductDetailsList 未开启缓存!!");
            return;
        }
        if (purchaseProductDetailsList == null || purchaseProductDetailsList.isEmpty()) {
            return;
        }
        // This method fills only the memory layer; the file flag is not consulted here.
        if (cacheSettings.isOpenMemoCache()) {
            for (PurchaseProductDetails details : purchaseProductDetailsList) {
                // The timestamp is set on the caller's object, and that same reference is stored,
                // so the cached entry and the caller's list item are one object.
                details.setTimestamp(System.currentTimeMillis());
                // HashMap keeps the last item when two items in the list share a product id.
                memoryCache.put(details.getProductId(), details);
            }
        }
    }

    /**
     * 获取内存缓存的商品信息，如果获取不到或过期则返回null
     * @param cacheSettings 缓存配置
     * @param productId 商品id
     * @return 商品信息
     */
    public static PurchaseProductDetails getProductDetailsFromMemory(ProductCacheSettings cacheSettings, String productId) {
        if (!cacheSettings.isOpenMemoCache()) {
            LogHelper.d(TAG, "getProductDetailsFromMemory 未开启内存缓存!!");
            return null;
        }

        // A null or empty id skips the lookup and is treated as a miss.
        PurchaseProductDetails details = StringUtils.isEmpty(productId)?null:memoryCache.get(productId);
        if (details == null) {
            LogHelper.w(TAG, "getProductDetailsFromMemory details is null!!");
            return null;
        }
        LogHelper.d(TAG, "getProductDetailsFromMemory details:" + StringUtils.valueOf(details));
        // Validity is checked before age, so an invalid entry is removed whatever its timestamp.
        if (!details.isValid()) {
            LogHelper.w(TAG, "getProductDetailsFromMemory details is invalid!!");
            memoryCache.remove(productId);
            return null;
        }
        long currentTime = System.currentTimeMillis();
        // A timestamp of 0 never expires. Example: saved at 1,000,000 ms with a memory expiry of
        // 300,000 ms, a read at 1,400,000 ms sees age 400,000 > 300,000, removes the entry and
        // returns null. A read at 1,200,000 ms would return it.
        if (details.getTimestamp() != 0 && currentTime - details.getTimestamp() > cacheSettings.getMemoryExpiredTime()) {
            LogHelper.w(TAG, "getProductDetailsFromMemory details is expired!!");
            memoryCache.remove(productId);
            return null;
        }
        return details;
    }

    //从文件中获取商品信息，如果获取不到或过期则返回null
    public static PurchaseProductDetails getProductDetailsFromFile(Context context, ProductCacheSettings cacheSettings, String productId) {
        if (!cacheSettings.isOpenFileCache()) {
            LogHelper.d(TAG, "getProductDetailsFromFile 未开启文件缓存!!");
            return null;
        }
        if (StringUtils.isEmpty(productId) || context == null) {
            return null;
        }
        // A missing key yields the empty default, which falls through to the null result below.
        String fileValue = PreferenceUtils.getString(context, FILE_NAME, productId, "");
        PurchaseProductDetails details = null;
        if (StringUtils.isNotEmpty(fileValue)) {
            Gson gson = GsonUtil.getGson();
            try {
                // Only JsonSyntaxException is caught; a value that fails to parse is logged and
                // treated as a miss but is not cleared.
                details = gson.fromJson(fileValue, PurchaseProductDetails.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                LogHelper.e(TAG, "getProductDetailsFromFile parse json error!");
            }
        }
        if (details == null) {
            LogHelper.w(TAG, "getProductDetailsFromFile details is null!!");
            return null;
        }
        LogHelper.d(TAG, "getProductDetailsFromFile details:" + StringUtils.valueOf(details));
        if (!details.isValid()) {
            LogHelper.w(TAG, "getProductDetailsFromFile details is invalid!!");
            // Clearing writes an empty string instead of removing the key; an empty value reads as
            // a miss on the next call.
            PreferenceUtils.putString(context, FILE_NAME, productId, "");
            return null;
        }
        long currentTime = System.currentTimeMillis();
        // Same age rule as the memory read, but measured against the file expiry time.
        if (details.getTimestamp() != 0 && currentTime - details.getTimestamp() > cacheSettings.getFileExpiredTime()) {
            LogHelper.w(TAG, "getProductDetailsFromFile details is expired!!");
            PreferenceUtils.putString(context, FILE_NAME, productId, "");
            return null;
        }
        return details;
    }

    //保存商品信息到文件和内存
    public static void saveProductDetailsToFile(Context context, ProductCacheSettings cacheSettings, String productId, PurchaseProductDetails purchaseProductDetails) {
        if (!cacheSettings.isOpenCache()) {
            LogHelper.d(TAG, "saveProductDetailsToFile 未开启缓存!!");
            return;
        }
        // !isNotEmpty rejects both null and empty ids.
        if (!StringUtils.isNotEmpty(productId) || purchaseProductDetails == null || context == null) {
            return;
        }
        // Stamped once before either layer is written.
        purchaseProductDetails.setTimestamp(System.currentTimeMillis());

        // Each layer is written only when its own flag is set, so a file-only setting leaves the
        // memory map untouched.
        if (cacheSettings.isOpenFileCache()) {
            String json = GsonUtil.getGson().toJson(purchaseProductDetails);
            PreferenceUtils.putString(context, FILE_NAME, productId, json);
        }
        if (cacheSettings.isOpenMemoCache()) {
            memoryCache.put(productId, purchaseProductDetails);
        }
    }
}
