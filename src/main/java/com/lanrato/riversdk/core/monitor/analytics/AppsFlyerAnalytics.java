package com.lanrato.riversdk.core.monitor.analytics;

import com.lanrato.riversdk.ad.AdEventCallback;
import com.lanrato.riversdk.ad.manager.AdPlatformManager;
import com.lanrato.riversdk.ad.manager.AppsFlyerPlatformFactory;
import com.lanrato.riversdk.analytics.AnalyticsListener;
import com.lanrato.riversdk.analytics.AnalyticsTarget;

import java.util.Map;

/**
 * Reports through the AppsFlyer platform registered with AdPlatformManager. Nothing is sent, and
 * the listener is not called, while that platform is not registered or not enabled.
 */
class AppsFlyerAnalytics implements AnalyticsTarget {

    @Override
    public void trackEvent(String eventName, Map<String, Object> map, final AnalyticsListener analyticsListener) {
        AdPlatformManager.getInstance().trackEvent(AppsFlyerPlatformFactory.class, eventName, map, new AdEventCallback() {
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
    public void trackEvent(String eventName, Map<String, Object> map) {
        AdPlatformManager.getInstance().trackEvent(AppsFlyerPlatformFactory.class, eventName, map);
    }

    @Override
    public String getName() {
        return "AppsFlyer";
    }
}
