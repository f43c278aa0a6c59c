/*
 * Reports a payment's outcome through three no-argument hooks: success, failure and cancel.
 */
package com.lanrato.riversdk.purchase.listener;

/**
 * 支付结果回调
 */

public interface PurchaseCallback {

    void onSuccess();

    void onFailure();

    void onCancel();
}
