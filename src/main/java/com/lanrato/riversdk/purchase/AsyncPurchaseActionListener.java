/*
 * Extends CustomPurchaseActionListener to mirror each purchase stage into ResupplyPlugin's stored
 * order and purchase records, and to report stage events and failures to RiverDataMonitor. An
 * aborted flag is set when init, product query, in-app purchase or order-id fetch fails, and after
 * resupply ends. It is also set once a purchase with an order status of 1 or more is consumed.
 * getOrderIdEnd checks the flag and skips its order update when the flag is set. getOrderIdStart
 * creates and saves an order with an empty id, which getOrderIdEnd later fills and stores against
 * the transaction id.
 */
package com.lanrato.riversdk.purchase;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase3.BasePurchaseBusiness;
import com.lanrato.riversdk.resupply2.ResupplyPlugin;

import java.util.HashMap;
import java.util.Map;

public class AsyncPurchaseActionListener extends CustomPurchaseActionListener {
    private static final String TAG4 = "APActionListener";

    /**
     * Nothing in this class resets it to false, and only getOrderIdEnd reads it here.
     */
    private boolean aborted = false;

    public AsyncPurchaseActionListener(Context context, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, BasePurchaseBusiness business) {
        super(context, platform, purchaseInfo, business);
        this.setTag(TAG4);
    }

    /**
     * Does nothing until a store purchase exists. Otherwise it applies the status through the
     * inherited updateOrderStatus, then has ResupplyPlugin update or insert the stored orderInfo.
     */
    @Override
    protected void syncPurchaseState(int updateStatus) {
        if (lastPurchase == null) {
            return;
        }

        updateOrderStatus(updateStatus);

        ResupplyPlugin.getInstance().updateOrderStatusOrInsert(orderInfo);
    }

    /**
     * Every stage event is tagged with type "google". When the holding object is null, the id is
     * sent as "", so all three id keys are always present.
     */
    @Override
    protected void trackPurchaseStatus2(String stage) {
        Map<String,Object> map = new HashMap<>();
        TrackEventUtil.addPurchaseParams(purchaseInfo, map);
        map.put("type","google");

        map.put("stage", stage);
        map.put("sdkOrderId", null == orderInfo ? "" : orderInfo.getOrderId());
        map.put("sdkTransId", null == purchaseInfo ? "" : purchaseInfo.getTransId());
        map.put("coOrderId", null == lastPurchase ? "" : lastPurchase.getOrderId());
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func","store",map);
    }

    @Override
    public void consumeEnd(int code, String message, StorePurchaseData storePurchaseData) {
        LogHelper.d("AsyncPurchaseActionListener",
                "consumeEnd code=" + code + " msg=" + message + " purchaseData=" + storePurchaseData);
        LogHelper.d(tag, "consumeEnd timestamp:" + CommonUtils.getCurrentTimestamp());

        // Copies the store's consume status onto lastPurchase, so later checks such as isConsumed
        // in deliverEnd see it.
        if (storePurchaseData != null) {
            lastPurchase.setConsumeStatus(storePurchaseData.getConsumeStatus());
        }

        trackPurchaseStatus2("consume_end");
        if (code != 1) {
            handlePurchaseError(code, message, "consume_end");
        } else if ((null == orderInfo ? -100 : orderInfo.getStatus()) >= 1) {
            this.aborted = true;
            // 移除purchaseData和orderInfo
            ResupplyPlugin.getInstance().removeOrderAndPurchaseData(lastPurchase.getDeveloperPayload(), lastPurchase.getOrderId());
        } else {
            // 更新purchaseData的消耗状态
            ResupplyPlugin.getInstance().updateConsumeStatus(lastPurchase);
        }
    }

    @Override
    public void deliverEnd(int deliverResultCode, String deliverResultMessage, StorePurchaseData serverResultData) {
        super.deliverEnd(deliverResultCode, deliverResultMessage, serverResultData);

        // Both conditions are required: a consumed purchase with status 0, or status 2 with an
        // unconsumed purchase, does not abort.
        int orderStatus = (null == orderInfo ? -100 : orderInfo.getStatus());
        if ((lastPurchase != null && lastPurchase.isConsumed())
            && orderStatus >= 1) {
            this.aborted = true;
        }
    }

    @Override
    public void getOrderIdEnd(int code, String message, OrderInfo serverOrderInfo) {
        LogHelper.d("AsyncPurchaseActionListener", "getOrderIdEnd code=" + code
                + " msg=" + message + " serverOrderInfo=" + serverOrderInfo);
        LogHelper.d(tag, "getOrderIdEnd timestamp:" + CommonUtils.getCurrentTimestamp());

        trackPurchaseStatus2("get_orderid_end");
        // Setting aborted here makes the check below return, so a failed fetch never touches
        // orderInfo. An earlier abort also returns, even when the code is 1.
        if (code != 1) {
            handlePurchaseError(code, message,"get_orderid_end");
            this.aborted = true;
        }

        if (aborted) {
            LogHelper.d(tag, "getOrderIdEnd purchase was abort!!");
            return;
        }

        // With no local order, the server's object is adopted whole. Otherwise only its order id
        // is copied, which keeps local fields such as product details. A null server object leaves
        // the existing order as it was.
        if (this.orderInfo == null) {
            this.orderInfo = serverOrderInfo;
        } else if (serverOrderInfo != null) {
            this.orderInfo.setOrderId(serverOrderInfo.getOrderId());
        }

        // 订单信息更新
        OrderInfo orderInfo = this.orderInfo;
        if (orderInfo != null) {
            // Both the transaction id and the order id must be non-empty before the stored record
            // is updated.
            if (StringUtils.isNotEmpty(orderInfo.getTransId()) && StringUtils.isNotEmpty(this.orderInfo.getOrderId())) {
                ResupplyPlugin.getInstance().updateSdkOrderIdAsync(this.orderInfo.getTransId(), this.orderInfo.getOrderId());
            }
        }
    }

    @Override
    public void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        super.getOrderIdStart(purchaseInfo, productDetails);

        // The order starts with an empty order id, which getOrderIdEnd fills. Nothing is created
        // when purchaseInfo is null.
        if (purchaseInfo != null) {
            orderInfo = businessImpl.createOrder("", purchaseInfo, productDetails);
            ResupplyPlugin.getInstance().saveOrderInfoIfNeed(orderInfo);
        }
    }

    @Override
    public void inAppPurchaseEnd(int code, String message, StorePurchaseData storePurchaseData) {
        super.inAppPurchaseEnd(code, message, storePurchaseData);

        if (code != 1) {
            this.aborted = true;
        }
    }

    @Override
    public void initEnd(int code, String message, PurchaseInfo purchaseInfo) {
        super.initEnd(code, message, purchaseInfo);

        if (code != 1) {
            syncOrderInfo();
            this.aborted = true;
        }
    }

    @Override
    public void queryProductEnd(int code, String message, PurchaseProductDetails productDetails) {
        super.queryProductEnd(code, message, productDetails);

        // A failed query or null details both abort the flow and sync the order.
        if (code != 1 || productDetails == null) {
            this.aborted = true;
            syncOrderInfo();
        } else {
            // Details are applied only when they are for the requested product. A mismatch changes
            // nothing and does not set aborted.
            if (productDetails.getProductId().equals(purchaseInfo.getProductId())) {
                if (orderInfo != null) {
                    this.orderInfo.setProductDetails(productDetails);
                }

                // 更新purchaseData的信息
                ResupplyPlugin.getInstance().updateProductDetailsAsync(purchaseInfo.getTransId(),
                        productDetails.getProductId(), productDetails.getPriceMicros(), productDetails.getCurrencyCode());
            }
        }
    }

    @Override
    public void resupplyEnd(int code, String message, StorePurchaseData resupplyResponseData) {
        super.resupplyEnd(code, message, resupplyResponseData);

        // Resupply ends the flow whatever the result code.
        this.aborted = true;
    }

    @Override
    protected void trackPurchaseFailed2(String statusCode, String errorCode, String errorMsg, String stage, String other) {
        Map<String,Object> map = new HashMap<>();
        // String.valueOf sends a null statusCode as the text "null".
        map.put("statusCode", String.valueOf(statusCode));
        map.put("errorCode", errorCode);
        map.put("otherCode", other);
        map.put("msg", errorMsg);
        map.put("stage", stage);
        map.put("sdkOrderId", null == orderInfo ? "" : orderInfo.getOrderId());
        map.put("sdkTransId", null == purchaseInfo ? "" : purchaseInfo.getTransId());
        map.put("coOrderId", null == lastPurchase ? "" : lastPurchase.getOrderId());
        RiverDataMonitor.getInstance().trackPurchaseFailed(this.purchaseInfo, this.platform, map);
    }
}
