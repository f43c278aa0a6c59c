package com.lanrato.riversdk.ad;

import java.util.Map;

/**
 * 广告事件上报结果回调
 */
public interface AdEventCallback {

    /**
     * The platform accepted the event; the map holds whatever the platform returned (may be empty).
     */
    void onEventTrackSuccess(Map<String, String> data);

    /**
     * The event was not accepted; the map carries the platform's message (for example under "msg").
     */
    void onEventTrackFailure(Map<String, String> data);
}
