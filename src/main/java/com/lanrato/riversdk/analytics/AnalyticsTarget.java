package com.lanrato.riversdk.analytics;

import java.util.Map;

/**
 * One analytics platform that events can be sent to (AppsFlyer, Firebase, Adjust ...).
 * Targets are told apart by getName().
 */
public interface AnalyticsTarget {

    /**
     * Sends the event and tells the listener how it went.
     */
    void trackEvent(String eventName, Map<String, Object> data, AnalyticsListener listener);

    /**
     * Sends the event without waiting for a result.
     */
    void trackEvent(String eventName, Map<String, Object> data);

    /**
     * Should differ per platform; AnalyticsTargetMatcher tells targets apart by this name alone.
     */
    String getName();
}
