package com.lanrato.riversdk.global.webview.model;

/**
 * The answer the SDK hands back to a web page's callback, serialized to JSON:
 * {"result":"1"|"0","msg":"...","data":{...}}.
 */
public class JSParams<T> {

    /**
     * Kept as the string "1" or "0", not a boolean, so the JSON carries it quoted.
     */
    private String result;

    private String msg;

    private T data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
