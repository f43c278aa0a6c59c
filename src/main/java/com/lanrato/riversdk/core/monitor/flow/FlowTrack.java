package com.lanrato.riversdk.core.monitor.flow;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.UUID;

/**
 * One run of a flow (a login, a purchase). Every event of the run carries the same flow id, so the
 * backend can put the run's events together.
 *
 * @param <T> what the flow is started with
 */
public abstract class FlowTrack<T> {

    public static final String TAG = "FlowTrack";

    private String mFlowId;
    private long mStartTime;
    private boolean mFinished;

    /**
     * The tag the flow is kept under in FlowTrackManager, for example "login".
     */
    public abstract String getFlowTag();

    /**
     * Starts a new run with a new flow id.
     */
    public void startFlow(T data) {
        mFlowId = UUID.randomUUID().toString();
        mStartTime = System.currentTimeMillis();
        mFinished = false;
        LogHelper.i(TAG, getFlowTag() + " flow start, flowId=" + mFlowId);
    }

    /**
     * Only the first call after startFlow logs; later calls return at once. A new startFlow clears
     * mFinished, so the next run can be finished and logged again.
     */
    public void finishFlow() {
        if (mFinished) {
            return;
        }
        mFinished = true;
        LogHelper.i(TAG, getFlowTag() + " flow finish, flowId=" + mFlowId
                + " time=" + (System.currentTimeMillis() - mStartTime) + "ms");
    }

    /**
     * Null until startFlow has been called.
     */
    public String getFlowId() {
        return mFlowId;
    }
}
