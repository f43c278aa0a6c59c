/*
 * Tracks one purchase run, adding the purchase's product and order ids to the start log that the
 * base class writes.
 */
package com.lanrato.riversdk.core.monitor.flow;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

/**
 * A purchase, from the purchase call to its success or failure.
 */
public class PurchaseFlowTrack extends FlowTrack<PurchaseInfo> {

    public static final String FLOW_TAG = "purchase";

    @Override
    public String getFlowTag() {
        return FLOW_TAG;
    }

    @Override
    public void startFlow(PurchaseInfo purchaseInfo) {
        // Runs first, so the new flow id is set before the details are logged; null info skips
        // only this extra log.
        super.startFlow(purchaseInfo);
        if (purchaseInfo != null) {
            LogHelper.i(TAG, "purchase flow productId=" + purchaseInfo.getProductId()
                    + " cpOrderId=" + purchaseInfo.getCpOrderId());
        }
    }
}
