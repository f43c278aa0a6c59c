/*
 * Checks whether the store already holds a purchase for one product and ends the purchase flow
 * with that answer instead of calling the next step. It asks the chain's purchase handler to query
 * purchases. Failures, errors and cancels are forwarded straight to the chain's listener, with
 * failures and errors first tracked by the monitor. On a successful query it scans the returned
 * list for the constructor's product id and reports either success with a Bundle or failure code
 * 10014.
 */
package com.lanrato.riversdk.core.purchase.actions;

import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查找成功已支付的情况;
 * 若有支付所指定的商品，返回成功，走虽然失败但支付成功回调;
 * 若未支付所指定的商品，返回失败
 */

public class CheckSpectificPurchaseAction extends PurchaseNameAction<Object> {

    public static final String TAG = "CheckSpectificPurchaseAction";

    /**
     * Id searched for in the query results; the query itself is made with the purchase info's
     * product id, while matching uses this field.
     */
    private String productId;

    public CheckSpectificPurchaseAction(String name, String productId) {
        super(name);
        this.productId = productId;
    }

    @Override
    public void run(final Chain chain, final Object object) {

        final ActionChain realChain = (ActionChain) chain;

        // No callback below calls proceed, so the flow always ends at this action and actions
        // after it are not reached through this link.
        realChain.purchaseHandler.queryPurchases(realChain.weakReference.get(), realChain.purchaseInfo.getProductId(), new PurchaseListener<List<StorePurchaseData>>() {
            @Override
            public void onFailure(int statusCode, String message) {
                // Failures are tracked under errorCode and msg before being passed on to the
                // listener unchanged.
                Map<String, Object> analyticsMap = new HashMap<>();
                analyticsMap.put("errorCode", statusCode);
                analyticsMap.put("msg", message);
                RiverDataMonitor.getInstance().trackPurchaseFailEvent(analyticsMap);

                String errorMsg = "queryPurchase error = " + message;
                LogHelper.e(TAG, errorMsg);
                realChain.purchaseListener.onFailure(statusCode, message);
            }

            @Override
            public void onCancel() {
                realChain.purchaseListener.onCancel();
            }

            @Override
            public void onError(int statusCode, String message, Map<String, Object> errorMap) {
                Map<String, Object> analyticsMap = new HashMap<>();
                analyticsMap.put("errorCode", statusCode);
                analyticsMap.put("msg", message);
                // errorMap is merged after errorCode and msg, so an errorMap key with either name
                // replaces the value put just above.
                analyticsMap.putAll(errorMap);
                RiverDataMonitor.getInstance().trackPurchaseFailEvent(analyticsMap);

                String errorMsg = "queryPurchase error = " + message;
                LogHelper.e(TAG, errorMsg);
                realChain.purchaseListener.onError(statusCode, message, errorMap);
            }

            @Override
            public void onSuccess(List<StorePurchaseData> purchases) {
                handleQueryPurchaseSuccess(realChain, purchases, object);
            }
        });
    }

    //商品查询成功后的处理
    private void handleQueryPurchaseSuccess(ActionChain realChain, List<StorePurchaseData> purchases, Object object) {
        // Stops at the first purchase whose product id equals productId; a null or empty list
        // leaves isContains false. Example: ids [a, b] with productId b gives true on the second
        // check.
        boolean isContains = false;
        if (purchases != null && purchases.size() > 0) {
            for (StorePurchaseData purchaseData : purchases) {
                if (purchaseData.getProductId().equals(productId)) {
                    isContains = true;
                    break;
                }
            }
        }
        if (isContains) {
            //直接回调支付成功
            Bundle data = new Bundle();
            // The success Bundle carries only PRODUCT_ID, the same key DeliverAction uses for its
            // success result.
            data.putString("PRODUCT_ID", productId);
            realChain.purchaseListener.onSuccess(data);
        } else {
            //异常情况，终止主流程
            String errorMsg = "you have not purchased the product. id=" + productId;
            realChain.purchaseListener.onFailure(10014, errorMsg);
        }
    }

}
