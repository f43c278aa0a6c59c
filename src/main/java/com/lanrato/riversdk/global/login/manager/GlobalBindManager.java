/*
 * Binds and unbinds third-party platform accounts to the signed-in game account through a single
 * shared instance. Binding first logs out of the platform, then re-runs the base class's
 * interactive authorization. The base class then calls back one of the requestServerFor...
 * overrides, which signs the stored uid and login token with the platform credentials and posts
 * them to that platform's sdk_bind endpoint. Unbinding logs out of the platform, then posts a
 * signed request with no platform credentials to that platform's sdk_unbind endpoint. Both paths
 * parse the server JSON, save bind info through GlobalLoginDao, and report a map of every
 * platform's bind state.
 */
package com.lanrato.riversdk.global.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.account.GlobalLoginDao;
import com.lanrato.riversdk.account.BaseBindManager;
import com.lanrato.riversdk.host2.DiagnosisConfig;
import com.lanrato.riversdk.common.encrypt.DigestUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.global.login.thirdplat.facebook.weblogin.FBWebLoginImpl;
import com.lanrato.riversdk.global.login.thirdplat.twitter.weblogin.TwitterWebLoginImpl;
import com.lanrato.riversdk.global.model.GlobalUserInformation;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONObject;

/**
 * 第三方账号绑定和解绑
 */
public class GlobalBindManager extends BaseBindManager {
    /**
     * Tag passed to LogHelper by this class's logging calls. The web-bind parameter builder uses
     * its own tag instead.
     */
    public static final String logTag = "GlobalBindManagerImpl";
    /**
     * Marked volatile so the double-checked locking in getInstance never exposes a partly built
     * instance to another thread.
     */
    private static volatile GlobalBindManager instance;
    /**
     * Kept as a field so onActivityResult can forward results to the same object that started the
     * web bind.
     */
    private final TwitterWebLoginImpl twitterWebLogin = new TwitterWebLoginImpl();
    /**
     * Used only by bindFacebookWeb, which this manager's auth override picks when the Facebook
     * login type is 2.
     */
    private final FBWebLoginImpl facebookWebLogin = new FBWebLoginImpl();
    //play games 绑定失败的标识code
    public static final int googleGameErrorCode = 301;

    /**
     * Private so getInstance is the only way to get a manager, which keeps the two web-login
     * helpers single as well.
     */
    private GlobalBindManager() {

    }

    /**
     * Double-checked locking: the unsynchronized null check skips the lock once the instance
     * exists, and the second check inside the lock stops two racing threads from each building
     * one.
     */
    public static GlobalBindManager getInstance() {
        if (instance == null) {
            synchronized (GlobalBindManager.class) {
                if (instance == null) {
                    instance = new GlobalBindManager();
                }
            }
        }
        return instance;
    }

    /**
     * Chooses between the web bind flow and the base class's SDK flow, per platform, from the
     * configured login type. The web paths ignore isAutoLogin and extras; only the base path
     * receives them.
     */
    @Override
    protected void auth(Activity activity, UserType userType, boolean isAutoLogin, Bundle extras, RequestCallback<Map<String, String>> callback) {
        //登录类型为2时改用Web绑定
        if (userType == UserType.FACEBOOK_TYPE && SDKInformation.getInstance().getFacebookSettings(activity).getFbLoginType() == 2) {
            // Web bind posts to a web_facebook endpoint and returns its JSON through
            // handleFacebookWebResult rather than through requestServerForFacebook.
            bindFacebookWeb(activity, callback);
        } else if (userType == UserType.TWITTER_TYPE && SDKInformation.getInstance().getTwitterSettings(activity).getTwLoginType() == 2) {
            // Uses the same web flow, but the Twitter helper also needs activity results, which
            // onActivityResult forwards.
            bindTwitterWeb(activity, callback);
        } else {
            // Every other type, and Facebook or Twitter with any login type other than 2, goes
            // through the base authorization. That in turn calls the matching requestServerFor...
            // override below.
            super.auth(activity, userType, isAutoLogin, extras, callback);
        }
    }

    /**
     * Runs the base handling first for every result. Only the Twitter web helper gets an extra
     * forward, and only when the request code matches.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode,
                                 Intent intent) {
        // Base handling runs unconditionally, so SDK-based logins still receive results even when
        // the Twitter web path is also given this one.
        super.onActivityResult(activity, requestCode, resultCode, intent);
        // Only this request code goes to the Twitter web helper; results with any other code are
        // left to the base class.
        if (requestCode == 14139) {
            twitterWebLogin.onActivityResult(activity, requestCode, resultCode, intent);
        }
    }

    /**
     * 先调用平台登出，成功后再绑定
     */
    public void logoutThenBind(Activity activity, UserType userType, RequestCallback<Map<String, String>> callback) {
        // The platform logout must succeed before authorization starts. Its result code and data
        // are discarded, and only the outcome decides whether binding goes on.
        platformLogout(activity, userType, new RequestCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int resultCode, Map<String, String> data) {
                // Re-authorizes with auto-login off and empty extras, so the user is asked to pick
                // an account again after the logout.
                authNonAutoLogin(activity, userType, callback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Logout errors and failures reach the caller with the logout's own code and
                // message; no bind is attempted.
                callback.onError(errorCode, errorMsg);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * Binds the account to the platform, as logoutThenBind does.
     */
    public void bind(Activity activity, UserType userType, RequestCallback<Map<String, String>> callback) {
        // Same as logoutThenBind; there is no bind path here that skips the platform logout.
        logoutThenBind(activity, userType, callback);
    }

    /**
     * 已绑定的第三方账号，先调用第三方平台登出，再用服务端接口解绑
     */
    public void logoutThenUnbind(Activity activity, UserType userType, RequestCallback<Map<String, String>> callback) {
        // Server unbind is attempted only after the platform logout succeeds. A failed logout
        // leaves the server binding untouched and is reported through callback.
        platformLogout(activity, userType, new RequestCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int resultCode, Map<String, String> data) {
                // dispatchUnbind picks the endpoint from userType; the logout data is not passed
                // on.
                dispatchUnbind(activity, userType, callback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * 非自动登录授权，使用新的Bundle
     */
    private void authNonAutoLogin(Activity activity, UserType userType, RequestCallback<Map<String, String>> callback) {
        // A fresh Bundle ensures no extras from an earlier authorization leak into this one. The
        // false flag marks the request as interactive.
        auth(activity, userType, false, new Bundle(), callback);
    }

    //////////////////////////////////////////FACEBOOK////////////////////////////

    @Override
    protected void requestServerForFacebook(Activity activity, String fbUserId, String accessToken, String businessToken, boolean isAutoLogin, RequestCallback<Map<String, String>> callback) {
        //收到facebook登录回调，开始请求服务器
        LogHelper.i(logTag, "requestServerFacebookBind");
        //保存下请求的type
        UserInfoStore.getInstance().setThirdPlatform("fb");
        // Config values and the stored session are read at call time, so a server switch or
        // re-login before binding is reflected in the request.
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String serverId = UserInfoStore.getInstance().getServerId();
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String fbAppId = SDKInformation.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID");
        String uid = UserInfoStore.getInstance().getUserId();
        String loginToken = UserInfoStore.getInstance().getLoginToken();
        // Sign input is the plain concatenation in this order. For example, app id "a", business
        // token "b", access token "c", uid "u", login token "t", game code "g", timestamp "100"
        // and secret "k" give "abcutg100k". The secret key is signed but never put in the bundle.
        // A null part becomes the text "null" under Java string concatenation.
        String signTemp = fbAppId + businessToken + accessToken + uid + loginToken + gameCode + timeStamp + secretKey;
        String sign = DigestUtils.hash(signTemp);

        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("accessToken", accessToken);
        bundle.putString("businessToken", businessToken);
        bundle.putString("appId", fbAppId);
        bundle.putString("loginToken", loginToken);
        bundle.putString("uid", uid);
        bundle.putString("sign", sign);
        // type "1" is sent by every sdk_bind request built here except the Huawei one; unbind
        // requests do not send it.
        bundle.putString("type", "1");
        bundle.putString("gameServerId", serverId);
        bundle.putString("gameId", productId);
        bundle.putString("gameCode", gameCode);
        // The field names in the bundle become the request parameters; they must stay in step with
        // the values joined into signTemp.
        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        // The first argument to buildUrl is the same 1 for every endpoint in this class; only the
        // path differs per platform and per bind or unbind.
        String url = DiagnosisConfig.getInstance().buildUrl(1, "facebook/sdk_bind");
        ResultCallback<JSONObject> resultCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // Server responses, including failures reported in the JSON body, all go to
                // handleBindResult. Only transport errors reach callbackError.
                handleBindResult(activity, result, UserType.FACEBOOK_TYPE, callback);
            }

            @Override
            public void callbackError(String error) {
                // 10001 is the code every request in this class reports for callbackError, which
                // carries only an error string.
                callback.onError(10001, error);
            }
        };
        // The true flag is passed for every post in this class; the Activity is handed over for
        // the progress display.
        DoRequestUtil.getInstance().postWithProgress(activity, url, requestEntity, true, resultCallback);
    }

    /**
     * Needs no Facebook token: requestServerUnbind signs only the session fields, so the URL alone
     * selects the platform.
     */
    private void unbindFacebook(Activity activity, RequestCallback<Map<String, String>> callback) {
        String url = DiagnosisConfig.getInstance().buildUrl(1, "facebook/sdk_unbind");
        requestServerUnbind(activity, url, UserType.FACEBOOK_TYPE, callback);
    }

    /**
     * Same request shape as the Facebook bind, but signs authCode then idToken, and sends them as
     * code and idToken. userId is not sent.
     */
    @Override
    protected void requestServerForGoogle(Activity activity, String userId, String authCode, String idToken, boolean isAutoLogin, RequestCallback<Map<String, String>> callback) {
        //收到google登录回调，开始请求服务器
        LogHelper.d(logTag, "requestServerGoogleBind");
        //保存下请求的type
        UserInfoStore.getInstance().setThirdPlatform("google");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String serverId = UserInfoStore.getInstance().getServerId();
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String uid = UserInfoStore.getInstance().getUserId();
        String loginToken = UserInfoStore.getInstance().getLoginToken();
        // Order matters: the server must rebuild the same string, e.g. authCode "c", idToken "i",
        // uid "u", login token "t", game code "g", timestamp "100", secret "k" gives "ciutg100k".
        String signTemp = authCode + idToken + uid + loginToken + gameCode + timeStamp + secretKey;
        String sign = DigestUtils.hash(signTemp);
        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("idToken", idToken);
        bundle.putString("code", authCode);
        bundle.putString("uid", uid);
        bundle.putString("loginToken", loginToken);
        bundle.putString("sign", sign);
        bundle.putString("type", "1");
        bundle.putString("gameServerId", serverId);
        bundle.putString("gameId", productId);
        bundle.putString("gameCode", gameCode);
        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String url = DiagnosisConfig.getInstance().buildUrl(1, "google/sdk_bind");
        ResultCallback<JSONObject> resultCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleBindResult(activity, result, UserType.GOOGLE_TYPE, callback);
            }

            @Override
            public void callbackError(String error) {
                callback.onError(10001, error);
            }
        };
        DoRequestUtil.getInstance().postWithProgress(activity, url, requestEntity, true, resultCallback);
    }

    private void unbindGoogle(Activity activity, RequestCallback<Map<String, String>> callback) {
        String url = DiagnosisConfig.getInstance().buildUrl(1, "google/sdk_unbind");
        requestServerUnbind(activity, url, UserType.GOOGLE_TYPE, callback);
    }

    /**
     * Signs authToken then authSecret and sends both; userId and userName are neither signed nor
     * sent.
     */
    @Override
    protected void requestServerForTwitter(Activity activity, String userId, String userName, String authToken, String authSecret, boolean isAutoLogin, RequestCallback<Map<String, String>> callback) {
        //收到twitter登录回调，开始请求服务器
        LogHelper.i(logTag, "requestServerTwitterBind");
        //保存下请求的type
        UserInfoStore.getInstance().setThirdPlatform("tw");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String serverId = UserInfoStore.getInstance().getServerId();
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String uid = UserInfoStore.getInstance().getUserId();
        String loginToken = UserInfoStore.getInstance().getLoginToken();
        String signTemp = authToken + authSecret + uid + loginToken + gameCode + timeStamp + secretKey;
        String sign = DigestUtils.hash(signTemp);
        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("uid", uid);
        bundle.putString("loginToken", loginToken);
        bundle.putString("authToken", authToken);
        bundle.putString("authSecret", authSecret);
        bundle.putString("sign", sign);
        bundle.putString("type", "1");
        bundle.putString("gameServerId", serverId);
        bundle.putString("gameId", productId);
        bundle.putString("gameCode", gameCode);
        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String url = DiagnosisConfig.getInstance().buildUrl(1, "twitter/sdk_bind");
        ResultCallback<JSONObject> resultCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleBindResult(activity, result, UserType.TWITTER_TYPE, callback);
            }

            @Override
            public void callbackError(String error) {
                callback.onError(10001, error);
            }
        };
        DoRequestUtil.getInstance().postWithProgress(activity, url, requestEntity, true, resultCallback);
    }

    private void unbindTwitter(Activity activity, RequestCallback<Map<String, String>> callback) {
        String url = DiagnosisConfig.getInstance().buildUrl(1, "twitter/sdk_unbind");
        requestServerUnbind(activity, url, UserType.TWITTER_TYPE, callback);
    }

    /**
     * Signs and sends only the access token besides the session fields; userId is unused.
     */
    @Override
    protected void requestServerForLine(Activity activity, String userId, String accessToken, boolean isAutoLogin, RequestCallback<Map<String, String>> callback) {
        LogHelper.i(logTag, "requestServerForLine");
        //保存下请求的type
        UserInfoStore.getInstance().setThirdPlatform("line");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String serverId = UserInfoStore.getInstance().getServerId();
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String uid = UserInfoStore.getInstance().getUserId();
        String loginToken = UserInfoStore.getInstance().getLoginToken();
        String signTemp = accessToken + uid + loginToken + gameCode + timeStamp + secretKey;
        String sign = DigestUtils.hash(signTemp);
        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("uid", uid);
        bundle.putString("loginToken", loginToken);
        bundle.putString("accessToken", accessToken);
        bundle.putString("sign", sign);
        bundle.putString("type", "1");
        bundle.putString("gameServerId", serverId);
        bundle.putString("gameId", productId);
        bundle.putString("gameCode", gameCode);
        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String url = DiagnosisConfig.getInstance().buildUrl(1, "line/sdk_bind");
        ResultCallback<JSONObject> resultCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleBindResult(activity, result, UserType.LINE_TYPE, callback);
            }

            @Override
            public void callbackError(String error) {
                callback.onError(10001, error); //网络错误，没信息
            }
        };
        DoRequestUtil.getInstance().postWithProgress(activity, url, requestEntity, true, resultCallback);
    }

    /**
     * google play games 绑定，签名使用 pgsId
     */
    @Override
    public void requestServerForPlayGames(Activity activity, String gpUserId, String authCode, String idToken, boolean isAutoLogin, String pgsId, String serverAuthToken
            , RequestCallback<Map<String, String>> callback) {
        //收到google登录回调，开始请求服务器
        LogHelper.d(logTag, "requestServer Bind play Games");
        //保存下请求的type
        UserInfoStore.getInstance().setThirdPlatform("google_game");
        // The sign covers pgsId and the session fields only. authCode, idToken and serverAuthToken
        // are sent but not signed.
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String serverId = UserInfoStore.getInstance().getServerId();
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String uid = UserInfoStore.getInstance().getUserId();
        String loginToken = UserInfoStore.getInstance().getLoginToken();

        // Example: pgsId "p", uid "u", login token "t", game code "g", timestamp "100", secret "k"
        // gives "putg100k".
        String signTemp = pgsId + uid + loginToken + gameCode + timeStamp + secretKey;
        String sign = DigestUtils.hash(signTemp);
        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("idToken", idToken);
        bundle.putString("code", authCode);
        bundle.putString("uid", uid);
        bundle.putString("loginToken", loginToken);
        bundle.putString("sign", sign);
        bundle.putString("type", "1");
        bundle.putString("gameServerId", serverId);
        bundle.putString("gameId", productId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("pgsId", pgsId);
        bundle.putString("serverAuthToken", serverAuthToken);
        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String url = DiagnosisConfig.getInstance().buildUrl(1, "pgs/sdk_bind");
        ResultCallback<JSONObject> resultCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // Uses GOOGLE_GAME_TYPE, so handleBindFailure can report the play games error code
                // 301 separately from other failures.
                handleBindResult(activity, result, UserType.GOOGLE_GAME_TYPE, callback);
            }

            @Override
            public void callbackError(String error) {
                callback.onError(10001, error);
            }
        };
        DoRequestUtil.getInstance().postWithProgress(activity, url, requestEntity, true, resultCallback);
    }

    /**
     * Same sign layout as the Line bind: access token then session fields, posted to the naver
     * endpoint.
     */
    @Override
    protected void requestServerForNaver(Activity activity, String accessToken, boolean isAutoLogin, RequestCallback<Map<String, String>> callback) {
        LogHelper.i(logTag, "requestSesrverForNaver");
        //保存下请求的type
        UserInfoStore.getInstance().setThirdPlatform("naver");

        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String serverId = UserInfoStore.getInstance().getServerId();
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String uid = UserInfoStore.getInstance().getUserId();
        String loginToken = UserInfoStore.getInstance().getLoginToken();

        String signTemp = accessToken + uid + loginToken + gameCode + timeStamp + secretKey;
        String sign = DigestUtils.hash(signTemp);
        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("uid", uid);
        bundle.putString("loginToken", loginToken);
        bundle.putString("accessToken", accessToken);
        bundle.putString("sign", sign);
        bundle.putString("type", "1");
        bundle.putString("gameServerId", serverId);
        bundle.putString("gameId", productId);
        bundle.putString("gameCode", gameCode);
        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String url = DiagnosisConfig.getInstance().buildUrl(1, "naver/sdk_bind");
        ResultCallback<JSONObject> resultCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleBindResult(activity, result, UserType.NAVER_TYPE, callback);
            }

            @Override
            public void callbackError(String error) {
                callback.onError(10001, error); //网络错误，没信息
            }
        };
        DoRequestUtil.getInstance().postWithProgress(activity, url, requestEntity, true, resultCallback);
    }

    /**
     * The sign covers vkUserId, not the access token, although both are sent. The VK user id goes
     * in the vkUid field.
     */
    @Override
    protected void requestServerForVK(Activity activity, String accessToken, String vkUserId, boolean isAutoLogin, RequestCallback<Map<String, String>> callback) {
        LogHelper.i(logTag, "requestServerForVKBind");
        //保存下请求的type
        UserInfoStore.getInstance().setThirdPlatform("vk");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String serverId = UserInfoStore.getInstance().getServerId();
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String uid = UserInfoStore.getInstance().getUserId();
        String loginToken = UserInfoStore.getInstance().getLoginToken();

        // Example: vkUserId "v", uid "u", login token "t", game code "g", timestamp "100", secret
        // "k" gives "vutg100k".
        String signTemp = vkUserId + uid + loginToken + gameCode + timeStamp + secretKey;
        String sign = DigestUtils.hash(signTemp);
        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("uid", uid);
        bundle.putString("loginToken", loginToken);
        bundle.putString("accessToken", accessToken);
        bundle.putString("sign", sign);
        bundle.putString("type", "1");
        bundle.putString("gameServerId", serverId);
        bundle.putString("gameId", productId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("vkUid", vkUserId);
        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String url = DiagnosisConfig.getInstance().buildUrl(1, "vk/sdk_bind");
        ResultCallback<JSONObject> resultCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleBindResult(activity, result, UserType.VK_TYPE, callback);
            }

            @Override
            public void callbackError(String error) {
                callback.onError(10001, error); //网络错误，没信息
            }
        };
        DoRequestUtil.getInstance().postWithProgress(activity, url, requestEntity, true, resultCallback);
    }

    /**
     * Unlike the other binds, sends neither gameServerId nor type. The ts argument is Huawei's own
     * timestamp, separate from timeStamp, and both are signed.
     */
    @Override
    protected void requestServerForHuawei(Activity activity, String ts, String playerId, String playerLevel, String playerSign, boolean isAutoLogin, RequestCallback<Map<String, String>> callback) {
        LogHelper.i(logTag, "requestServerForHuawei");
        //保存下请求的type
        UserInfoStore.getInstance().setThirdPlatform("huawei");
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String uid = UserInfoStore.getInstance().getUserId();
        String loginToken = UserInfoStore.getInstance().getLoginToken();
        String screateKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        // The app id comes from the data bundle under this key rather than from the config map
        // used for the other values.
        String appId = SDKInformation.getInstance().getDataBundle().getStringData("com.huawei.hms.client.appid");
        LogHelper.d(logTag, "huawei appId: " + appId);
        // Order is appId, ts, playerId, playerLevel, playerSign, then uid, login token, game code,
        // local timestamp and secret. For example, a, 1, p, 5, s, u, t, g, 100, k gives
        // "a1p5sutg100k".
        String signSource = appId + ts + playerId + playerLevel + playerSign
                + uid + loginToken + gameCode + timeStamp + screateKey;
        String sign = DigestUtils.hash(signSource);

        Bundle bundle = new Bundle();
        bundle.putString("appId", appId);
        bundle.putString("ts", ts);
        bundle.putString("playerId", playerId);
        bundle.putString("playerLevel", playerLevel);
        bundle.putString("playerSign", playerSign);
        bundle.putString("uid", uid);
        bundle.putString("loginToken", loginToken);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", productId);
        bundle.putString("sign", sign);

        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String url = DiagnosisConfig.getInstance().buildUrl(1, "hw_login/sdk_bind");
        ResultCallback<JSONObject> resultCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleBindResult(activity, result, UserType.HUAWEI_TYPE, callback);
            }

            @Override
            public void callbackError(String error) {
                callback.onError(10001, error); //网络错误，没信息
            }
        };
        DoRequestUtil.getInstance().postWithProgress(activity, url, requestEntity, true, resultCallback);
    }

    /**
     * Unbind needs only the session signature; the endpoint path picks the platform.
     */
    private void unbindLine(Activity activity, RequestCallback<Map<String, String>> callback) {
        String url = DiagnosisConfig.getInstance().buildUrl(1, "line/sdk_unbind");
        requestServerUnbind(activity, url, UserType.LINE_TYPE, callback);
    }

    private void unbindNaver(Activity activity, RequestCallback<Map<String, String>> callback) {
        String url = DiagnosisConfig.getInstance().buildUrl(1, "naver/sdk_unbind");
        requestServerUnbind(activity, url, UserType.NAVER_TYPE, callback);
    }

    private void unbindVk(Activity activity, RequestCallback<Map<String, String>> callback) {
        //VK 解绑未实现
    }

    /**
     * Shares the hw_login path prefix with the Huawei bind endpoint.
     */
    private void unbindHuawei(Activity activity, RequestCallback<Map<String, String>> callback) {
        String url = DiagnosisConfig.getInstance().buildUrl(1, "hw_login/sdk_unbind");
        requestServerUnbind(activity, url, UserType.HUAWEI_TYPE, callback);
    }

    /**
     * 到服务器解绑
     */
    private void requestServerUnbind(Activity activity, String url, UserType userType, RequestCallback<Map<String, String>> callback) {
        // Shared by every unbind that posts a request; the caller supplies the platform-specific
        // URL and userType. No platform token is involved.
        LogHelper.i(logTag, "requestServerUnbind");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String serverId = UserInfoStore.getInstance().getServerId();
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String uid = UserInfoStore.getInstance().getUserId();
        String loginToken = UserInfoStore.getInstance().getLoginToken();
        // Example: uid "u", login token "t", game code "g", timestamp "100", secret "k" gives
        // "utg100k". The web-bind parameters use the same layout.
        String signTemp = uid + loginToken + gameCode + timeStamp + secretKey;
        String sign = DigestUtils.hash(signTemp);
        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("uid", uid);
        bundle.putString("sign", sign);
        bundle.putString("loginToken", loginToken);
        bundle.putString("gameServerId", serverId);
        bundle.putString("gameId", productId);
        bundle.putString("gameCode", gameCode);
        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        ResultCallback<JSONObject> resultCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // Only the application context goes on to saveBindInfo, as in handleBindResult.
                handleUnbindResult(activity.getApplicationContext(), result, userType, callback);
            }

            @Override
            public void callbackError(String error) {
                callback.onError(10001, error); //网络错误，没信息
            }
        };
        DoRequestUtil.getInstance().postWithProgress(activity, url, requestEntity, true, resultCallback);
    }

    /**
     * 解绑结果解析
     */
    private void handleUnbindResult(Context activity, JSONObject result, UserType userType, RequestCallback<Map<String, String>> callback) {
        // optInt yields 0 when "result" is missing or not a number, so a malformed body counts as
        // a failure. Only 1 means success.
        int resultCode = result.optInt("result");
        String msg = result.optString("msg");
        JSONObject data = result.optJSONObject("data");
        // data may be null here; saveBindInfo receives it as is, and buildResultMap then returns
        // an empty map.
        if (resultCode == 1) {//success
            //保存绑定相关的信息并回调
            GlobalLoginDao.getInstance().saveBindInfo(activity, userType, data);
            //回调到cp
            Map<String, String> resultMap = buildResultMap(userType, msg, data);
            //读取绑定状态，结果未使用
            boolean gpBinded = ("1".equals(GlobalUserInformation.getInstance().getBindGooglePlay()));
            boolean fbBinded = ("1".equals(GlobalUserInformation.getInstance().getBindFacebook()));
            boolean twBinded = ("1".equals(GlobalUserInformation.getInstance().getBindTwitter()));
            // Success is reported with code 1 and the same state map a bind returns.
            callback.onSuccess(1, resultMap);
        } else {//服务器失败
            // Server-side failures use code 0 with the server message, unlike transport errors,
            // which use 10001.
            callback.onFailure(0, msg);
        }

    }

    /**
     * Maps the platform type to its unbind method. Types with no case, such as GOOGLE_GAME_TYPE,
     * fall to default, which does nothing.
     */
    private void dispatchUnbind(Activity activity, UserType userType, RequestCallback<Map<String, String>> callback) {
        switch (userType) {
            case FACEBOOK_TYPE:
                unbindFacebook(activity, callback);
                break;
            case GOOGLE_TYPE:
                unbindGoogle(activity, callback);
                break;
            case TWITTER_TYPE:
                unbindTwitter(activity, callback);
                break;
            case LINE_TYPE:
                unbindLine(activity, callback);
                break;
            case NAVER_TYPE:
                unbindNaver(activity, callback);
                break;
            case HUAWEI_TYPE:
                unbindHuawei(activity, callback);
            case VK_TYPE:
                unbindVk(activity, callback);
                break;
            default:
                break;
        }
    }

    /**
     * The JSON the web flow returns is handled like an SDK bind response, through handleBindResult
     * with FACEBOOK_TYPE.
     */
    private void bindFacebookWeb(Activity activity, RequestCallback<Map<String, String>> callback) {
        String url = DiagnosisConfig.getInstance().buildUrl(1, "web_facebook/sdk_bind");
        facebookWebLogin.webBind(activity, "riversdkproxy", url,
                buildWebBindParams(), object -> handleFacebookWebResult(activity, callback, object));
    }

    private void bindTwitterWeb(Activity activity, RequestCallback<Map<String, String>> callback) {
        String url = DiagnosisConfig.getInstance().buildUrl(1, "web_twitter/sdk_bind");
        // The Twitter web flow gets its callback host from the data bundle under this key. The
        // Facebook web flow passes a fixed string instead.
        String twitterCallbackHost = SDKInformation.getInstance().getDataBundle().getStringData("RiverSDK.DeepLink");
        twitterWebLogin.webBind(activity, twitterCallbackHost, url,
                buildWebBindParams(), object -> handleTwitterWebResult(activity, callback, object));
    }

    /**
     * Builds the signed session parameters both web binds send. The timestamp is taken when this
     * runs, which is when the web flow starts, not when it returns.
     */
    private Bundle buildWebBindParams() {
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String uid = UserInfoStore.getInstance().getUserId();
        String loginToken = UserInfoStore.getInstance().getLoginToken();
        // Same layout as the unbind sign: uid, login token, game code, timestamp, secret. No
        // platform token is included, because the web flow supplies that itself.
        String signTemp = uid + loginToken + gameCode + timeStamp + secretKey;
        LogHelper.i("baseWebLogin", "getWebBindParams sign = $sign");
        String sign = DigestUtils.hash(signTemp);
        // 8 is only the initial capacity; six entries are put. gameServerId is not among them.
        Bundle b = new Bundle(8);
        b.putString("timeStamp", timeStamp);
        b.putString("loginToken", loginToken);
        b.putString("uid", uid);
        b.putString("sign", sign);
        b.putString("gameId", productId);
        b.putString("gameCode", gameCode);
        return b;
    }

    /**
     * Declared to return Unit so it can be the body of the lambda passed to webBind.
     */
    private Unit handleTwitterWebResult(Activity activity, RequestCallback callback, JSONObject result) {
        handleBindResult(activity, result, UserType.TWITTER_TYPE, callback);
        return null;
    }

    private Unit handleFacebookWebResult(Activity activity, RequestCallback callback, JSONObject result) {
        handleBindResult(activity, result, UserType.FACEBOOK_TYPE, callback);
        return null;
    }

    /**
     * Shared by every bind path, SDK and web. A result of 1 saves the returned bind info and
     * reports the refreshed state map; anything else goes to handleBindFailure.
     */
    private void handleBindResult(Activity activity, JSONObject result, UserType userType, RequestCallback<Map<String, String>> callback) {
        // A missing or non-numeric result field gives 0, which is treated as failure.
        int resultCode = result.optInt("result");
        String msg = result.optString("msg");
        JSONObject data = result.optJSONObject("data");
        // Save happens before buildResultMap, so the map is read after saveBindInfo has run for
        // this response.
        if (resultCode == 1) {//success
            //保存绑定相关的信息并回调
            GlobalLoginDao.getInstance().saveBindInfo(activity.getApplicationContext(), userType, data);
            //回调到cp
            Map<String, String> resultMap = buildResultMap(userType, msg, data);
            callback.onSuccess(1, resultMap);
        } else {
            // Passes data on so the failure handler can check its ERROR_CODE field.
            handleBindFailure(activity, userType, msg, data, callback);
        }

    }

    /**
     * 处理绑定失败
     */
    private void handleBindFailure(Activity activity, UserType userType, String msg, JSONObject data, RequestCallback<Map<String, String>> callback) {
        // optString returns an empty string when ERROR_CODE is absent, which matches no code
        // below. A null data object gives null.
        String errorCode = data == null ? null : data.optString("ERROR_CODE");
        // Twitter failures always go to their own handler, even when data is null, so the 89 retry
        // is checked before any generic failure.
        if (userType == UserType.TWITTER_TYPE) {
            handleTwitterBindFailure(activity, data, msg, callback);
        } else if (userType == UserType.GOOGLE_GAME_TYPE && String.valueOf(googleGameErrorCode).equals(errorCode)) {
            callback.onFailure(googleGameErrorCode, msg);
        } else {
            callback.onFailure(0, msg);
        }
    }

    /**
     * 处理绑定twitter返回失败，错误码89时先删除授权再重新授权
     */
    private void handleTwitterBindFailure(Activity activity, JSONObject data, String msg, RequestCallback<Map<String, String>> callback) {
        // Without a data object there is no error code to check, so this is reported as a plain
        // failure.
        if (data == null) {
            callback.onFailure(0, msg);
        } else {
            String errorCode = data.optString("ERROR_CODE");
            // For code 89, drops the stored Twitter authorization and starts a fresh interactive
            // one. The original callback is reused, so the caller hears only the outcome of the
            // retry.
            if ("89".equals(errorCode)) {
                UserType twitter = UserType.TWITTER_TYPE;
                // No callback is passed, so the re-authorization below starts as soon as this call
                // returns.
                delAuth(activity, twitter, null);
                authNonAutoLogin(activity, twitter, callback);
            } else {
                callback.onFailure(0, msg);
            }
        }
    }

    /**
     * With null data the map is empty, without even msg. Otherwise it holds msg plus every
     * platform's bind flag and name as GlobalUserInformation holds them when this runs, whichever
     * platform was just bound or unbound.
     */
    private java.util.Map<String, String> buildResultMap(UserType userType, String msg, JSONObject data) {
        Map<String, String> resultMap = new HashMap<>();
        if (data == null) {
            return resultMap;
        }
        resultMap.put("msg", msg);
        String bindGP = GlobalUserInformation.getInstance().getBindGooglePlay();
        String gpName = GlobalUserInformation.getInstance().getGpName();
        String bindFB = GlobalUserInformation.getInstance().getBindFacebook();
        String fbName = GlobalUserInformation.getInstance().getFbName();
        String bindTW = GlobalUserInformation.getInstance().getBindTwitter();
        String twName = GlobalUserInformation.getInstance().getTwName();
        String bindLine = GlobalUserInformation.getInstance().getBindLine();
        String lineName = GlobalUserInformation.getInstance().getLineName();
        String bindNaver = GlobalUserInformation.getInstance().getBindNaver();
        String naverName = GlobalUserInformation.getInstance().getNaverName();
        String bindHuawei = GlobalUserInformation.getInstance().getBindHuawei();
        String huaweiName = GlobalUserInformation.getInstance().getHuaweiName();
        String bindVK = GlobalUserInformation.getInstance().getBindVk();
        String vkName = GlobalUserInformation.getInstance().getVkName();


        // Keys are fixed strings that game code reads from the success map; renaming any of them
        // changes what callers receive.
        resultMap.put("IS_BIND_GP", bindGP);
        resultMap.put("GP_NAME", gpName);
        resultMap.put("IS_BIND_FB", bindFB);
        resultMap.put("FB_NAME", fbName);
        resultMap.put("IS_BIND_TW", bindTW);
        resultMap.put("TW_NAME", twName);
        resultMap.put("IS_BIND_LINE", bindLine);
        resultMap.put("LINE_NAME", lineName);
        resultMap.put("IS_BIND_NAVER", bindNaver);
        resultMap.put("NAVER_NAME", naverName);
        resultMap.put("IS_BIND_HW", bindHuawei);
        resultMap.put("HUAWEI_NAME", huaweiName);
        resultMap.put("IS_BIND_VK", bindVK);
        resultMap.put("VK_NAME", vkName);

        // IS_BIND_THIRD and IS_BIND_PGS come from separate getters and have no name entry.
        resultMap.put("IS_BIND_THIRD", GlobalUserInformation.getInstance().getBindStatus());
        resultMap.put("IS_BIND_PGS", GlobalUserInformation.getInstance().getBindPgs());//play games
        return resultMap;
    }
}
