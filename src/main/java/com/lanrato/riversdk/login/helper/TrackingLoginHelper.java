/*
 * Adds event tracking to LoginHelper: each method sends one custom_sdk_ui event through
 * RiverDataMonitor with the pressed button as its only property. It passes no content view, so the
 * inherited navigation methods do nothing.
 */
package com.lanrato.riversdk.login.helper;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;

public class TrackingLoginHelper extends LoginHelper {

    public TrackingLoginHelper() {
        super(null);
    }

    // 隐私默认弹窗上报
    public void trackPrivacyDialog(String button) {
        Map<String, Object> properties = new HashMap<>(4);
        properties.put("button", button);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "privacy_kr_dialog", properties);
    }

    // 上报pre_loginview事件
    public void trackPreLogin(String button) {
        Map<String, Object> properties = new HashMap<>(4);
        properties.put("button", button);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "pre_loginview", properties);
    }

}
