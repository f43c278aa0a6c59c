/*
 * Passes results to the wrapped listener unchanged, with no stage code mapping, and forwards
 * cancel as onCancel instead of turning it into an error.
 */
package com.lanrato.riversdk.purchase2;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.constants.StatusCode;

import java.util.Map;

/**
 * 不做错误码映射，直接将结果回调给上层
 **/
@Deprecated
public class DeprecatedPurchaseListener extends BasePurchaseListener {
    /**
     * Only the chain-and-listener constructor exists, so purchaseAction stays null and
     * finishAction does nothing unless overridden.
     */
    public DeprecatedPurchaseListener(ActionChain actionChain, PurchaseListener purchaseListener) {
        super(actionChain, purchaseListener);
    }

    @Override
    public void onError(int code, String msg, Map params) {
        finishAction(code, msg, params);
        if (listener != null) {
            listener.onError(code, msg, params);
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        finishAction(code, msg, null);
        if (listener != null) {
            listener.onFailure(code, msg);
        }
    }

    @Override
    public void onCancel() {
        finishAction(StatusCode.FAILED, "取消", null);
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onSuccess(Object params) {
        // Unlike the base class, success does not finish any purchase action.
        if (listener != null) {
            listener.onSuccess(params);
        }
    }
}
