/*
 * Runs third-party platform sign-in and sign-out for the SDK login. auth picks a flow by UserType.
 * Each flow makes sure the platform's keys are in PlatformInfo, reading them from config data,
 * string resources or manifest metadata on first use, then starts an AuthAction through
 * requestAuthApi. The action in flight is held in authAction so onActivityResult and dispose can
 * reach it, and it is cleared when it reports. On success the platform credentials go to a
 * protected requestServerForX hook; failures and cancels go straight to the RequestCallback.
 * Static helpers check login state, show errors and send tracking events.
 */
package com.lanrato.riversdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.MetaDataUtils2;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.ActivityCallbackProxy;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.cloudsettings.TwitterSettings;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.dao.LoginEventTracker;
import com.lanrato.riversdk.auth2.AuthAction;
import com.lanrato.riversdk.listener.AuthListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方平台授权登录等登录逻辑处理
 */
public class LoginManager {
    private static final String TAG = "LoginManager";
    /**
     * The single platform authorization in flight, or null. Each requestAuthApi call replaces it.
     * Its listener clears it before reporting, so onActivityResult and dispose reach only a live
     * request.
     */
    private AuthAction authAction;

    public static final int AUTH_FAIL_FLAG = 1;
    public static final int LOGIN_FAIL_FLAG = 2;

    public static final String DIRECT_LOGIN_EVENTKEY = "dirlogin";
    public static final String FACEBOOK_LOGIN_EVENTKEY = "facebook";
    public static final String GOOGLE_LOGIN_EVENTKEY = "google";
    public static final String NORMAL_LOGIN_EVENTKEY = "login";
    public static final String REGISTER_EVENTKEY = "register";
    public static final String TWITTER_LOGIN_EVENTKEY = "twitter";
    public static final String LINE_LOGIN_EVENTKEY = "line";
    public static final String MIGRATE_CODE_LOGIN_EVENTKEY = "migrate_code";
    public static final String NAVER_LOGIN_EVENTKEY = "naver";
    public static final String HUAWEI_LOGIN_EVENTKEY = "huawei";


    public static final String AUTO_LOGIN = "auto_login";

    /**
     * 是否已登录
     *
     * @return true 已登录
     */
    public static boolean hasLogin() {
        // The login state lives in UserInfoStore; this class keeps no flag of its own.
        return UserInfoStore.getInstance().isLoggedIn();
    }

    public static boolean isThirdPlatLogin(UserType userType) {
        // A null type counts as not a third-party login.
        if (userType == null) {
            return false;
        }
        boolean isLogin;
        // Only the four first-party kinds below give false; every other UserType, including any
        // added later, falls to default and gives true. Example: FACEBOOK_TYPE gives true,
        // MIGRATE_CODE gives false.
        switch (userType) {
            case NULL_TYPE:
            case NORMAL_TYPE:
            case ANYNOMOUS_TYPE:
            case MIGRATE_CODE:
                isLogin = false;
                break;
            default:
                isLogin = true;
                break;
        }

        return isLogin;
    }

    /**
     * 请求授权接口
     *
     * @param activity     activity
     * @param platform     platform to authorize with
     * @param requestType  request type: 0 auth login ; 1 delete auth.
     * @param authListener callback listener
     */
    private void requestAuthApi(Activity activity,
                                PlatformInfo.Platform platform, int requestType, AuthListener<Bundle> authListener) {
        // Supplies an empty Bundle, so the flows that take no extra parameters share the full
        // overload.
        requestAuthApi(activity, platform, requestType, new Bundle(), authListener);
    }

    private void requestAuthApi(Activity activity,
                                PlatformInfo.Platform platform, final int requestType, Bundle param, final AuthListener<Bundle> authListener) {
        // A new action per request; assigning it drops the reference to any earlier action, which
        // then no longer receives activity results through onActivityResult.
        authAction = new AuthAction();
        // The platform is mapped to its UserType for LoginAuthListener, which wraps the caller's
        // listener. Each override below clears authAction before passing the outcome on, whichever
        // of the four outcomes arrives.
        authAction.setPlatform(platform).setAuthListener(new LoginAuthListener(UserType.toUserType(platform), authListener) {
            @Override
            public void onSuccess(Bundle bundle) {
                // Cleared before super runs, so that if the outer listener starts another
                // authorization, the new action is not wiped out afterwards.
                authAction = null;
                super.onSuccess(bundle);
            }

            @Override
            public void onError(int code, String msg, Map<String, String> retMap) {
                authAction = null;
                super.onError(code, msg, retMap);
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                authAction = null;
                super.onFailure(errorCode, errMsg);
            }

            @Override
            public void onCancel() {
                authAction = null;
                super.onCancel();
            }
        }).request(activity, requestType, param);
    }

    /**
     * The app id is read from the config data key FACEBOOK_APP_ID and stored once; later calls
     * find the platform configured and skip the lookup. An empty id only logs a warning: no
     * request starts and the listener is never called.
     */
    protected void requestAuthFacebookApi(Activity activity, int requestType, Bundle param, AuthListener<Bundle> authListener) {
        // init facebook app id
        if (!PlatformInfo.platformConfigs.get(PlatformInfo.Platform.FACEBOOK).isConfigured()) {
            String facebookAppId = SDKInformation.getInstance().getConfigData().getStringData("FACEBOOK_APP_ID");
            LogHelper.i(TAG, "requestAuthFacebookApi facebookAppId=" + facebookAppId);

            if (StringUtils.isNotEmpty(facebookAppId)) {
                PlatformInfo.setFacebookAppId(facebookAppId);
                requestAuthApi(activity, PlatformInfo.Platform.FACEBOOK, requestType, param,
                        authListener);
            } else {
                LogHelper.w(TAG, "requestAuthFacebookApi facebookAppId is empty!!!!");
            }
        } else {
            requestAuthApi(activity, PlatformInfo.Platform.FACEBOOK, requestType, param,
                    authListener);
        }
    }

    /**
     * The consumer key and secret come from the Twitter settings that SDKInformation gives for
     * this activity. Both must be non-empty; otherwise only a warning is logged and the listener
     * is not called.
     */
    private void requestAuthTwitterApi(Activity activity, int requestType, AuthListener<Bundle> authListener) {
        if (PlatformInfo.platformConfigs.get(PlatformInfo.Platform.TWITTER).isConfigured()) {
            requestAuthApi(activity, PlatformInfo.Platform.TWITTER, requestType,
                    authListener);
        } else {
            TwitterSettings twitterSettings = SDKInformation.getInstance().getTwitterSettings(activity);

            final String consumerKey = twitterSettings.getConsumerKey();
            final String consumerSecret = twitterSettings.getConsumerSecret();
            // Only whether the secret is set is logged, never its value.
            LogHelper.i(TAG, "requestAuthTwitterApi consumerKey=" + consumerKey + " consumerSecret set=" + StringUtils.isNotEmpty(consumerSecret));

            if (StringUtils.isNotEmpty(consumerKey) && StringUtils.isNotEmpty(consumerSecret)) {
                // Debug mode comes from the manifest metadata RiverSDK.DebugMode; when that entry
                // is absent, Twitter is configured with debug true.
                Boolean debug = (Boolean) MetaDataUtils2.getMetaDataValue(activity, "RiverSDK.DebugMode");
                PlatformInfo.setTwitterConfig(consumerKey, consumerSecret, debug != null ? debug : true);
                requestAuthApi(activity, PlatformInfo.Platform.TWITTER, requestType, authListener);
            } else {
                LogHelper.w(TAG, "requestAuthTwitterApi consumerKey or consumerSecret is empty!!!!");
            }
        }
    }


    /**
     * The server client id comes from a string resource. The stored screen orientation is passed
     * along so the sign-in screen opens in the game's orientation. An empty id only logs a warning
     * and leaves the listener uncalled.
     */
    protected void requestAuthGoogleApi(Activity activity, int requestType, AuthListener<Bundle> authListener) {
        // Once the platform is configured, the string resource is not read again on later calls.
        if (PlatformInfo.platformConfigs.get(PlatformInfo.Platform.GOOGLEPLAY).isConfigured()) {
            requestAuthApi(activity, PlatformInfo.Platform.GOOGLEPLAY, requestType, authListener);
        } else {
            String serverClientId = ResourceUtils.getString(activity, "google_play_server_client_id");
            LogHelper.i(TAG, "requestAuthGoogleApi serverClientId=" + serverClientId);

            if (StringUtils.isNotEmpty(serverClientId)) {
                PlatformInfo.setGooglePlayConfig(serverClientId, UserInfoStore.getInstance().getScreenOrientation());
                requestAuthApi(activity, PlatformInfo.Platform.GOOGLEPLAY, requestType, authListener);
            } else {
                // No request starts here, so the listener is not called.
                LogHelper.w(TAG, "requestAuthGoogleApi serverClientId is empty!!!!");
            }
        }
    }

    private void requestAuthLineApi(Activity activity, int requestType, AuthListener<Bundle> callback) {
        // The LINE share enables the platform with no channel id; the login needs one.
        PlatformInfo.PlatformConfig lineConfig = PlatformInfo.platformConfigs.get(PlatformInfo.Platform.LINE);
        // Example: after a LINE share has enabled the platform with an empty app id, isConfigured
        // is true but the id check fails. The channel id is then read from
        // riversdk_line_channel_id and set before the request.
        if (lineConfig.isConfigured() && StringUtils.isNotEmpty(lineConfig.getAppId())) {
            requestAuthApi(activity, PlatformInfo.Platform.LINE, requestType, callback);
        } else {
            String lineChannelId = ResourceUtils.getString(activity, "riversdk_line_channel_id");
            LogHelper.i(TAG, "requestAuthLineApi lineChannelId=" + lineChannelId);

            if (StringUtils.isNotEmpty(lineChannelId)) {
                PlatformInfo.setLineChannelId(lineChannelId);
                requestAuthApi(activity, PlatformInfo.Platform.LINE, requestType, callback);
            } else {
                // As with Facebook and Twitter, an empty channel id only logs; the listener is not
                // called.
                LogHelper.w(TAG, "requestAuthLineApi lineChannelId is empty!!!!");
            }
        }
    }

    private void requestAuthNaverApi(Activity activity, int requestType, AuthListener<Bundle> authListener) {
        if (PlatformInfo.platformConfigs.get(PlatformInfo.Platform.NAVER).isConfigured()) {
            requestAuthApi(activity, PlatformInfo.Platform.NAVER, requestType, authListener);
        } else {
            // Naver needs three values from string resources: the cafe id, the client id and the
            // client secret.
            String cafeId = ResourceUtils.getString(activity, "riversdk_naver_cafeId");
            String clientId = ResourceUtils.getString(activity, "riversdk_naver_clientId");
            String clientSecret = ResourceUtils.getString(activity, "riversdk_naver_clientSecret");

            LogHelper.i(TAG, "requestAuthNaverApi cafeId=" + cafeId);
            LogHelper.i(TAG, "requestAuthNaverApi clientId=" + clientId);
            // The client secret is logged only as set or unset.
            LogHelper.i(TAG, "requestAuthNaverApi clientSecret set=" + StringUtils.isNotEmpty(clientSecret));

            // All three values must be non-empty. Unlike Facebook, Twitter and LINE, a missing
            // value is reported to the listener as onFailure with code 0.
            if (StringUtils.isNotEmpty(clientId) && StringUtils.isNotEmpty(cafeId) && StringUtils.isNotEmpty(clientSecret)) {

                // The app's label, read from the application context, is stored with the three
                // keys.
                PlatformInfo.setNaverConfig(cafeId, clientId, clientSecret, AppUtils.getAppName(activity.getApplicationContext()));
                requestAuthApi(activity, PlatformInfo.Platform.NAVER, requestType, authListener);
            } else {
                LogHelper.e(TAG, "requestAuthNaverApi the params is empty!");
                authListener.onFailure(0, "the params is empty!");
            }
        }
    }

    private void requestAuthDMMApi(Activity activity, int requestType, AuthListener<Bundle> authListener) {
        // DMM needs no keys from the app: the platform is enabled on first use, and the request
        // always goes out.
        if (!PlatformInfo.platformConfigs.get(PlatformInfo.Platform.DMM).isConfigured()) {
            PlatformInfo.enableDmm();
        }

        requestAuthApi(activity, PlatformInfo.Platform.DMM, requestType, authListener);
    }


    private void requestAuthHuaweiApi(Activity activity, int requestType, AuthListener<Bundle> authListener) {
        if (PlatformInfo.platformConfigs.get(PlatformInfo.Platform.HUAWEI).isConfigured()) {
            requestAuthApi(activity, PlatformInfo.Platform.HUAWEI, requestType, authListener);
        } else {
            // The app id comes from the manifest metadata com.huawei.hms.client.appid. If it is
            // absent, onFailure with code 0 is reported instead of a request.
            String appId = SDKInformation.getInstance().getMetaData().getStringData("com.huawei.hms.client.appid");
            if (StringUtils.isNotEmpty(appId)) {
                PlatformInfo.enableHuawei(appId);
                requestAuthApi(activity, PlatformInfo.Platform.HUAWEI, requestType, authListener);
            } else {
                LogHelper.e(TAG, "requestAuthHuaweiApi the params is empty!");
                authListener.onFailure(0, "the params is empty!");
            }
        }
    }


    private void requestAuthVKApi(Activity activity, int requestType, AuthListener<Bundle> authListener) {
        if (PlatformInfo.platformConfigs.get(PlatformInfo.Platform.VK).isConfigured()) {
            requestAuthApi(activity, PlatformInfo.Platform.VK, requestType, authListener);
        } else {
            Context context = activity.getApplicationContext();
            // The VK app id is an integer resource. A result of 0 is treated as missing and
            // reported through onFailure with code 0.
            int appId = ResourceUtils.getIntegerId(context, "com_vk_sdk_AppId");
            if (appId != 0) {
                PlatformInfo.enableVk(appId);
                requestAuthApi(activity, PlatformInfo.Platform.VK, requestType, authListener);
            } else {
                LogHelper.e(TAG, "requestAuthVKApi the params is empty!");
                authListener.onFailure(0, "the params is empty!");
            }
        }
    }


    protected void auth(Activity activity, UserType userType, RequestCallback<Map<String, String>> callback) {
        // A manual login (isAutoLog false) with no extra parameters.
        auth(activity, userType, false, new Bundle(), callback);
    }

    protected void auth(Activity activity, UserType userType, Bundle param, RequestCallback<Map<String, String>> callback) {
        // A manual login; param reaches only the Facebook flow, and the other platforms ignore it.
        auth(activity, userType, false, param, callback);
    }

    protected void auth(Activity activity, UserType userType, boolean isAutoLog, Bundle auditParams, RequestCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, activity, userType, isAutoLog, auditParams, callback);

        // userType must not be null, or the switch throws. Types not listed, such as NORMAL_TYPE
        // or MIGRATE_CODE, start nothing, and the callback is never called.
        switch (userType) {
            case FACEBOOK_TYPE: {
                // Only Facebook receives auditParams; it is passed on as the request Bundle.
                facebookAuth(activity, isAutoLog, auditParams, callback);
                break;
            }

            case GOOGLE_TYPE: {
                googlePlayAuth(activity, isAutoLog, callback);
                break;
            }
            case TWITTER_TYPE: {
                twitterAuth(activity, isAutoLog, callback);
                break;
            }
            case LINE_TYPE:
                lineAuth(activity, isAutoLog, callback);
                break;
            case NAVER_TYPE:
                naverAuth(activity, isAutoLog, callback);
                break;
            case DMM_TYPE:
                dmmAuth(activity, isAutoLog, callback);
                break;
            case HUAWEI_TYPE:
                huaweiAuth(activity, isAutoLog, callback);
                break;
            case VK_TYPE:
                vkAuth(activity, isAutoLog, callback);
                break;
        }
    }

    protected void delAuth(Activity activity, UserType userType, RequestCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, activity, userType, callback);
        // Uses request type 1, which removes the platform authorization. Only Google and LINE get
        // a listener that reports to callback; the other platforms start with no listener, so
        // callback is not called from here. DMM and unlisted types do nothing.
        switch (userType) {
            case FACEBOOK_TYPE:
                requestAuthFacebookApi(activity, 1, new Bundle(),null);
                break;
            case GOOGLE_TYPE:
                googlePlayDelAuth(activity, callback);
                break;
            case TWITTER_TYPE:
                requestAuthTwitterApi(activity, 1, null);
                break;
            case LINE_TYPE:
                lineDelAuth(activity, callback);
                break;
            case NAVER_TYPE:
                requestAuthNaverApi(activity, 1, null);
                break;
            case HUAWEI_TYPE:
                requestAuthHuaweiApi(activity, 1, null);
                break;
            case VK_TYPE:
                requestAuthVKApi(activity, 1, null);
                break;

        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results are forwarded only while an authorization is in flight; a result arriving after
        // authAction was cleared is dropped.
        if (authAction != null) {
            authAction.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void dispose(Context context) {
        // Releases only the action in flight; authAction itself stays set until its listener
        // reports.
        if (authAction != null) {
            authAction.dispose(context);
        }
    }

    protected void requestServerLogoutFacebook(Activity activity, RequestCallback<Map<String, String>> callback) {


    }

    public void platformLogout(Context context, UserType userType, final RequestCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "platformLogout context=" + context + " userType=" + userType + " callback=" + callback);
        final HashMap<String, String> data = new HashMap<>();
        // context must be an Activity, since it is cast without a check.
        Activity activity = (Activity) context;

        switch (userType) {
            // These platforms revoke with a null listener, so success with code 1 and an empty map
            // is reported at once, without waiting for the platform.
            case FACEBOOK_TYPE:
            case TWITTER_TYPE:
            case NAVER_TYPE:
            case HUAWEI_TYPE:
            case VK_TYPE:
                delAuth(activity, userType, callback);
                if (callback != null) {
                    callback.onSuccess(1, data);
                }
                break;
            // Google and LINE revoke with a listener, so success or failure reaches callback only
            // when the platform answers, and it is not reported twice.
            case GOOGLE_TYPE:
            case LINE_TYPE:
                // these report the result through the delete-auth callback
                delAuth(activity, userType, callback);
                break;
            // First-party types, and DMM, succeed at once with no platform call. Example: DMM_TYPE
            // lands here and gets onSuccess(1, {}), and its authorization is kept.
            default:
                if (callback != null) {
                    callback.onSuccess(1, data);
                }
                break;
        }
    }

    public static void toastMsgOrShowGuideDialog(Activity activity, int dailogErrorCode, String errorMsg, boolean isToast) {
        // An empty message shows neither a toast nor a dialog.
        if (StringUtils.isEmpty(errorMsg)) {
            return;
        }

        // The toast depends on isToast, but the error dialog below does not. With isToast true and
        // a proxy registered, the user sees both.
        if (isToast) {
            ToastUtil.toastByDataDefaultGravity(activity, errorMsg);
        }

        SDKCallback tmpCallback = (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
        // The dialog appears only when the registered login callback is an ActivityCallbackProxy;
        // any other callback type gets no dialog.
        if (tmpCallback instanceof ActivityCallbackProxy) {
            ActivityCallbackProxy dialogCallback =
                    (ActivityCallbackProxy) tmpCallback;
            dialogCallback.showErrorDialog(activity, dailogErrorCode, errorMsg);
        }
    }


    public static void report(Context context, int errorCode, String actionType, String extraMsg) {
        LogHelper.i(TAG, context, errorCode, actionType, extraMsg);

        // The user fields are read at report time, so before login they carry whatever
        // UserInfoStore holds then.
        String uid = UserInfoStore.getInstance().getUserId();
        String userName = UserInfoStore.getInstance().getLoginAccount();
        String gameId = SDKInformation.getInstance().getConfigData().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getConfigData().getStringData("GAMECODE");
        String channelId = SDKInformation.getInstance().getPackageName();
        JSONObject json = new JSONObject();
        // If a put fails, the fields added before it are still sent in the event.
        try {
            json.put("msg", extraMsg);
            json.put("errorCode", errorCode);
            json.put("userId", uid);
            json.put("gameId", gameId);
            json.put("gameCode", gameCode);
            json.put("packageName", channelId);
            json.put("loginAccount", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // actionType serves as the event name; the payload is the JSON text.
        LoginEventTracker.track(context, actionType, json.toString());
    }

    protected void trackRequestLogin(UserType userType) {
        Map<String, Object> params = new HashMap<>();
        // userType must not be null; its enum name is sent as the userType value under
        // request_login_api.
        params.put("userType", userType.toString());
        RiverDataMonitor.getInstance().trackLoginStatus("request_login_api", params);
    }

    protected void trackAuth(UserType userType) {
        Map<String, Object> params = new HashMap<>();
        // Same shape as trackRequestLogin, recorded under third_auth when a platform authorization
        // starts.
        params.put("userType", userType.toString());
        RiverDataMonitor.getInstance().trackLoginStatus("third_auth", params);
    }

    private void facebookAuth(final Activity activity, final boolean isAutoLog, Bundle auditParams, final RequestCallback<Map<String, String>> callback) {
        // The application context is captured for reading the cancel text, so the listener does
        // not depend on this activity's resources.
        final Context appContext = activity.getApplicationContext();
        requestAuthFacebookApi(activity, 0, auditParams, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle values) {
                // The Facebook result Bundle carries the token under accessToken and the Facebook
                // user id under userId.
                String accessToken = values.getString("accessToken");
                String userId = values.getString("userId");

                // The literal string "businessToken" is passed as the business token argument.
                requestServerForFacebook(activity, userId, accessToken, "businessToken", isAutoLog, callback);
            }

            @Override
            public void onError(int i, String strError, Map<String, String> extraMsg) {
                // Errors are folded into onFailure, so the callback sees failure for both and the
                // extra map is dropped.
                onFailure(i, strError);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // The callback must not be null in this flow; it is called without a check.
                callback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                // A cancel becomes onFailure with code -1 and the localized r1_user_cancel text,
                // so the callback has no separate cancel path.
                onFailure(-1, ResourceUtils.getString(appContext, "r1_user_cancel"));
            }
        });
    }

    /**
     * Empty here: the Facebook success path ends in this hook, so the callback is answered only if
     * an override does so.
     */
    protected void requestServerForFacebook(Activity activity, String userId, String accessToken, String businessToken, boolean isAutoLog, RequestCallback<Map<String, String>> callback) {

    }


    private void twitterAuth(final Activity activity, final boolean isAutoLog, final RequestCallback<Map<String, String>> callback) {
        requestAuthTwitterApi(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                // Twitter returns user id, user name, token and secret under these keys; a missing
                // key gives null.
                String userId = bundle.getString("LOGIN_USERID");
                String userName = bundle.getString("LOGIN_USERNAME");
                String token = bundle.getString("LOGIN_TOKEN");
                String secret = bundle.getString("LOGIN_SECRET");

                requestServerForTwitter(activity, userId, userName, token, secret, isAutoLog, callback);
            }

            @Override
            public void onError(int i, String strError, Map<String, String> stringStringMap) {
                onFailure(i, strError);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Every Twitter failure reaches the callback with code 0, errors and cancels
                // included; the listener's own code is dropped.
                callback.onFailure(0, errorMsg);
            }

            @Override
            public void onCancel() {
                // The Twitter cancel text is a fixed string, not the localized r1_user_cancel
                // resource used by the other platforms.
                onFailure(-1, "user cancel！");
            }
        });
    }

    protected void requestServerForTwitter(Activity activity, String userId, String userName, String token, String secret, boolean isAutoLog, RequestCallback<Map<String, String>> callback) {

    }

    private void lineAuth(final Activity activity, final boolean isAutoLog, final RequestCallback<Map<String, String>> callback) {
        final Context appcontext = activity.getApplicationContext();
        requestAuthLineApi(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle values) {
                // LINE returns the access token and the LINE user id under the same keys as
                // Facebook.
                String accessToken = values.getString("accessToken");
                String userId = values.getString("userId");

                requestServerForLine(activity, userId, accessToken, isAutoLog, callback);
            }

            @Override
            public void onError(int i, String strError, Map<String, String> stringStringMap) {
                // Unlike the Facebook, Twitter and Google flows, errors stay errors: the
                // callback's onError gets the code and message, and the extra map is dropped.
                callback.onError(i, strError);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                // A cancel reuses this listener's onFailure, giving code -1 with the localized
                // cancel text.
                onFailure(-1, ResourceUtils.getString(appcontext, "r1_user_cancel"));
            }
        });
    }

    private void lineDelAuth(final Activity activity, final RequestCallback<Map<String, String>> callback) {
        final Context appcontext = activity.getApplicationContext();
        requestAuthLineApi(activity, 1, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle values) {
                if (callback != null) {
                    // Success is reported with code 1 and an empty map, the same shape
                    // platformLogout uses for its immediate successes.
                    callback.onSuccess(1, new HashMap<String, String>());
                }
            }

            @Override
            public void onError(int i, String strError, Map<String, String> stringStringMap) {
                onFailure(i, strError);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (callback != null) {
                    // The code is prefixed to the message. Example: code 3 with "timeout" reaches
                    // the callback as "[3]timeout", and a cancel as "[-1]" followed by the
                    // r1_user_cancel text.
                    String innerMessage = "[" + errorCode + "]" + errorMsg;
                    callback.onFailure(errorCode, innerMessage);
                }
            }

            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(appcontext, "r1_user_cancel"));
            }
        });
    }

    protected void requestServerForLine(Activity activity, String userId, String accessToken, boolean isAutoLog, RequestCallback<Map<String, String>> callback) {

    }

    private void naverAuth(final Activity activity, final boolean isAutoLog, final RequestCallback<Map<String, String>> callback) {
        final Context appcontext = activity.getApplicationContext();
        requestAuthNaverApi(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle values) {
                // Naver's result is reduced to the access token; no user id is taken from the
                // Bundle.
                String accessToken = values.getString("accessToken");

                requestServerForNaver(activity, accessToken, isAutoLog, callback);
            }

            @Override
            public void onError(int i, String strError, Map<String, String> stringStringMap) {
                // Errors go to the callback's onError, as in the LINE flow.
                callback.onError(i, strError);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                String s = ResourceUtils.getString(appcontext, "r1_user_cancel");
                onFailure(-1, s);
            }
        });
    }

    private void naverDelAuth(Activity activity, final RequestCallback<Map<String, String>> callback) {
        final Context appcontext = activity.getApplicationContext();
        // Reports in the same way as lineDelAuth: success as code 1 with an empty map, and
        // failures prefixed with the bracketed code.
        requestAuthNaverApi(activity, 1, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle values) {
                if (callback != null) {
                    callback.onSuccess(1, new HashMap<String, String>());
                }
            }

            @Override
            public void onError(int i, String strError, Map<String, String> stringStringMap) {
                onFailure(i, strError);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (callback != null) {
                    String innerMsg = "[" + errorCode + "]" + errorMsg;
                    callback.onFailure(errorCode, innerMsg);
                }
            }

            @Override
            public void onCancel() {
                String s = ResourceUtils.getString(appcontext, "r1_user_cancel");
                onFailure(-1, s);
            }
        });
    }

    protected void requestServerForNaver(Activity activity, String accessToken, boolean isAutoLog, RequestCallback<Map<String, String>> callback) {

    }

    private void dmmAuth(final Activity activity, final boolean isAutoLog, final RequestCallback<Map<String, String>> callback) {
        final Context appcontext = activity.getApplicationContext();
        requestAuthDMMApi(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle values) {
                // DMM returns a user id and its signature, which are passed to requestServerForDMM
                // together.
                String id = values.getString("DMM_UID");
                String idSign = values.getString("DMM_UID_SIGNATURE");

                requestServerForDMM(activity, id, idSign, isAutoLog, callback);
            }

            @Override
            public void onError(int i, String strError, Map<String, String> stringStringMap) {
                // Errors go to the callback's onError; failure and cancel go to onFailure.
                callback.onError(i, strError);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(appcontext, "r1_user_cancel"));
            }
        });
    }

    protected void requestServerForDMM(Activity activity, String dmmId, String dmmIdSignature, boolean isAutoLog, RequestCallback<Map<String, String>> callback) {

    }

    private void huaweiAuth(final Activity activity, final boolean isAutoLog, final RequestCallback<Map<String, String>> callback) {
        final Context appContext = activity.getApplicationContext();
        requestAuthHuaweiApi(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // Four strings from the Bundle, each null if its key is absent, are passed
                // unchanged to requestServerForHuawei.
                String ts = result.getString("ts");
                String playerId = result.getString("playerId");
                String playerLevel = result.getString("playerLevel");
                String playerSign = result.getString("playerSign");

                requestServerForHuawei(activity, ts, playerId, playerLevel, playerSign, isAutoLog, callback);
            }

            @Override
            public void onError(int i, String strError, Map<String, String> stringStringMap) {
                // Huawei errors stay errors, reaching the callback's onError with the extra map
                // dropped.
                callback.onError(i, strError);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                String s = ResourceUtils.getString(appContext, "r1_user_cancel");
                onFailure(-1, s);
            }
        });
    }

    protected void requestServerForHuawei(Activity activity, String ts, String playerId, String playerLevel, String playerSign, boolean isAutoLog, RequestCallback<Map<String, String>> callback) {

    }

    public void requestServerForPlayGames(Activity activity, String userId, String accessToken, String businessToken, boolean isAutoLog, String pgsId, String idToken, RequestCallback<Map<String, String>> callback) {

    }

    private void vkAuth(final Activity activity, final boolean isAutoLog, final RequestCallback<Map<String, String>> callback) {
        final Context appContext = activity.getApplicationContext();
        requestAuthVKApi(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                String accessToken = result.getString("accessToken");
                String vkUserId = result.getString("userId");
                // The access token comes before the VK user id, matching the parameter order of
                // requestServerForVK.
                requestServerForVK(activity, accessToken, vkUserId, isAutoLog, callback);
            }

            @Override
            public void onError(int i, String strError, Map<String, String> stringStringMap) {
                // VK errors go to the callback's onError, and cancels to onFailure with code -1.
                callback.onError(i, strError);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                String s = ResourceUtils.getString(appContext, "r1_user_cancel");
                onFailure(-1, s);
            }
        });
    }

    protected void requestServerForVK(Activity activity, String accessToken, String vkuserId, boolean isAutoLog, RequestCallback<Map<String, String>> callback) {
    }

    private void googlePlayAuth(final Activity activity, final boolean isAutoLog, final RequestCallback<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        requestAuthGoogleApi(activity, 0, new AuthListener<Bundle>() {

            @Override
            public void onSuccess(Bundle result) {
                // Google returns a server auth code, an id token and the Google user id under
                // these keys.
                String authCode = result.getString("authCode");
                String idToken = result.getString("idToken");
                String gpUserId = result.getString("userId");

                // The auth code is passed in the accessToken position and the id token as
                // autToken, so an override must read them in that order.
                requestServerForGoogle(activity, gpUserId, authCode, idToken, isAutoLog, callback);
            }

            @Override
            public void onError(int i, String strError, Map<String, String> stringStringMap) {
                // As with Facebook, errors are folded into onFailure and the extra map is dropped.
                onFailure(i, strError);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                String notifyInfo = ResourceUtils.getString(context, "r1_user_cancel");
                // Cancel gives code -1 with the localized cancel text, through this listener's
                // onFailure.
                onFailure(-1, notifyInfo);
            }
        });
    }

    protected void requestServerForGoogle(Activity activity, String userId, String accessToken, String autToken, boolean isAutoLog, RequestCallback<Map<String, String>> callback) {

    }

    private void googlePlayDelAuth(final Activity activity, final RequestCallback<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        // Revokes with request type 1. Like lineDelAuth, success is code 1 with an empty map, and
        // the callback may be null.
        requestAuthGoogleApi(activity, 1, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                if (callback != null) {
                    callback.onSuccess(1, new HashMap<String, String>());
                }
            }

            @Override
            public void onError(int i, String strError, Map<String, String> stringStringMap) {
                onFailure(i, strError);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (callback != null) {
                    String innerMessage = "[" + errorCode + "]" + errorMsg;
                    // The failure text is prefixed with the bracketed code, e.g. "[-1]" before the
                    // cancel text.
                    callback.onFailure(errorCode, innerMessage);
                }
            }

            @Override
            public void onCancel() {
                String notifyInfo = ResourceUtils.getString(context, "r1_user_cancel");
                onFailure(-1, notifyInfo);
            }
        });
    }

}
