/*
 * Callback contract for a purchase: success with a typed result, failure, error with a response
 * map, or cancel.
 */
package com.lanrato.riversdk.purchase2;

import java.util.Map;

public interface PurchaseListener<T> {

    /**
     * 充值成功(不带额外信息)
     */
    void onSuccess(T purchaseInfo);

    /**
     * 充值失败(不带额外信息)
     */
    void onFailure(int action, String msg);

    /**
     * Failure with a code, message and response map.
     */
    void onError(int action, String msg, Map<String, Object> response);

    /**
     * 充值取消
     */
    void onCancel();
}
