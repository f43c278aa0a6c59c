/*
 * Requests an order id from the server for the product details produced by the previous step and
 * passes the returned OrderInfo to the next step. Missing details end the flow with failure code
 * 10003 before any server call. Server failures and errors are tracked with the monitor and
 * forwarded to the listener, and a cancel is forwarded too. Only a successful response advances
 * the chain.
 */
package com.lanrato.riversdk.core.purchase.actions;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求服务端获取SDK订单ID
 */

public class GetOrderIdAction extends PurchaseNameAction<PurchaseProductDetails> {


    public static final String TAG = "GetOrderIdAction";

    public GetOrderIdAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain chain, final PurchaseProductDetails object) {

        final ActionChain realChain = (ActionChain) chain;

        if (object == null) {
            LogHelper.w(TAG,"getSDKOrderId request store server error！the productDetails is null!");
            realChain.purchaseListener.onFailure(10003, "request store server error！the productDetails is null!");
            return;
        }

        // The stored Context is cast to Activity, so the chain must have been built with an
        // Activity for this step.
        Activity activity = (Activity) realChain.weakReference.get();
        realChain.serverAction.getSDKOrderId(activity, realChain.purchaseInfo, object, new PurchaseListener<OrderInfo>() {
            @Override
            public void onFailure(int statusCode, String message) {
                Map<String, Object> analyticsMap = new HashMap<>();
                analyticsMap.put("errorCode", statusCode);
                analyticsMap.put("msg", message);
                RiverDataMonitor.getInstance().trackPurchaseFailEvent(analyticsMap);

                // Here object still refers to the outer product details, so the log shows which
                // product's order request failed.
                LogHelper.w(TAG,"getSDKOrderId onFailure[" + object.toString() + "] statusCode = " + statusCode + " errorMsg = " + message);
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
                // errorMap entries are merged last and can replace the errorCode and msg values
                // set above.
                analyticsMap.putAll(errorMap);
                RiverDataMonitor.getInstance().trackPurchaseFailEvent(analyticsMap);

                realChain.purchaseListener.onError(statusCode, message, errorMap);
            }

            @Override
            public void onSuccess(OrderInfo object) {
                realChain.proceed(object);
            }
        });
    }

}
