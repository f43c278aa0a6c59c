package com.lanrato.riversdk.chain;

import android.content.Context;

import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;

import java.util.List;

/**
 * Chain that delivers purchases already made in the store (handed in rather than bought in this
 * flow); it reports like a single purchase.
 */
public class DeliverChain extends ActionChainSingle {

    public DeliverChain(Context context, List<ChainAction> actions, int index,
                        PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        // Has no overrides, so success and delivery failures are reported as in ActionChainSingle.
        super(context, actions, index, purchaseHandler, purchaseAction);
    }
}
