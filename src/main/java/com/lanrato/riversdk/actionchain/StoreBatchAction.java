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
 * Base of the batch store actions (consume, acknowledge): one store call per purchase; each
 * success is marked consumed, each failure kept with its result, and the last answer to arrive
 * reports the batch (failCode and failMessage when every call failed) and passes the flow on.
 */
abstract class StoreBatchAction<I> extends ChainAction<I, PurchaseResult2<List<StorePurchaseData>>> {

    private final int failCode;
    private final String failMessage;

    StoreBatchAction(String key, int failCode, String failMessage) {
        super(key);
        this.failCode = failCode;
        this.failMessage = failMessage;
    }

    /** Makes this action's store call for one purchase. */
    abstract void callStore(ActionChain chain, StorePurchaseData purchase, PurchaseListener<StorePurchaseData> listener) throws Exception;

    /** Tells the flow's listener how the batch ended. */
    abstract void reportEnd(ActionChain chain, int code, String msg, List<StorePurchaseData> done,
                            Map<StorePurchaseData, PurchaseResult2> failed);

    /** Runs the store call for every purchase of the batch; the flow then goes on with next. */
    void runBatch(final ActionChain realChain, final List<StorePurchaseData> batch, final Object next) {
        // Callbacks may arrive on other threads, so done and failed are changed only under the
        // lock on done.
        final List<StorePurchaseData> done = new ArrayList<>();
        final Map<StorePurchaseData, PurchaseResult2> failed = new HashMap<>();
        // The batch must not be empty: with no store calls no callback arrives and the flow never
        // moves on.
        for (final StorePurchaseData purchase : batch) {
            PurchaseListener<StorePurchaseData> listener = new PurchaseListener<StorePurchaseData>() {
                @Override
                public void onSuccess(StorePurchaseData result) {
                    // A null answer marks the purchase that was sent.
                    StorePurchaseData stored = result == null ? purchase : result;
                    stored.setConsumeStatus(StorePurchaseData.CONSUME_STATUS_CONSUMED);
                    onOneDone(realChain, next, batch.size(), done, failed, stored, null);
                }

                @Override
                public void onFailure(int code, String msg) {
                    onOneDone(realChain, next, batch.size(), done, failed, purchase,
                            new PurchaseResult2<StorePurchaseData>(PurchaseResult2.ResultStatus.STATUS_FAILED, code, msg, false, purchase));
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> extra) {
                    // Errors and cancels count as failures; cancel uses -1 and "CANCEL".
                    onFailure(code, msg);
                }

                @Override
                public void onCancel() {
                    onFailure(-1, "CANCEL");
                }
            };
            try {
                callStore(realChain, purchase, listener);
            } catch (Exception e) {
                LogHelper.exception(getClass().getSimpleName(), e);
                listener.onFailure(0, e.toString());
            }
        }
    }

    /**
     * Records one result; the last one to arrive reports the batch and moves the flow on.
     */
    private void onOneDone(ActionChain realChain, Object next, int total,
                           List<StorePurchaseData> done, Map<StorePurchaseData, PurchaseResult2> failed,
                           StorePurchaseData purchase, PurchaseResult2 failure) {
        synchronized (done) {
            if (failure == null) {
                done.add(purchase);
            } else {
                failed.put(purchase, failure);
            }
            // Each listener must answer once: only the answer that brings the count to total gets
            // past here, so the batch is reported once. Purchases equal as map keys share one
            // failed entry and keep the count below total.
            if (done.size() + failed.size() < total) {
                return;
            }
        }
        LogHelper.i(getClass().getSimpleName(), "batch done succeeded=" + done.size() + " failed=" + failed.size());
        // Any success makes the batch a success: 3 purchases with 1 done and 2 failed report 1 and
        // "SUCCESS", with the two in failed.
        boolean allFailed = done.isEmpty();
        reportEnd(realChain, allFailed ? failCode : 1, allFailed ? failMessage : "SUCCESS", done, failed);
        setPurchaseResult(new PurchaseResult2<>(allFailed ? PurchaseResult2.ResultStatus.STATUS_FAILED : PurchaseResult2.ResultStatus.STATUS_SUCCESS,
                allFailed ? failCode : 1, allFailed ? failMessage : "SUCCESS", !allFailed, done));
        // The flow goes on even when every call failed.
        realChain.proceed(next);
    }
}
