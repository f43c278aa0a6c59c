package com.lanrato.riversdk.analytics;

/**
 * Sees an event once it has been split into one log per target, and may rewrite each log's data.
 */
public interface EventLogInterceptor {

    /**
     * @return true to drop the event, so that no target and no TrackListener gets it
     */
    boolean intercept(AnalyticsEventLog eventLog);
}
