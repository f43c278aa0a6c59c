/*
 * Looks up details for a fixed list of product ids, first in the memory cache and otherwise with
 * one store query for the whole list, by scene. A success, cached or from the store, reports
 * queryProductListEnd, records the raw list as the result and proceeds with a JSONObject built
 * from it. A failure reports the code and ends the flow through purchaseListener, with no
 * file-cache fallback. Store results are saved through ProductCacheUtils for later memory hits.
 */
package com.lanrato.riversdk.actionchain;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.chain.ChainAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.ProductCacheSettings;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult2;
import com.lanrato.riversdk.core.purchase.utils.ProductCacheUtils;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 批量查询商品信息
 * Gets the details of the products (scene 1 one-time products, 2 subscriptions) and passes on a
 * JSONObject keyed by product id, each value an object with the product's price ("price", the
 * store's text with the currency), "currencyCode", "priceMicros", "title", "description" and
 * "type". When every product is fresh in the memory cache the store is not asked.
 */
public class QueryProductListAction extends ChainAction<Object, PurchaseResult2<List<PurchaseProductDetails>>> {

    public static final String TAG = "QueryProductListAction";

    private final int scene;
    private final List<String> productIds;

    public QueryProductListAction(String key, int scene, List<String> productIds) {
        super(key);
        this.scene = scene;
        // A null id list becomes empty, so the loops below need no null checks; an empty list
        // always goes to the store, because the cache check requires at least one id.
        this.productIds = productIds == null ? new ArrayList<String>() : productIds;
    }

    @Override
    public void run(Chain chain, Object input) {
        final ActionChain realChain = (ActionChain) chain;
        realChain.listener.queryProductListStart(productIds);

        final ProductCacheSettings cacheSettings = getCacheSettings(realChain);
        List<PurchaseProductDetails> cached = new ArrayList<>();
        // Stops at the first miss, throws away any partial hit and asks for the whole list again.
        // Example: for ids [a, b, c] with b uncached, cached is [a], and 1 is not 3, so the store
        // is queried.
        for (String productId : productIds) {
            PurchaseProductDetails details = ProductCacheUtils.getProductDetailsFromMemory(cacheSettings, productId);
            if (details == null) {
                break;
            }
            cached.add(details);
        }
        if (!productIds.isEmpty() && cached.size() == productIds.size()) {
            LogHelper.i(TAG, "query product list from memory cache");
            handleQuerySuccess(realChain, cached);
            return;
        }

        try {
            realChain.purchaseHandler.queryProductList(realChain.getContext(), scene, productIds, new PurchaseListener<List<PurchaseProductDetails>>() {
                @Override
                public void onSuccess(List<PurchaseProductDetails> detailsList) {
                    // A null list from the store is treated as an empty success, so the flow
                    // proceeds with an empty JSONObject rather than failing.
                    List<PurchaseProductDetails> result = detailsList == null ? new ArrayList<PurchaseProductDetails>() : detailsList;
                    ProductCacheUtils.saveProductDetailsList(cacheSettings, result);
                    handleQuerySuccess(realChain, result);
                }

                @Override
                public void onFailure(int code, String msg) {
                    handleQueryFailure(realChain, code, msg, null);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> extra) {
                    handleQueryFailure(realChain, code, msg, extra);
                }

                @Override
                public void onCancel() {
                    // Cancel goes straight to the purchase listener, with no queryProductListEnd
                    // and no recorded result.
                    realChain.purchaseListener.onCancel();
                }
            });
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
            // A synchronous throw from the handler is reported as a failure with code 0 and the
            // exception text.
            handleQueryFailure(realChain, 0, e.toString(), null);
        }
    }

    private ProductCacheSettings getCacheSettings(ActionChain realChain) {
        ProductCacheSettings settings = realChain.purchaseAction == null ? null : realChain.purchaseAction.getProductCacheSettings();
        return settings == null ? new ProductCacheSettings() : settings;
    }

    private void handleQuerySuccess(ActionChain realChain, List<PurchaseProductDetails> detailsList) {
        LogHelper.i(TAG, "query product list onSuccess size=" + detailsList.size());
        realChain.listener.queryProductListEnd(1, "SUCCESS", detailsList);
        setPurchaseResult(new PurchaseResult2<>(PurchaseResult2.ResultStatus.STATUS_SUCCESS, 1, "SUCCESS", true, detailsList));
        // The result recorded above keeps the raw list, while the next action gets this JSONObject
        // keyed by product id; a later entry with the same id replaces an earlier one.
        JSONObject products = new JSONObject();
        for (PurchaseProductDetails details : detailsList) {
            // Entries without an id are dropped because they cannot be keys, yet they still count
            // in the recorded list and in the logged size.
            if (details == null || details.getProductId() == null) {
                continue;
            }
            try {
                JSONObject product = new JSONObject();
                product.put("productId", details.getProductId());
                product.put("price", details.getPrice());
                product.put("currencyCode", details.getCurrencyCode());
                product.put("priceMicros", details.getPriceMicros());
                product.put("title", details.getTitle());
                product.put("description", details.getDescription());
                product.put("type", details.getType());
                products.put(details.getProductId(), product);
            } catch (JSONException e) {
                LogHelper.exception(TAG, e);
            }
        }
        realChain.proceed(products);
    }

    private void handleQueryFailure(ActionChain realChain, int code, String msg, Map<String, Object> extra) {
        LogHelper.w(TAG, "query product list error code=" + code + " msg=" + msg);
        realChain.listener.queryProductListEnd(code, msg, null);
        setPurchaseResult(new PurchaseResult2<List<PurchaseProductDetails>>(PurchaseResult2.ResultStatus.STATUS_FAILED, code, msg, false, null));
        // As in the single query, the extra map picks onError over onFailure.
        if (extra != null) {
            realChain.purchaseListener.onError(code, msg, extra);
        } else {
            realChain.purchaseListener.onFailure(code, msg);
        }
    }
}
