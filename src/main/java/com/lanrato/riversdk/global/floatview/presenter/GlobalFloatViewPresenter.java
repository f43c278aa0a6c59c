/*
 * Implements the float-view presenter. It loads the function menu from the server, parses it with
 * Gson, and caches both the menu and its web URL in GlobalLoginDao. It also handles logo and
 * menu-item clicks. A menu-item click clears that item's red point, reports it as read, re-caches
 * the FunctionInfo, records a click statistic, and then opens the item's link in a browser or web
 * view according to its open mode. Red-point state lives in the FunctionInfo objects that callers
 * pass back in, so clearing a flag changes the caller's copy before it is cached again.
 */
package com.lanrato.riversdk.global.floatview.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.floatview.presenter.IFloatViewPresenter;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.floatview.GameHelperActivity;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.utils.GlobalFloatViewUtils;
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @desc 浮标逻辑
 */
public class GlobalFloatViewPresenter implements IFloatViewPresenter {

    /**
     * Log tag used by every log call in this presenter.
     */
    public static final String TAG = GlobalFloatViewPresenter.class.getSimpleName();

    //界面点击统计
    @Override
    public void statisticClick(Activity activity, String ext, String function_name, String functionType) {

        // Every click is tracked with the monitor, even when functionType is empty; only the
        // server report below depends on functionType.
        Map<String, Object> floatviewClickMap = new HashMap<>();
        floatviewClickMap.put("functionName", function_name);
        floatviewClickMap.put("functionType", functionType);
        RiverDataMonitor.getInstance().trackFloatviewClickEvent(floatviewClickMap);

        LogHelper.w(TAG, "statisticClick ext=" + ext + " function_name=" + function_name + " functionType=" + functionType);

        // Server-side reporting is skipped when functionType is empty, so such clicks reach only
        // the local monitor.
        if (!StringVerifyUtil.isEmpty(functionType)) {
            GlobalFloatViewUtils.reportClick(activity, ext, function_name, functionType);
        }
    }

    /**
     * Opens GameHelperActivity without reading functionInfo and always reports the click as
     * handled.
     */
    @Override
    public boolean onLogoClick(Activity activity, FunctionInfo functionInfo) {
        Intent intent = new Intent(activity, GameHelperActivity.class);
        activity.startActivity(intent);
        return true;
    }

    //获取logo上是否有小红点的判断
    @Override
    public boolean getLogoRedPointState(FunctionInfo functionInfo) {
        // Returns false for a null info or an empty list. Otherwise it returns true as soon as any
        // item's HAS_RED_POINT equals exactly "1", so "0", null or any other value never lights
        // the logo.
        if (functionInfo == null ||
                functionInfo.getFunction_lists() == null ||
                functionInfo.getFunction_lists().size() == 0) {
            return false;

        }
        // Stops at the first match; for example, flags "0","1","1" return true at index 1.
        int len = functionInfo.getFunction_lists().size();
        for (int i = 0; i < len; i++) {
            if ("1".equals(functionInfo.getFunction_lists().get(i).getHAS_RED_POINT())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the menu asynchronously. The caller's callback gets onSuccess with status 1 and the
     * parsed FunctionInfo, or the underlying failure or error forwarded unchanged, or onError with
     * code 0 for a null body or a parse exception.
     */
    @Override
    public void getFunsList(final Context context, final ResultCallback<FunctionInfo> callback) {
        GlobalFloatViewUtils.getFunctionList(context, new ResultCallback<JSONObject>() {

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {

                LogHelper.i(TAG, "getFunsList onSuccess statusCode = " + statusCode + " jsonObject = " + (jsonObject == null ? "null" : jsonObject.toString()));
                // A null body is reported through onError with code 0, the same code a parse
                // exception gets below.
                if (jsonObject == null) {
                    callback.onError(0, "server error!!!");
                    return;
                }

                //数据解析
                Gson gson = new Gson();
                FunctionInfo functionInfo = null;
                try {
                    // Parses the whole body via its string form; any exception returns before
                    // caching, so nothing is written to GlobalLoginDao on a parse error.
                    functionInfo = gson.fromJson(jsonObject.toString(), FunctionInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(0, e.toString());
                    return;
                }

                // 缓存页面跳转地址
                if (functionInfo != null) {
                    // The null check guards only the caching; onSuccess below is still called with
                    // whatever Gson returned, null included.
                    GlobalLoginDao.getInstance().setWebFloatViewUrl(context, functionInfo.getSdk_url());

                    GlobalLoginDao.getInstance().setFloatViewFunInfo(context, functionInfo);
                }

                // Success status is always 1 here, whatever statusCode the request returned.
                callback.onSuccess(1, functionInfo);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "getFunsList onFailure statusCode = " + statusCode + " error msg = " + errorMsg);
                // Failures are logged and forwarded with their original code and message.
                callback.onFailure(statusCode, errorMsg);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.e(TAG, "getFunsList onError code=" + code + " msg = " + msg);
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Returns false with no side effects when either argument is null. Otherwise it always returns
     * true, even when the open mode is neither "browser" nor "webview" and no page opens.
     */
    @Override
    public boolean onItemClick(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo functionInfoInner) {

        if (functionInfo != null && functionInfoInner != null) {

            String functionType = functionInfoInner.getFUNCTION_TYPE();
            String functionOpen = functionInfoInner.getFUNCTION_OPEN();
            String functionName = functionInfoInner.getFUNCTION_NAME();
            String forward_link = functionInfoInner.getFORWARD_LINK();

            Bundle bundle = new Bundle();
            // The forward link travels under the "url" key to both the browser and the web-view
            // openers.
            bundle.putString("url", forward_link);

            // The red point is cleared and re-cached before the statistic and before any page
            // opens.
            updateRedPointState(activity, functionInfo, functionInfoInner);

            //功能点击统计
            statisticClick(activity, "1", functionName, functionType);

            // Open-mode matching is exact and case-sensitive; any other value skips opening, but
            // the click has already been counted.
            if ("browser".equals(functionOpen)) {
                GlobalWebViewUtil.openBrowser(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle);
            } else if ("webview".equals(functionOpen)) {
                GlobalWebViewUtil.openWebView(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle);
            }
            return true;
        }

        return false;
    }

    //更新红点状态
    private void updateRedPointState(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo functionInfoInner) {

        //更新红点状态
        if (functionInfoInner != null) {
            // Only a flag of exactly "1" triggers work, so repeat clicks on an already-read item
            // cause no read report and no cache write. The flag is cleared on the passed item
            // object before functionInfo is re-cached.
            if ("1".equals(functionInfoInner.getHAS_RED_POINT())) {
                functionInfoInner.setHAS_RED_POINT("0");
                setUnreadState(activity, functionInfoInner.getFUNCTION_CONFIG_ID());
                updateFunctionInfo(activity, functionInfo);
            }
        }
    }

    /**
     * 设置已读状态
     */
    public void setUnreadState(Activity activity, String configId) {
        LogHelper.w(TAG, "setUnreadState configId=" + configId);
        // When called from updateRedPointState, an empty config id skips the read report even
        // though the local flag has already been cleared.
        if (!StringVerifyUtil.isEmpty(configId)) {
            GlobalFloatViewUtils.setUnreadState(activity, configId);
        }
    }

    /**
     * 更新浮标数据
     */
    private void updateFunctionInfo(Activity activity, FunctionInfo functionInfo) {
        // Overwrites the cached FunctionInfo with the in-memory object passed in, including any
        // red points cleared on it.
        GlobalLoginDao.getInstance().setFloatViewFunInfo(activity, functionInfo);
    }
}
