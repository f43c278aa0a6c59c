/*
 * Starts a server delivery request for a store purchase as one step of an ActionChain, then
 * finishes the step as SUCCESS at once without waiting for the server. The real outcome reaches
 * the chain's listener only through deliverEnd. That is 1 on success, 20050 on a request error,
 * and 20051 on a failure, a thrown exception or a null purchase. Order-related extras for the
 * request come from the inherited getExtras.
 */
package com.lanrato.riversdk.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.chain.ChainAction;
import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult2;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.util.Map;

/**
 * 发货异步操作
 *
 */
public class DeliverAsyncAction extends DeliverPutExtAction {

    public static final String TAG3 = "DeliverAsyncAction";

    public DeliverAsyncAction(String key) {
        super(key);
    }

    @Override
    public void run(ChainAction.Chain chain, final StorePurchaseData originalPurchase) {
        LogHelper.i(TAG3, "deliverAsync run purchases:" + StringUtils.stringify(originalPurchase));
        // The chain must be an ActionChain; its listener, server action, purchase info and context
        // are read from it directly.
        ActionChain realChain = (ActionChain) chain;
        // deliverStart fires before the null check, so a null purchase still produces a start
        // followed by a 20051 end.
        if (realChain.listener != null) {
            realChain.listener.deliverStart(originalPurchase);
        }
        if (originalPurchase == null) {
            LogHelper.e(actionName, "deliverAsync error! the originalPurchase is null!");
            if (realChain.listener != null) {
                int errorCode = 20051;
                String errorMsg = "deliverAsync error! the originalPurchase is null!";
                realChain.listener.deliverEnd(errorCode, errorMsg, null);
            }
            unKnownErrorCallback(realChain, actionName, 20051, null);
            return;
        }

        // An exception while sending is reported as 20051 but does not stop the step from
        // finishing below. One example is a context that fails the Activity cast in
        // deliverPurchase.
        try {
            deliverPurchase(realChain, originalPurchase);
        } catch (Exception e) {
            e.printStackTrace();
            if (realChain.listener != null) {
                realChain.listener.deliverEnd(20051, e.toString(), null);
            }
        }
        // Reached whether or not the request was sent, so the chain always continues with a
        // SUCCESS result holding the original purchase.
        setPurchaseResult(new PurchaseResult2<StorePurchaseData>(1, 1, "SUCCESS", true, originalPurchase));
        realChain.finished(actionName, 1, 1, "SUCCESS", null);
    }

    private void deliverPurchase(final ActionChain chain, final StorePurchaseData purchase) {
        LogHelper.i(actionName, "deliver purchase:" + StringUtils.stringify(purchase));
        Activity activity = (Activity) chain.getContext();
        chain.serverAction.requestDeliver(activity, chain.purchaseInfo, purchase, getExtras(), new PurchaseListener<PurchaseResult>() {
            @Override
            public void onSuccess(PurchaseResult deliverInfo) {
                //发货成功
                LogHelper.i(actionName, "deliver onSuccess!! deliver=" + StringUtils.stringify(deliverInfo));
                if (chain.listener != null) {
                    chain.listener.deliverEnd(1, "SUCCESS", purchase);
                }
            }

            @Override
            public void onError(int errorcode, String errorMsg, Map<String, Object> extraMapInfo) {
                //请求出现异常
                LogHelper.e(actionName, "deliver onError[" + purchase.toString() + "] statusCode = " + errorcode + " errorMsg = " + errorMsg);
                if (chain.listener != null) {
                    int errorCode = 20050;
                    // getNetErrorMsg converts the server error text before it reaches the
                    // listener; onFailure below passes its message unchanged.
                    chain.listener.deliverEnd(errorCode, getNetErrorMsg(chain.getContext(), errorMsg), purchase);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                //请求失败
                LogHelper.w(actionName, "deliver onFailure[" + purchase.toString() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                if (chain.listener != null) {
                    int errorCode = 20051;
                    chain.listener.deliverEnd(errorCode, errorMsg, purchase);
                }
            }

            @Override
            public void onCancel() {
                // Cancellation is only logged; the listener gets no deliverEnd for it.
                LogHelper.w(actionName, "deliver onFailure[" + purchase.toString() + "] onCancel!!");
            }
        });
    }

}
