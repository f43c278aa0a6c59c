/*
 * Declares the monitoring calls the SDK makes. Two setters store purchase and login context that
 * later failure reports read, and each track method reports one kind of event.
 */
package com.lanrato.riversdk.core.monitor;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.Map;

public interface IEventHandler {

    /**
     * In TrackEventHandler this arms a single purchase-failure report, so it must be called before
     * trackPurchaseFailEvent.
     */
    void setPurchaseInfo(PurchaseInfo purchaseInfo);

    void setAuthType(UserType authType);

    void trackPurchaseFailEvent(Map<String, Object> eventMap);

    void trackAuthFailEvent(Map<String, Object> eventMap);

    void trackWebErrorEvent(String errorUrl, String description, int code);

    void trackWebLoadTime(String loadTimeInfo);

    void trackFloatviewClickEvent(Map<String, Object> eventMap);

    void trackNetElapsedTime(Map<String, Object> map);

    void trackPlayTime(long timer);

    void trackEvent(String eventName, String key, String properities);

    void trackEvent(String eventName, String key, Map<String, Object> map);

    void trackNetErrorEvent(String eventName, String key, String properities, String msg);
}
