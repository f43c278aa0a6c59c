/*
 * Gson bean for one float ball menu entry; the upper-case field names are the JSON keys, so they
 * must stay as they are for parsing and saving to keep working. Nothing is validated or defaulted,
 * so any field is null when the server leaves its key out, and readers must allow for that.
 */
package com.lanrato.riversdk.core.floatview.model;

import java.util.Map;

/**
 * 悬浮球菜单中的一项功能，字段名与服务端返回的 JSON 键一致。
 * HAS_RED_POINT 为 "1" 时显示红点；FUNCTION_OPEN 为 browser 或 webview。
 */
public class MenuFunctionInfo {

    private String FUNCTION_CONFIG_ID;
    private String FUNCTION_NAME;
    private String FUNCTION_TYPE;
    /**
     * A plain string rather than an enum, so an unexpected value is still stored as it is.
     */
    private String FUNCTION_OPEN;
    private String FUNCTION_ICON;
    private String FORWARD_LINK;
    private String HAS_RED_POINT;
    // 默认展示的名称
    private String FUNCTION_LANG_NAME_CHOOSE;
    // 语言 -> 名称
    private Map<String, String> FUNCTION_LANG_NAME;

    public String getFUNCTION_CONFIG_ID() {
        return FUNCTION_CONFIG_ID;
    }

    public void setFUNCTION_CONFIG_ID(String FUNCTION_CONFIG_ID) {
        this.FUNCTION_CONFIG_ID = FUNCTION_CONFIG_ID;
    }

    public String getFUNCTION_NAME() {
        return FUNCTION_NAME;
    }

    public void setFUNCTION_NAME(String FUNCTION_NAME) {
        this.FUNCTION_NAME = FUNCTION_NAME;
    }

    public String getFUNCTION_TYPE() {
        return FUNCTION_TYPE;
    }

    public void setFUNCTION_TYPE(String FUNCTION_TYPE) {
        this.FUNCTION_TYPE = FUNCTION_TYPE;
    }

    public String getFUNCTION_OPEN() {
        return FUNCTION_OPEN;
    }

    public void setFUNCTION_OPEN(String FUNCTION_OPEN) {
        this.FUNCTION_OPEN = FUNCTION_OPEN;
    }

    public String getFUNCTION_ICON() {
        return FUNCTION_ICON;
    }

    public void setFUNCTION_ICON(String FUNCTION_ICON) {
        this.FUNCTION_ICON = FUNCTION_ICON;
    }

    public String getFORWARD_LINK() {
        return FORWARD_LINK;
    }

    public void setFORWARD_LINK(String FORWARD_LINK) {
        this.FORWARD_LINK = FORWARD_LINK;
    }

    public String getHAS_RED_POINT() {
        return HAS_RED_POINT;
    }

    public void setHAS_RED_POINT(String HAS_RED_POINT) {
        this.HAS_RED_POINT = HAS_RED_POINT;
    }

    public String getFUNCTION_LANG_NAME_CHOOSE() {
        return FUNCTION_LANG_NAME_CHOOSE;
    }

    public void setFUNCTION_LANG_NAME_CHOOSE(String FUNCTION_LANG_NAME_CHOOSE) {
        this.FUNCTION_LANG_NAME_CHOOSE = FUNCTION_LANG_NAME_CHOOSE;
    }

    /**
     * Returns the parsed map itself, not a copy, so changes made through it alter this entry.
     */
    public Map<String, String> getFUNCTION_LANG_NAME() {
        return FUNCTION_LANG_NAME;
    }

    /**
     * Keeps the given map reference without copying it.
     */
    public void setFUNCTION_LANG_NAME(Map<String, String> FUNCTION_LANG_NAME) {
        this.FUNCTION_LANG_NAME = FUNCTION_LANG_NAME;
    }

    @Override
    public String toString() {
        // Leaves out FUNCTION_LANG_NAME_CHOOSE and FUNCTION_LANG_NAME, so logs of an entry do not
        // show its localized names.
        return "MenuFunctionInfo{" +
                "FUNCTION_CONFIG_ID='" + FUNCTION_CONFIG_ID + '\'' +
                ", FUNCTION_NAME='" + FUNCTION_NAME + '\'' +
                ", FUNCTION_TYPE='" + FUNCTION_TYPE + '\'' +
                ", FUNCTION_OPEN='" + FUNCTION_OPEN + '\'' +
                ", FUNCTION_ICON='" + FUNCTION_ICON + '\'' +
                ", FORWARD_LINK='" + FORWARD_LINK + '\'' +
                ", HAS_RED_POINT='" + HAS_RED_POINT + '\'' +
                '}';
    }
}
