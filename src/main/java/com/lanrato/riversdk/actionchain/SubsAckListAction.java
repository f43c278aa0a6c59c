/*
 * Queries the store's subscription purchases, keeps those not consumed and not pending, and hands
 * that batch to runBatch. runBatch calls submitPurchase for each purchase and reports
 * acknowledgeEnd before proceeding with the original input. A failed query, an error or a
 * synchronous exception skips straight to proceed(input). An empty batch does too, without
 * acknowledgeStart or acknowledgeEnd. Only a cancel of the query ends the flow.
 */
package com.lanrato.riversdk.actionchain;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult2;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 批量确认订阅
 * Asks the store for its subscription purchases and acknowledges every one that is bought, not
 * pending and not yet acknowledged; the value handed in is passed on unchanged. A failed query
 * only skips the acknowledgements.
 */
public class SubsAckListAction extends StoreBatchAction<Object> {

    public static final String TAG = "SubsAckListAction";

    public SubsAckListAction(String key) {
        // 20046 and its message are what StoreBatchAction reports when every acknowledgement in
        // the batch fails.
        super(key, 20046, "acknowledge failed");
    }

    @Override
    public void run(Chain chain, final Object input) {
        final ActionChain realChain = (ActionChain) chain;
        try {
            realChain.purchaseHandler.queryPurchases(realChain.getContext(), ProductTypes.SUBS, new PurchaseListener<List<StorePurchaseData>>() {
                @Override
                public void onSuccess(List<StorePurchaseData> subscriptions) {
                    acknowledgeAll(realChain, subscriptions, input);
                }

                @Override
                public void onFailure(int code, String msg) {
                    LogHelper.w(TAG, "query subscriptions error code=" + code + " msg=" + msg);
                    realChain.proceed(input);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> extra) {
                    onFailure(code, msg);
                }

                @Override
                public void onCancel() {
                    realChain.purchaseListener.onCancel();
                }
            });
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
            realChain.proceed(input);
        }
    }

    private void acknowledgeAll(final ActionChain realChain, List<StorePurchaseData> subscriptions, final Object input) {
        final List<StorePurchaseData> toAck = new ArrayList<>();
        if (subscriptions != null) {
            for (StorePurchaseData purchase : subscriptions) {
                // isConsumed is the test for already acknowledged here, matching the consumed
                // status that runBatch sets on each successful submit.
                if (purchase != null && !purchase.isConsumed() && !purchase.isPendingOrder()) {
                    toAck.add(purchase);
                }
            }
        }
        if (toAck.isEmpty()) {
            LogHelper.i(TAG, "nothing to acknowledge");
            realChain.proceed(input);
            return;
        }

        realChain.listener.acknowledgeStart(toAck);
        // runBatch proceeds with input itself once the last submit answers, so nothing follows
        // this call.
        runBatch(realChain, toAck, input);
    }

    @Override
    void callStore(ActionChain chain, StorePurchaseData purchase, PurchaseListener<StorePurchaseData> listener) throws Exception {
        // The acknowledgement is made through submitPurchase, and its listener is the per-purchase
        // one from runBatch.
        chain.purchaseHandler.submitPurchase(chain.getContext(), purchase, listener);
    }

    @Override
    void reportEnd(ActionChain chain, int code, String msg, List<StorePurchaseData> done,
                   Map<StorePurchaseData, PurchaseResult2> failed) {
        chain.listener.acknowledgeEnd(code, msg, done, failed);
    }
}
