/*
 * Queries the purchases owned for the chain's product and jumps to the action registered as
 * "ConsumeAction" when any are found. Failures and errors are tracked through RiverDataMonitor,
 * logged and relayed to the chain's purchaseListener, with onError keeping the extra objects, and
 * cancel is relayed as is. A null or empty result is only logged: neither proceed nor the listener
 * is called, so the flow ends there without a callback.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryPurchases2Action extends PurchaseNameAction<Object> {

    public static final String TAG = "QueryPurchases2Action";

    public QueryPurchases2Action(String name) {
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

                        // The prefixed text is used only for the log; the listener gets the
                        // store's original message.
                        String reportMsg = "queryPurchase error = " + errorMsg;
                        LogHelper.e(TAG, reportMsg);
                        realChain.purchaseListener.onFailure(statusCode, errorMsg);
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

                        String reportMsg = "queryPurchase error = " + errorMsg;
                        LogHelper.e(TAG, reportMsg);
                        // The error is relayed with its objects map, so the caller sees onError
                        // rather than onFailure.
                        realChain.purchaseListener.onError(statusCode, errorMsg, objects);
                    }

                    @Override
                    public void onSuccess(List<StorePurchaseData> storePurchaseDataList) {
                        handleQueryPurchaseSuccess(realChain, storePurchaseDataList, object);
                    }
                });
    }

    private void handleQueryPurchaseSuccess(ActionChain realChain, List<StorePurchaseData> storePurchaseDataList,
                                                Object object) {
        // The check uses size() <= 0, so a null list and an empty list both take the silent-return
        // path.
        if (storePurchaseDataList == null || storePurchaseDataList.size() <= 0) {
            LogHelper.w(TAG, "you dont own any product. ");
            return;
        }

        // The index is looked up by action name, and the list is passed with that index as the
        // target position instead of moving on in order.
        int consumeActionIndex = realChain.nameOfActionIndex("ConsumeAction");
        realChain.proceed(storePurchaseDataList, consumeActionIndex);
    }

}
