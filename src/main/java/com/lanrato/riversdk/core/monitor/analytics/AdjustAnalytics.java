/*
 * Sends analytics events to Adjust through the AdjustEventManager singleton and reports its name
 * as "Adjust". The three-argument trackEvent wraps the listener in an AdEventCallback, so Adjust's
 * success or failure data is handed back to the listener unchanged. The two-argument form sends
 * the event without reporting any result.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import com.lanrato.riversdk.ad.AdEventCallback;
import com.lanrato.riversdk.ad.manager.AdjustEventManager;
import com.lanrato.riversdk.analytics.AnalyticsListener;
import com.lanrato.riversdk.analytics.AnalyticsTarget;

import java.util.Map;

class AdjustAnalytics implements AnalyticsTarget {

    @Override
    public void trackEvent(String eventName, Map<String, Object> map, AnalyticsListener analyticsListener) {
        // A null listener is allowed: the event is still sent, and both callbacks skip forwarding
        // the result.
        AdjustEventManager.getInstance().trackEvent(eventName, map, new AdEventCallback() {
            @Override
            public void onEventTrackFailure(Map<String, String> data) {
                if (analyticsListener != null) {
                    analyticsListener.onEventTrackFailure(data);
                }
            }

            @Override
            public void onEventTrackSuccess(Map<String, String> data) {
                if (analyticsListener != null) {
                    analyticsListener.onEventTrackSuccess(data);
                }
            }
        });
    }

    @Override
    public void trackEvent(String s, Map<String, Object> map) {
        AdjustEventManager.getInstance().trackEvent(s, map);
    }

    @Override
    public String getName() {
        return "Adjust";
    }
}
