package com.lanrato.riversdk.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * One tracked event: its name, its flag (see EventFlags) and one log per target it goes to.
 */
public class AnalyticsEventLog {

    private final String eventName;
    private final int flag;
    /**
     * Filled by RiverUnionAnalytics with one entry per target, in target order.
     */
    private final List<SingleAnalyticsLog> logs = new ArrayList<>();

    public AnalyticsEventLog(String eventName, int flag) {
        this.eventName = eventName;
        this.flag = flag;
    }

    public String getEventName() {
        return eventName;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Returns the live list; an interceptor that removes a log keeps that target from getting the
     * event.
     */
    public List<SingleAnalyticsLog> getLogs() {
        return logs;
    }

    public void addLog(SingleAnalyticsLog log) {
        logs.add(log);
    }
}
