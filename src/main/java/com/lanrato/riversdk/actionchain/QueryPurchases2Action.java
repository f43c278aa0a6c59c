/*
 * Fills the query-purchase step from a list given at construction instead of asking the store.
 * Nulls are dropped, queryPurchaseEnd reports success with what remains, and the flow proceeds
 * with the first purchase only. An empty list fails the flow with code 0 after that success
 * report.
 */
package com.lanrato.riversdk.actionchain;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.chain.ChainAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult2;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理传入的订单
 * Stands in for the store query when the purchases to deliver are handed in: they are reported as
 * the query's result and the first one is passed on to be consumed and delivered.
 */
public class QueryPurchases2Action extends ChainAction<Object, PurchaseResult2<List<StorePurchaseData>>> {

    public static final String TAG = "QueryPurchases2Action";

    private final List<StorePurchaseData> purchases;

    public QueryPurchases2Action(String key, List<StorePurchaseData> purchases) {
        super(key);
        // A null list is stored as empty, which leads to the failure path in run.
        this.purchases = purchases == null ? new ArrayList<StorePurchaseData>() : purchases;
    }

    @Override
    public void run(Chain chain, Object input) {
        ActionChain realChain = (ActionChain) chain;
        realChain.listener.queryPurchaseStart(realChain.purchaseInfo);
        List<StorePurchaseData> owned = new ArrayList<>();
        for (StorePurchaseData purchase : purchases) {
            if (purchase != null) {
                owned.add(purchase);
            }
        }
        // Reported as success even when nothing remains; the failure is signalled only through the
        // result and purchaseListener below.
        realChain.listener.queryPurchaseEnd(1, "SUCCESS", owned);
        if (owned.isEmpty()) {
            String errorMsg = "there is no purchase to deliver!";
            LogHelper.w(TAG, errorMsg);
            setPurchaseResult(new PurchaseResult2<List<StorePurchaseData>>(PurchaseResult2.ResultStatus.STATUS_FAILED, 0, errorMsg, false, owned));
            realChain.purchaseListener.onFailure(0, errorMsg);
            return;
        }
        if (owned.size() > 1) {
            LogHelper.w(TAG, "only the first of " + owned.size() + " purchases is delivered in this flow");
        }
        setPurchaseResult(new PurchaseResult2<>(PurchaseResult2.ResultStatus.STATUS_SUCCESS, 1, "SUCCESS", true, owned));
        // Purchases after the first are only logged above; nothing in this action handles them.
        realChain.proceed(owned.get(0));
    }
}
