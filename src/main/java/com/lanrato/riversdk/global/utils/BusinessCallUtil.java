/*
 * Static helpers, each of which sends one POST request to a game backend through DoRequestUtil and
 * translates the JSON reply into a ResultCallback. Most methods read game settings (PRODUCTID,
 * GAMECODE, SECRETKEY) from SDKInformation's config map and the account from UserInformation. They
 * put these into a Bundle wrapped by RequestEntity, and the signed calls add an MD5 sign over a
 * method-specific concatenation of fields. A reply whose result is 1 goes to onSuccess with code
 * 1, and other results go to onFailure or onError with code 0. Transport errors go to onError with
 * 10001, and a null reply body triggers no callback.
 */
package com.lanrato.riversdk.global.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.global.constant.GlobalUrlConstant;

import org.json.JSONObject;

/**
 * 业务接口调用工具类，单独调用某个业务，推送相关的
 */

public class BusinessCallUtil {
    public static final String TAG = "BusinessCallUtil";

    /**
     * Reports the player's chosen game server and role to the passport host's add_server endpoint,
     * signed with the account, uid and game code.
     */
    public static void reportServerCodeAndRoleInfo(Activity activity, String serverCode, String roleId,
                                                   String roleName, final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "reportServerCode serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName);
        //变量赋值
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String uid = UserInformation.getInstance().getUserId();
        // CommonUtils.getSystemTimeMillis gives the time as a String, so exactly the same text is
        // both hashed and sent as timeStamp.
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String mGameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String mGameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        // The sign is the MD5 of loginAccount + uid + gameCode + timeStamp + secretKey joined with
        // no separator. For example, acc, 42, gc, 123 and key k hash the string acc42gc123k. A
        // null field is concatenated as the text null, and reordering or dropping any part changes
        // the hash.
        String needMatching = loginAccount
                + uid
                + mGameCode
                + timeStamp
                + secretKey;
        String sign = MD5Util.getMd5(needMatching);

        Bundle bundle = new Bundle();
        // gameId is filled from the PRODUCTID config value, while GAMECODE is sent separately as
        // gameCode; only the sign carries the secret key's effect.
        bundle.putString("gameId", mGameId);
        bundle.putString("gameCode", mGameCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);
        bundle.putString("gameServerId", serverCode);
        bundle.putString("loginName", loginAccount);
        bundle.putString("uid", uid);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);

        RequestEntity httpRequestEntity = new RequestEntity(bundle);
        final String requestUrl = GlobalUrlConstant.getPassportHost() + "add_server";

        NetCallback<JSONObject> listener = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.w(TAG, "reportServerCodeAndRoleInfo callbackSuccess result:" + (paramObject == null ? "null" : paramObject.toString()));
                if (paramObject != null) {
                    // optInt returns 0 when result is missing or not a number, so such a reply is
                    // handled as a failure.
                    int result = paramObject.optInt("result");
                    String msg = paramObject.optString("msg");
                    // Success forwards the reply's data object with code 1; optJSONObject yields
                    // null when data is absent, so the callback may receive null here.
                    if (result == 1) {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo Enter Server Success!");
                        //回调
                        callback.onSuccess(1, paramObject.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo fail msg = " + msg);
                        // 请求失败
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String errString) {
                LogHelper.e(TAG, "reportServerCodeAndRoleInfo error :" + errString);
                // Transport-level errors use the fixed code 10001, kept apart from the 0 used when
                // the server answers with a result other than 1.
                callback.onError(10001, errString);
            }
        };

        // 发起网络请求
        DoRequestUtil.getInstance().doPostRequest(activity, requestUrl, httpRequestEntity, listener);
    }

    /**
     * Queries the store host's isMobileOpen2 endpoint for the given server, product and role, and
     * hands the data object of a result-1 reply to the callback.
     */
    public static void doGetThirdPaymentStatus(Activity activity,
                                        String serverId, String productId, String roleId, String roleName, String roleLevel, final ResultCallback<JSONObject> callback) {

        LogHelper.i(TAG, "doGetThirdPaymentStatus serverId = " + serverId
                    + " productId = " + productId
                    + " roleId = " + roleId
                    + " roleName = " + roleName
                    + " roleLevel:" + roleLevel
        );

        //变量赋值
        String mTimestamp = CommonUtils.getSystemTimeMillis();
        String mGameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String mGameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String deviceType = SDKInformation.getInstance().getDeviceType();
        String loginAccount = UserInformation.getInstance().getLoginAccount();

        Bundle bundle = new Bundle();
        bundle.putString("gameId", mGameId);
        bundle.putString("serverId", serverId);
        bundle.putString("roleLevel", roleLevel);

        bundle.putString("gameCode", mGameCode);
        bundle.putString("timeStamp", mTimestamp);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("productId", productId);
        bundle.putString("loginAccount", loginAccount);

        String netType = SDKInformation.getInstance().getNetType();
        // The sign order differs from the bundle order: secretKey + gameId + serverId + roleLevel
        // + deviceType + netType + productId + timestamp. deviceType and netType enter the hash
        // without being added to the bundle, while roleId, roleName, gameCode and loginAccount are
        // sent but not hashed.
        String needMatching = secretKey + mGameId + serverId + roleLevel + deviceType + netType + productId + mTimestamp;
        String sign = MD5Util.getMd5(needMatching);
        bundle.putString("sign", sign);

        RequestEntity httpRequestEntity = new RequestEntity(bundle);
        final String requestUrl = GlobalUrlConstant.getStoreHost() + "isMobileOpen2";

        NetCallback<JSONObject> listener = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.w(TAG, "doGetThirdPaymentStatus callbackSuccess result:" + (paramObject == null ? "null" : paramObject.toString()));
                if (paramObject != null) {
                    int result = paramObject.optInt("result");
                    String msg = paramObject.optString("msg");
                    JSONObject jData = paramObject.optJSONObject("data");
                    // Data is read before the check and passed even when it is null, as long as
                    // result is 1; any other result gives onFailure with code 0 and the reply's
                    // msg.
                    if (result == 1) {
                        callback.onSuccess(1, jData);
                    } else {
                        // 请求失败
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String errString) {
                LogHelper.e(TAG, "doGetThirdPaymentStatus error :" + errString);
                callback.onError(10001, errString);
            }
        };

        // 发起网络请求
        DoRequestUtil.getInstance().doPostRequest(activity, requestUrl, httpRequestEntity, false, listener);
    }

    /**
     * 请求游戏版本显示
     * @param activity activity
     * @param listener ResultCallback
     */
    public static void requestServerGameVerify(Activity activity, final ResultCallback<JSONObject> listener) {
        LogHelper.i(TAG, "requestServerGameVerify");

        String timeStamp = CommonUtils.getSystemTimeMillis();
        String mGameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String mGameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        // The sign input is gameId + timeStamp + secretKey; for example, gameId 5, timeStamp 123
        // and key k hash the string 5123k.
        String needMatching = mGameId
                + timeStamp
                + secretKey;
        String sign = MD5Util.getMd5(needMatching);

        Bundle bundle = new Bundle();
        bundle.putString("gameId", mGameId);
        bundle.putString("gameCode", mGameCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);

        RequestEntity httpRequestEntity = new RequestEntity(bundle);
        final String requestUrl = GlobalUrlConstant.getPassportHost() + "game_verify";

        NetCallback<JSONObject> callback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.w(TAG, "requestServerGameVerify callbackSuccess result:" + (paramObject == null ? "null" : paramObject.toString()));
                if (paramObject != null) {
                    int result = paramObject.optInt("result");
                    String msg = paramObject.optString("msg");
                    // Success needs both result 1 and a data object; result 1 without data also
                    // ends in onFailure with the reply's msg.
                    JSONObject dataObject = paramObject.optJSONObject("data");
                    if (result == 1 && dataObject != null) {
                        // On success the version is read and the listener receives the "data"
                        // object.
                        String versionName = dataObject.optString("version");
                        listener.onSuccess(1, dataObject);
                    } else {
                        // 请求失败
                        listener.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String errString) {
                LogHelper.e(TAG, "requestServerGameVerify error :" + errString);
                // As in the other methods, a network error reaches the listener's onError with
                // 10001 and the raw error string.
                listener.onError(10001, errString);
            }
        };

        // 发起网络请求
        DoRequestUtil.getInstance().doPostRequest(activity, requestUrl, httpRequestEntity, true, callback);
    }

    /**
     * 上传firebase token
     */
    public static void uploadFirebaseTokenToServer(Context context, String token, ResultCallback<String> listener) {
        LogHelper.i(TAG, "uploadTokenToServer");

        // Unlike the earlier calls, this request carries no timestamp and no sign.
        String mGameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String uid = UserInformation.getInstance().getUserId();
        // The project id is the app's gcm_defaultSenderId string resource, found by name through
        // ResourceUtils and then read with context.getString.
        String projectId = context.getString(ResourceUtils.getStringId(context, "gcm_defaultSenderId"));

        Bundle bundle = new Bundle();
        bundle.putString("gameId", mGameId);
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("devicePlate", "android");
        bundle.putString("firebaseToken", token);
        bundle.putString("userId", uid);
        bundle.putString("firebaseProjectId", projectId);

        RequestEntity httpRequestEntity = new RequestEntity(bundle);
        // This call goes to the events host rather than to the passport or store host.
        final String requestUrl = GlobalUrlConstant.getEventsHost() + "game_message/collect_token";

        NetCallback<JSONObject> callback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.w(TAG, "uploadFirebaseTokenToServer callbackSuccess result:" + (paramObject == null ? "null" : paramObject.toString()));
                if (paramObject != null) {
                    int result = paramObject.optInt("result");
                    String msg = paramObject.optString("msg");
                    JSONObject dataObject = paramObject.optJSONObject("data");
                    // Here a result other than 1 goes to onError with code 0, not to onFailure,
                    // and success passes the reply's msg string rather than the data object.
                    if (result == 1) {
                        // 请求成功
                        listener.onSuccess(1, msg);
                    } else {
                        // 请求失败
                        listener.onError(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String errString) {
                LogHelper.e(TAG, "uploadFirebaseTokenToServer error :" + errString);
                listener.onError(10001, errString);
            }
        };

        // 发起网络请求
        DoRequestUtil.getInstance().doPostRequest(context, requestUrl, httpRequestEntity, false, callback);
    }

    /**
     * statistic notification click
     * @param context context used for the request
     * @param sendId id
     * @param listener callback
     */
    public static void statisticNotificationClick(Context context, String sendId, ResultCallback<String> listener) {
        LogHelper.i(TAG, "statisticNotificationClick");

        Bundle bundle = new Bundle();
        // Only the send id is posted, under the upper-case key SEND_ID, with no game id, account,
        // timestamp or sign.
        bundle.putString("SEND_ID", sendId);

        RequestEntity httpRequestEntity = new RequestEntity(bundle);
        // Notification opens are counted by the events host's game_message/open_times endpoint.
        final String requestUrl = GlobalUrlConstant.getEventsHost() + "game_message/open_times";

        NetCallback<JSONObject> callback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.w(TAG, "statisticNotificationClick callbackSuccess result:" + (paramObject == null ? "null" : paramObject.toString()));
                if (paramObject != null) {
                    int result = paramObject.optInt("result");
                    String msg = paramObject.optString("msg");
                    JSONObject dataObject = paramObject.optJSONObject("data");
                    // Uses the same mapping as the token upload: result 1 gives msg through
                    // onSuccess, and any other result gives onError with code 0.
                    if (result == 1) {
                        // 请求成功
                        listener.onSuccess(1, msg);
                    } else {
                        // 请求失败
                        listener.onError(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String errString) {
                LogHelper.e(TAG, "statisticNotificationClick error :" + errString);
                listener.onError(10001, errString);
            }
        };

        // 发起网络请求
        DoRequestUtil.getInstance().doPostRequest(context, requestUrl, httpRequestEntity, false, callback);
    }

    /**
     * Fetches SDK settings from the events host's sdkInit endpoint using only the game id,
     * unsigned, and passes the data object of a result-1 reply to onSuccess.
     */
    public static void requestSDKConfig(Context context, final ResultCallback<JSONObject> listener) {
        LogHelper.i(TAG, "requestSDKConfig");

        String mGameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");

        Bundle bundle = new Bundle();
        bundle.putString("gameId", mGameId);

        RequestEntity httpRequestEntity = new RequestEntity(bundle);
        final String requestUrl = GlobalUrlConstant.getEventsHost() + "sdkInit";

        NetCallback<JSONObject> callback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.w(TAG, "requestSDKConfig callbackSuccess result:" + (paramObject == null ? "null" : paramObject.toString()));
                if (paramObject != null) {
                    int result = paramObject.optInt("result");
                    String msg = paramObject.optString("msg");
                    JSONObject dataObject = paramObject.optJSONObject("data");
                    // A result other than 1 goes to onError with code 0. On success the data
                    // object can still be null, because optJSONObject returns null when the key is
                    // missing.
                    if (result == 1) {
                        // 请求成功
                        listener.onSuccess(1, dataObject);
                    } else {
                        // 请求失败
                        listener.onError(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String errString) {
                LogHelper.e(TAG, "requestSDKConfig error :" + errString);
                // Network errors map to 10001 here as in every other method of this class.
                listener.onError(10001, errString);
            }
        };

        // 发起网络请求
        DoRequestUtil.getInstance().doPostRequest(context, requestUrl, httpRequestEntity, false, callback);
    }

}
