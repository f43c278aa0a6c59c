/*
 * Runs every global login type against the server and turns each reply into one result map for the
 * game. doLoginAction checks the network, then dispatches by UserType to email, phone, guest,
 * migrate-code or third-party flows. Third-party flows first obtain a token through auth and then
 * reach a requestServerFor method. Each request builds a digest sign from config values and a
 * timestamp, posts the fields, and routes the reply to handleCallbackSuccess. A network error goes
 * to handleCallbackNetError, which can replay a cached login. Success saves login, bind and cache
 * data; failures pass through loginFailedCallback, which may re-authorise or fall back to guest
 * login.
 */
package com.lanrato.riversdk.global.login.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.account.GlobalLoginDao;
import com.lanrato.riversdk.common.encrypt.DigestUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.DeviceIdGenerator;
import com.lanrato.riversdk.common.utils.DeviceUtil;
import com.lanrato.riversdk.common.utils.NetworkUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.customdialog.CustomDialogManager;
import com.lanrato.riversdk.core.login.cache.LoginCache;
import com.lanrato.riversdk.core.login.cache.LoginCacheManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.dialog.CommonDialog;
import com.lanrato.riversdk.global.dialog.DialogParams;
import com.lanrato.riversdk.global.login.thirdplat.facebook.weblogin.FBWebLoginImpl;
import com.lanrato.riversdk.global.login.thirdplat.twitter.weblogin.TwitterWebLoginImpl;
import com.lanrato.riversdk.global.login.view.GlobalPlatformLoginDialog;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.global.model.GlobalUserInformation;
import com.lanrato.riversdk.global.net.BusinessRequestUtil;
import com.lanrato.riversdk.global.view.TransFullScreenDialog;
import com.lanrato.riversdk.login.helper.LoginHelper;
import com.lanrato.riversdk.host2.DiagnosisConfig;
import com.lanrato.riversdk.login.LoginManager;
import com.lanrato.riversdk.net.NetLoginCallback;
import com.lanrato.riversdk.playgames.PgsManager;
import com.lanrato.riversdk.webparams.GlobalWebViewUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalBaseLoginManager2 extends LoginManager {
    public static final int REQUEST_LOGIN = 14136;//用于Web登录请求
    public static final int BASE_REQUEST_CODE = 14135;
    public static final int REQUEST_WTITE_USER_INFO = 14137;//填写用户信息
    public static final int TWITTER_WEB_LOGIN = 14138;//Twitter web登录
    public static final int TWITTER_WEB_BIND = 14139;//Twitter web绑定
    //EVENT_NAME
    public static final String EVENT_NAME_COMPLETE_VN_USER_INFO = "complete_vn_user_info";

    public static final String COMPLETE_USER_INFO = "complete_user_info";
    public static final String SHOW_TRANSPARENT_VIEW = "show_transparent_view";
    public static final String SHOW_USER_INFO_TIP_DIALOG = "show_userinfo_tip_dialog";
    public static final int RESULT_NEED_COMPLETE_USER_INFO = 301;//登录结果返回code 需要拉起写入游戏信息WEB登录
    /**
     * Result code from the REQUEST_LOGIN web screen asking for CustomDialogManager's dialog.
     * onActivityResult handles it.
     */
    public static final int RESULT_SHOW_CUSTOM_DIALOG = 302;

    public static final String TAG = "GlobalBaseLoginManager";
    //Facebook accessToken过期的错误码
    public static final String FACEBOOK_TOKEN_EXPIRE_CODE = "190";
    //Twitter session过期的错误码
    public static final String TWITTER_SESSION_EXPIRE_CODE = "89";

    public static final String LOGIN_PLATFORM_ACCOUNT = "LOGIN_PLATFORM_ACCOUNT";
    public static final String LOGIN_VERIFY_CODE = "LOGIN_VERIFY_CODE";//用户输入的验证码
    public static final String LOGIN_CHECK_IS_BIND = "LOGIN_CHECK_IS_BIND";//其他邮箱/电话绑定关系
    public static final String LOGIN_PWD = "LOGIN_PWD";
    public static final String LOGIN_USERNAME = "LOGIN_USERNAME";
    public static final String LOGIN_AREA_CODE = "LOGIN_AREA_CODE";//国家区号
    //迁移码
    public static final String MIGRATE_CODE = "MIGRATE_CODE";
    public static final String MIGRATE_CODE_PWD = "MIGRATE_CODE_PWD";
    //登录平台
    public static final String USERTYPE = "USERTYPE";
    public static final String FB_LOGINBEHAVIOR = "FB_LOGINBEHAVIOR"; //fb登录方式
    /**
     * Server codes that loginFailedCallback and handleCallbackSuccess check. A PASSWORD_ERROR on a
     * normal login adds the too-many-failures dialog. The two not-bound codes keep the login cache
     * and are passed on as the failure code.
     */
    public static final int PASSWORD_ERROR = -900209;
    public static final int EMAIL_NOT_BIND = -901201;
    public static final int PHONE_NOT_BIND = -901301;
    public static final int CAPTCHA_VERIFY = -900245;
    /**
     * Compared as the string "300" against ERROR_CODE, and only for Play Games logins.
     */
    public static final int PGS_ID_NO_BIND = 300;

    /**
     * Key under which the Facebook id is written into saved login data and into the result map.
     */
    public static final String FB_ID = "fbid";

    /**
     * Key in the success map under which loginSuccessCallback puts the login types cached for the
     * returned UID.
     */
    public static String CACHE_LOGIN_TYPES = "cachedLoginTypes"; //该UID缓存过的登录平台

    public static final String IS_UID_CHANGED = "isUidChanged"; // 登录切换uid

    /**
     * One helper of each kind lives as long as this manager. The Twitter helper also receives
     * TWITTER_WEB_LOGIN results in onActivityResult.
     */
    private final TwitterWebLoginImpl twitterWebLoginImpl = new TwitterWebLoginImpl();
    private final FBWebLoginImpl fbWebLoginImpl = new FBWebLoginImpl();

    @Override
    protected void auth(Activity activity, UserType type, boolean isAutoLogin, Bundle data, final RequestCallback<Map<String, String>> authCallback) {
        // A Facebook or Twitter login type of 2 in the SDK settings sends the user through the web
        // login. Any other value, and every other platform, uses the parent's auth.
        if (type == UserType.FACEBOOK_TYPE) {
            int loginType = SDKInformation.getInstance().getFacebookSettings(activity).getFbLoginType();
            if (loginType == 2) {
                facebookWebLogin(activity, authCallback);
            } else {
                super.auth(activity, type, isAutoLogin, data, authCallback);
            }
        } else if (type == UserType.TWITTER_TYPE) {
            int loginType = SDKInformation.getInstance().getTwitterSettings(activity).getTwLoginType();
            if (loginType == 2) {
                twitterWebLogin(activity, authCallback);
            } else {
                super.auth(activity, type, isAutoLogin, data, authCallback);
            }
        } else {
            super.auth(activity, type, isAutoLogin, data, authCallback);
        }
    }

    private void facebookWebLogin(Activity activity, RequestCallback<Map<String, String>> authCallback) {
        final String gameId = "riversdkproxy";
        final String jmpUrl = DiagnosisConfig.getInstance().getApiUrl(1, "web_facebook/sdk_login");
        final Bundle params = getWebLoginParams(activity);

        // The web login's reply goes straight to handleCallbackSuccess, so it is read like a
        // sdk_login reply (result, msg, data). The device's compatible login id serves as the
        // cache key.
        fbWebLoginImpl.webLogin(activity, gameId, jmpUrl, params, webData -> {
            handleCallbackSuccess(activity, UserType.FACEBOOK_TYPE, getCompatibleLoginId(activity), webData, authCallback);
            return null;
        });
    }

    private void twitterWebLogin(Activity activity, RequestCallback<Map<String, String>> authCallback) {
        final String jmpUrl = DiagnosisConfig.getInstance().getApiUrl(1, "web_twitter/sdk_login");
        // Unlike the Facebook flow, the Twitter gameId comes from the RiverSDK.DeepLink entry of
        // the data bundle.
        final String gameId = SDKInformation.getInstance().getDataBundle().getStringData("RiverSDK.DeepLink");
        final Bundle params = getWebLoginParams(activity);

        twitterWebLoginImpl.webLogin(activity, gameId, jmpUrl, params, webData -> {
            handleCallbackSuccess(activity, UserType.TWITTER_TYPE, getCompatibleLoginId(activity), webData, authCallback);
            return null;
        });
    }

    private Bundle getWebLoginParams(Activity activity) {
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String autoLoginId = getCompatibleLoginId(activity);
        // The fields are joined with no separator in this fixed order, e.g. game code g, timestamp
        // t, key k and login id i give digest("gtki"). Any change of order changes the sign.
        String signRaw = gameCode + timeStamp + secretKey + autoLoginId;
        String sign = DigestUtils.digest(signRaw);

        // 8 is only an initial capacity. Five strings are stored.
        Bundle params = new Bundle(8);
        params.putString("autoLoginId", autoLoginId);
        params.putString("timeStamp", timeStamp);
        params.putString("gameCode", gameCode);
        // The gameId field carries PRODUCTID, not GAMECODE. Every request built in this class does
        // the same.
        params.putString("gameId", productId);
        params.putString("sign", sign);

        return params;
    }

    /**
     * 迁移码登录
     *
     * @param activity activity
     * @exclude
     */
    protected void migrateCodeLogin(final Activity activity, DataBundle dataBundle, final RequestCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "migrateCodeLogin activity=" + activity + " bundle=" + dataBundle + " callback=" + callback);
        String code = dataBundle.getStringData(MIGRATE_CODE);
        String password = dataBundle.getStringData(MIGRATE_CODE_PWD);
        String loginType = "migrate_code";
        // Each login flow stores its own platform label in UserInfoStore before sending. Here the
        // label is "migrate_code".
        UserInfoStore.getInstance().setThirdPlatform(loginType);

        String timeStamp = CommonUtils.getCurrentTimestamp();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");

        // The login id is the advertising id, falling back to the id that GlobalLoginDao stores.
        // Most other flows use getCompatibleLoginId instead.
        String loginId = SDKInformation.getInstance().getAdvertisingId();
        if (StringUtils.isEmpty(loginId)) {
            loginId = GlobalLoginDao.getInstance().getLoginId(activity);
        }

        // The sign is built in this order: code, login id, game code, timestamp, key.
        String clientSign = DigestUtils.digest(code + loginId + gameCode + timeStamp + secretKey);

        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("code", code);
        bundle.putString("pw", password);
        bundle.putString("loginId", loginId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", productId);
        bundle.putString("sign", clientSign);

        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String apiUrl = DiagnosisConfig.getInstance().getApiUrl(1, "migrate_code");

        ResultCallback<JSONObject> postCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleMgCodeLoginCallbackSucc(activity, result, callback);
            }

            @Override
            public void callbackError(String error) {
                // The unique id is empty. handleCallbackNetError never replays a cache for
                // MIGRATE_CODE, so this error always reaches the callback unchanged.
                handleCallbackNetError(activity, UserType.MIGRATE_CODE, "", requestEntity, 10001, error, callback);
            }
        };
        NetLoginCallback netCallback = new NetLoginCallback(UserType.MIGRATE_CODE, postCallback);
        BusinessRequestUtil.INSTANCE.doPostRequest(activity, apiUrl, requestEntity, true, netCallback);
    }

    /**
     * 迁移码登录结果回调
     *
     * @param activity activity
     * @param result   返回结果
     * @exclude
     */
    protected void handleMgCodeLoginCallbackSucc(Activity activity, JSONObject result, RequestCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, " handleMgCodeLoginCallbackSucc  result = " + StringUtils.toSafeString(result));
        if (result != null) {
            int status = result.optInt("result");
            // Only result 1 sets the first-migrate flag and turns the bind prompt off. Any other
            // reply leaves both flags as they were and goes on to the shared handler, which
            // reports the failure.
            if (status == 1) {
                GlobalLoginDao.getInstance().setFirstMigrateCodeLogin(activity, true); //首次迁移码登录
                GlobalLoginDao.getInstance().setNeedBindState(activity, false); //不弹出绑定引导
            }
        }
        // The empty unique id is also the key used when a successful reply is cached, filed by
        // saveLoginCache under ANYNOMOUS_TYPE.
        handleCallbackSuccess(activity, UserType.MIGRATE_CODE, "", result, callback);
    }

    /**
     * 邮箱登录
     *
     * @param activity activity
     * @exclude
     */
    public void emailLogin(Activity activity, DataBundle loginData, final RequestCallback<Map<String, String>> callback) {
        // A null loginData leaves the email, code and checkIsBind values empty, so the call ends
        // up opening the platform login dialog.
        String email = "";
        if (loginData != null)
            email = loginData.getStringData(LOGIN_PLATFORM_ACCOUNT, "");
        String code = "";
        if (loginData != null)
            code = loginData.getStringData(LOGIN_VERIFY_CODE, "");
        String checkIsBind = "";
        if (loginData != null)
            checkIsBind = loginData.getStringData(LOGIN_CHECK_IS_BIND, "");
        LogHelper.i(TAG, "emailLogin activity = " + activity + " email = " + email + " checkIsBind = " + checkIsBind);

        //获取不到email和code则走通用登錄頁面
        if (StringUtils.isEmpty(email) && StringUtils.isEmpty(code)) {
            showPlatformLogin(activity);
        } else {
            // Reached when an email or a code is present. An email without a code is still posted.
            // Email, phone, guest and verify-code requests all record "mac" as the label.
            String loginType = "mac";
            UserInfoStore.getInstance().setThirdPlatform(loginType);

            String timeStamp = CommonUtils.getCurrentTimestamp();
            String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
            String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
            String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
            String autoLoginId = getCompatibleLoginId(activity);
            // The sign covers email, game code, timestamp and key only. code, checkIsBind and
            // autoLoginId are sent beside it.
            String signRaw = email + gameCode + timeStamp + secretKey;
            String sign = DigestUtils.digest(signRaw);

            Bundle bundle = new Bundle();
            bundle.putString("autoLoginId", autoLoginId);
            bundle.putString("email", email);
            bundle.putString("code", code);
            bundle.putString("checkIsBind", checkIsBind);
            bundle.putString("timeStamp", timeStamp);
            bundle.putString("gameCode", gameCode);
            bundle.putString("gameId", productId);
            bundle.putString("sign", sign);

            RequestEntity requestEntity = RequestEntity.obtain(bundle);
            String apiUrl = DiagnosisConfig.getInstance().getApiUrl(1, "email_login/sdk_login");
            // The address is the cache key, so an offline retry can replay only an earlier login
            // made with the same address.
            final String loginUniqueId = email;

            ResultCallback<JSONObject> postCallback = new ResultCallback<JSONObject>() {
                @Override
                public void callbackSuccess(JSONObject result) {
                    handleCallbackSuccess(activity, UserType.EMAIL_TYPE, loginUniqueId, result, callback);
                }

                @Override
                public void callbackError(String error) {
                    handleCallbackNetError(activity, UserType.EMAIL_TYPE, loginUniqueId, requestEntity, 10001, error, callback);
                }
            };

            NetLoginCallback netCallback = new NetLoginCallback(UserType.EMAIL_TYPE, postCallback);
            BusinessRequestUtil.INSTANCE.doPostRequest(activity, apiUrl, requestEntity, true, netCallback);
            // Tracked right after the post is sent, before any reply arrives.
            trackRequestLogin(UserType.EMAIL_TYPE);
        }
    }

    /**
     * 电话登录
     *
     * @param activity activity
     * @exclude
     */
    public void phoneLogin(Activity activity, DataBundle loginData, final RequestCallback<Map<String, String>> callback) {
        String phone = "";
        if (loginData != null)
            phone = loginData.getStringData(LOGIN_PLATFORM_ACCOUNT, "");
        String code = "";
        if (loginData != null)
            code = loginData.getStringData(LOGIN_VERIFY_CODE, "");
        String areaCode = "";
        if (loginData != null)
            areaCode = loginData.getStringData(LOGIN_AREA_CODE, "");
        String checkIsBind = "";
        if (loginData != null)
            checkIsBind = loginData.getStringData(LOGIN_CHECK_IS_BIND, "");
        LogHelper.i(TAG, "phoneLogin activity = " + activity + " phone = " + phone + " areaCode = " + areaCode + " checkIsBind = " + checkIsBind);

        //获取不到phone、code和区号则走通用登錄頁面
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(code) && TextUtils.isEmpty(areaCode)) {
            showPlatformLogin(activity);
        } else {
            String loginType = "mac";
            UserInfoStore.getInstance().setThirdPlatform(loginType);

            String timeStamp = CommonUtils.getCurrentTimestamp();
            String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
            String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
            String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
            String autoLoginId = getCompatibleLoginId(activity);
            // The area code is not part of the sign. It is sent separately as phoneCode.
            String signRaw = phone + gameCode + timeStamp + secretKey;
            String sign = DigestUtils.digest(signRaw);

            Bundle bundle = new Bundle();
            bundle.putString("autoLoginId", autoLoginId);
            bundle.putString("phone", phone);
            bundle.putString("code", code);
            bundle.putString("phoneCode", areaCode);
            bundle.putString("checkIsBind", checkIsBind);
            bundle.putString("timeStamp", timeStamp);
            bundle.putString("gameCode", gameCode);
            bundle.putString("gameId", productId);
            bundle.putString("sign", sign);

            RequestEntity requestEntity = RequestEntity.obtain(bundle);
            String apiUrl = DiagnosisConfig.getInstance().getApiUrl(1, "phone_login/sdk_login");
            // The number without its area code is the cache key, so the same number under two area
            // codes shares one key.
            final String loginUniqueId = phone;

            ResultCallback<JSONObject> postCallback = new ResultCallback<JSONObject>() {
                @Override
                public void callbackSuccess(JSONObject result) {
                    handleCallbackSuccess(activity, UserType.PHONE_TYPE, loginUniqueId, result, callback);
                }

                @Override
                public void callbackError(String error) {
                    handleCallbackNetError(activity, UserType.PHONE_TYPE, loginUniqueId, requestEntity, 10001, error, callback);
                }
            };
            NetLoginCallback netCallback = new NetLoginCallback(UserType.PHONE_TYPE, postCallback);
            // This flow posts through DoRequestUtil.postWithProgress, while the email flow posts
            // through BusinessRequestUtil.
            DoRequestUtil.getInstance().postWithProgress(activity, apiUrl, requestEntity, true, netCallback);
            trackRequestLogin(UserType.PHONE_TYPE);
        }
    }

    /**
     * 发送邮箱验证码
     *
     * @param activity activity
     * @param data     包含邮箱地址
     * @exclude
     */
    public void sendEmailVerifyCode(Activity activity, DataBundle data, final RequestCallback<Map<String, String>> callback) {
        // When offline, the callback hears 10001 with the localised network message before any
        // input is read.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            callback.onError(10001, ResourceUtils.getString(activity, "g1_network_error_notice"));
            return;
        }
        String email = "";
        if (data != null) {
            email = data.getStringData(LOGIN_PLATFORM_ACCOUNT, "");
        }
        LogHelper.i(TAG, "sendVerifyCode activity = " + activity + " email = " + email);

        // An empty address returns without calling the callback at all.
        if (StringUtils.isEmpty(email)) {
            LogHelper.i(TAG, "sendVerifyCode the email is empty!");
            return;
        }
        String loginType = "mac";
        UserInfoStore.getInstance().setThirdPlatform(loginType);
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");

        // This request carries no sign: only the address, the timestamp and the two game ids.
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", productId);

        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String apiUrl = DiagnosisConfig.getInstance().getApiUrl(1, "email_login/send_ebl");

        ResultCallback<JSONObject> postCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // A null reply calls nothing. Result 1 reports success with a null map; any other
                // result is forwarded as a failure with the server's code and msg.
                if (result != null) {
                    int code = result.optInt("result");
                    String msg = result.optString("msg");
                    if (code == 1) {
                        callback.onSuccess(1, null);
                    } else {
                        callback.onFailure(code, msg);
                    }
                }
            }

            @Override
            public void callbackError(String error) {
                callback.onError(10001, error);
            }
        };
        NetLoginCallback netCallback = new NetLoginCallback(UserType.EMAIL_TYPE, postCallback);
        netCallback.execute();
        DoRequestUtil.getInstance().postWithProgress(activity, apiUrl, requestEntity, true, netCallback);
    }

    /**
     * 发送电话验证码
     *
     * @param activity activity
     * @param data     包含电话号码和区号
     * @exclude
     */
    public void sendPhoneVerifyCode(Activity activity, DataBundle data, final RequestCallback<Map<String, String>> callback) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            callback.onError(10001, ResourceUtils.getString(activity, "g1_network_error_notice"));
            return;
        }
        String phone = "";
        if (data != null) {
            phone = data.getStringData(LOGIN_PLATFORM_ACCOUNT, "");
        }
        String phoneCode = "";
        if (data != null) {
            phoneCode = data.getStringData(LOGIN_AREA_CODE, "");
        }
        LogHelper.i(TAG, "sendVerifyCode activity = " + activity + " phone = " + phone + " areaCode = " + phoneCode);

        // Only the number is required. An empty area code is still sent as phoneCode.
        if (StringUtils.isEmpty(phone)) {
            LogHelper.i(TAG, "sendVerifyCode the phone is empty!");
            return;
        }
        String loginType = "mac";
        UserInfoStore.getInstance().setThirdPlatform(loginType);
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");

        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putString("phoneCode", phoneCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", productId);

        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String apiUrl = DiagnosisConfig.getInstance().getApiUrl(1, "phone_login/send_ebl");

        ResultCallback<JSONObject> postCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                if (result != null) {
                    int code = result.optInt("result");
                    String msg = result.optString("msg");
                    if (code == 1) {
                        callback.onSuccess(1, null);
                    } else {
                        callback.onFailure(code, msg);
                    }
                }
            }

            @Override
            public void callbackError(String error) {
                callback.onError(10001, error);
            }
        };

        NetLoginCallback netCallback = new NetLoginCallback(UserType.PHONE_TYPE, postCallback);
        netCallback.execute();
        DoRequestUtil.getInstance().postWithProgress(activity, apiUrl, requestEntity, true, netCallback);
    }

    /**
     * 登出
     *
     * @param context   context
     * @param LoginType 要登出的登录类型
     * @param callback  回调
     * @exclude
     */
    public void logout(final Context context, final UserType LoginType, final RequestCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "logout context=" + context + " userType=" + LoginType + " callback=" + callback);
        UserType currentLoginType = UserInfoStore.getInstance().getUserType();
        // Only the type currently held in UserInfoStore can be logged out. Any other type fails
        // with -1 and the localised cancel text.
        if (currentLoginType == LoginType) {
            platformLogout(context, LoginType, new RequestCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int code, Map<String, String> resultMap) {
                    // Local login state is cleared only after the platform logout succeeds. On
                    // error or failure it is kept.
                    clearLoginInfo(context);
                    callback.onSuccess(code, resultMap);
                }

                @Override
                public void onError(int errCode, String msg) {
                    callback.onError(errCode, msg);
                }

                @Override
                public void onFailure(int errCode, String msg) {
                    callback.onFailure(errCode, msg);
                }
            });
        } else {
            callback.onFailure(-1,
                    ResourceUtils.getString(context, "g1_sdk_cancel_text"));
        }
    }

    /**
     * 检查自动登录
     *
     * @exclude
     */
    public boolean canAutoLogin(Context context) {
        return GlobalLoginDao.getInstance().isAutoLoginEnabled(context);
    }

    public void autoLogin(Activity activity, RequestCallback<Map<String, String>> loginCallback) {
    }

    public void register(Activity activity, DataBundle data, RequestCallback<Map<String, String>> loginCallback) {

    }

    public void normalLogin(Activity activity, DataBundle loginData, RequestCallback<Map<String, String>> loginCallback) {

    }

    protected void directLogin(final Activity activity, final RequestCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "directLogin activity=" + activity + " loginCallback=" + callback);
        // 游客登录
        String loginType = "mac";
        UserInfoStore.getInstance().setThirdPlatform(loginType);

        String timeStamp = CommonUtils.getCurrentTimestamp();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        // The guest id is the advertising id. When none exists, a device id is generated and saved
        // as the advertising id, so later guest logins reuse it.
        String gpid = SDKInformation.getInstance().getAdvertisingId();
        if (StringUtils.isEmpty(gpid)) {
            gpid = new DeviceIdGenerator(activity).generate().toString();
            SDKInformation.getInstance().setAdvertisingId(activity, gpid);
        }

        // The sign is built in this order: guest id, game code, timestamp, key.
        String clientSign = DigestUtils.digest(gpid + gameCode + timeStamp + secretKey);

        Bundle bundle = new Bundle();
        // The same id goes out both as loginId and as gpid.
        bundle.putString("loginId", gpid);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gpid", gpid);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", productId);
        bundle.putString("sign", clientSign);

        final RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String apiUrl = DiagnosisConfig.getInstance().getApiUrl(1, "direct_login");

        // The guest id is the cache key, so an offline retry replays the last guest login made
        // with that id.
        final String loginUniqueId = gpid;

        ResultCallback<JSONObject> postCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleCallbackSuccess(activity, UserType.ANYNOMOUS_TYPE, loginUniqueId, result, callback);
            }

            @Override
            public void callbackError(String error) {
                LogHelper.w(TAG, "callbackError error=" + error);
                handleCallbackNetError(activity, UserType.ANYNOMOUS_TYPE, loginUniqueId, requestEntity, 10001, error,
                        callback);
            }
        };
        NetRequestManager.getInstance().drainCache();
        NetLoginCallback netCallback = new NetLoginCallback(UserType.ANYNOMOUS_TYPE, postCallback);
        BusinessRequestUtil.INSTANCE.doPostRequest(activity, apiUrl, requestEntity, true, netCallback);
        trackRequestLogin(UserType.ANYNOMOUS_TYPE);
    }

    /**
     * 使用服务器本地保存的账号登录
     *
     * @param activity activity
     * @param type     登录类型
     * @param callback 返回结果
     */
    protected void serverCacheLogin(final Activity activity, final UserType type, final RequestCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "serverCacheLogin activity=" + activity + " type=" + type + " loginCallback=" + callback);
        String loginType = "auto_login";
        UserInfoStore.getInstance().setThirdPlatform(loginType);

        String timeStamp = CommonUtils.getCurrentTimestamp();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String gpid = SDKInformation.getInstance().getAdvertisingId();
        // The compatible login id is both the autoLoginId field and the cache key.
        String loginId = getCompatibleLoginId(activity);

        // The sign is built in this order: product id, game code, timestamp, key, login id.
        String clientSign = DigestUtils.digest(productId + gameCode + timeStamp + secretKey + loginId);

        Bundle bundle = new Bundle();
        bundle.putString("autoLoginId", loginId);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gpid", gpid);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", productId);
        bundle.putString("sign", clientSign);

        final RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String apiUrl = DiagnosisConfig.getInstance().getApiUrl(1, "auto_login_v2/sdk_login");

        final String loginUniqueId = loginId;

        ResultCallback<JSONObject> postCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                // The reply is handled and cached under the caller's type, while NetLoginCallback
                // and tracking use ANYNOMOUS_TYPE.
                handleCallbackSuccess(activity, type, loginUniqueId, paramObject, callback);
            }

            @Override
            public void callbackError(String error) {
                LogHelper.w(TAG, "callbackError error=" + error);
                handleCallbackNetError(activity, type, loginUniqueId, requestEntity, 10001, error, callback);
            }
        };
        NetLoginCallback netCallback = new NetLoginCallback(UserType.ANYNOMOUS_TYPE, postCallback);
        BusinessRequestUtil.INSTANCE.doPostRequest(activity, apiUrl, requestEntity, true, netCallback);
        trackRequestLogin(UserType.ANYNOMOUS_TYPE);
    }

    /**
     * 自动登录失败
     *
     * @param activity      activity
     * @param errCode       错误代码
     * @param msg           错误信息
     * @param loginCallback 回调
     */
    public void handleAutoLoginFailed(Activity activity, int errCode, String msg, SDKCallback loginCallback) {
    }

    /**
     * 登录统一逻辑入口
     *
     * @param activity      activity
     * @param userType      登录类型
     * @param data          额外数据
     * @param loginCallback 回调
     */
    public void doLoginAction(final Activity activity, UserType userType, final DataBundle data, final RequestCallback<Map<String, String>> loginCallback) {
        LogHelper.d(TAG, "doLoginAction activity=" + activity + " loginType=" + userType + " dataBundle=" + data + " callback=" + loginCallback);
        // Offline, the error still goes through handleCallbackNetError with an empty unique id, so
        // a login cached under an empty id can stand in, e.g. a Naver login, which is always
        // cached under "".
        if (!NetworkUtil.isNetworkAvailable(activity)) { //网络不可用时直接回调网络错误
            handleCallbackNetError(activity, userType, "", null, 10001,
                    ResourceUtils.getString(activity, "g1_network_error_notice"), loginCallback);
            return;
        }

        switch (userType) {
            case EMAIL_TYPE:
                emailLogin(activity, data, loginCallback);
                break;
            case PHONE_TYPE:
                phoneLogin(activity, data, loginCallback);
                break;
            case NORMAL_TYPE:
                normalLogin(activity, data, loginCallback);
                break;
            case ANYNOMOUS_TYPE:
                directLogin(activity, loginCallback);
                break;
            case TWITTER_TYPE:
            case FACEBOOK_TYPE:
                // Only Facebook and Twitter pass the caller's data on to auth, as a Bundle. A null
                // DataBundle becomes an empty Bundle.
                Bundle authData = (data == null) ? new Bundle() : data.getData();
                //上报普通的第三方授權
                trackAuth(userType);
                auth(activity, userType, authData, loginCallback);
                break;
            case VK_TYPE:
            case GOOGLE_TYPE:
            case LINE_TYPE:
            case NAVER_TYPE:
            case HUAWEI_TYPE:
            case DMM_TYPE:
                //上报普通的第三方授權
                trackAuth(userType);
                // These platforms go to auth with no extra data.
                auth(activity, userType, loginCallback);
                break;
            case MIGRATE_CODE:
                migrateCodeLogin(activity, data, loginCallback);
                break;
            default:
                // Any other type, GOOGLE_GAME_TYPE included, fails with code 0 and a message that
                // names the type.
                String msg = userType.getName() + " Login Unsupported!!!";
                LogHelper.e(TAG, msg);
                loginCallback.onFailure(0, msg);
        }
    }

    protected void clearLoginInfo(Context context) {
        // Clears the in-memory user data, saved bind info and login state, resets the bind type
        // and bind prompt, and resets PgsManager. The offline login cache is not touched.
        UserInfoStore.getInstance().clearLoginData();
        GlobalUserInformation.getInstance().clear();
        GlobalLoginDao.getInstance().clearBindInfo(context);
        GlobalLoginDao.getInstance().setLoginState(context, false);
        GlobalLoginDao.getInstance().setBindType(context, UserType.NULL_TYPE);
        GlobalLoginDao.getInstance().setNeedBindState(context, false);
        PgsManager.getInstance().reset();
    }

    private static void showTransFullScreenDialog(final Activity activity) {
        // Touching the overlay brings back the tip dialog and dismisses the overlay, so a user who
        // left the form unfilled is led back to it.
        TransFullScreenDialog dialog = new TransFullScreenDialog(activity, new TransFullScreenDialog.DialogTouchListener() {
            //用于展示中间透明遮罩层的弹窗
            @Override
            public void onTouch(Dialog dialog) {
                showWriteUserInfoPage(activity);
                dialog.dismiss();
            }
        });
        dialog.show();
        Map<String, Object> fbData = new HashMap<>(4);
        fbData.put("key", SHOW_TRANSPARENT_VIEW);
        // Each step of this form flow reports the same event name. The key tells them apart:
        // overlay shown, tip shown, form completed.
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", EVENT_NAME_COMPLETE_VN_USER_INFO, fbData);
    }

    public static void showWriteUserInfoPage(final Activity activity) {
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setTag("writeUserInfoPageDialog");
        // With no close button and only a confirm button, confirming is the dialog's only action.
        dialog.setShowCloseBtn(false)
                .setTitleBold(true)
                .setMessageGravity(DialogParams.TextGravity.START)
                .setMessageLineSpacing(8f)
                .setTitleContent(ResourceUtils.getString(activity, "g1_sdk_tip"))
                .setMessageContent(ResourceUtils.getString(activity, "g1_sdk_require_write_info_text"))
                .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
                .setConfirmContent(ResourceUtils.getString(activity, "g1_sdk_write"))
                .setConfirmListener(() -> {
                    // The form opens before the dialog is dismissed. Its result comes back under
                    // REQUEST_WTITE_USER_INFO.
                    openWriteUserInfoPage(activity);
                    dialog.dismiss();
                })
                .show();
        Map<String, Object> fbData = new HashMap<>(4);
        fbData.put("key", SHOW_USER_INFO_TIP_DIALOG);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", EVENT_NAME_COMPLETE_VN_USER_INFO, fbData);
    }

    private static void openWriteUserInfoPage(Activity activity) {
        if (activity == null) {
            LogHelper.i(TAG, "openWriteUserInfoPage activity is null!");
            return;
        }
        // The page answers with result code 100 when the form is completed. Any other code shows
        // the overlay again.
        GlobalWebViewUtil.openForResult(activity, WebViewUtil.WebType.WRITE_USER_INFO, null, REQUEST_WTITE_USER_INFO);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The parent handles every result first. This class then acts only on its own request
        // codes.
        super.onActivityResult(activity, requestCode, resultCode, data);
        if (requestCode == REQUEST_WTITE_USER_INFO) {
            if (resultCode == 100) {
                //用户已完成用户信息的填写
                Map<String, Object> fbData = new HashMap<>(4);
                fbData.put("key", COMPLETE_USER_INFO);
                RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", EVENT_NAME_COMPLETE_VN_USER_INFO, fbData);
            } else {
                //未填写用户信息，应引导用户去填写
                showTransFullScreenDialog(activity);
            }
        } else if (requestCode == REQUEST_LOGIN) {
            // A web login can ask for the user info form (301) or a custom dialog (302). Other
            // result codes are ignored.
            if (resultCode == RESULT_NEED_COMPLETE_USER_INFO) {
                showWriteUserInfoPage(activity);
            } else if (resultCode == RESULT_SHOW_CUSTOM_DIALOG) {
                CustomDialogManager.getInstance().showCustomDialog(activity);
            }
        } else if (requestCode == TWITTER_WEB_LOGIN) {
            // Twitter web login results go to the helper that was created with this manager.
            twitterWebLoginImpl.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * 第三方用户信息本地保存逻辑
     *
     * @param activity       activity
     * @param loginType      登录类型
     * @param changedLoginId 登录唯一标识
     * @param result         返回数据
     * @param isReuse        是否使用的本地缓存
     */
    protected void handleCallbackSuccess(Activity activity, UserType loginType, final String changedLoginId, final JSONObject result, boolean isReuse, final RequestCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, " handleCallbackSuccess userType = " + loginType + " result = " + StringUtils.toSafeString(result));
        final Context context = activity.getApplicationContext();
        // A null reply calls no callback at all.
        if (result != null) {
            final int code = result.optInt("result");
            String msg = result.optString("msg");
            JSONObject data = result.optJSONObject("data");
            // Only result 1 counts as success, e.g. {"result":1,"msg":"ok","data":{...}} saves the
            // data and builds the map, while {"result":0,"error_code":-901201} goes to the failure
            // path with the cache kept.
            if (code == 1) {
                //fb登录处理（服务器需要fbid）

                if (loginType == UserType.FACEBOOK_TYPE && data != null) {
                    try {
                        // The unique id passed in for Facebook is written into data as fbid. It is
                        // then saved with the login data and returned in the result map under the
                        // same key.
                        data.put(FB_ID, changedLoginId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The current UID is recorded as preUid before the new login data is saved.
                // loginSuccessCallback compares it with the new UID to set isUidChanged.
                if (!UserInfoStore.getInstance().getUserId().isEmpty()) {
                    //更新userInfo中的preUid
                    LogHelper.i(TAG, " handleCallbackSuccess preUid = " + UserInfoStore.getInstance().getUserId());
                    UserInfoStore.getInstance().setPreUid(UserInfoStore.getInstance().getUserId());
                }
                //保存登录数据
                GlobalLoginDao.getInstance().saveLoginData(context, loginType, data);
                GlobalLoginDao.getInstance().saveLoginRecord(context, "", "", loginType);
                //存储第三方平台绑定信息
                GlobalLoginDao.getInstance().saveBindInfo(context, loginType, data);

                String firstPlay = data.optString("FIRST_PLAY");
                //第三方平台登录后需要弹出绑定引导
                if (LoginManager.isThirdPlatLogin(loginType)) {
                    // Third-party logins turn the bind prompt on. Other types leave the flag as it
                    // was.
                    GlobalLoginDao.getInstance().setNeedBindState(context, true);
                }

                // FIRST_PLAY "1" marks a new account and is tracked as a registration.
                if ("1".equals(firstPlay)) {
                    RiverDataMonitor.getInstance().trackSDKRegister(loginType);
                }
                // A reply replayed from the cache is not saved again, so the cached entry keeps
                // its original reply.
                if (!isReuse) {
                    saveLoginCache(context, loginType, changedLoginId, result);
                }
                loginSuccessCallback(activity, loginType, msg, data, callback);
            } else {
                int errorCode = result.optInt("error_code");
                // Not-bound email or phone errors keep the cache and pass error_code on. Any other
                // failure deletes every cached login of this type and passes the result value on
                // as the code.
                if (errorCode == EMAIL_NOT_BIND || errorCode == PHONE_NOT_BIND) {
                    loginFailedCallback(activity, loginType, false, errorCode, msg, data, callback);
                } else {
                    clearLoginCache(context, loginType);
                    loginFailedCallback(activity, loginType, false, code, msg, data, callback);

                }
            }
        }
    }

    protected void handleCallbackSuccess(Activity activity, UserType userType, String loginId, JSONObject data, final RequestCallback<Map<String, String>> callback) {
        // Fresh server replies come through here with isReuse false, so on success they are
        // cached.
        handleCallbackSuccess(activity, userType, loginId, data, false, callback);
    }

    /**
     * 网络请求失败时，优先使用本地登录缓存
     */
    protected void handleCallbackNetError(Activity activity, UserType type, String uniqueId, RequestEntity requestEntity, int errorCode, String errorMsg, RequestCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "handleCallbackNetError activity=" + activity + " type=" + type + " uniqueId=" + uniqueId
                + " requestEntity=" + requestEntity + " errorCode=" + errorCode + " errorMsg=" + errorMsg + " callback=" + callback);
        // RiverSDK.OpenLoginCache defaults to true, so the cache is used unless the data bundle
        // turns it off.
        boolean useCache = SDKInformation.getInstance().getDataBundle().getBoolData("RiverSDK.OpenLoginCache", true);
        if (!useCache) {
            LogHelper.d(TAG, "handleCallbackNetError use cache not open!!");
            callback.onError(errorCode, errorMsg);
            return;
        }
        // Migrate-code logins are never replayed. saveLoginCache files them under ANYNOMOUS_TYPE,
        // not MIGRATE_CODE.
        if (type == UserType.MIGRATE_CODE) {
            callback.onError(errorCode, errorMsg);
            return;
        }
        LoginCacheManager manager = LoginCacheManager.INSTANCE;
        // The lookup uses the request's type and unique id, e.g. an email login looks up
        // EMAIL_TYPE with the address that was typed in.
        LoginCache cache = manager.getCache(type, uniqueId);
        if (cache != null) {
            LogHelper.d(TAG, "use cache:" + StringUtils.toSafeString(cache));
            // The cached reply takes the normal success path with isReuse true and the cache's own
            // login type. reportEvent runs after the callback has been called.
            handleCallbackSuccess(activity, cache.getLoginType(), uniqueId, cache.getLoginResult(), true, callback);
            manager.reportEvent(uniqueId, type, errorMsg, cache);
        } else {
            callback.onError(errorCode, errorMsg);
        }
    }

    protected void loginSuccessCallback(Activity activity, UserType userType, String msg, JSONObject data, RequestCallback<Map<String, String>> callback) {
        // optString yields "" for a missing key, so every key below is present in the map even
        // when the server leaves it out.
        Map<String, String> resultMap = new HashMap<>();
        String uid = data.optString("UID");
        String timeStamp = data.optString("TIMESTAMP");
        String loginAccount = data.optString("LOGIN_ACCOUNT");
        String gameToken = data.optString("GAME_TOKEN");
        String loginToken = data.optString("LOGIN_TOKEN");
        String sid = data.optString("SID");
        String pid = data.optString("PID");
        // fbid is in data for Facebook logins, where handleCallbackSuccess adds it. For other
        // types it is empty unless the server sends it.
        String playerId = data.optString("fbid");

        String needComplete = data.optString("NEED_COMPLETE");
        String remark = data.optString("REMARK");
        String isUpgrade = data.optString("IS_UPGRADE");
        String upgradeName = data.optString("UPGRADE_NAME");
        String area = data.optString("AREA");

        resultMap.put("USER_TYPE", userType.toString());
        resultMap.put("UID", uid);
        resultMap.put("msg", msg);
        resultMap.put("TIMESTAMP", timeStamp);
        resultMap.put("LOGIN_ACCOUNT", loginAccount);
        resultMap.put("GAME_TOKEN", gameToken);
        resultMap.put("LOGIN_TOKEN", loginToken);
        resultMap.put("SID", sid);
        resultMap.put("PID", pid);
        resultMap.put("NEED_COMPLETE", needComplete);
        resultMap.put("REMARK", remark);
        resultMap.put("IS_UPGRADE", isUpgrade);
        resultMap.put("UPGRADE_NAME", upgradeName);
        resultMap.put("AREA", area);
        resultMap.put(FB_ID, playerId);

        // Looks up the login types cached for this UID and joins them into one string for the
        // game.
        List<UserType> loginTypes = LoginCacheManager.INSTANCE.getUserTypeRecordListByUID(uid);
        String loginTypesStr = LoginCacheManager.INSTANCE.toThirdPlatformLoginTypeString(loginTypes);
        resultMap.put(CACHE_LOGIN_TYPES, loginTypesStr);
        String preUid = UserInfoStore.getInstance().getPreUid();
        // "0" means the new UID equals the previous one and "1" means the account switched.
        // getPreUid must not return null here, or equals throws.
        String isUidChanged = preUid.equals(uid) ? "0" : "1";
        resultMap.put(IS_UID_CHANGED, isUidChanged); // 登录切换uid

        if (callback != null) {
            callback.onSuccess(1, resultMap);
        }
    }

    protected void clearLoginCache(Context context, UserType loginType) {
        // Deletes every cached login of this type, whatever unique id it was saved under.
        LoginCacheManager.INSTANCE.delCacheByLoginType(context, loginType);
    }

    /**
     * 登录缓存保存
     *
     * @exclude
     */
    protected void saveLoginCache(Context context, UserType loginType, String loginUniqueId, JSONObject loginResult) {
        boolean useCache = SDKInformation.getInstance().getDataBundle().getBoolData("RiverSDK.OpenLoginCache", true);
        if (!useCache) {
            LogHelper.d(TAG, "saveLoginCache use cache not open!!");
            return;
        }

        if (loginType == UserType.MIGRATE_CODE) {
            // Migrate-code replies are filed as guest entries. handleCallbackNetError never looks
            // up MIGRATE_CODE.
            loginType = UserType.ANYNOMOUS_TYPE;
        }
        LoginCache.LoginCacheBuilder builder = new LoginCache.LoginCacheBuilder()
                .setLoginType(loginType).setLoginUniqueId(loginUniqueId).setLoginResult(loginResult);
        // The entry holds the whole reply. handleCallbackNetError later feeds it back into
        // handleCallbackSuccess.
        LoginCacheManager.INSTANCE.saveCache(loginType, builder.build());
    }

    /**
     * 登录失败回调统一处理
     * 特殊处理：平台账号登录失败重新登录平台，再获得accessToken，走原先平台登录
     *
     * @exclude
     */
    protected void loginFailedCallback(Activity activity, UserType loginType, boolean isRegister, int code, String msg, JSONObject data, RequestCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "loginFailedCallback activity=" + activity + " type=" + loginType + " isRegister=" + isRegister + " code=" + code
                + " msg=" + msg + " data=" + data + " callback=" + callback);
        // 上报登录失败
        if (isRegister) {
            // Every call in this class passes isRegister false, so the two login-failure counters
            // below are the ones sent.
            RiverDataMonitor.getInstance().trackRegisterFailed(10002, msg);
        } else {
            // 平台登录失败的上报次数
            RiverDataMonitor.getInstance().trackLoginFailed(loginType, 10002, msg);
            // 注册或登录接口失败的上报次数
            RiverDataMonitor.getInstance().trackLoginFailed(loginType, "request_login_api", 10002, msg);
        }

        // Every failure below goes through this wrapper, which adds the server's popup fields to
        // the message and reports the code that was passed in here.
        RequestCallback<Map<String, String>> requestCallback = getHandleFailResultCallback(code, msg, data, callback);
        if (data != null) {
            String errorCode = data.optString("ERROR_CODE");
            // ERROR_CODE "1" on a third-party login falls back to guest login. ERROR_CODE "300" on
            // a Play Games login also runs handlePGSIdLoginFailure, then still goes through the
            // checks below.
            if ("1".equals(errorCode) && isThirdPlatLogin(loginType)) {
                //第三方登录凭证失效，改用游客登录
                handleLoginErrorCode1(activity, loginType, requestCallback);
            } else {
                if ((String.valueOf(PGS_ID_NO_BIND)).equals(errorCode) && loginType == UserType.GOOGLE_GAME_TYPE) {
                    handlePGSIdLoginFailure(activity, PGS_ID_NO_BIND);
                }
                //游戲服務绑定及未绑定情况处理
                String dataError = data.optString("ERROR_CODE_V2");
                boolean hasBindInfo = GlobalLoginDao.getInstance().hasBindInfo(activity);
                // ERROR_CODE_V2 "200" re-authorises the same platform. With bind info saved, the
                // bind prompt is turned off and auth runs directly. Without it, the platform is
                // logged out first, so a fresh token is fetched.
                if ("200".equals(dataError)) {
                    boolean clearToken = true;
                    if (hasBindInfo) {
                        GlobalLoginDao.getInstance().setNeedBindState(activity, false);
                        clearToken = false;
                    }
                    handleThirdTypeRequestFailed(activity, loginType, clearToken, msg, requestCallback);
                } else if (code == PASSWORD_ERROR && loginType == UserType.NORMAL_TYPE) {
                    GlobalLoginManager.getInstance().showDialogWhenLoginFailTooMany(activity);
                    requestCallback.onFailure(0, msg);
                } else {
                    // Plain failures pass 0, but the wrapper replaces it with the captured code,
                    // e.g. a failed reply with result -900245 reaches the caller as -900245.
                    requestCallback.onFailure(0, msg);
                }
            }
        } else {
            requestCallback.onFailure(0, msg);
        }
    }

    /**
     * A hook with no body in this class. loginFailedCallback calls it with PGS_ID_NO_BIND.
     */
    protected void handlePGSIdLoginFailure(Activity activity, int code) {
    }

    /**
     * 处理和Facebook交互后返回错误的情况
     * 服务器说的Facebook accessToken过期
     */
    protected void handleFacebookRequestFailed(final Activity activity, String code, String msg, final RequestCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "handleFacebookRequestFailed activity=" + activity + " errorCode=" + code + " msg=" + msg + " callback=" + callback);
        // Only code 190 logs out of Facebook and runs auth again with the same callback. Every
        // other code fails with 0 and msg.
        if (FACEBOOK_TOKEN_EXPIRE_CODE.equals(code)) {
            // For Facebook, platformLogout reports success right after delAuth, so auth follows at
            // once.
            platformLogout(activity, UserType.FACEBOOK_TYPE, new RequestCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int resultCode, Map<String, String> resultMap) {
                    auth(activity, UserType.FACEBOOK_TYPE, callback);
                }

                @Override
                public void onError(int code, String msg) {
                    callback.onError(code, msg);
                }

                @Override
                public void onFailure(int code, String msg) {
                    callback.onFailure(code, msg);
                }
            });
        } else {
            callback.onFailure(0, msg);
        }
    }

    /**
     * 处理和Twitter交互后返回错误的情况
     * Twitter session过期时清除授权并重新授权
     */
    protected void handleTwitterRequestFailed(Activity activity, String code, String msg, RequestCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "handleTwitterRequestFailed activity=" + activity + " errorCode=" + code + " msg=" + msg + " callback=" + callback);
        if (TWITTER_SESSION_EXPIRE_CODE.equals(code)) {
            UserType loginType = UserType.TWITTER_TYPE;
            // delAuth gets no callback, and auth is called straight after it.
            delAuth(activity, loginType, null);
            auth(activity, loginType, callback);
        } else {
            callback.onFailure(0, msg);
        }
    }

    protected void handleThirdTypeRequestFailed(final Activity activity, UserType loginType, final boolean clearToken, String msg, final RequestCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "handleThirdTypeRequestFailed activity=" + activity + " type=" + loginType + " clearToken=" + clearToken
                + " msg=" + msg + " callback=" + callback);
        if (clearToken) {
            // auth reuses the caller's callback, so the outcome of the re-authorised login reaches
            // the original caller.
            platformLogout(activity, loginType, new RequestCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int code, Map<String, String> resultMap) {
                    auth(activity, loginType, callback);
                }

                @Override
                public void onError(int code, String msg) {
                    callback.onError(code, msg);
                }

                @Override
                public void onFailure(int code, String msg) {
                    callback.onFailure(code, msg);
                }
            });
        } else {
            auth(activity, loginType, callback);
        }
    }

    protected void handleLoginErrorCode1(final Activity activity, UserType userType, final RequestCallback<Map<String, String>> callback) {
        // Starts guest login with the caller's callback, then logs out of the platform and ignores
        // every outcome of that logout. The caller gets only the guest login's result.
        LogHelper.d(TAG, "handleLoginErrorCode1 activity=" + activity + " userType=" + userType + " callback=" + callback);
        //改用游客登录
        directLogin(activity, callback);
        //登出第三方平台
        platformLogout(activity, userType, new RequestCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> resultMap) {
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    protected String getCompatibleLoginId(final Activity activity) {
        // Returns "<serviceId>_<encryptedDeviceId>". An empty service id falls back to the package
        // name, and an empty encrypted id falls back to the digest of the raw device id.
        String serviceId = SDKInformation.getInstance().getServiceId();
        if (StringUtils.isEmpty(serviceId)) {
            serviceId = activity.getPackageName();
        }
        String encryptedDeviceId = SDKInformation.getInstance().getEncryptedDeviceId();
        if (StringUtils.isEmpty(encryptedDeviceId)) {
            encryptedDeviceId = DigestUtils.digest(DeviceUtil.getDeviceId(activity));
        }
        return serviceId + "_" + encryptedDeviceId;
    }

    protected RequestCallback<Map<String, String>> getHandleFailResultCallback(final int code, final String msg, final JSONObject data, final RequestCallback<Map<String, String>> callback) {
        // Success and error pass through unchanged. Only failures are rewritten.
        return new RequestCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int resultCode, Map<String, String> resultMap) {
                callback.onSuccess(resultCode, resultMap);
            }

            @Override
            public void onError(int resultCode, String msg) {
                callback.onError(resultCode, msg);
            }

            @Override
            public void onFailure(int resultCode, String errorMsg) {
                if (data != null) {
                    String needPopupFlag = data.optString("NEED_POPUP");
                    String url = data.optString("POPUP_BTN_URL");
                    String btnText = data.optString("POPUP_BTN_TEXT");
                    // The message becomes a JSON string such as
                    // {"NEED_POPUP":"1","POPUP_BTN_URL":"","POPUP_BTN_TEXT":"","msg":"..."}.
                    // Missing fields become empty strings, and msg is the captured server message,
                    // not errorMsg.
                    JSONObject jsonResult = new JSONObject();
                    try {
                        jsonResult.put("NEED_POPUP", needPopupFlag);
                        jsonResult.put("POPUP_BTN_URL", url);
                        jsonResult.put("POPUP_BTN_TEXT", btnText);
                        jsonResult.put("msg", msg);
                        // code is the value captured when the wrapper was built, not resultCode.
                        callback.onFailure(code, jsonResult.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // If building the JSON fails, the captured plain message is sent instead.
                        callback.onFailure(code, msg);
                    }
                } else {
                    callback.onFailure(code, msg);
                }
            }
        };
    }

    // =============================*********第三方登录部分*****************=================================

    @Override
    public void platformLogout(Context context, UserType loginType, RequestCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "platformLogout context=" + context + " userType=" + loginType + " callback=" + callback);
        // The map stays empty, so success carries no data.
        HashMap<String, String> resultMap = new HashMap<String, String>();
        // The cast requires callers to pass an Activity as the context.
        Activity activity = (Activity) context;
        switch (loginType) {
            // Facebook, Twitter, Naver, Huawei and VK report success right after delAuth. Google
            // and Line leave the callback to delAuth. Any other type only reports success.
            case FACEBOOK_TYPE:
            case TWITTER_TYPE:
                delAuth(activity, loginType, callback);
                if (callback != null) {
                    callback.onSuccess(1, resultMap);
                }
                break;
            case GOOGLE_TYPE:
                delAuth(activity, loginType, callback);
                break;
            case LINE_TYPE:
                delAuth(activity, loginType, callback);
                break;
            case NAVER_TYPE:
                delAuth(activity, loginType, callback);
                if (callback != null) {
                    callback.onSuccess(1, resultMap);
                }
                break;
            case HUAWEI_TYPE:
            case VK_TYPE:
                delAuth(activity, loginType, callback);
                if (callback != null) {
                    callback.onSuccess(1, resultMap);
                }
                break;
            default:
                if (callback != null) {
                    callback.onSuccess(1, resultMap);
                }
                break;
        }
    }

    /**
     * Twitter账号登录请求
     *
     * @param activity
     * @param loginId
     * @param userName
     * @param token
     * @param secret
     * @param autoLogin
     * @param loginCallback
     */
    @Override
    public void requestServerForTwitter(final Activity activity, final String loginId, String userName, String token, String secret, boolean autoLogin, final RequestCallback<Map<String, String>> loginCallback) {
        LogHelper.d(TAG, "requestServerForTwitter activity=" + activity + " userId=" + loginId + " userName=" + userName
                + " isAutoLogin=" + autoLogin + " callback=" + loginCallback);
        final UserType loginType = UserType.TWITTER_TYPE;
        String loginWay = "tw";
        UserInfoStore.getInstance().setThirdPlatform(loginWay);

        String timeStamp = CommonUtils.getCurrentTimestamp();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String autoLoginId = getCompatibleLoginId(activity);
        // The sign is built in this order: token, secret, game code, timestamp, key, auto login
        // id.
        String signRaw = token + secret + gameCode + timeStamp + secretKey + autoLoginId;
        String sign = DigestUtils.digest(signRaw);

        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("authToken", token);
        bundle.putString("authSecret", secret);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", productId);
        bundle.putString("autoLoginId", autoLoginId);
        bundle.putString("sign", sign);

        final RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String apiUrl = DiagnosisConfig.getInstance().getApiUrl(1, "twitter/sdk_login");

        // The Twitter user id is the cache key.
        final String loginUniqueId = loginId;

        ResultCallback<JSONObject> postCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleCallbackSuccess(activity, loginType, loginUniqueId, result, loginCallback);
            }

            @Override
            public void callbackError(String error) {
                handleCallbackNetError(activity, loginType, loginUniqueId, requestEntity, 10001, error, loginCallback);
            }
        };

        NetLoginCallback netCallback = new NetLoginCallback(loginType, postCallback);
        BusinessRequestUtil.INSTANCE.doPostRequest(activity, apiUrl, requestEntity, true, netCallback);
        trackRequestLogin(loginType);
    }

    @Override
    protected void requestServerForFacebook(final Activity activity, final String loginId, String accessToken, String businessToken, boolean auto, final RequestCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "requestServerForFacebook activity=" + activity + " userId=" + loginId
                + " isAutoLogin=" + auto + " callback=" + callback);

        final UserType loginType = UserType.FACEBOOK_TYPE;
        String loginWay = "fb";
        UserInfoStore.getInstance().setThirdPlatform(loginWay);

        String timeStamp = CommonUtils.getCurrentTimestamp();
        String fbAppId = SDKInformation.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID");
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String autoLoginId = getCompatibleLoginId(activity);
        // The sign is built in this order: app id, business token, access token, game code,
        // timestamp, key, auto login id.
        String signRaw = fbAppId + businessToken + accessToken + gameCode + timeStamp + SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY") + autoLoginId;
        String sign = DigestUtils.digest(signRaw);

        Bundle bundle = new Bundle();
        bundle.putString("autoLoginId", autoLoginId);
        bundle.putString("accessToken", accessToken);
        bundle.putString("appId", fbAppId);
        bundle.putString("businessToken", businessToken);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", productId);
        bundle.putString("sign", sign);

        final RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String apiUrl = DiagnosisConfig.getInstance().getApiUrl(1, "facebook/sdk_login");

        // loginId is the cache key and, through handleCallbackSuccess, also the fbid written into
        // the saved data.
        final String loginUniqueId = loginId;

        ResultCallback<JSONObject> postCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleCallbackSuccess(activity, loginType, loginUniqueId, result, callback);
            }

            @Override
            public void callbackError(String error) {
                handleCallbackNetError(activity, loginType, loginUniqueId, requestEntity, 10001, error, callback);
            }
        };

        NetLoginCallback netCallback = new NetLoginCallback(loginType, postCallback);
        BusinessRequestUtil.INSTANCE.doPostRequest(activity, apiUrl, requestEntity, true, netCallback);
        trackRequestLogin(loginType);
    }

    @Override
    protected void requestServerForVK(final Activity activity, String accessToken, final String vkUserId, boolean auto, final RequestCallback<Map<String, String>> loginCallback) {
        LogHelper.d(TAG, "requestServerForVK activity=" + activity + " vkUserId=" + vkUserId + " isAutoLogin="
                + auto + " callback=" + loginCallback);
        final UserType loginType = UserType.VK_TYPE;
        String loginWay = "vk";
        UserInfoStore.getInstance().setThirdPlatform(loginWay);

        String timeStamp = CommonUtils.getCurrentTimestamp();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String autoLoginId = getCompatibleLoginId(activity);
        // Only the VK user id enters the sign. The access token is sent beside it.
        String signRaw = vkUserId + gameCode + timeStamp + secretKey;
        String sign = DigestUtils.digest(signRaw);

        Bundle bundle = new Bundle();
        bundle.putString("autoLoginId", autoLoginId);
        bundle.putString("accessToken", accessToken);
        bundle.putString("vkUid", vkUserId);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", productId);
        bundle.putString("sign", sign);

        final RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String apiUrl = DiagnosisConfig.getInstance().getApiUrl(1, "vk/sdk_login");

        final String loginUniqueId = vkUserId;

        ResultCallback<JSONObject> postCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleCallbackSuccess(activity, loginType, loginUniqueId, result, loginCallback);
            }

            @Override
            public void callbackError(String error) {
                // Network errors go straight to the caller. This flow has no cache replay and no
                // trackRequestLogin call.
                loginCallback.onError(10001, error);
            }
        };

        NetLoginCallback netCallback = new NetLoginCallback(loginType, postCallback);
        BusinessRequestUtil.INSTANCE.doPostRequest(activity, apiUrl, requestEntity, true, netCallback);
    }

    @Override
    protected void requestServerForLine(final Activity activity, final String loginId, String accessToken, boolean auto, final RequestCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "requestServerForLine activity=" + activity + " userId=" + loginId + " isAutoLogin="
                + auto + " callback=" + callback);
        final UserType loginType = UserType.LINE_TYPE;
        String loginWay = "line";
        UserInfoStore.getInstance().setThirdPlatform(loginWay);

        String timeStamp = CommonUtils.getCurrentTimestamp();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String autoLoginId = getCompatibleLoginId(activity);
        // The sign is built in this order: access token, game code, timestamp, key, auto login id.
        String signRaw = accessToken + gameCode + timeStamp + secretKey + autoLoginId;
        String sign = DigestUtils.digest(signRaw);

        Bundle bundle = new Bundle();
        bundle.putString("autoLoginId", autoLoginId);
        bundle.putString("accessToken", accessToken);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", productId);
        bundle.putString("sign", sign);

        final RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String apiUrl = DiagnosisConfig.getInstance().getApiUrl(1, "line/sdk_login");

        final String loginUniqueId = loginId;

        ResultCallback<JSONObject> postCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleCallbackSuccess(activity, loginType, loginUniqueId, result, callback);
            }

            @Override
            public void callbackError(String error) {
                handleCallbackNetError(activity, loginType, loginUniqueId, requestEntity, 10001, error, callback);
            }
        };

        NetLoginCallback netCallback = new NetLoginCallback(loginType, postCallback);
        BusinessRequestUtil.INSTANCE.doPostRequest(activity, apiUrl, requestEntity, true, netCallback);
        trackRequestLogin(loginType);
    }

    @Override
    protected void requestServerForNaver(final Activity activity, String accessToken, boolean auto, final RequestCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "requestServerForNaver activity=" + activity + " isAutoLogin="
                + auto + " callback=" + callback);
        final UserType loginType = UserType.NAVER_TYPE;
        String loginWay = "naver";
        UserInfoStore.getInstance().setThirdPlatform(loginWay);

        String timeStamp = CommonUtils.getCurrentTimestamp();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");

        String autoLoginId = getCompatibleLoginId(activity);
        // Same sign order as Line: token, game code, timestamp, key, auto login id.
        String signRaw = accessToken + gameCode + timeStamp + secretKey + autoLoginId;
        String sign = DigestUtils.digest(signRaw);

        Bundle bundle = new Bundle();
        bundle.putString("autoLoginId", autoLoginId);
        bundle.putString("accessToken", accessToken);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", productId);
        bundle.putString("sign", sign);

        final RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String apiUrl = DiagnosisConfig.getInstance().getApiUrl(1, "naver/sdk_login");

        // Every Naver login is saved and looked up under this same empty id, so an offline retry
        // replays whatever Naver reply was cached last.
        final String loginUniqueId = "";

        ResultCallback<JSONObject> postCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleCallbackSuccess(activity, loginType, loginUniqueId, result, callback);
            }

            @Override
            public void callbackError(String error) {
                handleCallbackNetError(activity, loginType, loginUniqueId, requestEntity, 10001, error, callback);
            }
        };

        NetLoginCallback netCallback = new NetLoginCallback(loginType, postCallback);
        BusinessRequestUtil.INSTANCE.doPostRequest(activity, apiUrl, requestEntity, true, netCallback);
        trackRequestLogin(loginType);
    }

    @Override
    protected void requestServerForHuawei(final Activity activity, String ts, String playerId, String playerLevel, String playerSign, boolean auto, final RequestCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "requestServerForHuawei activity=" + activity + " ts=" + ts + " playerId=" + playerId + " playerLevel=" + playerLevel
                + " isAutoLogin=" + auto + " callback=" + callback);
        final UserType loginType = UserType.HUAWEI_TYPE;
        String loginWay = "huawei";
        UserInfoStore.getInstance().setThirdPlatform(loginWay);

        String timeStampClient = CommonUtils.getCurrentTimestamp();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String autoLoginId = getCompatibleLoginId(activity);
        // The Huawei app id comes from the data bundle entry com.huawei.hms.client.appid, not from
        // the config map.
        String appId = SDKInformation.getInstance().getDataBundle().getStringData("com.huawei.hms.client.appid");
        // The sign is built from app id, ts, player id, level, player sign, game code, client
        // timestamp, key and auto login id. ts and the client timestamp are sent as separate
        // fields.
        String signRaw = appId + ts + playerId + playerLevel + playerSign + gameCode + timeStampClient + secretKey + autoLoginId;
        String sign = DigestUtils.digest(signRaw);

        Bundle bundle = new Bundle();
        bundle.putString("autoLoginId", autoLoginId);
        bundle.putString("appId", appId);
        bundle.putString("ts", ts);
        bundle.putString("playerId", playerId);
        bundle.putString("playerLevel", playerLevel);
        bundle.putString("playerSign", playerSign);
        bundle.putString("timeStamp", timeStampClient);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", productId);
        bundle.putString("sign", sign);

        final RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String apiUrl = DiagnosisConfig.getInstance().getApiUrl(1, "hw_login/sdk_login");

        final String loginUniqueId = playerId;

        ResultCallback<JSONObject> postCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleCallbackSuccess(activity, loginType, loginUniqueId, result, callback);
            }

            @Override
            public void callbackError(String error) {
                // Like the VK flow, this flow has no cache replay on network error.
                callback.onError(10001, error);
            }
        };

        NetLoginCallback netCallback = new NetLoginCallback(loginType, postCallback);
        BusinessRequestUtil.INSTANCE.doPostRequest(activity, apiUrl, requestEntity, true, netCallback);
    }

    @Override
    public void requestServerForGoogle(final Activity activity, final String loginId, String authCode, String idToken, boolean isAutoLogin, final RequestCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "requestServerForGoogle activity=" + activity + " userId=" + loginId
                + " isAutoLogin=" + isAutoLogin + " callback=" + callback);
        final UserType loginType = UserType.GOOGLE_TYPE;
        String loginWay = "google";
        UserInfoStore.getInstance().setThirdPlatform(loginWay);

        String timeStamp = CommonUtils.getCurrentTimestamp();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String autoLoginId = getCompatibleLoginId(activity);
        // The sign is built in this order: auth code, id token, game code, timestamp, key, auto
        // login id.
        String signRaw = authCode + idToken + gameCode + timeStamp + secretKey + autoLoginId;
        String sign = DigestUtils.digest(signRaw);

        Bundle bundle = new Bundle();
        // The auth code is sent under the field name code.
        bundle.putString("code", authCode);
        bundle.putString("autoLoginId", autoLoginId);
        bundle.putString("idToken", idToken);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", productId);
        bundle.putString("sign", sign);

        final RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String apiUrl = DiagnosisConfig.getInstance().getApiUrl(1, "google/sdk_login");

        final String loginUniqueId = loginId;
        ResultCallback<JSONObject> postCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleCallbackSuccess(activity, loginType, loginUniqueId, result, callback);

            }

            @Override
            public void callbackError(String error) {
                handleCallbackNetError(activity, loginType, loginUniqueId, requestEntity, 10001, error, callback);
            }
        };

        NetLoginCallback netCallback = new NetLoginCallback(loginType, postCallback);
        BusinessRequestUtil.INSTANCE.doPostRequest(activity, apiUrl, requestEntity, true, netCallback);
        trackRequestLogin(loginType);
    }

    @Override
    public void requestServerForPlayGames(final Activity activity, final String loginId, String authCode, String idToken, boolean isAutoLogin, final String pgsId, final String serverAuthToken, final RequestCallback<Map<String, String>> callback) {

        final UserType loginType = UserType.GOOGLE_GAME_TYPE;
        String loginWay = "google_game";
        UserInfoStore.getInstance().setThirdPlatform(loginWay);

        String timeStamp = CommonUtils.getCurrentTimestamp();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String autoLoginId = getCompatibleLoginId(activity);
        // Only the Play Games id, game code, timestamp and key are signed. serverAuthToken is sent
        // outside the sign.
        String signRaw = pgsId + gameCode + timeStamp + SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String sign = DigestUtils.digest(signRaw);

        Bundle bundle = new Bundle();
        bundle.putString("autoLoginId", autoLoginId);
        bundle.putString("pgsId", pgsId);  //Play Games账号ID
        bundle.putString("timeStamp", timeStamp);

        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", productId);
        bundle.putString("sign", sign);

        bundle.putString("serverAuthToken", serverAuthToken);


        final RequestEntity requestEntity = RequestEntity.obtain(bundle);


        String apiUrl = DiagnosisConfig.getInstance().getApiUrl(1, "pgs/sdk_login");

        final String loginUniqueId = loginId;

        ResultCallback<JSONObject> postCallback = new ResultCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject result) {
                //   存储 playGamesLogin 返回的数据

                PgsManager.getInstance().setUserProfile(result);

                // The raw reply has already gone to PgsManager.setUserProfile at this point,
                // whatever its result field says.
                handleCallbackSuccess(activity, loginType, loginUniqueId, result, callback);

            }

            @Override
            public void callbackError(String error) {
                handleCallbackNetError(activity, loginType, loginUniqueId, requestEntity, 10001, error, callback);
            }
        };

        NetLoginCallback netCallback = new NetLoginCallback(loginType, postCallback);

        // This flow posts with DoRequestUtil's progress variant, as phone login does.
        DoRequestUtil.getInstance().postWithProgress(activity, apiUrl, requestEntity, true, netCallback);

        trackRequestLogin(loginType);

    }

    /**
     * Used when email or phone login has nothing to send. It clears the bind prompt flag, then
     * shows the platform login dialog with a fresh LoginHelper.
     */
    protected void showPlatformLogin(Activity activity) {
        //展示平台
        GlobalLoginDao.getInstance().setNeedBindState(activity, false);
        LoginHelper loginHelper = new LoginHelper();
        GlobalPlatformLoginDialog globalPlatformLoginDialog = new GlobalPlatformLoginDialog(activity, loginHelper);
        globalPlatformLoginDialog.show();
    }

    public void presentLoginView(Activity activity) {
    }

    /**
     * 弹出欢迎框
     **/
    public void showWelcomeToast(final Activity activity, final WelcomeDialog.WelcomeCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The activity may have closed by the time this task runs, so it is checked first.
                if(!CommonUtils.isValidActivity(activity)) return;
                // The setting is read as the dialog's alpha. Empty or non-numeric values keep 1,
                // "0" turns the dialog off, and e.g. "0.5" passes 0.5 to WelcomeDialog.
                String showWelcomeDialog = SDKInformation.getInstance().getRiverSdkSettings(activity).getShowWelcomeDialog();

                float alpha = 1;
                if (!TextUtils.isEmpty(showWelcomeDialog)) {
                    try {
                        alpha = Float.parseFloat(showWelcomeDialog);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                LogHelper.w(TAG, "showWelcomeToast alpha = " + alpha);
                if (alpha == 0) return;

                WelcomeDialog welcomeDialog = new WelcomeDialog(activity, alpha, callback);
                // Shows the display name when there is one, and otherwise the login account.
                String name = GlobalUserInformation.getInstance().getDisplayName();
                if (StringUtils.isNotEmpty(name)) {
                    welcomeDialog.show(name);
                } else {
                    welcomeDialog.show(UserInfoStore.getInstance().getLoginAccount());
                }
            }
        });
    }

}
