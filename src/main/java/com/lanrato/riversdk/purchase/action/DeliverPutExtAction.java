/*
 * Supplies the extras sent with a delivery request: the order id, the price in micros and the
 * currency code, taken from the OrderInfo set through setOrderInfo.
 */
package com.lanrato.riversdk.purchase.action;

import android.os.Bundle;

import com.lanrato.riversdk.chain.DeliverAction;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

public class DeliverPutExtAction extends DeliverAction {
    public static final String TAG = "DeliverPutExtAction";

    /**
     * Stays null until setOrderInfo is called; getExtras tolerates that.
     */
    private OrderInfo orderInfo;

    public DeliverPutExtAction(String key) {
        super(key);
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    @Override
    protected Bundle getExtras() {
        //订单相关的扩展参数
        Bundle extBundle = new Bundle();
        // Missing order info or product details give empty strings rather than omitted keys, so
        // all three keys are always present.
        String orderId = orderInfo == null ? "" : orderInfo.getOrderId();
        extBundle.putString("orderId", orderId);
        PurchaseProductDetails details = orderInfo == null ? null : orderInfo.getProductDetails();
        String localMoney = details == null ? "" : details.getPriceMicros();
        String localCurrency = details == null ? "" : details.getCurrencyCode();
        extBundle.putString("localMoney", localMoney);
        extBundle.putString("localCurrency", localCurrency);
        return extBundle;
    }
}
