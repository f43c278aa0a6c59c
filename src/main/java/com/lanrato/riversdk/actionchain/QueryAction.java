/*
 * Looks up product details for the chain's purchase in three tiers: the memory cache, then the
 * store through queryStore, then the file cache, which is read only when the store fails. Both
 * success paths go through handleQuerySuccess, which reports queryProductEnd, records the result
 * and proceeds with the details. handleQueryFailure either recovers from the file cache or ends
 * the flow through purchaseListener. Details the store returns are saved to the file cache, so a
 * later failure can fall back to them.
 */
package com.lanrato.riversdk.actionchain;

import android.content.Context;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.chain.ChainAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.ProductCacheSettings;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult2;
import com.lanrato.riversdk.core.purchase.utils.ProductCacheUtils;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.util.Map;

/**
 * 查询要购买的商品信息
 * Gets the details of the product being bought and passes them on. Fresh details in the memory
 * cache are used without asking the store; when the store query fails, details cached in the file
 * are used before the flow fails.
 */
public class QueryAction extends ChainAction<Object, PurchaseResult2<PurchaseProductDetails>> {

    public static final String TAG = "QueryAction";

    public QueryAction(String key) {
        super(key);
    }

    /**
     * Asks the store for the product's details.
     */
    protected void queryStore(ActionChain realChain, String productId, PurchaseListener<PurchaseProductDetails> listener) throws Exception {
        // Protected so a subclass can change how the store is asked; run only moves on when this
        // listener is called, or when the call throws.
        realChain.purchaseHandler.queryProductDetails(realChain.getContext(), productId, listener);
    }

    @Override
    public void run(Chain chain, Object input) {
        final ActionChain realChain = (ActionChain) chain;
        // productId stays null when the chain has no purchaseInfo, and it is still passed as is to
        // the caches and the store.
        final String productId = realChain.purchaseInfo == null ? null : realChain.purchaseInfo.getProductId();
        realChain.listener.queryProductStart(productId);

        // Fetched once here, so the memory lookup and the file save in the success callback use
        // the same settings.
        final ProductCacheSettings cacheSettings = getCacheSettings(realChain);
        PurchaseProductDetails cached = ProductCacheUtils.getProductDetailsFromMemory(cacheSettings, productId);
        if (cached != null) {
            LogHelper.i(actionName, "query product from memory cache productId=" + productId);
            handleQuerySuccess(realChain, cached);
            return;
        }

        try {
            queryStore(realChain, productId, new PurchaseListener<PurchaseProductDetails>() {
                @Override
                public void onSuccess(PurchaseProductDetails details) {
                    // A success with no details counts as a failure with code 10001, which still
                    // lets handleQueryFailure fall back to the file cache.
                    if (details == null) {
                        handleQueryFailure(realChain, productId, 10001, "query product error! productDetails is null", null);
                        return;
                    }
                    ProductCacheUtils.saveProductDetailsToFile(realChain.getContext(), cacheSettings, productId, details);
                    handleQuerySuccess(realChain, details);
                }

                @Override
                public void onFailure(int code, String msg) {
                    handleQueryFailure(realChain, productId, code, msg, null);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> extra) {
                    handleQueryFailure(realChain, productId, code, msg, extra);
                }

                @Override
                public void onCancel() {
                    // Cancel skips queryProductEnd and the failure result and goes straight to the
                    // purchase listener, so the flow stops with nothing recorded.
                    realChain.purchaseListener.onCancel();
                }
            });
        } catch (Exception e) {
            LogHelper.exception(actionName, e);
            // A synchronous throw from queryStore takes the same failure path, with code 0 and the
            // exception text, so the file cache is tried here too.
            handleQueryFailure(realChain, productId, 0, e.toString(), null);
        }
    }

    private ProductCacheSettings getCacheSettings(ActionChain realChain) {
        // Falls back to default ProductCacheSettings when the chain has no purchaseAction or it
        // supplies none, so the cache utilities never get null settings from this method.
        ProductCacheSettings settings = realChain.purchaseAction == null ? null : realChain.purchaseAction.getProductCacheSettings();
        return settings == null ? new ProductCacheSettings() : settings;
    }

    private void handleQuerySuccess(ActionChain realChain, PurchaseProductDetails details) {
        LogHelper.i(actionName, "query product onSuccess details=" + details);
        realChain.listener.queryProductEnd(1, "SUCCESS", details);
        setPurchaseResult(new PurchaseResult2<>(PurchaseResult2.ResultStatus.STATUS_SUCCESS, 1, "SUCCESS", true, details));
        realChain.proceed(details);
    }

    private void handleQueryFailure(ActionChain realChain, String productId, int code, String msg, Map<String, Object> extra) {
        LogHelper.w(actionName, "query product error productId=" + productId + " code=" + code + " msg=" + msg);
        Context context = realChain.getContext();
        // A file-cache hit reuses handleQuerySuccess, so the flow goes on as if the store had
        // answered.
        PurchaseProductDetails cached = ProductCacheUtils.getProductDetailsFromFile(context, getCacheSettings(realChain), productId);
        if (cached != null) {
            LogHelper.i(actionName, "query product from file cache productId=" + productId);
            handleQuerySuccess(realChain, cached);
            return;
        }
        realChain.listener.queryProductEnd(code, msg, null);
        setPurchaseResult(new PurchaseResult2<PurchaseProductDetails>(PurchaseResult2.ResultStatus.STATUS_FAILED, code, msg, false, null));
        // The extra map decides which callback ends the flow: onError keeps the store's extra
        // data, and onFailure is used when there is none, as for plain failures and thrown
        // exceptions.
        if (extra != null) {
            realChain.purchaseListener.onError(code, msg, extra);
        } else {
            realChain.purchaseListener.onFailure(code, msg);
        }
    }
}
