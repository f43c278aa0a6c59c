/*
 * Queries the purchases owned for the chain's product without letting a failed query stop the
 * chain. Failures and errors are tracked and logged, then proceed runs with the input this step
 * received. A non-empty result is passed with the index of the action registered as
 * "ConsumeAction" as the target. A null or empty result proceeds in order with that same list, so
 * the next action may receive null or an empty list. Only cancel reaches the chain's
 * purchaseListener directly.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryPurchasesAction extends PurchaseNameAction<Object> {

    public static final String TAG = "QueryPurchasesAction";

    public QueryPurchasesAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain chain, Object object) {
        final ActionChain realChain = (ActionChain) chain;
        realChain.purchaseHandler.queryPurchases(realChain.weakReference.get(),
                realChain.purchaseInfo.getProductId(), new PurchaseListener<List<StorePurchaseData>>() {

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        Map<String, Object> props = new HashMap<>();
                        props.put("errorCode", statusCode);
                        props.put("msg", errorMsg);
                        RiverDataMonitor.getInstance().trackPurchaseFailEvent(props);

                        // errorMsg is rewritten after the tracked event has stored the raw
                        // message, so only the log line carries the prefix.
                        errorMsg = "queryPurchase error = " + errorMsg;
                        LogHelper.e(TAG, errorMsg);
                        // A failed query does not end the flow; the chain continues with the
                        // object this action was given.
                        realChain.proceed(object);
                    }

                    @Override
                    public void onCancel() {
                        realChain.purchaseListener.onCancel();
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg, Map<String, Object> objects) {
                        Map<String, Object> props = new HashMap<>();
                        props.put("errorCode", statusCode);
                        props.put("msg", errorMsg);
                        props.putAll(objects);
                        RiverDataMonitor.getInstance().trackPurchaseFailEvent(props);

                        errorMsg = "queryPurchase error = " + errorMsg;
                        LogHelper.e(TAG, errorMsg);
                        // Errors take the same path as failures, and the objects map ends up only
                        // in the tracked event.
                        realChain.proceed(object);
                    }

                    @Override
                    public void onSuccess(List<StorePurchaseData> storePurchaseDataList) {
                        handleQueryPurchaseSuccess(realChain, storePurchaseDataList, object);
                    }
                });
    }

    private void handleQueryPurchaseSuccess(ActionChain realChain, List<StorePurchaseData> storePurchaseDataList,
                                            Object object) {
        if (storePurchaseDataList == null || storePurchaseDataList.size() <= 0) {
            // Here the list itself, null or empty, becomes the next input rather than the object
            // this action received.
            realChain.proceed(storePurchaseDataList);
            return;
        }

        int consumeActionIndex = realChain.nameOfActionIndex("ConsumeAction");
        // Owned purchases are sent straight to the position of "ConsumeAction" rather than to the
        // following action.
        realChain.proceed(storePurchaseDataList, consumeActionIndex);
    }

}
