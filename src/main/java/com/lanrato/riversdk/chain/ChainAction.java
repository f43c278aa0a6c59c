package com.lanrato.riversdk.chain;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.Map;

/**
 * One step of a purchase chain. It takes the value the step before it passed on (I), does its
 * work, keeps its own outcome (O) through setPurchaseResult and either passes a value on with
 * chain.proceed or ends the flow through the chain's listener.
 */
public abstract class ChainAction<I, O> {

    /**
     * The step's name; BasePurchaseListener maps failure codes by it, so it must be one of the
     * names the chains use ("InitAction", "QueryAction", ...).
     */
    public final String actionName;

    /**
     * Outcome of the last run; null until the step stores one.
     */
    private O purchaseResult;

    public ChainAction(String actionName) {
        this.actionName = actionName;
    }

    /**
     * Runs the step with the value handed on by the step before it.
     */
    public abstract void run(Chain chain, I input);

    /**
     * Null until the step stores an outcome. DeliverAction stores one on success, network error
     * and refusal, but not on cancel.
     */
    public O getPurchaseResult() {
        return purchaseResult;
    }

    /**
     * Public so that a later step that completes this one's work (a resupply after a failed
     * delivery) can record the new outcome.
     */
    public void setPurchaseResult(O purchaseResult) {
        this.purchaseResult = purchaseResult;
    }

    /**
     * Ends the flow with an error the step cannot explain; the listener gets onError with the
     * extra values when there are any, else onFailure.
     */
    protected void unKnownErrorCallback(ActionChain chain, String actionName, int code, Map<String, Object> extra) {
        // The message names only the step; the code goes to the log and to the listener.
        String msg = "[" + actionName + "] unknown error!";
        LogHelper.e(actionName, msg + " code=" + code);
        // Without a chain or a listener, the error is only logged.
        if (chain == null || chain.purchaseListener == null) {
            return;
        }
        if (extra != null) {
            chain.purchaseListener.onError(code, msg, extra);
        } else {
            chain.purchaseListener.onFailure(code, msg);
        }
    }

    /**
     * The localised network error text; the given message when the string resource is missing
     * or there is no context.
     */
    protected String getNetErrorMsg(Context context, String msg) {
        if (context == null) {
            return msg;
        }
        String netErrorMsg = ResourceUtils.getString(context, "r1_network_error");
        // An empty lookup result falls back to msg.
        return StringUtils.isEmpty(netErrorMsg) ? msg : netErrorMsg;
    }

    /**
     * What a step sees of the chain that runs it: passing a value on to the next step.
     */
    public interface Chain {

        /**
         * Steps cast the chain to ActionChain to reach its listeners and purchase data.
         */
        void proceed(Object input);
    }
}
