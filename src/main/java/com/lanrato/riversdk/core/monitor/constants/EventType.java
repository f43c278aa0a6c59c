package com.lanrato.riversdk.core.monitor.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Event types of the SDK's own events. Their data is a single entry: the event name, holding the
 * event's properties.
 */
public final class EventType {

    public static final String SDK_FUNC = "custom_sdk_func";
    public static final String SDK_FAILED = "custom_sdk_failed";
    public static final String SDK_STATISTICS = "custom_sdk_statistics";
    public static final String SDK_UI = "custom_sdk_ui";

    public static final Set<String> SDK_EVENT_TYPES = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(SDK_FUNC, SDK_FAILED, SDK_STATISTICS, SDK_UI)));

    private EventType() {
    }
}
