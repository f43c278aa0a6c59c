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
 * 批量确认订阅
 * Asks the store for its subscription purchases and acknowledges every one that is bought, not
 * pending and not yet acknowledged; the value handed in is passed on unchanged. A failed query
 * only skips the acknowledgements.
 */
public class SubsAckListAction extends ChainAction<Object, PurchaseResult2<List<StorePurchaseData>>> {

    public static final String TAG = "SubsAckListAction";

    public SubsAckListAction(String key) {
        super(key);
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
        final List<StorePurchaseData> acknowledged = new ArrayList<>();
        final Map<StorePurchaseData, PurchaseResult2> failed = new HashMap<>();
        for (final StorePurchaseData purchase : toAck) {
            PurchaseListener<StorePurchaseData> listener = new PurchaseListener<StorePurchaseData>() {
                @Override
                public void onSuccess(StorePurchaseData result) {
                    StorePurchaseData done = result == null ? purchase : result;
                    done.setConsumeStatus(StorePurchaseData.CONSUME_STATUS_CONSUMED);
                    onOneDone(realChain, input, toAck.size(), acknowledged, failed, done, null);
                }

                @Override
                public void onFailure(int code, String msg) {
                    onOneDone(realChain, input, toAck.size(), acknowledged, failed, purchase,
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
                realChain.purchaseHandler.submitPurchase(realChain.getContext(), purchase, listener);
            } catch (Exception e) {
                LogHelper.exception(TAG, e);
                listener.onFailure(0, e.toString());
            }
        }
    }

    /**
     * Records one result; the last one to arrive reports the batch and moves the flow on.
     */
    private void onOneDone(ActionChain realChain, Object input, int total,
                           List<StorePurchaseData> acknowledged, Map<StorePurchaseData, PurchaseResult2> failed,
                           StorePurchaseData purchase, PurchaseResult2 failure) {
        synchronized (acknowledged) {
            if (failure == null) {
                acknowledged.add(purchase);
            } else {
                failed.put(purchase, failure);
            }
            if (acknowledged.size() + failed.size() < total) {
                return;
            }
        }
        LogHelper.i(TAG, "acknowledge list done acknowledged=" + acknowledged.size() + " failed=" + failed.size());
        boolean allFailed = acknowledged.isEmpty();
        realChain.listener.acknowledgeEnd(allFailed ? 20046 : 1, allFailed ? "acknowledge failed" : "SUCCESS", acknowledged, failed);
        setPurchaseResult(new PurchaseResult2<>(allFailed ? PurchaseResult2.ResultStatus.STATUS_FAILED : PurchaseResult2.ResultStatus.STATUS_SUCCESS,
                allFailed ? 20046 : 1, allFailed ? "acknowledge failed" : "SUCCESS", !allFailed, acknowledged));
        realChain.proceed(input);
    }
}
