package com.lanrato.riversdk.chain;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult2;
import com.lanrato.riversdk.purchase.action.DeliverPutExtAction;
import com.lanrato.riversdk.purchase.action.GetOrderIdAsyncAction;

import java.util.List;
import java.util.Map;

/**
 * Chain where the SDK order is requested alongside the store purchase: when the order request
 * finishes, its order is handed to the delivery step so the game server gets the order id with the
 * purchase. The flow ends like a single purchase, after the delivery and the after actions.
 */
public class AsyncSubmitChain extends ActionChainSingle {

    public AsyncSubmitChain(Context context, List<ChainAction> actions, int index,
                            PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        super(context, actions, index, purchaseHandler, purchaseAction);
    }

    @Override
    public void finished(String actionName, int status, int code, String msg, Map<String, Object> extra) {
        // The base class logs the report before any order is passed on.
        super.finished(actionName, status, code, msg, extra);
        // Only a successful report passes an order on; a failed order step leaves the delivery
        // without one.
        if (status == 1) {
            passOrderToDelivery(actionName);
        }
    }

    /**
     * Gives the order that the named order step obtained to every delivery step of the chain.
     */
    protected void passOrderToDelivery(String actionName) {
        // Only the first GetOrderIdAsyncAction of the chain is considered.
        GetOrderIdAsyncAction orderAction = findAction(GetOrderIdAsyncAction.class);
        // Reports from other steps are ignored here.
        if (orderAction == null || !orderAction.actionName.equals(actionName)) {
            return;
        }
        PurchaseResult2<OrderInfo> orderResult = orderAction.getPurchaseResult();
        OrderInfo orderInfo = orderResult == null ? null : orderResult.getResult();
        // A successful report that stored no order gives the delivery nothing.
        if (orderInfo == null) {
            return;
        }
        LogHelper.d(TAG, "passOrderToDelivery orderId=" + orderInfo.getOrderId());
        // The order is set on every DeliverPutExtAction in the chain. A delivery that has already
        // sent its request is not run again here.
        for (ChainAction action : actions) {
            if (action instanceof DeliverPutExtAction) {
                ((DeliverPutExtAction) action).setOrderInfo(orderInfo);
            }
        }
    }
}
