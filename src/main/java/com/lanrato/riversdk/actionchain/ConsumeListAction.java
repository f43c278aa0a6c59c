/*
 * Filters the list down to consumable purchases, reports them to consumeStart, and hands them to
 * runBatch. Its callStore and reportEnd are the consume-specific hooks of StoreBatchAction, which
 * is built with code 20041 and the message "consume failed".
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
 * 批量消耗商品
 * Consumes every one-time purchase of the list passed in that is bought, not pending and not yet
 * consumed, then passes the list on. The stage listener gets the consumed ones and a map of the
 * ones that failed.
 */
public class ConsumeListAction extends StoreBatchAction<List<StorePurchaseData>> {

    public static final String TAG = "ConsumeListAction";

    public ConsumeListAction(String key) {
        super(key, 20041, "consume failed");
    }

    @Override
    public void run(Chain chain, final List<StorePurchaseData> purchases) {
        final ActionChain realChain = (ActionChain) chain;
        final List<StorePurchaseData> toConsume = new ArrayList<>();
        if (purchases != null) {
            for (StorePurchaseData purchase : purchases) {
                // Null entries and consumed, pending and subscription purchases are left out,
                // since subscriptions are acknowledged rather than consumed. For example, a list
                // of one consumed item and one subscription gives an empty batch.
                if (purchase != null && !purchase.isConsumed() && !purchase.isPendingOrder()
                        && !ProductTypes.SUBS.equals(purchase.getItemType())) {
                    toConsume.add(purchase);
                }
            }
        }
        if (toConsume.isEmpty()) {
            LogHelper.i(TAG, "nothing to consume");
            // An empty or null input list proceeds as it came, with no consumeStart or consumeEnd.
            realChain.proceed(purchases);
            return;
        }

        realChain.listener.consumeStart(toConsume);
        // Both lists go to runBatch: the filtered one to consume, and the full original one.
        runBatch(realChain, toConsume, purchases);
    }

    @Override
    void callStore(ActionChain chain, StorePurchaseData purchase, PurchaseListener<StorePurchaseData> listener) throws Exception {
        chain.purchaseHandler.consumePurchase(chain.getContext(), purchase, listener);
    }

    @Override
    void reportEnd(ActionChain chain, int code, String msg, List<StorePurchaseData> done,
                   Map<StorePurchaseData, PurchaseResult2> failed) {
        chain.listener.consumeEnd(code, msg, done, failed);
    }
}
