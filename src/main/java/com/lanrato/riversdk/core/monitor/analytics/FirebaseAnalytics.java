package com.lanrato.riversdk.core.monitor.analytics;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.analytics.AnalyticsListener;
import com.lanrato.riversdk.analytics.AnalyticsTarget;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports to Firebase Analytics. Firebase takes text and number parameters only: whole numbers go
 * as long, other numbers as double, everything else as its text. Null values are left out.
 */
class FirebaseAnalytics implements AnalyticsTarget {

    public static final String TAG = "FirebaseAnalytics";

    /**
     * Firebase gives no result for an event, so the listener hears of success once the event has
     * been handed to Firebase.
     */
    @Override
    public void trackEvent(String eventName, Map<String, Object> map, AnalyticsListener analyticsListener) {
        if (log(eventName, map)) {
            if (analyticsListener != null) {
                analyticsListener.onEventTrackSuccess(new HashMap<String, String>());
            }
        } else if (analyticsListener != null) {
            Map<String, String> error = new HashMap<>();
            error.put("msg", "firebase analytics is not available");
            analyticsListener.onEventTrackFailure(error);
        }
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> map) {
        log(eventName, map);
    }

    private boolean log(String eventName, Map<String, Object> map) {
        Context context = RiverSDKApplicationProxy.getContext();
        if (context == null) {
            LogHelper.e(TAG, eventName + " event tracked before the application is ready!");
            return false;
        }
        com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(eventName, toBundle(map));
        return true;
    }

    private static Bundle toBundle(Map<String, Object> map) {
        Bundle params = new Bundle();
        if (map == null) {
            return params;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (entry.getKey() == null || value == null) {
                continue;
            }
            if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
                params.putLong(entry.getKey(), ((Number) value).longValue());
            } else if (value instanceof Number) {
                params.putDouble(entry.getKey(), ((Number) value).doubleValue());
            } else {
                params.putString(entry.getKey(), String.valueOf(value));
            }
        }
        return params;
    }

    @Override
    public String getName() {
        return "Firebase";
    }
}
