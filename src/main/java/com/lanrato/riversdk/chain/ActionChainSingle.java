package com.lanrato.riversdk.chain;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult2;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase2.BasePurchaseListener;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chain of one store purchase: failures reach the caller with the code of the stage that failed,
 * and the flow succeeds only when its delivery step (if any) delivered the purchase.
 */
public class ActionChainSingle extends ActionChain {

    public ActionChainSingle(Context context, List<ChainAction> actions, int index,
                             PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        super(context, actions, index, purchaseHandler, purchaseAction);
    }

    @Override
    protected PurchaseListener createPurchaseListener(PurchaseAction purchaseAction) {
        // Failure codes are mapped by the stage of this chain that failed.
        return new BasePurchaseListener(purchaseAction, this, purchaseAction == null ? null : purchaseAction.getPurchaseListener());
    }

    /**
     * The purchase reaching the end is reported as a Bundle with its "productId"; a delivery that
     * failed and was not resupplied after it is reported as that delivery's error.
     */
    @Override
    protected void onChainEnd(Object result) {
        // Only the first DeliverAction is checked. Its stored result is read at the end because a
        // later resupply step may have replaced a failed outcome.
        DeliverAction deliverAction = findAction(DeliverAction.class);
        PurchaseResult2<StorePurchaseData> deliverResult = deliverAction == null ? null : deliverAction.getPurchaseResult();
        // A missing result (no delivery step, or one that never stored an outcome) counts as
        // success.
        if (deliverResult != null && deliverResult.isFailure()) {
            Map<String, Object> extra = new HashMap<>();
            extra.put("ext_msg", deliverResult.getMsg());
            purchaseListener.onError(deliverResult.getCode(), deliverResult.getMsg(), extra);
            return;
        }

        Bundle bundle = new Bundle();
        // Uses the store purchase's id when the result is one; otherwise the requested product's
        // id, or "" when there is no purchase info.
        String productId = result instanceof StorePurchaseData
                ? ((StorePurchaseData) result).getProductId()
                : (purchaseInfo == null ? "" : purchaseInfo.getProductId());
        bundle.putString("productId", productId);
        purchaseListener.onSuccess(bundle);
    }
}
