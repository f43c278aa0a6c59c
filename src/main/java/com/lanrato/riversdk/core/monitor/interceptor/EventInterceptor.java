package com.lanrato.riversdk.core.monitor.interceptor;

import java.util.Map;

/**
 * Asked about every event before it is sent to the analytics targets.
 */
public interface EventInterceptor {

    /**
     * @return true to drop the event
     */
    boolean intercept(String eventType, Map<String, Object> eventProperties);
}
