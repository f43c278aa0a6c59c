/*
 * Requires the chain's context to be an Activity, then asks the handler for in-app messages over
 * it. Success records the result and proceeds with it, while failure, error and cancel go straight
 * to purchaseListener and end the flow. Unlike the query actions, it makes no listener start or
 * end calls.
 */
package com.lanrato.riversdk.actionchain;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.chain.ChainAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.EapInAppMsgsResult;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult2;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.util.Map;

/**
 * 展示商店的应用内消息
 * Lets the store show its in-app messages (for example about a declined payment) over the
 * activity and passes the store's result on.
 */
public class ShowInAppMsgsAction extends ChainAction<Object, PurchaseResult2<EapInAppMsgsResult>> {

    public static final String TAG = "ShowInAppMsgsAction";

    public ShowInAppMsgsAction(String key) {
        super(key);
    }

    @Override
    public void run(Chain chain, Object input) {
        final ActionChain realChain = (ActionChain) chain;
        Context context = realChain.getContext();
        // A context that is not an Activity, including null, fails with code 0 before the handler
        // is called, since queryInAppMessages takes an Activity.
        if (!(context instanceof Activity)) {
            String errorMsg = "showInAppMessages error! there is no activity!";
            LogHelper.w(TAG, errorMsg);
            realChain.purchaseListener.onFailure(0, errorMsg);
            return;
        }
        try {
            realChain.purchaseHandler.queryInAppMessages((Activity) context, new PurchaseListener<EapInAppMsgsResult>() {
                @Override
                public void onSuccess(EapInAppMsgsResult result) {
                    LogHelper.i(TAG, "showInAppMessages onSuccess result=" + result);
                    setPurchaseResult(new PurchaseResult2<>(PurchaseResult2.ResultStatus.STATUS_SUCCESS, 1, "SUCCESS", true, result));
                    realChain.proceed(result);
                }

                @Override
                public void onFailure(int code, String msg) {
                    // No result is recorded on failure, error or cancel; only onSuccess sets one,
                    // so the recorded result after a failure is whatever it held before.
                    realChain.purchaseListener.onFailure(code, msg);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> extra) {
                    realChain.purchaseListener.onError(code, msg, extra);
                }

                @Override
                public void onCancel() {
                    realChain.purchaseListener.onCancel();
                }
            });
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
            // A synchronous throw ends the flow with code 0 and the exception text.
            realChain.purchaseListener.onFailure(0, e.toString());
        }
    }
}
