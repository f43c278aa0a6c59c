/*
 * Launches the store purchase flow for one order as one step of the purchase action chain. A null
 * order fails at once with code 10004. Otherwise the activity from the chain's weak reference, the
 * order and a listener go to purchaseHandler.launchPurchaseFlow. Failures and errors are tracked
 * through RiverDataMonitor, logged with the product id and relayed to the chain's
 * purchaseListener, and cancel is relayed as is. On success the purchase is wrapped in a
 * one-element list and handed to realChain.proceed.
 */
package com.lanrato.riversdk.core.purchase.actions;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InAppPurchaseAction extends PurchaseNameAction<OrderInfo> {

    public static final String TAG = "InAppPurchaseAction";

    public InAppPurchaseAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain chain, OrderInfo orderInfo) {
        // The cast assumes the chain given to run is an ActionChain; any other Chain
        // implementation throws ClassCastException here.
        final ActionChain realChain = (ActionChain) chain;
        if (orderInfo == null) {
            String errorMsg = "launchPurchaseFlow error! orderId is null!";
            LogHelper.e(TAG, errorMsg);
            realChain.purchaseListener.onFailure(10004, errorMsg);
            return;
        }

        // The weakly held context is cast to Activity, so this step requires the chain to hold an
        // Activity rather than some other Context.
        Activity activity = (Activity) realChain.weakReference.get();

        realChain.purchaseHandler.launchPurchaseFlow(activity, orderInfo, new PurchaseListener<StorePurchaseData>() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                Map<String, Object> props = new HashMap<>();
                props.put("errorCode", statusCode);
                props.put("msg", errorMsg);

                RiverDataMonitor.getInstance().trackPurchaseFailEvent(props);
                LogHelper.w(TAG, "purchase onFailure[" + realChain.purchaseInfo.getProductId() +
                        "] statusCode = " + statusCode + " errorMsg = " + errorMsg);

                realChain.purchaseListener.onFailure(statusCode, errorMsg);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "purchase onCancel!!");
                realChain.purchaseListener.onCancel();
            }

            @Override
            public void onError(int statusCode, String errorMsg, Map<String, Object> objects) {
                Map<String, Object> map = new HashMap<>();
                map.put("errorCode", statusCode);
                map.put("msg", errorMsg);
                // The extra objects are merged after errorCode and msg, so a key of either name in
                // objects overwrites those values in the tracked event.
                map.putAll(objects);

                RiverDataMonitor.getInstance().trackPurchaseFailEvent(map);
                LogHelper.w(TAG, "purchase onError[" + realChain.purchaseInfo.getProductId() +
                        "] statusCode = " + statusCode + " errorMsg = " + errorMsg);

                realChain.purchaseListener.onError(statusCode, errorMsg, objects);
            }

            @Override
            public void onSuccess(StorePurchaseData purchase) {
                List<StorePurchaseData> purchaseList = new ArrayList<>();

                // The order id is used as the payload only when the store returned none. This way
                // later steps that read getDeveloperPayload, such as the resupply key built from
                // it, still get a value tied to this order.
                if (StringVerifyUtil.isEmpty(purchase.getDeveloperPayload())) {
                    purchase.setDeveloperPayload(orderInfo.getOrderId());
                }
                purchaseList.add(purchase);

                // The single purchase goes out as a list so the output matches the
                // List<StorePurchaseData> input taken by list-based actions such as
                // NewPrepareResupplyAction.
                realChain.proceed(purchaseList);
            }
        });
    }
}
