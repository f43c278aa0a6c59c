package com.lanrato.riversdk.chain;

import android.content.Context;

import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult2;

import java.util.List;
import java.util.Map;

/**
 * Asynchronous chain: the order request and the delivery run in the background, so the flow ends
 * when its last step reports that it finished rather than by passing a value past the end.
 */
public class AsyncActionChain extends AsyncSubmitChain {

    public AsyncActionChain(Context context, List<ChainAction> actions, int index,
                            PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        super(context, actions, index, purchaseHandler, purchaseAction);
    }

    @Override
    public void finished(String actionName, int status, int code, String msg, Map<String, Object> extra) {
        // The order hand-off of AsyncSubmitChain runs first, so a finished order step reaches
        // delivery before the end check.
        super.finished(actionName, status, code, msg, extra);
        // Matched by name, so only the last step's report ends the flow. A step that shares that
        // name would end it too.
        if (actions.isEmpty() || !actions.get(actions.size() - 1).actionName.equals(actionName)) {
            return;
        }
        // Status 1 means success, the same value the delivery results use.
        if (status == 1) {
            Object result = actions.get(actions.size() - 1).getPurchaseResult();
            // A PurchaseResult2 is unwrapped so that onChainEnd sees the purchase itself.
            onChainEnd(result instanceof PurchaseResult2 ? ((PurchaseResult2) result).getResult() : result);
        } else if (extra != null) {
            purchaseListener.onError(code, msg, extra);
        } else {
            purchaseListener.onFailure(code, msg);
        }
    }
}
