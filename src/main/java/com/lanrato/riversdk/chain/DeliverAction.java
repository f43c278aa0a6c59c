/*
 * Delivery step of a purchase chain. It reports deliverStart and then deliverEnd to the chain's
 * stage listener, and asks the chain's server action to deliver the store purchase, sending the
 * purchase info and getExtras with it. Each outcome is stored with setPurchaseResult, and
 * ActionChainSingle.onChainEnd reads it to choose between success and the delivery's error.
 * Success is stored with code 1, network errors with 20050 and refusals with 20051.
 */
package com.lanrato.riversdk.chain;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult2;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.util.Map;

/**
 * 通知游戏服务器发货
 * Asks the server to deliver the purchase to the game. A delivery that fails on the network is
 * recorded and the purchase is passed on, so a resupply step after it can retry; a refused
 * delivery ends the flow.
 */
public class DeliverAction extends ChainAction<StorePurchaseData, PurchaseResult2<StorePurchaseData>> {

    public static final String TAG = "DeliverAction";

    public DeliverAction(String key) {
        super(key);
    }

    /**
     * Extra parameters sent with the delivery; none by default.
     */
    protected Bundle getExtras() {
        return new Bundle();
    }

    @Override
    public void run(Chain chain, final StorePurchaseData purchase) {
        LogHelper.i(actionName, "deliver run purchase:" + StringUtils.stringify(purchase));
        // The cast requires the step to run in an ActionChain, which holds the listeners, server
        // action and context used below.
        final ActionChain realChain = (ActionChain) chain;
        realChain.listener.deliverStart(purchase);
        // With nothing to deliver, the flow ends here with code 20051. No result is stored and the
        // chain is never advanced.
        if (purchase == null || realChain.serverAction == null) {
            String errorMsg = "deliver error! the purchase or the server action is null!";
            LogHelper.e(actionName, errorMsg);
            realChain.listener.deliverEnd(20051, errorMsg, purchase);
            unKnownErrorCallback(realChain, actionName, 20051, null);
            return;
        }

        final Context context = realChain.getContext();
        // A context that is not an Activity, including null once the weak reference is cleared, is
        // sent as a null activity.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        realChain.serverAction.requestDeliver(activity, realChain.purchaseInfo, purchase, getExtras(), new PurchaseListener<PurchaseResult>() {
            @Override
            public void onSuccess(PurchaseResult deliverInfo) {
                LogHelper.i(actionName, "deliver onSuccess deliver=" + StringUtils.stringify(deliverInfo));
                realChain.listener.deliverEnd(1, "SUCCESS", purchase);
                setPurchaseResult(new PurchaseResult2<>(PurchaseResult2.ResultStatus.STATUS_SUCCESS, 1, "SUCCESS", true, purchase));
                realChain.proceed(purchase);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                // Network trouble: the purchase goes on so that a resupply step can retry it.
                LogHelper.e(actionName, "deliver onError code=" + code + " msg=" + msg);
                // The localised network text replaces the server's message when that resource
                // exists.
                String netErrorMsg = getNetErrorMsg(context, msg);
                realChain.listener.deliverEnd(20050, netErrorMsg, purchase);
                setPurchaseResult(new PurchaseResult2<>(PurchaseResult2.ResultStatus.STATUS_FAILED, 20050, netErrorMsg, false, purchase));
                // The purchase still goes on. The stored failure stays for onChainEnd unless a
                // later resupply step records a new outcome.
                realChain.proceed(purchase);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(actionName, "deliver onFailure code=" + code + " msg=" + msg);
                realChain.listener.deliverEnd(20051, msg, purchase);
                setPurchaseResult(new PurchaseResult2<>(PurchaseResult2.ResultStatus.STATUS_FAILED, 20051, msg, false, purchase));
                // A refusal ends the flow with the server's own code and message. The value 20051
                // reaches only the stage listener and the stored result.
                realChain.purchaseListener.onFailure(code, msg);
            }

            @Override
            public void onCancel() {
                LogHelper.w(actionName, "deliver onCancel");
                // A cancel goes straight to the caller, with no deliverEnd call and no stored
                // result.
                realChain.purchaseListener.onCancel();
            }
        });
    }
}
