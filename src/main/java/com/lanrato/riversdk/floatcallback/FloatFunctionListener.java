/*
 * Callback contract for the floating ball's function menu: it decides whether any entry shows a
 * red dot, handles clicks on top-level items and their submenu items, reports entry clicks, and
 * shows custom messages. The click handlers return a boolean result.
 */
package com.lanrato.riversdk.floatcallback;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

/**
 * 悬浮球功能列表加载、展示与点击监听
 */
public interface FloatFunctionListener {
    /**
     * Returns nothing directly; the function list arrives through the given RequestCallback.
     */
    @Deprecated
    void getFunctionList(Context context, RequestCallback<FunctionInfo> requestCallback);

    /**
     * 功能列表中是否有需要展示红点的项
     */
    boolean hasRedPoint(FunctionInfo functionInfo);

    /**
     * 处理一级功能项点击事件。
     *
     * @param activity     当前 Activity
     * @param functionInfo 被点击的悬浮球一级功能项配置对象
     */
    boolean onFunctionClick(Activity activity, FunctionInfo functionInfo);

    /** 处理二级子功能项点击事件。 */
    boolean onMenuItemClick(Activity activity, FunctionInfo parentFunction, MenuFunctionInfo menuFunctionInfo);

    /** 上报功能入口点击，functionType 为空时不上报。 */
    void statisticClick(Activity activity, String fromType, String functionName, String functionType);

    /** 自定义消息展示。 */
    void showMessage(Activity activity, String functionType, String title, String message);
}
