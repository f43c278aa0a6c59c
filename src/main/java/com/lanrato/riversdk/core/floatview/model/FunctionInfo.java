/*
 * Gson bean for the float ball settings; field names are the JSON keys, so renaming a field
 * changes the key it reads and writes. Setters let the parsed value be changed before it is saved
 * again.
 */
package com.lanrato.riversdk.core.floatview.model;

import java.util.List;

/**
 * 悬浮球功能配置（服务端 get_sdk_param 返回的 data），由 Gson 按字段名解析与保存。
 * sdk_state 为 "0" 时不展示悬浮球。
 */
public class FunctionInfo {

    /**
     * Kept as a string, so any value the server sends is stored as it is.
     */
    private String sdk_state;
    private String sdk_url;
    private String sdk_icon;
    private String sdk_bg_url;
    /**
     * Menu entries in the order of the JSON array; null when the key is absent.
     */
    private List<MenuFunctionInfo> function_lists;

    public String getSdk_state() {
        return sdk_state;
    }

    public void setSdk_state(String sdk_state) {
        this.sdk_state = sdk_state;
    }

    public String getSdk_url() {
        return sdk_url;
    }

    public void setSdk_url(String sdk_url) {
        this.sdk_url = sdk_url;
    }

    public String getSdk_icon() {
        return sdk_icon;
    }

    public void setSdk_icon(String sdk_icon) {
        this.sdk_icon = sdk_icon;
    }

    public String getSdk_bg_url() {
        return sdk_bg_url;
    }

    public void setSdk_bg_url(String sdk_bg_url) {
        this.sdk_bg_url = sdk_bg_url;
    }

    public List<MenuFunctionInfo> getFunction_lists() {
        return function_lists;
    }

    public void setFunction_lists(List<MenuFunctionInfo> function_lists) {
        this.function_lists = function_lists;
    }

    @Override
    public String toString() {
        // Prints every field; each menu entry prints through MenuFunctionInfo.toString, and a null
        // list prints as "null".
        return "FunctionInfo{" +
                "sdk_state='" + sdk_state + '\'' +
                ", sdk_url='" + sdk_url + '\'' +
                ", sdk_icon='" + sdk_icon + '\'' +
                ", sdk_bg_url='" + sdk_bg_url + '\'' +
                ", function_lists=" + function_lists +
                '}';
    }
}
