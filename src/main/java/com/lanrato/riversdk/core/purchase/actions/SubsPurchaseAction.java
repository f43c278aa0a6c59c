/*
 * Starts the store's subscription purchase flow for the order passed into this chain step and
 * routes each outcome. A null order fails at once with code 10012; otherwise the activity and
 * order go to the chain's purchaseHandler. Failures and errors are reported to RiverDataMonitor as
 * a map of code and message, logged with the chain's product id, and forwarded to the chain's
 * purchaseListener, while a cancel is forwarded as is. A success moves the chain on.
 */
package com.lanrato.riversdk.core.purchase.actions;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubsPurchaseAction extends PurchaseNameAction<OrderInfo> {

    public static final String TAG = "SubsPurchaseAction";

    public SubsPurchaseAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain chain, OrderInfo input) {
        // The cast assumes the chain is an ActionChain, whose listener, handler, activity
        // reference and purchase info all the callbacks below use.
        final ActionChain realChain = (ActionChain) chain;
        if (input == null) {
            String msg = "launchSubscriptionPurchaseFlow error! orderId is null!";
            LogHelper.e(TAG, msg);
            realChain.purchaseListener.onFailure(10012, msg);
        } else {
            // The chain holds the activity through a weak reference, and get() returns null once
            // it has been collected.
            Activity activity = realChain.weakReference.get();
            realChain.purchaseHandler.launchSubscriptionPurchaseFlow(activity, input, new PurchaseListener<StorePurchaseData>() {
                @Override
                public void onFailure(int errorCode, String msg) {
                    Map<String, Object> bParameterMap = new HashMap<>();
                    bParameterMap.put("errorCode", errorCode);
                    bParameterMap.put("msg", msg);
                    RiverDataMonitor.getInstance().trackPurchaseFailEvent(bParameterMap);
                    LogHelper.w(TAG, "subsPurchase onFailure[" + realChain.purchaseInfo.getProductId() + "] statusCode = " + errorCode + " errorMsg = " + msg);
                    realChain.purchaseListener.onFailure(errorCode, msg);
                }

                @Override
                public void onCancel() {
                    realChain.purchaseListener.onCancel();
                }

                @Override
                public void onError(int errorCode, String msg, Map<String, Object> businessExtraInfo) {
                    Map<String, Object> bParameterMap = new HashMap<>();
                    bParameterMap.put("errorCode", errorCode);
                    bParameterMap.put("msg", msg);
                    // The extra entries go in after the code and message, so an extra entry keyed
                    // errorCode or msg replaces that value in the tracked map.
                    bParameterMap.putAll(businessExtraInfo);
                    RiverDataMonitor.getInstance().trackPurchaseFailEvent(bParameterMap);
                    LogHelper.w(TAG, "subsPurchase onError[" + realChain.purchaseInfo.getProductId() + "] statusCode = " + errorCode + " errorMsg = " + msg);
                    realChain.purchaseListener.onError(errorCode, msg, businessExtraInfo);
                }

                @Override
                public void onSuccess(StorePurchaseData data) {
                    List<StorePurchaseData> purchases = new ArrayList<>();
                    purchases.add(data);
                    // The next action receives the result as a one-element list rather than the
                    // bare StorePurchaseData.
                    realChain.proceed(purchases);
                }
            });

        }
    }
}
