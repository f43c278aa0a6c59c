package com.lanrato.riversdk.analytics;

import java.util.Map;

/**
 * Result of one event sent to a single analytics target. The maps carry what the target reports
 * back, for example "msg" on failure.
 */
public interface AnalyticsListener {

    void onEventTrackSuccess(Map<String, String> data);

    /**
     * RiverUnionAnalytics also calls this with the exception message under "msg" when a target
     * throws.
     */
    void onEventTrackFailure(Map<String, String> data);
}
