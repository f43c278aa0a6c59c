/*
 * Gives purchase-flow observers a hook before and after each stage of a purchase. Every method has
 * an empty body, so a subclass overrides only the stages it cares about. Each End hook takes a
 * result code and an action string plus that stage's output. The StorePurchaseData that
 * inAppPurchaseEnd reports is also the type that the later consume, deliver, resupply and
 * acknowledge stages take.
 */
package com.lanrato.riversdk.purchase.listener;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult2;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * 支付回调监听,SDK内部状态都预留onStart,onEnd两个流程
 * 状态只有SUCCESS、CANCEL
 */

public abstract class PurchaseListenerAdapter {

    public  static final String STATUS_SUCCESS = "SUCCESS";
    public static final String STATUS_CANCEL = "CANCEL";

    /*
     * 初始化会执行的流程
     */
    public void initStart(PurchaseInfo purchaseInfo) {}

    /**
     * Receives the same PurchaseInfo type that initStart was given, along with the outcome.
     */
    public void initEnd(int code,String action,PurchaseInfo purchaseInfo){ }

    /**
     * 查询订单的流程
     *
     * @param purchaseInfo 支付信息
     */
    public void queryPurchaseStart(PurchaseInfo purchaseInfo){ }

    /**
     * Receives the store purchase records that the query returned, as unusePurchasedDatas.
     */
    public void queryPurchaseEnd(int code, String action, List<StorePurchaseData> unusePurchasedDatas){ }

    /**
     * 单个商品将会执行的流程
     *
     * @param productId 商品ID
     */
    public void queryProductStart(String productId){ }

    /**
     * The single-product result is one PurchaseProductDetails; the batch variant below returns a
     * list instead.
     */
    public void queryProductEnd(int code, String action, PurchaseProductDetails productDetail){ }

    /**
     * 批量商品将会执行的流程
     *
     * @param productIds 商品IDs
     */
    public void queryProductListStart(List<String> productIds){ }

    public void queryProductListEnd(int code,String action,List<PurchaseProductDetails> productDetails){ }

    /**
     * 支付 - 先获取订单id,然后再支付
     *
     * @param purchaseInfo 支付信息
     * @param productDetail 商品信息
     */
    public void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetail){ }

    /**
     * Its OrderInfo output is the input type of inAppPurchaseStart, matching the order-then-pay
     * sequence.
     */
    public void getOrderIdEnd(int code, String action,OrderInfo orderInfo){ }

    /**
     * 应用内支付的流程
     *
     * @param orderInfo 订单信息
     */
    public void inAppPurchaseStart(OrderInfo orderInfo){ }

    public void inAppPurchaseEnd(int code, String action,StorePurchaseData orderInfo){ }

    /**
     * 消耗
     *
     * @param originalPurchase 需要消耗的订单
     */
    public void consumeStart(StorePurchaseData originalPurchase){ }

    /**
     * Batch overload. Neither consumeStart overload calls the other, so a subclass that watches
     * both single and batch consumption must override both.
     */
    public void consumeStart(List<StorePurchaseData> originalPurchases){ }

    public void consumeEnd(int code, String action,StorePurchaseData purchase){ }

    /**
     * The batch end hook receives the availabledPurchases list plus a map from each purchase left
     * unconsumed to its PurchaseResult2.
     */
    public void consumeEnd(int code, String action, List<StorePurchaseData> availabledPurchases, Map<StorePurchaseData, PurchaseResult2> unconsumedPurchases){ }

    /**
     * 发货
     *
     * @param originalPurchase 需要发货的订单
     */
    public void deliverStart(StorePurchaseData originalPurchase){ }

    public void deliverEnd(int code, String action,StorePurchaseData purchase){ }

    /**
     * 补单
     *
     * @param originalPurchase 需要补单的订单
     */
    public void resupplyStart(StorePurchaseData originalPurchase){ }

    public void resupplyEnd(int code, String action,StorePurchaseData purchase){ }

    /**
     * 确认
     *
     * @param originalPurchases 需要确认的订单
     */
    public void acknowledgeStart(StorePurchaseData originalPurchases){ }

    /**
     * Same single-versus-batch split as consume, and the same rule about overriding both overloads
     * applies.
     */
    public void acknowledgeStart(List<StorePurchaseData> originalPurchases){ }

    public void acknowledgeEnd(int code, String action,StorePurchaseData purchase){ }

    /**
     * Mirrors the batch consumeEnd signature, mapping unconsumed purchases to PurchaseResult2
     * values.
     */
    public void acknowledgeEnd(int code, String action,List<StorePurchaseData> availabledPurchases, Map<StorePurchaseData, PurchaseResult2> unconsumedPurchases){ }



}
