/*
 * Handles clicks and data for the floating ball and its side menu. A LOGO click opens the account
 * center webview and records a game_ball event. A menu click clears that item's red point, reports
 * the click through SdkActions, then opens the item's link in a browser-style or webview page.
 * getFunctionList fetches SDK parameters, parses them into FunctionInfo, stores the URL and info
 * through GlobalLoginDao, then hands the result back. hasRedPoint and handleRedPoint read and
 * update the same per-item red-point flags that get saved there.
 */
package com.lanrato.riversdk.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.GsonUtil;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.CommonAlertDialog;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.account.GlobalLoginDao;
import com.lanrato.riversdk.d1.SdkActions;
import com.lanrato.riversdk.floatcallback.FloatFunctionListener;
import com.lanrato.riversdk.webparams.GlobalWebViewUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 悬浮球 LOGO 与菜单点击的处理
 */
public class GlobalFloatViewPresenter implements FloatFunctionListener {

    public static final String TAG = "a";
    public static final String USER_CENTER_TYPE = "user_center";

    /**
     * 点击 LOGO，打开用户中心
     */
    @Override
    public boolean onFunctionClick(Activity activity, FunctionInfo functionInfo) {

        // A click flagged as a fast repeat is dropped, yet true is still returned so the click
        // counts as handled.
        if (CommonUtils.isFastRepeatClick()) {
            LogHelper.w(TAG, "GlobalFloatViewPresenter onFunctionClick" + " click too fast!");
            return true;
        }

        // The account center opens first and the click event is reported afterwards.
        openAccountCenter(activity);

        trackGameBallClick();
        return true;
    }

    /**
     * 监控 点击游戏球
     */
    private void trackGameBallClick() {
        // Capacity 1 matches the single property put below.
        Map<String, Object> properties = new HashMap<>(1);
        properties.put("button", "game_ball");
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "floatview", properties);
    }

    /**
     * 判断是否有红点
     */
    @Override
    public boolean hasRedPoint(FunctionInfo functionInfo) {
        // A null info, a null list or an empty list all mean no red point.
        if (functionInfo == null || functionInfo.getFunction_lists() == null || functionInfo.getFunction_lists().size() == 0) {
            return false;
        }

        int menuSize = functionInfo.getFunction_lists().size();

        for (int i = 0; i < menuSize; i++) {
            MenuFunctionInfo menuFunctionInfo = functionInfo.getFunction_lists().get(i);
            // Returns on the first item whose flag is "1"; for flags "0","1","0" it returns true
            // at index 1. Calling equals on the literal keeps a null flag from throwing.
            if ("1".equals(menuFunctionInfo.getHAS_RED_POINT())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param functionInfo
     * @param menuFunctionInfo
     */
    private void handleRedPoint(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo menuFunctionInfo) {
        if (menuFunctionInfo == null) {
            return;
        }
        // Only an item still flagged "1" is changed, so repeated clicks on the same item report
        // the read state once.
        if ("1".equals(menuFunctionInfo.getHAS_RED_POINT())) {

            // The flag is cleared in memory before saving, so the stored FunctionInfo no longer
            // carries this red point.
            menuFunctionInfo.setHAS_RED_POINT("0");
            setUnreadState(activity, menuFunctionInfo.getFUNCTION_CONFIG_ID());
            openFunctionDetail(activity, functionInfo); //更新红点后再保存功能信息，将红点去掉
        }
    }

    /**
     * 保存最新的功能信息
     *
     * @param functionInfo
     */
    private void openFunctionDetail(Activity activity, FunctionInfo functionInfo) {
        GlobalLoginDao.getInstance().saveFloatViewFunInfo(activity, functionInfo);
    }

    /**
     * 上报功能入口点击
     *
     * @param fromType
     * @param function_name
     * @param function_type 为空时不上报
     */
    @Override
    public void statisticClick(Activity activity, String fromType, String function_name, String function_type) {
        LogHelper.w(TAG, "statisticClick ext=" + fromType + " function_name=" + function_name + " functionType=" + function_type);
        if (StringUtils.isEmpty(function_type)) {
            return;
        }

        SdkActions.runFunction(activity, fromType, function_name, function_type);
    }


    /**
     * 获取功能列表
     *
     * @param callback
     */
    @Override
    public void getFunctionList(final Context context, final RequestCallback<FunctionInfo> callback) {
        
        SdkActions.getSdkParam(context, new RequestCallback<JSONObject>() {

            @Override
            public void onError(int errorCode, String error) {

                LogHelper.e(TAG, "getFunsList onError code=" + errorCode + " msg = " + error);
                callback.onError(errorCode, error);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "getFunsList onFailure statusCode = " + statusCode + " error msg = " + errorMsg);
                callback.onFailure(statusCode, errorMsg);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                LogHelper.i(TAG, "getFunsList onSuccess statusCode = " + statusCode + " jsonObject = " + StringUtils.valueOf(response));

                // A null response is reported as error code 0 with a fixed message, and onSuccess
                // is not called.
                if (response == null) {
                    callback.onError(0, "server error!!!");
                    return;
                }

                Gson gson = GsonUtil.getGson();
                FunctionInfo functionInfo = null;
                // A parse failure goes to onError with code 0 and the exception text, and returns
                // before anything is saved.
                try {
                    functionInfo = gson.fromJson(response.toString(), FunctionInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();

                    callback.onError(0, e.toString());
                    
                    return;
                }

                // Saving happens before the callback, so code reading GlobalLoginDao from the
                // callback already sees the new URL and info.
                if (functionInfo != null)
                {
                    GlobalLoginDao.getInstance().setFloatViewUrl(context,functionInfo.getSdk_url());

                    GlobalLoginDao.getInstance().saveFloatViewFunInfo(context, functionInfo);
                }


                // Success is reported with code 1 here, whatever statusCode the request returned.
                callback.onSuccess(1,functionInfo);
            }
        });
    }

    /**
     * 侧边栏的点击事件
     *
     * @param menuFunctionInfo
     */
    @Override
    public boolean onMenuItemClick(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo menuFunctionInfo) {

        // This is the only path that returns false; every other path returns true.
        if (functionInfo == null || menuFunctionInfo == null) {
            return false;
        }
        //跳转
        String function_type = menuFunctionInfo.getFUNCTION_TYPE(); //跳转类型
        String function_open = menuFunctionInfo.getFUNCTION_OPEN(); // 打开方式 browser / webview
        String function_name = menuFunctionInfo.getFUNCTION_NAME();
        String forward_link = menuFunctionInfo.getFORWARD_LINK();
        Bundle bundle = new Bundle();
        // Both open modes read the link from the "url" key of this bundle.
        bundle.putString("url", forward_link);

        //处理红点
        handleRedPoint(activity, functionInfo, menuFunctionInfo);

        //功能统计
        statisticClick(activity, "1", function_name, function_type);

        //用户中心
        if (USER_CENTER_TYPE.equals(menuFunctionInfo.getFUNCTION_TYPE())) {
            // User center items also send an "open" event, as the LOGO click does.
            RiverDataMonitor.getInstance().trackUserCenter("open");
        }

        // A FUNCTION_OPEN value other than browser or webview opens nothing, though the red point
        // and statistics above have already been handled.
        if ("browser".equals(function_open)) {
            GlobalWebViewUtil.launch(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle);
        } else if ("webview".equals(function_open)) {
            // Webview mode adds transparent, toolbar-less options under WEBVIEW_OPTIONS, while
            // browser mode passes only the URL.
            WebviewOptions webviewOptions = new WebviewOptions();
            webviewOptions.setTransparent(true);
            webviewOptions.setBackToFinish(true);
            webviewOptions.setHideToolbar(true);
            bundle.putParcelable("WEBVIEW_OPTIONS", webviewOptions);

            GlobalWebViewUtil.open(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle);
        }

        return true;
    }

    /**
     * 打开用户中心
     */
    private void openAccountCenter(Activity activity) {
        Bundle bundle = new Bundle();

        // Unlike the menu webview, the account page also hides the progress bar and shows a
        // progress dialog instead.
        WebviewOptions webviewOptions = new WebviewOptions();
        webviewOptions.setTransparent(true);
        webviewOptions.setBackToFinish(true);
        webviewOptions.setHideToolbar(true);
        webviewOptions.setHideProgressBar(true);
        webviewOptions.setShowProgressDialog(true);
        bundle.putParcelable("WEBVIEW_OPTIONS", webviewOptions);
        GlobalWebViewUtil.open(activity, WebViewUtil.WebType.ACCOUNT, bundle);
        RiverDataMonitor.getInstance().trackUserCenter("open");
    }

    /**
     * 以对话框展示消息，activity 无效时不展示
     */
    @Override
    public void showMessage(Activity activity, String functionType, String title, String message) {
        LogHelper.i(TAG, "showMessage functionType=" + functionType + " title=" + title);
        if (!CommonUtils.isValidActivity(activity)) {
            return;
        }
        new CommonAlertDialog(activity).setTitle(title).setContent(message).show();
    }

    /**
     * 上报已读的功能配置id，为空时不上报
     */
    public void setUnreadState(Activity activity, String function_id) {
        LogHelper.w(TAG, "setUnreadState configId=" + function_id);
        if (StringUtils.isEmpty(function_id)) {
            return;
        }
        // Reached from handleRedPoint after the local flag is cleared; an empty id skips this
        // report, but the flag stays cleared locally.
        SdkActions.clearRedPoint(activity, function_id);
    }
}
