/*
 * Resolves the order from its input, then launches the store purchase through the chain's purchase
 * handler, with one listener shared by both purchase paths. A non-null bought purchase is reported
 * to inAppPurchaseEnd, stored as this action's result and passed to proceed. Failure, error and
 * cancel go to the stage listener and then to the purchase listener, which ends the flow there.
 */
package com.lanrato.riversdk.actionchain;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.chain.ChainAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult2;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.util.Map;

/**
 * 调起商店支付
 * Opens the store's purchase flow and passes the bought purchase on. Handed the server's order it
 * runs the normal purchase; handed only the product details (the order is still being requested in
 * the background) it builds a local order with the purchase's transaction id and runs the
 * asynchronous purchase.
 */
public class InAppPurchaseAction extends ChainAction<Object, PurchaseResult2<StorePurchaseData>> {

    public static final String TAG = "InAppPurchaseAction";

    public InAppPurchaseAction(String key) {
        super(key);
    }

    @Override
    public void run(Chain chain, Object input) {
        final ActionChain realChain = (ActionChain) chain;
        OrderInfo orderInfo = null;
        boolean async = false;
        if (input instanceof OrderInfo) {
            orderInfo = (OrderInfo) input;
        } else if (input instanceof PurchaseProductDetails && realChain.serverAction != null && realChain.purchaseInfo != null) {
            // The local order takes the purchase info's transaction id, and async marks it so the
            // purchase is launched with purchaseAsync below.
            orderInfo = realChain.serverAction.createOrder(realChain.purchaseInfo.getTransId(), realChain.purchaseInfo, (PurchaseProductDetails) input);
            async = true;
        }
        Context context = realChain.getContext();
        // An unresolved order also covers product details arriving while the server action or
        // purchase info is null. The store flow needs an Activity, so a plain context fails here
        // with 10004 on both listeners.
        if (orderInfo == null || !(context instanceof Activity)) {
            String errorMsg = "launchPurchaseFlow error! the order is null or there is no activity!";
            LogHelper.e(actionName, errorMsg);
            realChain.listener.inAppPurchaseEnd(10004, errorMsg, null);
            realChain.purchaseListener.onFailure(10004, errorMsg);
            return;
        }

        realChain.listener.inAppPurchaseStart(orderInfo);
        PurchaseListener<StorePurchaseData> purchaseListener = new PurchaseListener<StorePurchaseData>() {
            @Override
            public void onSuccess(StorePurchaseData purchase) {
                LogHelper.i(actionName, "purchase onSuccess purchase=" + purchase);
                if (purchase == null) {
                    // A null purchase is routed through this listener's own onFailure, so both
                    // listeners see 10004.
                    onFailure(10004, "launchPurchaseFlow error! the purchase is null!");
                    return;
                }
                realChain.listener.inAppPurchaseEnd(1, "SUCCESS", purchase);
                setPurchaseResult(new PurchaseResult2<>(PurchaseResult2.ResultStatus.STATUS_SUCCESS, 1, "SUCCESS", true, purchase));
                realChain.proceed(purchase);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                LogHelper.w(actionName, "purchase onError code=" + code + " msg=" + msg);
                realChain.listener.inAppPurchaseEnd(code, msg, null);
                realChain.purchaseListener.onError(code, msg, extra);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(actionName, "purchase onFailure code=" + code + " msg=" + msg);
                realChain.listener.inAppPurchaseEnd(code, msg, null);
                realChain.purchaseListener.onFailure(code, msg);
            }

            @Override
            public void onCancel() {
                LogHelper.w(actionName, "purchase onCancel");
                // Cancel is reported to the stage listener as code -1, while failure and error
                // pass the store's code through.
                realChain.listener.inAppPurchaseEnd(-1, "CANCEL", null);
                realChain.purchaseListener.onCancel();
            }
        };

        try {
            if (async) {
                realChain.purchaseHandler.purchaseAsync((Activity) context, orderInfo, purchaseListener);
            } else {
                realChain.purchaseHandler.purchase((Activity) context, orderInfo, purchaseListener);
            }
        } catch (Exception e) {
            LogHelper.exception(actionName, e);
            // An exception while launching is delivered through the same listener with code 0, so
            // it ends the flow like a store failure.
            purchaseListener.onFailure(0, e.toString());
        }
    }
}
