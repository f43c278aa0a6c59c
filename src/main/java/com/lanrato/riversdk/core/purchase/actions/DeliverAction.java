/*
 * Asks the server action to deliver each purchase from the previous step and turns the results
 * into one outcome. Delivery calls start for all purchases in a loop without waiting for each
 * other. Only the callbacks for the purchase in the last position report to the listener or
 * advance the chain. Earlier purchases count only by being added to failPurchases when their
 * delivery reports an error. An error on the last purchase passes the collected failures to the
 * next step; at the chain end that list becomes a network-error report.
 */
package com.lanrato.riversdk.core.purchase.actions;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知游戏服务进行商品的发货以及成功处理
 */

public class DeliverAction extends PurchaseNameAction<List<StorePurchaseData>> {

    public static final String TAG = "DeliverAction";

    /**
     * Filled only by onError callbacks; it lives as long as this action instance and is not
     * cleared in this class.
     */
    private final List<StorePurchaseData> failPurchases = new ArrayList<>();

    public DeliverAction(String name) {
        super(name);
    }

    @Override
    public void run(final Chain chain, final List<StorePurchaseData> object) {

        final ActionChain realChain = (ActionChain) chain;

        // A null or empty list ends the flow with unknown-error code 10004 rather than advancing.
        if ((object == null) || (object.size() == 0)) {
            LogHelper.e(TAG,"deliver error! the originalPurchase is empty!");
            unKnownErrorCallback(10004, realChain.purchaseListener);
            return;
        }

        // lastone marks the final position, not the last callback to arrive: with three purchases
        // only index 2 gets true, whatever order the server answers in.
        for (int i = 0; i < object.size(); i++) {
            deliver(realChain, object.get(i), i == object.size() - 1);
        }

    }

    private void deliver(final ActionChain realChain, final StorePurchaseData purchase, final boolean lastone) {

        // The stored Context is cast to Activity, so this step needs a chain built with an
        // Activity, or the cast throws.
        Activity activity = (Activity) realChain.weakReference.get();
        realChain.serverAction.deliver(activity, realChain.purchaseInfo, purchase, new PurchaseListener<DeliverInfo>() {
            @Override
            public void onFailure(int statusCode, String message) {
                Map<String, Object> analyticsMap = new HashMap<>();
                analyticsMap.put("errorCode", statusCode);
                analyticsMap.put("msg", message);
                RiverDataMonitor.getInstance().trackPurchaseFailEvent(analyticsMap);

                LogHelper.w(TAG,"devliver onFailure[" + purchase.toString() + "] statusCode = " + statusCode + " errorMsg = " + message);
                // Failures of earlier purchases are only tracked and logged; a failure of the last
                // one ends the flow with its status and message.
                if (lastone) {
                    realChain.purchaseListener.onFailure(statusCode, message);
                }
            }

            @Override
            public void onCancel() {
                if (lastone) {
                    realChain.purchaseListener.onCancel();
                }
            }

            @Override
            public void onError(int statusCode, String message, Map<String, Object> errorMap) {
                Map<String, Object> analyticsMap = new HashMap<>();
                analyticsMap.put("errorCode", statusCode);
                analyticsMap.put("msg", message);
                analyticsMap.putAll(errorMap);
                RiverDataMonitor.getInstance().trackPurchaseFailEvent(analyticsMap);

                LogHelper.e(TAG,"devliver onError[" + purchase.toString() + "] statusCode = " + statusCode + " errorMsg = " + message);
                // 记录发货失败的商品，最后一个商品处理完后交给后续流程
                failPurchases.add(purchase);
                if (lastone) {
                    // Unlike onFailure, an error on the last purchase advances the chain, handing
                    // over the failures gathered so far.
                    realChain.proceed(failPurchases);
                }
            }

            @Override
            public void onSuccess(DeliverInfo deliverInfo) {
                // Success of the last delivery reports success with that delivery's product id,
                // whatever happened to earlier purchases.
                if (lastone) {
                    Bundle data = new Bundle();
                    data.putString("PRODUCT_ID", deliverInfo.getProductId());
                    realChain.purchaseListener.onSuccess(data);
                }
            }
        });
    }
}
