/*
 * Base class for a chain of payment handlers. Each handler keeps a fixed next handler. The final
 * handle method either reports the event through its callback, passes it down the chain, or asks
 * the subclass's handleEvent to decide between the two. The last handler in the chain reports the
 * result, because forwarding with no next handler turns into a callback.
 */
package com.lanrato.riversdk.payment;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

public abstract class PaymentHandler {

    protected static final int RESULT_NEXT = 0;
    protected static final int RESULT_HANDLE = 1;

    /**
     * It is null for the last handler in the chain, and fixed at construction.
     */
    private final PaymentHandler next;
    protected Context context;


    public PaymentHandler(Context context, PaymentHandler next) {
        this.context = context;
        this.next = next;
    }

    /**
     * 1, 如果有handler直接处理event则直接调用对应的handler
     * 2, 如果没有handler直接处理, 则调用handleResult()
     * @param event PaymentEvent
     */
    public final void handle(PaymentEvent event) {
        // event must be non-null: type is read before any null check.
        int type = event.type;
        if (type == PaymentEvent.EVENT_CALLBACK) {
            notifyCallback(event);
        } else if (type == PaymentEvent.EVENT_FORWARD) {
            forward(event);
        } else {
            int result = handleEvent(event);
            handleResult(event, result);
        }
    }

    /**
     * The default RESULT_NEXT makes a handler that does not override this one pass every event on.
     */
    protected int handleEvent(PaymentEvent event) {
        return RESULT_NEXT;
    }

    protected void forward(PaymentEvent event) {
        forwardOrNotify(event);
    }

    /**
     * At the end of the chain the event is reported, so a forwarded event always reaches a
     * callback if one is set.
     */
    protected void forwardOrNotify(PaymentEvent event) {
        if (next != null) {
            next.handle(event);
        } else {
            notifyCallback(event);
        }
    }

    protected void handleResult(PaymentEvent event, int result) {
        if (result == RESULT_NEXT) {
            forward(event);
        } else if (result == RESULT_HANDLE) {
            notifyCallback(event);
        } else {
            // For any other value, the event is neither forwarded nor reported, so its callback
            // never runs.
            LogHelper.e("Invalid result: " + result);
        }
    }

    private void notifyCallback(PaymentEvent event) {
        // If the event, its params or its callback is null, nothing happens.
        if (event != null && event.getCallbackParams() != null && event.getCallbackParams().getCallback() != null) {
            PaymentEvent.CallbackParams callbackParams = event.getCallbackParams();
            callbackParams.getCallback().onResult(callbackParams.getStatusCode(), callbackParams.getParams());
        }
    }

}
