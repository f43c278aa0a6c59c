/*
 * Calls the purchase handler's submitPurchase and turns each outcome into stage-listener calls
 * plus a result on this action. Success marks the purchase consumed and proceeds with it. A
 * failure, an error or a thrown exception records a failed result yet still proceeds with the
 * original purchase. Cancel ends the flow through the purchase listener without proceeding.
 */
package com.lanrato.riversdk.actionchain;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.chain.ChainAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult2;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.util.Map;

/**
 * 确认订阅
 * Acknowledges the subscription purchase passed in (the store's submit). As with consuming, a
 * failed acknowledgement does not stop the delivery.
 */
public class AcknowledgeAction extends ChainAction<StorePurchaseData, PurchaseResult2<StorePurchaseData>> {

    public static final String TAG = "AcknowledgeAction";

    public AcknowledgeAction(String key) {
        super(key);
    }

    @Override
    public void run(Chain chain, final StorePurchaseData purchase) {
        final ActionChain realChain = (ActionChain) chain;
        // With nothing to acknowledge the chain still proceeds and passes null on, and no
        // stage-listener call is made.
        if (purchase == null) {
            LogHelper.w(TAG, "acknowledge skipped! the purchase is null!");
            realChain.proceed(null);
            return;
        }

        realChain.listener.acknowledgeStart(purchase);
        try {
            realChain.purchaseHandler.submitPurchase(realChain.getContext(), purchase, new PurchaseListener<StorePurchaseData>() {
                @Override
                public void onSuccess(StorePurchaseData acknowledged) {
                    // The handler may hand back null, and the original purchase is then used as
                    // the acknowledged one.
                    StorePurchaseData result = acknowledged == null ? purchase : acknowledged;
                    // Acknowledged subscriptions get the same consumed status that ConsumeAction
                    // sets, so a one-time purchase and a subscription end in the same status.
                    result.setConsumeStatus(StorePurchaseData.CONSUME_STATUS_CONSUMED);
                    LogHelper.i(TAG, "acknowledge onSuccess purchase=" + result);
                    realChain.listener.acknowledgeEnd(1, "SUCCESS", result);
                    setPurchaseResult(new PurchaseResult2<>(PurchaseResult2.ResultStatus.STATUS_SUCCESS, 1, "SUCCESS", true, result));
                    realChain.proceed(result);
                }

                @Override
                public void onFailure(int code, String msg) {
                    handleAckFailure(realChain, purchase, code, msg);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> extra) {
                    handleAckFailure(realChain, purchase, code, msg);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(TAG, "acknowledge onCancel");
                    // Cancel neither reports acknowledgeEnd nor proceeds, so the chain stops here.
                    realChain.purchaseListener.onCancel();
                }
            });
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
            // A throwing submitPurchase is reported with code 0 and the exception text, then
            // handled like a store failure.
            handleAckFailure(realChain, purchase, 0, e.toString());
        }
    }

    private void handleAckFailure(ActionChain realChain, StorePurchaseData purchase, int code, String msg) {
        LogHelper.w(TAG, "acknowledge error code=" + code + " msg=" + msg);
        realChain.listener.acknowledgeEnd(code, msg, purchase);
        setPurchaseResult(new PurchaseResult2<>(PurchaseResult2.ResultStatus.STATUS_FAILED, code, msg, false, purchase));
        // Proceeding with the unchanged purchase leaves its consume status as it was, so the
        // purchase goes on without the consumed flag.
        realChain.proceed(purchase);
    }
}
