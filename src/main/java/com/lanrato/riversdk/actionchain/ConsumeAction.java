/*
 * Calls the purchase handler's consumePurchase and maps the outcome. Success sets the consumed
 * status on the returned purchase, or on the original when null, and proceeds with it. Failure,
 * error and a thrown exception share one path: it reports consumeEnd with the store's code,
 * records a failed result and still proceeds with the original purchase. Cancel goes to the
 * purchase listener, and the chain goes no further.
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
 * 消耗商品
 * Consumes the purchase passed in. A failed consume does not stop the flow: the purchase is
 * passed on unconsumed, so it is still delivered and the store keeps it for a later resupply.
 */
public class ConsumeAction extends ChainAction<StorePurchaseData, PurchaseResult2<StorePurchaseData>> {

    public static final String TAG = "ConsumeAction";

    public ConsumeAction(String key) {
        super(key);
    }

    @Override
    public void run(Chain chain, final StorePurchaseData purchase) {
        final ActionChain realChain = (ActionChain) chain;
        // A null purchase skips the store call and the consumeStart/consumeEnd pair, and the chain
        // proceeds with null.
        if (purchase == null) {
            LogHelper.w(TAG, "consume skipped! the purchase is null!");
            realChain.proceed(null);
            return;
        }

        realChain.listener.consumeStart(purchase);
        try {
            realChain.purchaseHandler.consumePurchase(realChain.getContext(), purchase, new PurchaseListener<StorePurchaseData>() {
                @Override
                public void onSuccess(StorePurchaseData consumed) {
                    StorePurchaseData result = consumed == null ? purchase : consumed;
                    // The flag is set on the same object that proceeds, so steps after this one
                    // see it as consumed.
                    result.setConsumeStatus(StorePurchaseData.CONSUME_STATUS_CONSUMED);
                    LogHelper.i(TAG, "consume onSuccess purchase=" + result);
                    realChain.listener.consumeEnd(1, "SUCCESS", result);
                    setPurchaseResult(new PurchaseResult2<>(PurchaseResult2.ResultStatus.STATUS_SUCCESS, 1, "SUCCESS", true, result));
                    realChain.proceed(result);
                }

                @Override
                public void onFailure(int code, String msg) {
                    handleConsumeFailure(realChain, purchase, code, msg);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> extra) {
                    handleConsumeFailure(realChain, purchase, code, msg);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(TAG, "consume onCancel");
                    // Unlike failure, cancel reports no consumeEnd and does not proceed.
                    realChain.purchaseListener.onCancel();
                }
            });
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
            // Code 0 marks an exception thrown by consumePurchase itself rather than an answer
            // from the store.
            handleConsumeFailure(realChain, purchase, 0, e.toString());
        }
    }

    private void handleConsumeFailure(ActionChain realChain, StorePurchaseData purchase, int code, String msg) {
        LogHelper.w(TAG, "consume error code=" + code + " msg=" + msg);
        realChain.listener.consumeEnd(code, msg, purchase);
        // The failed result stays on this action while the chain continues, so later steps can
        // read the consume failure from it.
        setPurchaseResult(new PurchaseResult2<>(PurchaseResult2.ResultStatus.STATUS_FAILED, code, msg, false, purchase));
        realChain.proceed(purchase);
    }
}
