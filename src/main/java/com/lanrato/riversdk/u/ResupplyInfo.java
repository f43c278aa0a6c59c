/*
 * Pairs the server-side order details with the payment platform's purchase record for one purchase
 * awaiting delivery, and defines when two such pairs count as the same purchase.
 */
package com.lanrato.riversdk.u;

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;

/**
 * 内购查单运营信息
 */
public class ResupplyInfo {

    private OrderInfo orderInfo;        //服务器运营所需要的必要信息
    private StorePurchaseData storePurchaseData;        //支付平台信息

    public ResupplyInfo() {
    }

    public ResupplyInfo(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        this.orderInfo = orderInfo;
        this.storePurchaseData = storePurchaseData;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public StorePurchaseData getStorePurchaseData() {
        return storePurchaseData;
    }

    public void setStorePurchaseData(StorePurchaseData storePurchaseData) {
        this.storePurchaseData = storePurchaseData;
    }

    @Override
    public boolean equals(Object obj) {
        // Any object that is not a ResupplyInfo, including null, falls back to identity comparison
        // and so is unequal.
        if (!(obj instanceof ResupplyInfo)) {
            return super.equals(obj);
        }
        ResupplyInfo info = (ResupplyInfo) obj;
        // A match on the platform order id is tried first; if it fails, a match on the server
        // transaction id still makes them equal, e.g. order ids X and Y with the same transaction
        // id 7 are equal.
        if (info.getStorePurchaseData() != null && storePurchaseData != null) {
            if (storePurchaseData.getOrderId().equals(info.getStorePurchaseData().getOrderId())) {
                return true;
            }
        }
        if (info.getOrderInfo() != null && orderInfo != null) {
            if (orderInfo.getTransId().equals(info.getOrderInfo().getTransId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "ResupplyInfo{" +
                "\norderInfo=" + orderInfo +
                ",\nstorePurchaseData=" + storePurchaseData +
                "\n}";
    }
}
