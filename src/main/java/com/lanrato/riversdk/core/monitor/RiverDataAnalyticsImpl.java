/*
 * Forwards each event twice: to AppsFlyer with the map as given, and to Firebase Analytics after
 * every value is copied as a string into a Bundle.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.log.LogHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public class RiverDataAnalyticsImpl implements IRiverDataAnalytics {

    @Override
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValue) {
        LogHelper.i("RiverDataAnalytics", "trackEvent:" + eventName);
        AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValue);
        Bundle params = new Bundle();
        for (String key : eventValue.keySet()) {
            // Every value must be non-null because toString is called on it; a null throws after
            // AppsFlyer has already received the event.
            params.putString(key, eventValue.get(key).toString());
        }
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
    }
}
