package com.lanrato.riversdk.chain;

import android.content.Context;

import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.purchase2.BasePurchaseListener;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.util.List;

/**
 * Chain that clears the purchases the store still holds: consumables are consumed and
 * subscriptions acknowledged. The result is the list of store purchases found; failures carry the
 * code of the stage that failed.
 */
public class ConsumeChain extends ActionChain {

    public ConsumeChain(Context context, List<ChainAction> actions, int index,
                        PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        super(context, actions, index, purchaseHandler, purchaseAction);
    }

    @Override
    protected PurchaseListener createPurchaseListener(PurchaseAction purchaseAction) {
        // Failures are mapped by stage as in ActionChainSingle, but onChainEnd is the base one, so
        // the list of purchases reaches the caller unchanged.
        return new BasePurchaseListener(purchaseAction, this, purchaseAction == null ? null : purchaseAction.getPurchaseListener());
    }
}
