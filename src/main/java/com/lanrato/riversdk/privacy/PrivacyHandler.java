/*
 * Runs a privacy event through a chain of handlers, each built with a link to the next. handle
 * skips the decision when the event already carries a result: a refused event goes straight to the
 * callback and an accepted one moves on. Otherwise determineResult decides and applyResult acts. A
 * pass forwards the event, or tells the callback when no handler is left; a refusal tells the
 * callback at once; a skip leaves the event waiting.
 */
package com.lanrato.riversdk.privacy;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;

public abstract class PrivacyHandler {

    protected static final int RESULT_PASS = 0;
    protected static final int RESULT_REFUSE = 1;
    protected static final int RESULT_SKIP = 2;

    protected PrivacyEvent currentEvent;
    private final PrivacyHandler nextHandler;
    protected Activity activity;

    public PrivacyHandler(Activity mActivity, PrivacyHandler next) {
        this.activity = mActivity;
        this.nextHandler = next;
    }

    private void notifyCallback(PrivacyEvent event) {
        if (event == null || event.getCallback() == null || event.getCallback().getCallback() == null) {
            return;
        }

        PrivacyCallback callback = event.getCallback().getCallback();

        if (event.state == PrivacyEvent.STATE_ACCEPTED) {
            callback.onAccepted();
        } else {
            callback.onRefused();
        }
    }

    private void continueChain(PrivacyEvent event) {
        forwardOrNotify(event);
    }

    private void forwardOrNotify(PrivacyEvent event) {
        if (nextHandler != null) {
            // The state is reset so the next handler makes its own decision instead of passing the
            // event on as already accepted.
            event.state = PrivacyEvent.STATE_UNDECIDED;
            nextHandler.handle(event);
        } else {
            notifyCallback(event);
        }
    }

    public final void handle(PrivacyEvent event) {
        this.currentEvent = event;

        if (event.state == PrivacyEvent.STATE_REFUSED) {
            notifyCallback(event);
            return;
        }

        if (event.state == PrivacyEvent.STATE_ACCEPTED) {
            continueChain(event);
            return;
        }

        int result = determineResult(event);
        applyResult(event, result);
    }

    protected void applyResult(PrivacyEvent event, int result) {
        switch (result) {
            case RESULT_PASS:
                event.state = PrivacyEvent.STATE_ACCEPTED;
                continueChain(event);
                break;
            case RESULT_REFUSE:
                event.state = PrivacyEvent.STATE_REFUSED;
                notifyCallback(event);
                break;
            // Nothing is forwarded or notified and the chain stays paused; a subclass can resume
            // it by calling applyResult with currentEvent.
            case RESULT_SKIP:
                event.state = PrivacyEvent.STATE_UNDECIDED;
                break;
            default:
                event.state = PrivacyEvent.STATE_UNDECIDED;
                LogHelper.e("Invalid result: " + result);
                break;
        }
    }

    /**
     * 决定处理结果，子类重写此方法
     */
    protected int determineResult(PrivacyEvent event) {
        return RESULT_PASS;
    }
}
