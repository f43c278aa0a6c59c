/*
 * Sends one named event with its values to analytics, given an Android context.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;

import java.util.Map;

public interface IRiverDataAnalytics {

    void trackEvent(Context context, String eventName, Map<String, Object> eventValue);

}
