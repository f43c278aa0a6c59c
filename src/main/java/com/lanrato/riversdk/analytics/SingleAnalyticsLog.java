package com.lanrato.riversdk.analytics;

import java.util.Map;

/**
 * The event as one target will get it. Each target has its own data map, so rewriting one log
 * does not change what the other targets get.
 */
public class SingleAnalyticsLog {

    private final AnalyticsTarget analyticsTarget;
    private final String eventName;
    /**
     * Not final: an interceptor may swap in a new map with setData, and the target gets that map.
     */
    private Map<String, Object> data;

    /**
     * The map is kept as given, not copied.
     */
    public SingleAnalyticsLog(AnalyticsTarget analyticsTarget, String eventName, Map<String, Object> data) {
        this.analyticsTarget = analyticsTarget;
        this.eventName = eventName;
        this.data = data;
    }

    public AnalyticsTarget getAnalyticsTarget() {
        return analyticsTarget;
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
