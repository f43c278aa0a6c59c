/*
 * Abstract base that each store platform's purchase handler extends. The manager looks up one
 * instance per platform, passes it into the action chains it builds, and calls init and
 * handleActivityResult on it directly. Methods with empty bodies are optional, so a subclass that
 * does not override them never calls the listener; the abstract ones must be implemented. Results
 * go back through PurchaseListener callbacks, and most methods are declared to throw Exception.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.purchase.model.EapInAppMsgsResult;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.util.List;
import java.util.Map;

/**
 * 海外支付的handler，具体平台的handler实现需要继承此类
 */
public abstract class PurchaseHandler implements ComponentHandler {

    /**
     * Result codes a handler can report: 0 for failure, 1 for success and -1 for cancelled.
     */
    public static final int RESULT_FAILURE =  0;
    public static final int RESULT_SUCCESS =  1;
    public static final int RESULT_CANCELED = -1;

    public PurchaseHandler() {}

    /**
     * 支付初始化接口，必须实现
     */
    public abstract void init(Context context);

    /**
     * Deprecated and a no-op here. queryProductList takes the same inputs plus a scene value.
     */
    @Deprecated
    public void fetchProductList(Context context, List<String> productIds, PurchaseListener<List<PurchaseProductDetails>> listener) {}

    /**
     * No-op by default, so if a subclass does not override it the listener is never called.
     */
    public void queryProductList(Context context, int scene, List<String> productIds, PurchaseListener<List<PurchaseProductDetails>> listener) {}

    public void queryInAppMessages(Activity activity, PurchaseListener<EapInAppMsgsResult> listener) {}

    public abstract void queryProductDetails(Context context, String productId, PurchaseListener<PurchaseProductDetails> listener) throws Exception;

    /**
     * Empty default bodies, used here and in deliverPurchases, mean a platform that lacks these
     * steps leaves the listener uncalled rather than reporting a failure.
     */
    public void consumePurchase(Context context, StorePurchaseData purchase, PurchaseListener<StorePurchaseData> listener) throws Exception {
    }

    public void deliverPurchases(Context context, List<StorePurchaseData> cpPurchaseList, PurchaseListener<Map<String, Object>> listener) throws Exception {
    }

    public abstract void purchaseAsync(Activity activity, OrderInfo orderInfo, PurchaseListener<StorePurchaseData> listener) throws Exception;

    public abstract void purchase(Activity activity, OrderInfo orderInfo, PurchaseListener<StorePurchaseData> listener) throws Exception;

    /**
     * The manager's handleActivityResult calls this directly, outside any chain, passing the raw
     * request code, result code and intent.
     */
    public abstract void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void queryPurchases(Context context, String skuType, PurchaseListener<List<StorePurchaseData>> listener) throws Exception;

    public abstract void queryProductInfo(Context context, String skuType, PurchaseListener<PurchaseProductDetails> listener) throws Exception;

    public abstract void queryPendingCount(Context context, PurchaseListener<Integer> listener) throws Exception;

    /**
     * Unlike the other queries, this one takes the platform config as a parameter.
     */
    public abstract void getPurchaseCount(Context context, PlatformInfo.PlatformConfig config, PurchaseListener<Integer> listener) throws Exception;

    public abstract void submitPurchase(Context context, StorePurchaseData purchaseData, PurchaseListener<StorePurchaseData> listener) throws Exception;

    public abstract void submitPurchases(Context context, List<StorePurchaseData> cpPurchaseList, PurchaseListener<Map<String, Object>> listener) throws Exception;

}
