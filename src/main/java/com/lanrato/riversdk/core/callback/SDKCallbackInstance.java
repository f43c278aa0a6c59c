/*
 * Keeps one callback per SDKCallbackType in a static map for the whole process. registerCallback
 * wraps each callback in a logging decorator chosen by its type. getCallback returns the stored
 * wrapper, or a fresh stub that only writes error logs when none is stored. getCallbackOrDefault
 * lets the caller supply the fallback instead. The map is reached through the singleton from
 * getInstance.
 */
package com.lanrato.riversdk.core.callback;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

public class SDKCallbackInstance {
    private static final String TAG = "SDKCallbackInstance";
    private static volatile SDKCallbackInstance instance = null;
    /**
     * A later registration for the same type replaces the earlier one. The stored values are the
     * logging wrappers, never the host's own object.
     */
    private static Map<SDKCallbackType, SDKCallback2> callbacks = new HashMap<>();

    public enum SDKCallbackType {
        BIND,
        UNBIND,
        FAQ,
        INIT,
        LOGIN,
        LOGOUT,
        SWITCH,
        NOTICE,
        PURCHASE,
        SHARE,
        USERCENTER,
        WEBVIEW,
        GET_SKUDETAIL,
        FB_SOCIAL,
        ACCOUNT_BINDINFO,
        GAME_BUTTON,
        /**
         * 回调需为 OnGameActionCallback，通过 onOpenGameStore() 回调
         */
        GAME_ACTION
    }

    public static SDKCallbackInstance getInstance() {
        if (instance == null) {
            synchronized (SDKCallbackInstance.class) {
                if (instance == null) {
                    instance = new SDKCallbackInstance();
                }
            }
        }
        return instance;
    }

    public void registerCallback(SDKCallbackType type, SDKCallback2 callback) {
        if (type == null) {
            // A null type or a null callback is rejected with an unchecked exception.
            // unregisterCallback, by contrast, only logs a warning.
            throw new RuntimeException("SDKCallbackType is null!");
        }
        if (callback == null) {
            throw new RuntimeException("callback is null!");
        }
        // The cast requires a ShowViewCallback for these three types, so any other SDKCallback2
        // subtype throws ClassCastException at registration.
        if (type == SDKCallbackType.WEBVIEW || type == SDKCallbackType.USERCENTER || type == SDKCallbackType.FAQ) {
            callbacks.put(type, new LoggingShowViewCallback(type, (ShowViewCallback) callback));
        } else if (type == SDKCallbackType.GAME_ACTION) {//不支持非 OnGameActionCallback 类型回调
            callbacks.put(type, new LoggingGameActionCallback(type, (OnGameActionCallback) callback));
        } else {
            callbacks.put(type, new LoggingCallback(type, callback));
        }
    }

    public SDKCallback2 unregisterCallback(SDKCallbackType type) {
        if (type == null) {
            LogHelper.w(TAG, "SDKCallbackType is null!");
            return null;
        }
        if (callbacks.containsKey(type)) {
            // Returns the logging wrapper that was stored, not the callback that was originally
            // registered.
            return callbacks.remove(type);
        }
        return null;
    }

    public SDKCallback2 getCallback(final SDKCallbackType type) {
        if (type == null) {
            throw new RuntimeException("SDKCallbackType is null!");
        }

        // Logs the requested type and the whole map on every lookup.
        LogHelper.i(TAG, type, callbacks);
        if (callbacks.containsKey(type) && callbacks.get(type) != null) {
            return callbacks.get(type);
        } else {
            // The fallback is built anew on each call and never stored. hasCallback therefore
            // stays false for this type, and host code can still register later.
            if (type == SDKCallbackType.WEBVIEW || type == SDKCallbackType.USERCENTER || type == SDKCallbackType.FAQ) {
                return new ShowViewCallback() {

                    @Override
                    public void onViewShow() {
                        LogHelper.e(TAG, "callback[" + type + "] not found in map!! " +
                                "will use default ShowViewCallback!!! onViewShow");
                    }

                    @Override
                    public void onViewDismiss() {
                        LogHelper.e(TAG, "callback[" + type + "] not found in map!! " +
                                "will use default ShowViewCallback!!! onViewDismiss");
                    }
                };
            } else if (type == SDKCallbackType.GAME_ACTION) {
                return new OnGameActionCallback() {
                    @Override
                    public void onOpenGameStore() {
                        LogHelper.e(TAG, "callback[" + type + "] not found in map!! " +
                                "will use default OnGameActionCallback!!! onOpenGameStore");
                    }
                };
            } else {
                return new SDKCallback() {

                    @Override
                    public void onResult(int resultCode, Map<String, String> params) {
                        LogHelper.e(TAG, "callback[" + type + "] not found in map!! " +
                                "will use default SDKCallback!!!");
                        // Logs the literal text "null" when params has no "msg" entry.
                        String msg = "null";
                        if (params != null && params.containsKey("msg")) {
                            msg = params.get("msg");
                        }
                        LogHelper.e(TAG, "use default SDKCallback onResult:"
                                + "statusCode" + resultCode + " msg=" + msg);
                    }
                };
            }
        }
    }

    public boolean hasCallback(SDKCallbackType type) {
        if (type == null) {
            return false;
        }
        // True only after registerCallback for this type and before unregisterCallback removes it.
        return callbacks.containsKey(type);
    }

    /**
     * Unlike getCallback, no stub is created: the caller's fallback is returned as is and may be
     * null.
     */
    public SDKCallback2 getCallbackOrDefault(SDKCallbackType type, SDKCallback2 callback) {
        if (type == null) {
            throw new RuntimeException("SDKCallbackType is null!");
        }
        if (callbacks.containsKey(type) && callbacks.get(type) != null) {
            return callbacks.get(type);
        } else {
            return callback;
        }
    }
}
