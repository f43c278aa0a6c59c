package com.lanrato.riversdk.analytics;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Sends events to analytics targets. The overloads without a target send to every target given
 * to init; the one with a target sends to that target only.
 */
public interface AnalyticsManager {

    /**
     * Same as the four-argument init with no data filters.
     */
    void init(Context context, List<TrackListener> listenerList, List<AnalyticsTarget> targetList);

    void init(Context context, List<TrackListener> listenerList, List<AnalyticsTarget> targetList, List<DataFilter> filterList);

    void setEventLogInterceptor(EventLogInterceptor interceptor);

    /**
     * Sends with flag 0, so the common parameters are added for every target.
     */
    void trackEvent(String eventName, Map<String, Object> params);

    /**
     * @param type the event's flag, see EventFlags
     */
    void trackEvent(String eventName, Map<String, Object> params, int type);

    void trackEvent(String eventName, Map<String, Object> params, int type, AnalyticsTarget target, AnalyticsListener listener);
}
