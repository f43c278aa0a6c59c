/*
 * Decorates a ShowViewCallback that SDKCallbackInstance registers for WEBVIEW, USERCENTER or FAQ.
 * Each event first goes to LoggingCallback's logCallback, logMethod and reportCallback with the
 * callback type, then to the wrapped callback. The host therefore sees the event only after it has
 * been logged and reported.
 */
package com.lanrato.riversdk.core.callback;

public class LoggingShowViewCallback extends ShowViewCallback {
    private static final String TAG = "LogSVCallbackProxy";
    private SDKCallbackInstance.SDKCallbackType type;
    private ShowViewCallback callback;

    public LoggingShowViewCallback(SDKCallbackInstance.SDKCallbackType type, ShowViewCallback showViewCallback) {
        this.type = type;
        this.callback = showViewCallback;
    }

    @Override
    public void onViewDismiss() {
        LoggingCallback.logCallback(type, "onViewDismiss");
        String callbackType = "onViewDismiss";
        LoggingCallback.logMethod(callbackType);
        LoggingCallback.reportCallback(type, callbackType);
        callback.onViewDismiss();
    }

    @Override
    public void onViewShow() {
        LoggingCallback.logCallback(type, "onViewShow");
        String callbackType = "onViewShow";
        LoggingCallback.logMethod(callbackType);
        LoggingCallback.reportCallback(type, callbackType);
        callback.onViewShow();
    }
}
