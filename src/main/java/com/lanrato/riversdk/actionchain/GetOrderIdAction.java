/*
 * Checks the product details and the chain's server action, then calls requestOrder. It passes the
 * chain's purchase info, the current activity if the context is one, and the purchase action's
 * extras. A non-null order is reported to getOrderIdEnd, stored as this action's result and passed
 * to proceed. Every other outcome ends the flow through the purchase listener without proceeding.
 */
package com.lanrato.riversdk.actionchain;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.chain.ChainAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult2;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.util.Map;

/**
 * 请求服务端获取SDK订单
 * Asks the server for the SDK order of the product passed in and passes the order on to the store
 * purchase.
 */
public class GetOrderIdAction extends ChainAction<PurchaseProductDetails, PurchaseResult2<OrderInfo>> {

    public static final String TAG = "GetOrderIdAction";

    public GetOrderIdAction(String key) {
        super(key);
    }

    @Override
    public void run(Chain chain, final PurchaseProductDetails details) {
        final ActionChain realChain = (ActionChain) chain;
        // Missing input ends the flow before getOrderIdStart: the stage listener hears 20021 while
        // the purchase listener gets 10003.
        if (details == null || realChain.serverAction == null) {
            String errorMsg = "getOrderId error! the productDetails or the server action is null!";
            LogHelper.w(TAG, errorMsg);
            realChain.listener.getOrderIdEnd(20021, errorMsg, null);
            realChain.purchaseListener.onFailure(10003, errorMsg);
            return;
        }

        realChain.listener.getOrderIdStart(realChain.purchaseInfo, details);
        Context context = realChain.getContext();
        // requestOrder gets null instead of an activity when the chain's context is not an
        // Activity.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        // Falls back to an empty Bundle, so requestOrder always gets one even without a purchase
        // action or its extras.
        Bundle params = realChain.purchaseAction == null || realChain.purchaseAction.getExtras() == null
                ? new Bundle()
                : realChain.purchaseAction.getExtras();
        realChain.serverAction.requestOrder(activity, realChain.purchaseInfo, details, params, new PurchaseListener<OrderInfo>() {
            @Override
            public void onSuccess(OrderInfo orderInfo) {
                LogHelper.i(TAG, "getOrderId onSuccess orderInfo=" + orderInfo);
                if (orderInfo == null) {
                    // A null order is treated as a failure, so both listeners then receive code
                    // 20021.
                    onFailure(20021, "getOrderId error! the orderInfo is null!");
                    return;
                }
                realChain.listener.getOrderIdEnd(1, "SUCCESS", orderInfo);
                setPurchaseResult(new PurchaseResult2<>(PurchaseResult2.ResultStatus.STATUS_SUCCESS, 1, "SUCCESS", true, orderInfo));
                realChain.proceed(orderInfo);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                LogHelper.w(TAG, "getOrderId onError code=" + code + " msg=" + msg);
                // The stage listener always gets 20020 for errors, while the purchase listener
                // gets the server's own code and extra map.
                realChain.listener.getOrderIdEnd(20020, msg, null);
                realChain.purchaseListener.onError(code, msg, extra);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "getOrderId onFailure code=" + code + " msg=" + msg);
                realChain.listener.getOrderIdEnd(20021, msg, null);
                realChain.purchaseListener.onFailure(code, msg);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "getOrderId onCancel");
                // Cancel is reported to the stage listener as 20021 with the message CANCEL.
                realChain.listener.getOrderIdEnd(20021, "CANCEL", null);
                realChain.purchaseListener.onCancel();
            }
        });
    }
}
