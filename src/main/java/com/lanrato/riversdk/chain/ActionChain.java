package com.lanrato.riversdk.chain;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.ServerAction;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.purchase.listener.PurchaseListenerAdapter;
import com.lanrato.riversdk.purchase2.DeprecatedPurchaseListener;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Runs the steps of one purchase flow in order on a single chain object: each step gets the value
 * the one before it passed to proceed, and the value left after the last step is the flow's
 * result. This base chain reports results to the caller unmapped.
 */
public class ActionChain implements ChainAction.Chain {

    public static final String TAG = "ActionChain";

    /**
     * Every step of the flow: pre actions, the chain's own steps, then after actions.
     */
    public final List<ChainAction> actions;

    /**
     * 1-based position of the step that runs now (0 before the first step), which is how
     * BasePurchaseListener knows the stage that failed.
     */
    public int currentIndex;

    public final PurchaseHandler purchaseHandler;
    public final PurchaseAction purchaseAction;
    public final PurchaseInfo purchaseInfo;
    public final ServerAction serverAction;

    /**
     * Stage listener (initStart, queryProductEnd, ...); a no-op one when the action set none, so
     * steps can call it without a null check.
     */
    public final PurchaseListenerAdapter listener;

    /**
     * Result listener of the flow, wrapped by createPurchaseListener.
     */
    public final PurchaseListener purchaseListener;

    /**
     * Held weakly so a long store flow does not keep the Activity alive.
     */
    private final WeakReference<Context> contextRef;

    public ActionChain(Context context, List<ChainAction> actions, int index,
                       PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        // The chain does not keep the Context alive, so getContext may return null later in the
        // flow.
        this.contextRef = new WeakReference<>(context);
        // Copied so pre and after actions can be added whatever list the caller handed in.
        this.actions = actions == null ? new ArrayList<ChainAction>() : new ArrayList<>(actions);
        // index is a 0-based position in actions; a non-zero value skips the steps before it.
        this.currentIndex = index;
        this.purchaseHandler = purchaseHandler;
        this.purchaseAction = purchaseAction;
        // Both are null when there is no purchase action, so steps must check them before use, as
        // DeliverAction does.
        this.purchaseInfo = purchaseAction == null ? null : purchaseAction.getPurchaseInfo();
        this.serverAction = purchaseAction == null ? null : purchaseAction.getServerAction();
        PurchaseListenerAdapter actionListener = purchaseAction == null ? null : purchaseAction.getActionListener();
        this.listener = actionListener != null ? actionListener : new PurchaseListenerAdapter() {
        };
        // Called from the constructor, so an override runs before the subclass's own fields are
        // set and may use only its argument and the fields set above.
        this.purchaseListener = createPurchaseListener(purchaseAction);
    }

    /**
     * The base chain hands codes to the caller as they come.
     */
    protected PurchaseListener createPurchaseListener(PurchaseAction purchaseAction) {
        return new DeprecatedPurchaseListener(this, purchaseAction == null ? null : purchaseAction.getPurchaseListener());
    }

    /**
     * Null once the Context has been collected.
     */
    public Context getContext() {
        return contextRef.get();
    }

    /**
     * Puts the actions in front of the chain's own steps, in the order given.
     */
    public void addPreActions(ChainAction[] preActions) {
        if (preActions != null && preActions.length > 0) {
            // Call this before proceed starts. Inserting at 0 shifts every position, and
            // currentIndex would then point at a different step.
            actions.addAll(0, Arrays.asList(preActions));
        }
    }

    /**
     * Appends the actions after the chain's own steps, in the order given.
     */
    public void addAfterActions(ChainAction[] afterActions) {
        if (afterActions != null && afterActions.length > 0) {
            actions.addAll(Arrays.asList(afterActions));
        }
    }

    /**
     * Runs the next step with the value; past the last step the value is the flow's result. A
     * cancelled action ends the flow before the next step starts.
     */
    @Override
    public void proceed(Object input) {
        // Checked only when a step passes a value on, so a cancel takes effect between steps, not
        // in the middle of one.
        if (purchaseAction != null && purchaseAction.isCancelled()) {
            LogHelper.d(TAG, "proceed user cancel! index=" + currentIndex);
            purchaseListener.onCancel();
            return;
        }

        // Also true for an empty list, so an empty chain succeeds at once with its input.
        if (currentIndex >= actions.size()) {
            onChainEnd(input);
            return;
        }

        ChainAction action = actions.get(currentIndex);
        // Incremented before run, so while a step runs, currentIndex is its 1-based position.
        currentIndex++;
        LogHelper.d(TAG, "proceed index=" + currentIndex + " action=" + action.actionName);
        // Only exceptions thrown synchronously by run are caught; errors inside callbacks that
        // fire later never reach this catch.
        try {
            action.run(this, input);
        } catch (Exception e) {
            // Also catches a step handed a value of the wrong type.
            LogHelper.exception(TAG, e);
            // Code 0 marks a step that threw, and the message names that step.
            purchaseListener.onFailure(0, action.actionName + " error: " + e);
        }
    }

    /**
     * Called with the value left after the last step.
     */
    protected void onChainEnd(Object result) {
        purchaseListener.onSuccess(result);
    }

    /**
     * A step whose work goes on after it passed the flow on (an order request, a delivery) reports
     * its outcome here.
     */
    public void finished(String actionName, int status, int code, String msg, Map<String, Object> extra) {
        // The base chain only logs this; subclasses end the flow or pass results on from here.
        LogHelper.d(TAG, "finished action=" + actionName + " status=" + status + " code=" + code + " msg=" + msg);
    }

    /**
     * The first step of that type (subclasses included), or null.
     */
    public <T extends ChainAction> T findAction(Class<T> type) {
        // Searches in run order, so when two steps share a type, the earlier one is returned.
        for (ChainAction action : actions) {
            if (type.isInstance(action)) {
                return type.cast(action);
            }
        }
        return null;
    }
}
