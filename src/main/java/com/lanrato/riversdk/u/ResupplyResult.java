/*
 * Carries the outcome of one delivery request: a status code, a message and, only when set, the
 * server's parsed JSON reply.
 */
package com.lanrato.riversdk.u;

import org.json.JSONObject;

public class ResupplyResult {
    public static final int ERROR_REQUEST_FAILED = 10001;
    public static final int SUCCESS = 1;
    public static final int ERROR_EMPTY_PARAMS = 20060;

    private int code;
    private String msg;
    private JSONObject data;

    public ResupplyResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public JSONObject getData() {
        return data;
    }

    /**
     * True only after setData with a non-null object; RetryDeliverTask ends its attempts when this
     * is true.
     */
    public boolean hasData() {
        return data != null;
    }

    public int getCode() {
        return code;
    }
}
