/*
 * Sends both trackEvent forms to AdjustEventManager.trackGameEvent instead, passing s through and
 * taking the game event name from the map's "eventName" entry. The listener is never called; the
 * method only logs a warning. getName is inherited, so this target also reports "Adjust".
 */
package com.lanrato.riversdk.core.monitor.analytics;

import com.lanrato.riversdk.ad.manager.AdjustEventManager;
import com.lanrato.riversdk.analytics.AnalyticsListener;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Map;

class AdjustForGameAnalytics extends AdjustAnalytics {

    @Override
    public void trackEvent(String s, Map<String, Object> map, AnalyticsListener analyticsListener) {
        LogHelper.w("AdjustForGameDataAnalytics", "adjust 上报游戏事件暂不提供上报结果回调");
        // map must be non-null here. A missing entry passes a null name on, and a non-String value
        // throws ClassCastException.
        String eventName = (String) map.get("eventName");
        AdjustEventManager.getInstance().trackGameEvent(s, eventName, map);

    }

    @Override
    public void trackEvent(String s, Map<String, Object> map) {


        String eventName = (String) map.get("eventName");
        AdjustEventManager.getInstance().trackGameEvent(s, eventName, map);
    }
}
