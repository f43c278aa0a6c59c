/*
 * Calls the SDK's server-side "execute" endpoint for named actions. Each call builds a Bundle
 * holding game_id, an action name and a JSON "params" string, then sends it as a GET through
 * DoRequestUtil to the URL DiagnosisConfig resolves for "river_sdk/execute". For the two methods
 * that take a RequestCallback, a response with result == 1 goes to onSuccess(1, data), any other
 * result goes to onFailure(code, msg), and a transport error or null response goes to
 * onError(10001, ...). clearRedPoint sends the same kind of request but only logs the outcome, and
 * runFunction does nothing.
 */
package com.lanrato.riversdk.d1;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.host2.DiagnosisConfig;

import org.json.JSONObject;

/**
 * @ClassName: SdkActions
 */

public class SdkActions {
    /**
     * Log tag shared by every LogHelper call in this class.
     */
    public static final String TAG = "a";

    /** 获取sdk参数 */
    public static final String GET_SDK_PARAM_ACTION = "get_sdk_param";

    /** 清除红点 */
    public static final String CLEAR_RED_POINT_ACTION = "clear_red_point";

    /** fb分享获取奖励 */
    public static final String FB_SHARE_ACTION = "fb_share";

    /**
     * Of the action names declared here, only get_sdk_param, fb_share and clear_red_point are sent
     * by methods in this class.
     */
    public static final String SHOW_WINDOW_ACTION = "show_window";

    public static final String OPEN_WINDOW_ACTION = "open_window";

    public static final String HIDE_WINDOW_ACTION = "hide_window";

    /** 打开客服界面 */
    public static final String SUPPORT_ACTION = "support";

    /** 打开兑换码界面 */
    public static final String SERIAL_EXCHANGE_ACTION = "serial_exchange";

    /** 打开账号管理中心界面 */
    public static final String USER_CENTER_ACTION = "user_center";

    /** 打开隐私条款 */
    public static final String USER_POLICY_ACTION = "user_policy";

    public static final String BIND_AWARD_ACTION = "bind_award";

    /** 预留FuntionName 自定义 */
    public static final String CUSTOM_ACTION = "custom";

    /**
     * 获取SDK参数名
     * @param context
     * @param callback
     */
    @Deprecated
    public static void getSdkParam(Context context, final RequestCallback<JSONObject> callback){
        // The product id read from the config map under "PRODUCTID" is sent as game_id.
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        // The role fields come from the shared UserInfoStore, so they reflect whatever role was
        // last stored there.
        String roleId = UserInfoStore.getInstance().getRoleId();
        String serverId = UserInfoStore.getInstance().getServerId();
        String roleLevel = UserInfoStore.getInstance().getRoleLevel();
        String roleName = UserInfoStore.getInstance().getRoleName();

        Bundle extraData = new Bundle();
        extraData.putString("game_id", productId);

        // Device, login account and role id are nested in one JSON object and later sent as a
        // single string entry. A failed put is only printed, so the request still goes out with
        // whatever keys were added.
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("device", SDKInformation.getInstance().getDeviceIdentifier());
            paramsJson.put("user", UserInfoStore.getInstance().getLoginAccount());
            // The role id appears both inside params and as the top-level roleId entry.
            paramsJson.put("role_id", UserInfoStore.getInstance().getRoleId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        extraData.putString("params", paramsJson.toString());
        extraData.putString("action", GET_SDK_PARAM_ACTION);
        extraData.putString("roleId", roleId);
        extraData.putString("roleLevel", roleLevel);
        extraData.putString("serverId", serverId);
        extraData.putString("roleName", roleName);

        // The same endpoint path is used by all three request methods; only the action and params
        // differ.
        String url = DiagnosisConfig.getInstance().getUrl(7, "river_sdk/execute");

        ResultCallback<JSONObject> resultCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "getFunctionList[action = "+GET_SDK_PARAM_ACTION+"] callbackError! msg = " + error);
                // Transport errors are passed on as code 10001 with the raw error text.
                callback.onError(10001, error);
            }
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "getFunctionList[url = "+GET_SDK_PARAM_ACTION+"] result = " + StringUtils.toJsonString(result));
                // A null result is reported to the caller as an error.
                if (result != null) {
                    // optInt returns 0 when "result" is missing or not a number, so such a
                    // response counts as a failure. In that case code is also 0 and msg is ""
                    // unless the server sent them.
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    int code = result.optInt("code");
                    if (resultCode == 1) {
                        LogHelper.i(TAG, "getFunctionList[action = "+GET_SDK_PARAM_ACTION+"] callbackSuccess!");
                        // optJSONObject returns null when "data" is missing or not an object, so
                        // onSuccess can receive null.
                        JSONObject data = result.optJSONObject("data");
                        // The success code passed on is always 1, not the server's "code" field.
                        callback.onSuccess(1,data);
                    } else {
                        LogHelper.i(TAG, "getFunctionList[action = "+GET_SDK_PARAM_ACTION+"] fail! msg = " + msg);
                        callback.onFailure(code, msg);
                    }
                } else {
                    callback.onError(10001, "empty response");
                }
            }
        };
        RequestEntity requestEntity = RequestEntity.obtain(extraData);
        // The application context is passed rather than the caller's, so context must be non-null.
        DoRequestUtil.getInstance().get(context.getApplicationContext(), url, requestEntity, resultCallback);
    }

    /**
     * 构建公共的参数
     * @return
     */
    public static Bundle buildCommonBundle(){
        // Builds the same role fields and params JSON as getSdkParam, but with no game_id or
        // action entry, so a caller must add those before sending.
        String roleId = UserInfoStore.getInstance().getRoleId();
        String serverId = UserInfoStore.getInstance().getServerId();
        String roleLevel = UserInfoStore.getInstance().getRoleLevel();
        String roleName = UserInfoStore.getInstance().getRoleName();

        Bundle extraData = new Bundle();

        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("device", SDKInformation.getInstance().getDeviceIdentifier());
            paramsJson.put("user", UserInfoStore.getInstance().getLoginAccount());
            paramsJson.put("role_id", UserInfoStore.getInstance().getRoleId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        extraData.putString("params", paramsJson.toString());
        extraData.putString("roleId", roleId);
        extraData.putString("roleLevel", roleLevel);
        extraData.putString("serverId", serverId);
        extraData.putString("roleName", roleName);

        // A new Bundle is returned on each call, so callers can add entries without affecting
        // later calls.
        return extraData;
    }

    /**
     * fb分享获取奖励的接口
     * @param context
     * @param roleData
     * @param callback
     */
    public static void shareToFacebook(Context context, RoleData roleData, final RequestCallback<JSONObject> callback){

        // Unlike getSdkParam, role data here comes from the roleData argument rather than
        // UserInfoStore, and no role fields are sent at the top level of the Bundle.
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");

        Bundle extraData = new Bundle();
        extraData.putString("game_id", productId);
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("device", SDKInformation.getInstance().getDeviceIdentifier());
            paramsJson.put("user", UserInfoStore.getInstance().getLoginAccount());
            // A null roleData sends empty strings for all four role fields instead of leaving them
            // out.
            paramsJson.put("role_name", roleData == null ? "" : roleData.getRoleName());
            paramsJson.put("role_id", roleData == null ? "" : roleData.getRoleId()); //角色id
            paramsJson.put("role_level", roleData == null ? "" : roleData.getRoleLevel()); //角色等级
            paramsJson.put("sid", roleData == null ? "" : roleData.getServerId()); //角色区服id
        } catch (Exception e) {
            e.printStackTrace();
        }

        extraData.putString("params", paramsJson.toString());
        extraData.putString("action", FB_SHARE_ACTION);

        // Same endpoint as the other actions; the server tells them apart by the "action" entry.
        String url = DiagnosisConfig.getInstance().getUrl(7, "river_sdk/execute");

        ResultCallback<JSONObject> resultCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "getShareReward callbackError! msg = " + error);
                // As in getSdkParam, transport errors become code 10001.
                callback.onError(10001, error);
            }
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "doRequest[url = "+GET_SDK_PARAM_ACTION+"] result = " + StringUtils.toJsonString(result));
                if (result != null) {
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    int code = result.optInt("code");
                    if (resultCode == 1) {
                        LogHelper.i(TAG, "getShareReward callbackSuccess!");
                        // A missing or non-object "data" reaches onSuccess as null.
                        JSONObject data = result.optJSONObject("data");
                        callback.onSuccess(1,data);
                    } else {
                        LogHelper.i(TAG, "getShareReward fail! msg = " + msg);
                        callback.onFailure(code, msg);
                    }
                } else {
                    // A null response is reported as an error with the text "empty response".
                    callback.onError(10001, "empty response");
                }
            }
        };
        RequestEntity requestEntity = RequestEntity.obtain(extraData);
        DoRequestUtil.getInstance().get(context.getApplicationContext(), url, requestEntity, resultCallback);

    }

    /**
     * 清除红点
     */
    public static void clearRedPoint(Activity context,final String configId){
        // Sends a clear_red_point request for one configId, with no role data and no callback. The
        // caller learns nothing of the outcome, which only appears in logs.
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");

        Bundle extraData = new Bundle();
        extraData.putString("game_id", productId);
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("device", SDKInformation.getInstance().getDeviceIdentifier());
            paramsJson.put("user", UserInfoStore.getInstance().getLoginAccount());
            // configId goes only inside params; a null configId drops the key from the JSON, since
            // org.json's put removes a key when given null.
            paramsJson.put("config_id", configId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        extraData.putString("params", paramsJson.toString());
        extraData.putString("action", CLEAR_RED_POINT_ACTION);

        String url = DiagnosisConfig.getInstance().getUrl(7, "river_sdk/execute");

        ResultCallback<JSONObject> resultCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                // Errors are logged at info level and are not reported anywhere else.
                LogHelper.i(TAG, "setUnreadState[configId = "+configId+"] callbackError! msg = " + error);
            }
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "setUnreadState[configId = "+configId+"] result = " + StringUtils.toJsonString(result));
                // A null response is ignored without a log line beyond the one above.
                if (result != null) {
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    int code = result.optInt("code");
                    if (resultCode == 1) {
                        LogHelper.i(TAG, "setUnreadState[configId = "+configId+"] callbackSuccess!");
                    } else {
                        LogHelper.i(TAG, "setUnreadState[configId = "+configId+"] fail! msg = " + msg+" code = "+code);
                    }
                }
            }
        };
        RequestEntity requestEntity = RequestEntity.obtain(extraData);
        // The Activity itself is passed as the context, unlike the other two requests, which pass
        // the application context.
        DoRequestUtil.getInstance().get(context, url, requestEntity, resultCallback);

    }

    /**
     * 已废弃, 不做任何处理
     */
    @Deprecated
    public static void runFunction(Context context, String ext, String functionName, String functionType){
    }



}
