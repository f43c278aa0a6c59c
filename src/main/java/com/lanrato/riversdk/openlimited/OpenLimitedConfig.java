package com.lanrato.riversdk.openlimited;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase.listener.PurchaseProcessor;

import java.util.List;

/**
 * 常规防刷策略
 * Limit for games that turn it on (PurchaseInfo.isOpenLimited): no new purchase starts while the
 * store still holds a bought purchase that has not been consumed; such purchases are resupplied
 * first and the player tries again afterwards.
 */
public class OpenLimitedConfig implements PurchaseProcessor {

    private static final String TAG = "OpenLimitedConfig";

    @Override
    public int processPurchases(PurchaseInfo purchaseInfo, List<StorePurchaseData> availabledPurchases) {
        // A null or empty list, null entries and pending orders never block the purchase. The
        // first bought but unconsumed purchase fails the check at once.
        if (availabledPurchases != null) {
            for (StorePurchaseData purchase : availabledPurchases) {
                if (purchase != null && !purchase.isConsumed() && !purchase.isPendingOrder()) {
                    LogHelper.w(TAG, "unfinished purchase found orderId=" + purchase.getOrderId());
                    return ProcessResult.RESULT_FAILED;
                }
            }
        }
        return ProcessResult.RESULT_OK;
    }

    @Override
    public void onProcessResult(int resultCode, ActionChain actionChain, List<StorePurchaseData> unconsumedPurchaseResult) {
        LogHelper.d(TAG, "onProcessResult resultCode=" + resultCode);
        if (resultCode == ProcessResult.RESULT_OK) {
            // Only OK lets the chain go on, and it passes the unconsumed purchases to the next
            // step.
            actionChain.proceed(unconsumedPurchaseResult);
        } else if (resultCode == ProcessResult.RESULT_CANCELLED) {
            actionChain.purchaseListener.onCancel();
        } else {
            actionChain.purchaseListener.onFailure(0, "an earlier purchase is not finished yet, please try again later");
        }
    }
}
