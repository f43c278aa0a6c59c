/*
 * Queries the store for purchases of the type that matches the chain's purchase, reports
 * queryPurchaseEnd and records the result. It then either proceeds with the list or hands the list
 * to the purchase action's limited strategy. A store failure, an error or a synchronous exception
 * is reported, and the flow proceeds with an empty list, so later actions run as if nothing were
 * owned. A cancel stops the flow here.
 */
package com.lanrato.riversdk.actionchain;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.chain.ChainAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult2;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase.listener.PurchaseProcessor;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查询商店中未处理的订单
 * Asks the store for the purchases it still holds (subscriptions for a subscription purchase) and
 * passes the list on. A failed query does not stop the flow: an empty list is passed on instead.
 * When the action carries a limited strategy, the strategy decides whether the flow goes on.
 */
public class QueryPurchasesAction extends ChainAction<Object, PurchaseResult2<List<StorePurchaseData>>> {

    public static final String TAG = "QueryPurchasesAction";

    public QueryPurchasesAction(String key) {
        super(key);
    }

    @Override
    public void run(Chain chain, Object input) {
        final ActionChain realChain = (ActionChain) chain;
        realChain.listener.queryPurchaseStart(realChain.purchaseInfo);
        // Purchase type 2 selects subscriptions; any other type, or no purchaseInfo, queries
        // one-time products.
        String skuType = realChain.purchaseInfo != null && realChain.purchaseInfo.getPurchaseType() == 2
                ? ProductTypes.SUBS
                : ProductTypes.INAPP;
        try {
            realChain.purchaseHandler.queryPurchases(realChain.getContext(), skuType, new PurchaseListener<List<StorePurchaseData>>() {
                @Override
                public void onSuccess(List<StorePurchaseData> purchases) {
                    // A null list becomes empty, so handleQuerySuccess and the strategy can call
                    // size and iterate.
                    handleQuerySuccess(realChain, purchases == null ? new ArrayList<StorePurchaseData>() : purchases);
                }

                @Override
                public void onFailure(int code, String msg) {
                    handleQueryFailure(realChain, code, msg);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> extra) {
                    // The extra map is ignored, and errors take the same proceed-with-empty path
                    // as failures.
                    handleQueryFailure(realChain, code, msg);
                }

                @Override
                public void onCancel() {
                    realChain.purchaseListener.onCancel();
                }
            });
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
            handleQueryFailure(realChain, 0, e.toString());
        }
    }

    private void handleQuerySuccess(ActionChain realChain, List<StorePurchaseData> purchases) {
        LogHelper.i(TAG, "queryPurchases onSuccess size=" + purchases.size());
        realChain.listener.queryPurchaseEnd(1, "SUCCESS", purchases);
        setPurchaseResult(new PurchaseResult2<>(PurchaseResult2.ResultStatus.STATUS_SUCCESS, 1, "SUCCESS", true, purchases));

        // Checked on every success, including an empty list, so the strategy also decides the case
        // where the store holds nothing.
        PurchaseProcessor limitedStrategy = realChain.purchaseAction == null ? null : realChain.purchaseAction.getLimitedStrategy();
        if (limitedStrategy != null) {
            // The strategy continues or ends the flow itself.
            int processResult = limitedStrategy.processPurchases(realChain.purchaseInfo, purchases);
            limitedStrategy.onProcessResult(processResult, realChain, purchases);
            return;
        }
        realChain.proceed(purchases);
    }

    private void handleQueryFailure(ActionChain realChain, int code, String msg) {
        LogHelper.w(TAG, "queryPurchases error code=" + code + " msg=" + msg);
        realChain.listener.queryPurchaseEnd(code, msg, null);
        setPurchaseResult(new PurchaseResult2<List<StorePurchaseData>>(PurchaseResult2.ResultStatus.STATUS_FAILED, code, msg, false, null));
        // The recorded result stays failed with null data while the next action gets an empty
        // list, so anything that reads the result can tell a failed query from an empty one.
        realChain.proceed(new ArrayList<StorePurchaseData>());
    }
}
