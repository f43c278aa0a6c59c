package com.lanrato.riversdk.actionchain;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.chain.ChainAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult2;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 批量消耗商品
 * Consumes every one-time purchase of the list passed in that is bought, not pending and not yet
 * consumed, then passes the list on. The stage listener gets the consumed ones and a map of the
 * ones that failed.
 */
public class ConsumeListAction extends ChainAction<List<StorePurchaseData>, PurchaseResult2<List<StorePurchaseData>>> {

    public static final String TAG = "ConsumeListAction";

    public ConsumeListAction(String key) {
        super(key);
    }

    @Override
    public void run(Chain chain, final List<StorePurchaseData> purchases) {
        final ActionChain realChain = (ActionChain) chain;
        final List<StorePurchaseData> toConsume = new ArrayList<>();
        if (purchases != null) {
            for (StorePurchaseData purchase : purchases) {
                if (purchase != null && !purchase.isConsumed() && !purchase.isPendingOrder()
                        && !ProductTypes.SUBS.equals(purchase.getItemType())) {
                    toConsume.add(purchase);
                }
            }
        }
        if (toConsume.isEmpty()) {
            LogHelper.i(TAG, "nothing to consume");
            realChain.proceed(purchases);
            return;
        }

        realChain.listener.consumeStart(toConsume);
        final List<StorePurchaseData> consumed = new ArrayList<>();
        final Map<StorePurchaseData, PurchaseResult2> failed = new HashMap<>();
        for (final StorePurchaseData purchase : toConsume) {
            PurchaseListener<StorePurchaseData> listener = new PurchaseListener<StorePurchaseData>() {
                @Override
                public void onSuccess(StorePurchaseData result) {
                    StorePurchaseData done = result == null ? purchase : result;
                    done.setConsumeStatus(StorePurchaseData.CONSUME_STATUS_CONSUMED);
                    onOneDone(realChain, purchases, toConsume.size(), consumed, failed, done, null);
                }

                @Override
                public void onFailure(int code, String msg) {
                    onOneDone(realChain, purchases, toConsume.size(), consumed, failed, purchase,
                            new PurchaseResult2<StorePurchaseData>(PurchaseResult2.ResultStatus.STATUS_FAILED, code, msg, false, purchase));
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> extra) {
                    onFailure(code, msg);
                }

                @Override
                public void onCancel() {
                    onFailure(-1, "CANCEL");
                }
            };
            try {
                realChain.purchaseHandler.consumePurchase(realChain.getContext(), purchase, listener);
            } catch (Exception e) {
                LogHelper.exception(TAG, e);
                listener.onFailure(0, e.toString());
            }
        }
    }

    /**
     * Records one consume result; the last one to arrive reports the batch and moves the flow on.
     */
    private void onOneDone(ActionChain realChain, List<StorePurchaseData> purchases, int total,
                           List<StorePurchaseData> consumed, Map<StorePurchaseData, PurchaseResult2> failed,
                           StorePurchaseData purchase, PurchaseResult2 failure) {
        synchronized (consumed) {
            if (failure == null) {
                consumed.add(purchase);
            } else {
                failed.put(purchase, failure);
            }
            if (consumed.size() + failed.size() < total) {
                return;
            }
        }
        LogHelper.i(TAG, "consume list done consumed=" + consumed.size() + " failed=" + failed.size());
        boolean allFailed = consumed.isEmpty();
        realChain.listener.consumeEnd(allFailed ? 20041 : 1, allFailed ? "consume failed" : "SUCCESS", consumed, failed);
        setPurchaseResult(new PurchaseResult2<>(allFailed ? PurchaseResult2.ResultStatus.STATUS_FAILED : PurchaseResult2.ResultStatus.STATUS_SUCCESS,
                allFailed ? 20041 : 1, allFailed ? "consume failed" : "SUCCESS", !allFailed, consumed));
        realChain.proceed(purchases);
    }
}
