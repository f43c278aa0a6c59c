/*
 * Builds and sends the floating window's requests to two backend hosts, then passes the replies to
 * a caller or just logs them. getFunctionList, setUnreadState and getShareReward each put
 * "game_id", an "action" constant and a JSON "params" string into a Bundle. The JSON holds device
 * type, login account and fields for that action. They then issue a GET to the events host's
 * river_sdk/execute path. reportClick instead sends flat query fields to the data-collection
 * host's ps.gif. A reply counts as success only when its "result" is 1. Identity values are read
 * from the SDKInformation and UserInformation singletons at call time, so each request carries the
 * current login and role state.
 */
package com.lanrato.riversdk.global.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.global.constant.GlobalUrlConstant;

import org.json.JSONObject;

public class GlobalFloatViewUtils {

    public static final String TAG = GlobalFloatViewUtils.class.getSimpleName();

    // 显示支持与反馈
    public static final String SUPPORT = "support";

    // bind awards
    public static final String BIND_AWARD = "bind_award";

    // 序列号兑换
    public static final String SERIAL_EXCHANGE = "serial_exchange";

    // 显示fb分享
    public static final String FB_SHARE = "fb_share";

    // 清除红点
    public static final String CLEAR_RED_POINT = "clear_red_point";

    // 用户协议
    public static final String USER_POLICY = "user_policy";

    // 用户中心
    public static final String USER_CENTER = "user_center";

    // 强制展示浮窗按钮
    public static final String SHOW_WINDOW = "show_window";

    // 强制隐藏浮窗按钮
    public static final String HIDE_WINDOW = "hide_window";

    /**
     * Action value that getFunctionList sends to fetch the floating window's function list.
     */
    public static final String GET_SDK_PARAM = "get_sdk_param";

    // 自定义事件
    public static final String CUSTOM = "custom";

    // 上报浮窗打开交互
    public static final String OPEN_WINDOW = "open_window";

    /**
     * get浮窗所有功能
     *
     * @param context
     * @param callback
     */
    public static void getFunctionList(Context context, final ResultCallback<JSONObject> callback) {
        // PRODUCTID is read from the SDK config map on every call and sent as game_id.
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameId);
        JSONObject tempJSON = new JSONObject();
        // JSONObject.put declares a checked exception; a failure here is only printed, and the
        // request still goes out with the keys written before it.
        try {
            tempJSON.put("device", SDKInformation.getInstance().getDeviceType());
            tempJSON.put("user", UserInformation.getInstance().getLoginAccount());
            tempJSON.put("role_id", UserInformation.getInstance().getRoleId());
        }catch (Exception e){
            e.printStackTrace();
        }
        // The whole object is sent as one text parameter, e.g.
        // params={"device":…,"user":…,"role_id":…}.
        bundle.putString("params", tempJSON.toString());
        bundle.putString("action", GET_SDK_PARAM);
        String url = GlobalUrlConstant.getEventsHost() + "river_sdk/execute";
        // Maps the reply to the caller: result 1 calls onSuccess(1, data), any other result calls
        // onFailure with the reply's code and msg, and a transport error calls onError(10001,
        // error).
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                // A null response body is logged and then reported to the caller as an error.
                LogHelper.i(TAG, "getFunctionList[url = " + GET_SDK_PARAM + "] result = " + (paramObject == null ? "null" : paramObject.toString()));
                if (paramObject != null) {
                    // optInt gives 0 when "result" is missing or not numeric, so such a reply goes
                    // to onFailure; code likewise defaults to 0 and msg to an empty string.
                    int retValue = paramObject.optInt("result");
                    String msg = paramObject.optString("msg");
                    int code = paramObject.optInt("code");
                    if (retValue == 1) {
                        LogHelper.i(TAG, "getFunctionList[action = " + GET_SDK_PARAM + "] callbackSuccess!");
                        // optJSONObject yields null when "data" is absent or not an object, so
                        // onSuccess can receive null.
                        callback.onSuccess(1, paramObject.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "getFunctionList[action = " + GET_SDK_PARAM + "] fail! msg = " + msg);
                        callback.onFailure(code, msg);
                    }
                } else {
                    callback.onError(10001, "empty response");
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "getFunctionList[action = " + GET_SDK_PARAM + "] callbackError! msg = " + error);
                callback.onError(10001, error);
            }
        };
        RequestEntity requestEntity = new RequestEntity(bundle);
        // The application context is passed, so the request layer does not receive a short-lived
        // Activity that may have been given as the context.
        DoRequestUtil.getInstance().doGetRequest(context.getApplicationContext(), url, requestEntity, netCallback);
    }

    /**
     * 上报点击功能id事件
     *
     * @param context
     */
    public static void reportClick(Context context, String ext, String functionName, String functionType) {
        // Query keys: gid is the game, la the login account, id the fixed "1" and ext is passed
        // through. e1 carries functionType and e2 carries functionName, the reverse of the
        // parameter order.
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        Bundle bundle = new Bundle();
        bundle.putString("gid", gameId);
        bundle.putString("la", UserInformation.getInstance().getLoginAccount());
        bundle.putString("id", "1");
        bundle.putString("ext", ext);
        bundle.putString("e1", functionType);
        bundle.putString("e2", functionName);

        String url = GlobalUrlConstant.getCollectDataHost() + "ps.gif";
        // The reply is only logged and no caller callback exists, so the caller never learns
        // whether the click report succeeded.
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.i(TAG, "reportClick[url = " + url + "] result = " + (paramObject == null ? "null" : paramObject.toString()));
                if (paramObject != null) {
                    int retValue = paramObject.optInt("result");
                    String msg = paramObject.optString("msg");
                    int code = paramObject.optInt("code");
                    if (retValue == 1) {
                        LogHelper.i(TAG, "reportClick[url = " + url + "] callbackSuccess!");
                    } else {
                        LogHelper.i(TAG, "reportClick[url = " + url + "] fail! msg = " + msg);
                    }
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "reportClick[url = " + url + "] callbackError! msg = " + error);
            }
        };
        RequestEntity requestEntity = new RequestEntity(bundle);
        DoRequestUtil.getInstance().doGetRequest(context.getApplicationContext(), url, requestEntity, netCallback);
    }

    /**
     * 清除红点
     *
     * @param activity
     * @param configId
     */
    public static void setUnreadState(Activity activity, final String configId) {
        // Same envelope as getFunctionList, but the action is CLEAR_RED_POINT and config_id names
        // the item whose red point is cleared.
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameId);
        JSONObject tempJSON = new JSONObject();
        try {
            tempJSON.put("device", SDKInformation.getInstance().getDeviceType());
            tempJSON.put("user", UserInformation.getInstance().getLoginAccount());
            tempJSON.put("config_id", configId);
        }catch (Exception e){
            e.printStackTrace();
        }
        bundle.putString("params", tempJSON.toString());
        bundle.putString("action", CLEAR_RED_POINT);
        String url = GlobalUrlConstant.getEventsHost() + "river_sdk/execute";
        // The outcome is only logged, including the server's code on failure; the caller gets no
        // notice.
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.i(TAG, "setUnreadState[configId = " + configId + "] result = " + (paramObject == null ? "null" : paramObject.toString()));
                if (paramObject != null) {
                    int retValue = paramObject.optInt("result");
                    String msg = paramObject.optString("msg");
                    int code = paramObject.optInt("code");
                    if (retValue == 1) {
                        LogHelper.i(TAG, "setUnreadState[configId = " + configId + "] callbackSuccess!");
                    } else {
                        LogHelper.i(TAG, "setUnreadState[configId = " + configId + "] fail! msg = " + msg + " code = " + code);
                    }
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.i(TAG, "setUnreadState[configId = " + configId + "] callbackError! msg = " + error);
            }
        };
        RequestEntity requestEntity = new RequestEntity(bundle);
        // The activity itself is passed here, not its application context as in the other methods.
        DoRequestUtil.getInstance().doGetRequest(activity, url, requestEntity, netCallback);
    }

    /**
     * 领取fb分享奖励
     * @param context
     * @param roleData
     * @param callback
     */
    public static void getShareReward(Context context, RoleData roleData, final ResultCallback<JSONObject> callback) {
        // Same envelope with action FB_SHARE, carrying the role fields needed to grant the share
        // reward.
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameId);
        JSONObject tempJSON = new JSONObject();
        try {
            tempJSON.put("device", SDKInformation.getInstance().getDeviceType());
            tempJSON.put("user", UserInformation.getInstance().getLoginAccount());
            // A null roleData still sends all four role keys, as empty strings, e.g.
            // {"role_name":"","role_id":"","role_level":"","sid":""}.
            tempJSON.put("role_name", roleData == null ? "" : roleData.getRoleName());
            tempJSON.put("role_id", roleData == null ? "" : roleData.getRoleId());
            tempJSON.put("role_level", roleData == null ? "" : roleData.getRoleLevel());
            tempJSON.put("sid", roleData == null ? "" : roleData.getServerId());
        }catch (Exception e){
            e.printStackTrace();
        }
        bundle.putString("params", tempJSON.toString());
        bundle.putString("action", FB_SHARE);
        String url = GlobalUrlConstant.getEventsHost() + "river_sdk/execute";
        // Reply handling matches getFunctionList. Result 1 forwards "data" to onSuccess, other
        // results go to onFailure, and a null reply or transport error goes to onError with 10001.
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.i(TAG, "doRequest[url = " + GET_SDK_PARAM + "] result = " + (paramObject == null ? "null" : paramObject.toString()));
                if (paramObject != null) {
                    int retValue = paramObject.optInt("result");
                    String msg = paramObject.optString("msg");
                    int code = paramObject.optInt("code");
                    if (retValue == 1) {
                        LogHelper.i(TAG, "getShareReward" + " callbackSuccess!");
                        callback.onSuccess(1, paramObject.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "getShareReward" +" fail! msg = " + msg);
                        callback.onFailure(code, msg);
                    }
                } else {
                    callback.onError(10001, "empty response");
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "getShareReward" + " callbackError! msg = " + error);
                callback.onError(10001, error);
            }
        };
        RequestEntity requestEntity = new RequestEntity(bundle);
        DoRequestUtil.getInstance().doGetRequest(context.getApplicationContext(), url, requestEntity, netCallback);
    }

}
