package com.lanrato.riversdk.core.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a click coming sooner than the given interval after the last accepted
 * one, so a double tap does not run an action twice. Accepted clicks go to
 * {@link #onClickProxy(View)}, which hands them to the wrapped listener by default; dropped ones
 * go to {@link #onClickTooFast(View)}.
 */
public abstract class OnAbortFastClickListener implements View.OnClickListener {

    private static final String TAG = "OnAbortFastClickListener";

    private final long intervalMillis;
    private final View.OnClickListener proxy;
    private long lastClickTime;

    /**
     * @param intervalMillis shortest time in ms between two accepted clicks
     * @param proxy          listener that gets the accepted clicks; may be null when
     *                       {@link #onClickProxy(View)} is overridden
     */
    public OnAbortFastClickListener(long intervalMillis, View.OnClickListener proxy) {
        this.intervalMillis = intervalMillis;
        this.proxy = proxy;
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < intervalMillis) {
            onClickTooFast(v);
            return;
        }
        lastClickTime = now;
        onClickProxy(v);
    }

    /**
     * Handles an accepted click; passes it to the wrapped listener, if any.
     */
    public void onClickProxy(View v) {
        if (proxy != null) {
            proxy.onClick(v);
        }
    }

    /**
     * Called for a click dropped because it came too soon after the last accepted one.
     */
    public abstract void onClickTooFast(View v);
}
