/*
 * Decorates an OnGameActionCallback. onOpenGameStore passes its name and the SDKCallbackType to
 * LoggingCallback's log and report helpers, then forwards to the wrapped callback.
 * SDKCallbackInstance installs it for GAME_ACTION registrations.
 */
package com.lanrato.riversdk.core.callback;

public class LoggingGameActionCallback extends OnGameActionCallback {
    private static final String TAG = "LogGameActionCallbackProxy";
    private SDKCallbackInstance.SDKCallbackType type;
    private OnGameActionCallback callback;

    public LoggingGameActionCallback(SDKCallbackInstance.SDKCallbackType type, OnGameActionCallback callback) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void onOpenGameStore() {
        LoggingCallback.logCallback(type, "onOpenGameStore");
        String callbackType = "onOpenGameStore";
        LoggingCallback.logMethod(callbackType);
        LoggingCallback.reportCallback(type, callbackType);
        callback.onOpenGameStore();
    }
}
