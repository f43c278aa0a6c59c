package com.lanrato.riversdk.core.callback;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a registered callback: each result is logged and reported to the data monitor, then
 * forwarded to the wrapped callback. The static helpers are shared with the other logging
 * proxies ({@link LoggingShowViewCallback}, {@link LoggingGameActionCallback}).
 */
public class LoggingCallback extends SDKCallback {
    /**
     * All the static helpers log under this tag, so the other logging proxies share it.
     */
    private static final String TAG = "LogCallbackProxy";

    /**
     * Event type and name under which every callback invocation is reported.
     */
    private static final String EVENT_TYPE = "custom_sdk_func";
    private static final String EVENT_NAME = "sdk_callback";

    private final SDKCallbackInstance.SDKCallbackType type;
    /**
     * The wrapped callback is not checked for null; with null, onResult still logs and reports,
     * then throws.
     */
    private final SDKCallback2 callback;

    public LoggingCallback(SDKCallbackInstance.SDKCallbackType type, SDKCallback2 callback) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void onResult(int code, Map<String, String> params) {
        logCallback(type, "onResult code=" + code + " params=" + params);
        String callbackType = "onResult";
        logMethod(callbackType);
        // Only this path sends a status code; events from reportCallback carry no "statusCode"
        // key.
        report(type, callbackType, code);
        // Forwarded last, so an exception inside the game's callback does not stop the report.
        callback.onResult(code, params);
    }

    /**
     * Logs which registered callback is invoked and with what.
     */
    public static void logCallback(SDKCallbackInstance.SDKCallbackType type, String content) {
        LogHelper.i(TAG, "callback[" + type + "] " + content);
    }

    /**
     * Logs the callback method being invoked and the thread it runs on.
     */
    public static void logMethod(String method) {
        LogHelper.d(TAG, "invoke " + method + " on thread " + Thread.currentThread().getName());
    }

    /**
     * Reports one callback invocation to the data monitor, with the callback type and the method.
     */
    public static void reportCallback(SDKCallbackInstance.SDKCallbackType type, String callbackType) {
        // Passing null leaves only "type" and "method" in the event.
        report(type, callbackType, null);
    }

    private static void report(SDKCallbackInstance.SDKCallbackType type, String callbackType, Integer statusCode) {
        Map<String, Object> props = new HashMap<>();
        // A null callback type is reported as "" instead of failing on name().
        props.put("type", type == null ? "" : type.name());
        props.put("method", callbackType);
        if (statusCode != null) {
            props.put("statusCode", statusCode);
        }
        // Every callback event shares one event type and name, and "type" and "method" tell them
        // apart.
        RiverDataMonitor.getInstance().trackEvent(EVENT_TYPE, EVENT_NAME, props);
    }
}
