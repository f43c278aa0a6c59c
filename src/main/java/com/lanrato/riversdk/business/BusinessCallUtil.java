/*
 * Static helpers that send SDK bookkeeping requests to the backend: role entry and creation
 * reports, a game version check, push token upload, notification and button click counts, an SDK
 * config fetch, and pass-through data for third-party statistics. Most methods follow the same
 * path. They read the product id, game code and secret key from the SDKInformation config map and
 * the login from UserInfoStore, sign some of them with DigestUtils, and pack fields into a Bundle
 * wrapped by RequestEntity.obtain. They then take a URL from DiagnosisConfig.getUrl and post it
 * through DoRequestUtil with an anonymous ResultCallback. A transport error becomes onError with
 * code 10001; a reply whose result field is 1 becomes onSuccess(1, ...), any other reply onFailure
 * or onError with code 0. The class keeps no state of its own and relies on config and login
 * already being set in those singletons.
 */
package com.lanrato.riversdk.business;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.DigestUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.datastore.DatastorePlugin;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.util.NotificationSettingsHelper;
import com.lanrato.riversdk.global.penetrate.PenetrateThirdManager;
import com.lanrato.riversdk.host2.DiagnosisConfig;

import org.json.JSONObject;

/**
 * SDK 业务上使用的请求（相对用户无直接关系）
 */
public class BusinessCallUtil {
    /**
     * Log tag prefixed to every message written by the methods of this class.
     */
    public static final String TAG = "BusinessCallUtil";

    /**
     * 上传角色信息。
     */
    public static void reportServerCode(Activity context, String serverId, String roleId,
                                        String roleName, final RequestCallback<JSONObject> callback) {
        LogHelper.i(TAG, "reportServerCode serverCode=" +
        serverId + " roleId=" + roleId + " roleName=" + roleName);
        // Only server id, role id and role name are set here; the level, VIP, diamond and castle
        // fields sent later hold whatever the three-argument RoleData constructor leaves in them.
        RoleData roleData = new RoleData(serverId, roleId, roleName);
        // Delegating keeps both entry points on the same signing, retry and failure-saving path.
        reportServerCodeAndRoleInfo(context, roleData, callback);
    }

    /**
     * 上传角色信息。
     *
     * @param callback 回调
     */
    public static void reportServerCodeAndRoleInfo(final Activity context, RoleData roleData, final RequestCallback<JSONObject> callback) {
        LogHelper.d(TAG, "reportServerCodeAndRoleInfo activity=" + context + " roleData=" + roleData + " callback=" + callback);
        LogHelper.i(TAG, "reportServerCodeAndRoleInfo roleData=" + (roleData == null ? "NULL" : roleData.toString()));
        String loginAccount = UserInfoStore.getInstance().getLoginAccount();
        String userId = UserInfoStore.getInstance().getUserId();
        String timestamp = CommonUtils.getCurrentTimestamp();
        final String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        // The signature input is the plain concatenation with no separators and the secret key
        // last, e.g. account acc, user 42, game code gc and timestamp ts give acc42gcts followed
        // by the key. The server can only match it if this order stays unchanged.
        String sign = DigestUtils.digest(loginAccount + userId + gameCode + timestamp +
                SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY"));
        Bundle bundle = new Bundle();
        bundle.putString("gameId", productId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timestamp);
        bundle.putString("sign", sign);
        // roleData must be non-null here, because its getters fill every role field of the bundle.
        bundle.putString("gameServerId", roleData.getServerId());
        bundle.putString("loginName", loginAccount);
        bundle.putString("uid", userId);
        bundle.putString("roleId", roleData.getRoleId());
        bundle.putString("roleName", roleData.getRoleName());
        bundle.putString("roleLevel", roleData.getRoleLevel());
        bundle.putString("vipLevel", roleData.getVipLevel());
        bundle.putString("diamonds", roleData.getDiamonds());
        bundle.putString("castleLevel", roleData.getCastleLevel());

        // The request is held in a final local so the error handler below can persist the exact
        // same entity after the call fails.
        final RequestEntity request = RequestEntity.obtain(bundle);
        // The endpoint comes from DiagnosisConfig using the selector 1 and the path add_server.
        final String url = DiagnosisConfig.getInstance().getUrl(1, "add_server");
        ResultCallback<JSONObject> resultCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String errStr) {
                LogHelper.e(TAG, "reportServerCodeAndRoleInfo error :" + errStr);
                // The caller hears of the error first with code 10001, and only then is the
                // request stored under the key enterServer, so it is kept even when no retry
                // succeeded.
                callback.onError(10001, errStr);
                // 保存失败的请求
                DatastorePlugin.getInstance().saveEntry("enterServer", request);
            }

            @Override
            public void callbackSuccess(JSONObject data) {
                LogHelper.w(TAG, "reportServerCodeAndRoleInfo callbackSuccess result:" + StringUtils.toJsonString(data));
                // A null reply ends here without calling the caller's callback at all, so neither
                // success nor failure is reported for it.
                if (data == null) {
                    return;
                }
                // optInt returns 0 when result is missing or not numeric, so such a reply takes
                // the failure branch. For example {"result":1,"data":{}} reaches onSuccess(1, {}),
                // while {"result":2,"msg":"x"} reaches onFailure(0, "x").
                int code = data.optInt("result");
                String msg = data.optString("msg");
                if (code == 1) {
                    LogHelper.i(TAG, "reportServerCodeAndRoleInfo Enter Server Success!");
                    // optJSONObject yields null when data is absent or not an object, so onSuccess
                    // may receive null even though result was 1.
                    JSONObject reportData = data.optJSONObject("data");
                    callback.onSuccess(1, reportData);
                } else {
                    LogHelper.i(TAG, "reportServerCodeAndRoleInfo fail msg = " + msg);
                    callback.onFailure(0, msg);
                }
            }
        };
        // postWithRetry is given 3 as its retry argument; the error handler above runs only after
        // DoRequestUtil reports the error.
        DoRequestUtil.getInstance().postWithRetry(context, url, request, 3, resultCallback);
    }

    /**
     * 上传角色创建信息
     *
     * @param callback 回调
     */
    public static void reportCreateCharacter(final Activity context, RoleData roleData, final RequestCallback<JSONObject> callback) {
        LogHelper.i(TAG, "reportCreateCharacter roleData=" + (roleData == null ? "NULL" : roleData.toString()));
        String loginAccount = UserInfoStore.getInstance().getLoginAccount();
        String userId = UserInfoStore.getInstance().getUserId();
        String timestamp = CommonUtils.getCurrentTimestamp();
        final String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        // Uses the same signature formula as the role entry report, so both requests must carry
        // identical account, user, game code and timestamp values.
        String sign = DigestUtils.digest(loginAccount + userId + gameCode + timestamp + SDKInformation.getInstance().
                getConfigMap().getStringData("SECRETKEY"));
        Bundle bundle = new Bundle();
        bundle.putString("gameId", productId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timestamp);
        bundle.putString("sign", sign);
        bundle.putString("gameServerId", roleData.getServerId());
        bundle.putString("loginName", loginAccount);
        bundle.putString("uid", userId);
        bundle.putString("roleId", roleData.getRoleId());
        // Unlike the entry report, creation sends no level, VIP, diamond or castle fields.
        bundle.putString("roleName", roleData.getRoleName());

        // Kept final so that on error it can be saved under the key createCharacter instead of
        // enterServer.
        final RequestEntity request = RequestEntity.obtain(bundle);
        final String url = DiagnosisConfig.getInstance().getUrl(1, "create_character");
        ResultCallback<JSONObject> resultCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String errStr) {
                LogHelper.e(TAG, "reportCreateCharacter error :" + errStr);
                callback.onError(10001, errStr);
                // 保存失败的请求
                DatastorePlugin.getInstance().saveEntry("createCharacter", request);
            }

            @Override
            public void callbackSuccess(JSONObject data) {
                LogHelper.w(TAG, "reportCreateCharacter callbackSuccess result:" + StringUtils.toJsonString(data));
                if (data == null) {
                    return;
                }
                int code = data.optInt("result");
                String msg = data.optString("msg");
                // A result of 1 passes the data object, possibly null, to onSuccess; anything else
                // goes to onFailure with code 0 and the message.
                if (code == 1) {
                    LogHelper.i(TAG, "reportCreateCharacter Enter Server Success!");
                    JSONObject reportData = data.optJSONObject("data");
                    callback.onSuccess(1, reportData);
                } else {
                    LogHelper.i(TAG, "reportCreateCharacter fail msg = " + msg);
                    callback.onFailure(0, msg);
                }
            }
        };
        DoRequestUtil.getInstance().postWithRetry(context, url, request, 3, resultCallback);
    }

    /**
     * 获取游戏当前版本信息。
     */
    public static void requestServerGameVerify(Activity context, final RequestCallback<JSONObject> callback) {
        LogHelper.i(TAG, "requestServerGameVerify");
        String timestamp = CommonUtils.getCurrentTimestamp();
        final String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        // This signature covers only product id, timestamp and secret key, so neither it nor the
        // bundle needs a logged-in account.
        String sign = DigestUtils.digest(productId + timestamp + SDKInformation.getInstance().
                getConfigMap().getStringData("SECRETKEY"));
        Bundle bundle = new Bundle();
        bundle.putString("gameId", productId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timestamp);
        bundle.putString("sign", sign);
        final RequestEntity request = RequestEntity.obtain(bundle);
        final String url = DiagnosisConfig.getInstance().getUrl(1, "game_verify");
        ResultCallback<JSONObject> resultCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String errStr) {
                LogHelper.e(TAG, "requestServerGameVerify error :" + errStr);
                callback.onError(10001, errStr);
            }

            @Override
            public void callbackSuccess(JSONObject data) {
                LogHelper.w(TAG, "requestServerGameVerify callbackSuccess result:" + StringUtils.toJsonString(data));
                if (data == null) {
                    return;
                }
                int code = data.optInt("result");
                String msg = data.optString("msg");
                // optString gives an empty string when msg is absent, so a failure reported below
                // may carry an empty message.
                JSONObject reportData = data.optJSONObject("data");
                // On success the data object is passed to the callback; otherwise the failure
                // branch reports back to the caller.
                if (code == 1 && reportData != null) {
                    String version = reportData.optString("version");
                    callback.onSuccess(1, reportData);
                } else {
                    callback.onFailure(0, msg);
                }
            }
        };
        // Posted with a progress indicator flag of true and no retry, unlike the role reports, and
        // a failed check is not saved for later.
        DoRequestUtil.getInstance().postWithProgress(context, url, request, true, resultCallback);
    }


    /**
     * 上传 firebase token 到服务器。
     */
    public static void uploadFirebaseTokenToServer(final Context context, final String token,
                                                  final RequestCallback<String> callback) {
        LogHelper.i(TAG, "uploadTokenToServer firebaseToken=" + token);
        // The secret key is read by the next line but this request carries no signature or
        // timestamp.
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String loginAccount = UserInfoStore.getInstance().getLoginAccount();
        String userId = UserInfoStore.getInstance().getUserId();
        // The project id is taken from the string resource named gcm_defaultSenderId via
        // ResourceUtils.
        String firebaseProjectId = ResourceUtils.getString(context, "gcm_defaultSenderId");
        Bundle bundle = new Bundle();
        bundle.putString("gameId", productId);
        bundle.putString("loginAccount", loginAccount);
        // The platform field is always the constant android.
        bundle.putString("devicePlate", "android");
        bundle.putString("firebaseToken", token);
        bundle.putString("userId", userId);
        bundle.putString("firebaseProjectId", firebaseProjectId);
        // Sent as "1" when notifications are enabled for the app and "0" otherwise; the
        // application context is used for the check.
        String isPushSettingOpened = NotificationSettingsHelper.isNotificationEnabled(context.getApplicationContext()) ? "1" : "0";
        bundle.putString("isPushSettingOpened", isPushSettingOpened);
        RequestEntity request = RequestEntity.obtain(bundle);
        // This and the two notification statistics methods below use the selector 7 for their
        // URLs.
        String url = DiagnosisConfig.getInstance().getUrl(7, "game_message/collect_token");
        ResultCallback<JSONObject> resultCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String errStr) {
                LogHelper.e(TAG, "uploadFirebaseTokenToServer error :" + errStr);
                callback.onError(10001, errStr);
            }

            @Override
            public void callbackSuccess(JSONObject data) {
                LogHelper.w(TAG, "uploadFirebaseTokenToServer callbackSuccess result:" + StringUtils.toJsonString(data));
                if (data == null) {
                    return;
                }
                int code = data.optInt("result");
                String msg = data.optString("msg");
                JSONObject reportData = data.optJSONObject("data");
                // On success the caller receives the server message string rather than the data
                // object. A rejection goes to onError with code 0, so callers tell it apart from a
                // transport error (10001) by the code.
                if (code == 1) {
                    callback.onSuccess(1, msg);
                } else {
                    callback.onError(0, msg);
                }
            }
        };
        // Plain post without retry or progress flag; a failed upload is only reported, not stored.
        DoRequestUtil.getInstance().post(context, url, request, resultCallback);
    }


    /**
     * 远程通知消息统计点击量
     */
    public static void statisticNotificationClick(Context context, String SEND_ID, final RequestCallback<String> callback) {
        LogHelper.d(TAG, "statisticNotificationClick context=" + context + " sendId=" + SEND_ID + " callback=" + callback);
        Bundle bundle = new Bundle();
        // The key SEND_ID is sent in upper case exactly as received, alongside the current login
        // account, with no signature or timestamp.
        bundle.putString("SEND_ID", SEND_ID);
        bundle.putString("loginAccount", UserInfoStore.getInstance().getLoginAccount());
        RequestEntity request = RequestEntity.obtain(bundle);
        String url = DiagnosisConfig.getInstance().getUrl(7, "game_message/open_times");
        ResultCallback<JSONObject> resultCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String errStr) {
                LogHelper.e(TAG, "statisticNotificationClick error :" + errStr);
                callback.onError(10001, errStr);
            }

            @Override
            public void callbackSuccess(JSONObject data) {
                LogHelper.w(TAG, "statisticNotificationClick callbackSuccess result:" + StringUtils.toJsonString(data));
                if (data == null) {
                    return;
                }
                int code = data.optInt("result");
                String msg = data.optString("msg");
                JSONObject reportData = data.optJSONObject("data");
                // Same mapping as the token upload: result 1 gives onSuccess(1, msg), any other
                // result gives onError(0, msg).
                if (code == 1) {
                    callback.onSuccess(1, msg);
                } else {
                    callback.onError(0, msg);
                }
            }
        };
        DoRequestUtil.getInstance().post(context, url, request, resultCallback);
    }

    /**
     * 远程通知的自定义按钮点击量的统计
     */
    public static void reportGameButtonClick(Context context, Bundle bundle) {
        LogHelper.d(TAG, "reportGameButtonClick context=" + context + " clickBundle=" + bundle);
        // The caller's bundle is sent unchanged, so every field the server expects must already be
        // in it.
        RequestEntity request = RequestEntity.obtain(bundle);
        String url = DiagnosisConfig.getInstance().getUrl(7, "gameButton/clickCallback");
        // There is no caller callback, so errors and replies are only written to the log.
        ResultCallback<JSONObject> resultCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String errStr) {
                LogHelper.e(TAG, "reportGameButtonClick error :" + errStr);
            }

            @Override
            public void callbackSuccess(JSONObject data) {
                LogHelper.w(TAG, "reportGameButtonClick callbackSuccess result:" + StringUtils.toJsonString(data));
                if (data == null) {
                    return;
                }
                int code = data.optInt("result");
                String msg = data.optString("msg");
                JSONObject reportData = data.optJSONObject("data");
            }
        };
        DoRequestUtil.getInstance().post(context, url, request, resultCallback);
    }

    /**
     * 请求 SDK 配置
     */
    @Deprecated
    public static void requestSDKConfig(Context context, final RequestCallback<JSONObject> callback) {
        LogHelper.i(TAG, "requestSDKConfig");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        Bundle bundle = new Bundle();
        // The only field is the product id; no signature or timestamp is added.
        bundle.putString("gameId", productId);
        RequestEntity request = RequestEntity.obtain(bundle);
        String url = DiagnosisConfig.getInstance().getUrl(7, "sdkInit");
        ResultCallback<JSONObject> resultCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String errStr) {
                LogHelper.e(TAG, "requestSDKConfig error :" + errStr);
                callback.onError(10001, errStr);
            }

            @Override
            public void callbackSuccess(JSONObject data) {
                LogHelper.w(TAG, "requestSDKConfig callbackSuccess result:" + StringUtils.toJsonString(data));
                if (data == null) {
                    return;
                }
                int code = data.optInt("result");
                String msg = data.optString("msg");
                JSONObject reportData = data.optJSONObject("data");
                // A result of 1 passes the data object to onSuccess; a rejection uses onError with
                // code 0 rather than onFailure.
                if (code == 1) {
                    callback.onSuccess(1, reportData);
                } else {
                    callback.onError(0, msg);
                }
            }
        };
        DoRequestUtil.getInstance().post(context, url, request, resultCallback);
    }


    /**
     * 上传数据信息到第三方平台。
     */
    public static void penetrateThirdStatistic(Context context, PenetrateThirdManager.PenetrateType type, String data,
                                               final RequestCallback<JSONObject> callback) {
        LogHelper.d(TAG, "penetrateThirdStatistic context=" + context + " penetrateType=" + type
                + " penetrateData=" + data + " callback=" + callback);

        Bundle bundle = new Bundle();
        // The encrypted device id enters only the signature string; it is not added to the bundle
        // here.
        String deviceId = SDKInformation.getInstance().getEncryptedDeviceId();
        String timestamp = CommonUtils.getCurrentTimestamp();
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        // Signed as product id, device id, timestamp and secret key concatenated in that order,
        // e.g. p, d and ts give pdts followed by the key.
        String sign = DigestUtils.digest(productId + deviceId + timestamp + SDKInformation.getInstance()
                .getConfigMap().getStringData("SECRETKEY"));
        // type must be non-null because its getValue result becomes the transparentType field,
        // while data is passed through as given.
        bundle.putString("transparentType", type.getValue());
        bundle.putString("transparentData", data);
        bundle.putString("sign", sign);
        bundle.putString("gameId", productId);
        bundle.putString("timeStamp", timestamp);
        RequestEntity request = RequestEntity.obtain(bundle);
        // The endpoint uses the selector 11 and the path td/upload.
        String url = DiagnosisConfig.getInstance().getUrl(11, "td/upload");
        ResultCallback<JSONObject> resultCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String errStr) {
                LogHelper.e(TAG, "penetrateThirdStatistic error :" + errStr);
                callback.onError(10001, errStr);
            }

            @Override
            public void callbackSuccess(JSONObject data) {
                LogHelper.w(TAG, "penetrateThirdStatistic callbackSuccess result:" + StringUtils.toJsonString(data));
                int code = data.optInt("result");
                String msg = data.optString("msg");
                JSONObject reportData = data.optJSONObject("data");
                // A result of 1 passes the data object to onSuccess; any other value reports
                // onError with code 0 and the server message.
                if (code == 1) {
                    callback.onSuccess(1, reportData);
                } else {
                    callback.onError(0, msg);
                }
            }
        };
        // Uses the same retry argument of 3 as the role reports, but a failed upload is not saved
        // to the datastore.
        DoRequestUtil.getInstance().postWithRetry(context, url, request, 3, resultCallback);
    }

}
