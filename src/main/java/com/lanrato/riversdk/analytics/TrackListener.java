package com.lanrato.riversdk.analytics;

/**
 * Told about every event after it has been handed to its targets. Events dropped by the
 * EventLogInterceptor are not passed on.
 */
public interface TrackListener {

    /**
     * An exception thrown here is logged and does not stop the other listeners.
     */
    void onTrack(AnalyticsEventLog eventLog);
}
