package com.lanrato.riversdk.core.eventbus.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Data of an SDK result event (login, logout, account switch, token upload): a result code
 * (1 = success), a message and the result's parameters.
 */
public class SDKEvent {

    private final int code;
    private final String msg;
    private final Map<String, Object> params;

    /**
     * The parameters are copied, so later changes to the caller's map do not reach subscribers;
     * null gives an empty map.
     */
    public SDKEvent(int code, String msg, Map<String, ?> params) {
        this.code = code;
        this.msg = msg;
        // A shallow copy: the map is new, but its values are the caller's objects.
        this.params = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Returns the stored map itself. Every subscriber of one post gets the same SDKEvent, so a
     * change made by one is seen by the rest.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "SDKEvent{code=" + code + ", msg=" + msg + ", params=" + params + "}";
    }
}
