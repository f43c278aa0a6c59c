/*
 * Drives third-party sign-in and sign-out for Facebook, Google, Twitter, LINE and Naver, and
 * reports login errors. auth and delAuth choose a per-platform method by UserType. Each of those
 * first configures PlatformInfo from app resources or SDK config if that platform is not yet
 * configured, then runs an AuthAction with command 0 to authorize or 1 to revoke. Results come
 * back through an AuthListener that records failures with RiverDataMonitor and passes them to a
 * ResultCallback. On a successful sign-in the tokens go to an empty requestServerFor hook, so a
 * subclass supplies the server exchange and the success result. Shared state sits in singletons
 * (PlatformInfo, UserInformation, SDKInformation, RiverDataMonitor, RiverAuthHandler).
 */
package com.lanrato.riversdk.core.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ManifestUtil;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.RiverAuthHandler;
import com.lanrato.riversdk.core.auth.actions.AuthAction;
import com.lanrato.riversdk.core.auth.listener.AuthListener;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.dao.AFSDKHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own. All state is read from or written to shared singletons, so two
 * instances drive the same platform configuration.
 */
public class LoginManager {
    private static final String TAG = "LoginManager";
    /**
     * Fixed event-key strings, one per login channel. report passes whatever eventkey it is given
     * to AFSDKHelper unchanged.
     */
    public static final String DIRECT_LOGIN_EVENTKEY = "dirlogin";

    public static final String TWITTER_LOGIN_EVENTKEY = "twitter";
    public static final String GOOGLE_LOGIN_EVENTKEY = "google";
    public static final String FACEBOOK_LOGIN_EVENTKEY = "facebook";
    public static final String LINE_LOGIN_EVENTKEY = "line";
    public static final String NAVER_LOGIN_EVENTKEY = "naver";
    public static final String REGISTER_EVENTKEY = "register";
    public static final String NORMAL_LOGIN_EVENTKEY = "login";
    public static final String MIGRATE_CODE_LOGIN_EVENTKEY = "migrate_code";
    public static final String HUAWEI_LOGIN_EVENTKEY = "huawei";

    public static final int AUTH_FAIL_FLAG = 1;
    public static final int LOGIN_FAIL_FLAG = 2;

    /**
     * Builds one JSON error record from the current user, the SDK config and the arguments, then
     * hands its string form to AFSDKHelper.reportLoginErrorInfo under eventkey.
     */
    public static void report(Context activity, int errorCode, String eventkey, String msg) {
        // Read at call time, so the record describes whichever user the singleton holds now.
        // Before login these may be empty or null.
        String userId = UserInformation.getInstance().getUserId();
        String userName = UserInformation.getInstance().getLoginAccount();
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String pakgeName = SDKInformation.getInstance().getPackageName();

        // JSONObject.put with a null value removes the key instead of storing null. With no user
        // id, for example, the record simply has no "userId" field. Example shape:
        // {"msg":"timeout","errorCode":7,"gameId":...}.
        JSONObject data = new JSONObject();
        try {
            data.put("msg", msg);
            data.put("errorCode", errorCode);
            data.put("userId", userId);
            data.put("gameId", gameId);
            data.put("gameCode", gameCode);
            data.put("packageName", pakgeName);
            data.put("loginAccount", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AFSDKHelper.reportLoginErrorInfo(activity, eventkey, data.toString());
    }

    /**
     * Google授权，未配置时先从资源中读取serverClientId再走requestAuthApi
     * @param activity
     * @param cmd：0----授权;1----取消授权
     * @param authListener
     */
    private void requestAuthGoogleApi(Activity activity, int cmd, AuthListener<Bundle> authListener) {
        // Google is configured at most when it is not already configured. The server client id
        // comes from the string resource, and the screen orientation from UserInformation.
        if (!PlatformInfo.platformConfigs.get(PlatformInfo.Platform.GOOGLEPLAY).isConfigured()) {
            String googleServerId = ResourceUtils.getString(activity, "google_play_server_client_id");
            LogHelper.i(TAG, "requestAuthGoogleApi serverClientId=" + googleServerId);
            // With an empty id nothing is dispatched and no authListener method runs, so the
            // caller's ResultCallback receives nothing on this path.
            if (StringVerifyUtil.isNotEmpty(googleServerId)) {
                // Configuration is stored before requestAuthApi runs, so the platform entry is set
                // up when the AuthAction starts.
                PlatformInfo.setGoogleLogin(googleServerId, UserInformation.getInstance().getScreenOrientation());
                requestAuthApi(activity, PlatformInfo.Platform.GOOGLEPLAY, cmd, authListener);
            } else {
                LogHelper.w(TAG, "requestAuthGoogleApi serverClientId is empty!!!!");
            }
        } else {
            requestAuthApi(activity, PlatformInfo.Platform.GOOGLEPLAY, cmd, authListener);
        }
    }

    /**
     *
     * @param activity
     * @param cmd,0----授权;1----取消授权
     * @param params,额外参数
     * @param authListener
     */
    protected void requestAuthFacebookApi(Activity activity, int cmd, Bundle params, AuthListener<Bundle> authListener) {
        // Same lazy-setup pattern as Google, but the app id comes from the SDK config key
        // FACEBOOK_APP_ID rather than a resource. The caller's params Bundle is forwarded through
        // to the AuthAction.
        if (!PlatformInfo.platformConfigs.get(PlatformInfo.Platform.FACEBOOK).isConfigured()) {
            String facebookAppId = SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID");
            LogHelper.i(TAG, "requestAuthFacebookApi facebookAppId=" + facebookAppId);
            // An empty id skips dispatch and leaves authListener uncalled, so nothing is reported
            // back.
            if (StringVerifyUtil.isNotEmpty(facebookAppId)) {
                PlatformInfo.setFacebook(facebookAppId);
                requestAuthApi(activity, PlatformInfo.Platform.FACEBOOK, cmd, params, authListener);
            } else {
                LogHelper.w(TAG, "requestAuthFacebookApi facebookAppId is empty!!!!");
            }
        } else {
            requestAuthApi(activity, PlatformInfo.Platform.FACEBOOK, cmd, params, authListener);
        }
    }

    /**
     * Twitter needs both the consumer key and the consumer secret resources before configuring.
     * Only the key is logged.
     */
    private void requestAuthTwitterApi(Activity activity, int cmd, AuthListener<Bundle> authListener) {
        if (!PlatformInfo.platformConfigs.get(PlatformInfo.Platform.TWITTER).isConfigured()) {
            String consumerKey = ResourceUtils.getString(activity, "com.twitter.sdk.android.CONSUMER_KEY");
            String consumerSecret = ResourceUtils.getString(activity, "com.twitter.sdk.android.CONSUMER_SECRET");
            LogHelper.i(TAG, "requestAuthTwitterApi consumerKey=" + consumerKey);
            if (StringVerifyUtil.isNotEmpty(consumerKey) && StringVerifyUtil.isNotEmpty(consumerSecret)) {
                // The debug flag comes from manifest meta-data RiverSDK.DebugMode. When the
                // meta-data is present it is cast straight to boolean.
                Object object = ManifestUtil.getMetaData(activity, "RiverSDK.DebugMode");
                boolean isDebug = false;
                if (object != null) {
                    isDebug = (boolean) object;
                } else {
                    isDebug = true;
                }
                PlatformInfo.setTwitter(consumerKey, consumerSecret, isDebug);
                requestAuthApi(activity, PlatformInfo.Platform.TWITTER, cmd, authListener);
            } else {
                LogHelper.w(TAG, "requestAuthTwitterApi consumerKey or consumerSecret is empty!!!!");
            }
        } else {
            requestAuthApi(activity, PlatformInfo.Platform.TWITTER, cmd, authListener);
        }
    }

    /**
     * LINE is configured from the single string resource riversdk_line_channel_id when not yet
     * configured.
     */
    private void requestAuthLineApi(Activity activity, int cmd, AuthListener<Bundle> authListener) {
        if (!PlatformInfo.platformConfigs.get(PlatformInfo.Platform.LINE).isConfigured()) {
            String lineChannelId = ResourceUtils.getString(activity, "riversdk_line_channel_id");
            LogHelper.i(TAG, "requestAuthLineApi lineChannelId=" + lineChannelId);
            if (StringVerifyUtil.isNotEmpty(lineChannelId)) {
                PlatformInfo.setLine(lineChannelId);
                requestAuthApi(activity, PlatformInfo.Platform.LINE, cmd, authListener);
            } else {
                LogHelper.w(TAG, "requestAuthLineApi lineChannelId is empty!!!!");
            }
        } else {
            requestAuthApi(activity, PlatformInfo.Platform.LINE, cmd, authListener);
        }
    }

    /**
     * Naver requires all three resources (cafe id, client id, client secret) to be non-empty. The
     * app's display name is also passed to setNaver. The secret itself is not logged.
     */
    private void requestAuthNaverApi(Activity activity, int cmd, AuthListener<Bundle> authListener) {
        if (!PlatformInfo.platformConfigs.get(PlatformInfo.Platform.NAVER).isConfigured()) {
            String cafeId = ResourceUtils.getString(activity, "riversdk_naver_cafeId");
            String clientId = ResourceUtils.getString(activity, "riversdk_naver_clientId");
            String clientSecret = ResourceUtils.getString(activity, "riversdk_naver_clientSecret");

            LogHelper.i(TAG, "requestAuthNaverApi cafeId=" + cafeId);
            LogHelper.i(TAG, "requestAuthNaverApi clientId=" + clientId);
            if (StringVerifyUtil.isNotEmpty(clientId) && StringVerifyUtil.isNotEmpty(cafeId)
                    && StringVerifyUtil.isNotEmpty(clientSecret)) {
                PlatformInfo.setNaver(cafeId, clientId, clientSecret, PackageUtil.getAppName(activity.getApplicationContext()));
                requestAuthApi(activity, PlatformInfo.Platform.NAVER, cmd, authListener);
            } else {
                // Logged at error level, unlike the other platforms' warnings. As elsewhere, no
                // listener is called.
                LogHelper.e(TAG, "requestAuthNaverApi the params is empty!");
            }
        } else {
            requestAuthApi(activity, PlatformInfo.Platform.NAVER, cmd, authListener);
        }
    }

    /**
     * Convenience overload that supplies a fresh empty Bundle, so AuthAction never receives null
     * params from this path.
     */
    private void requestAuthApi(Activity activity, PlatformInfo.Platform platform,
                                int cmd, AuthListener<Bundle> authListener) {
        requestAuthApi(activity, platform, cmd, new Bundle(), authListener);
    }

    /**
     * Every platform request ends here. A new AuthAction is built per call with the platform and
     * listener set before auth runs; cmd 0 authorizes and cmd 1 revokes.
     */
    private void requestAuthApi(Activity activity, PlatformInfo.Platform platform,
                                int cmd, Bundle params, AuthListener<Bundle> authListener) {
        new AuthAction()
                .setPlatform(platform)
                .setAuthListener(authListener)
                .auth(activity, cmd, params);

    }

    /**
     * Overloads default isInitLogin to false. The first one also supplies an empty params Bundle.
     */
    protected void auth(final Activity activity, UserType authType,
                        final ResultCallback<Map<String, String>> callback) {
        auth(activity, authType, false, new Bundle(), callback);
    }

    protected void auth(final Activity activity, UserType authType, Bundle params,
                        final ResultCallback<Map<String, String>> callback) {
        auth(activity, authType, false, params, callback);
    }

    /**
     * Records the auth type in RiverDataMonitor before dispatching. Only FACEBOOK_TYPE uses
     * params; the other types ignore it. isInitLogin is carried through to the matching
     * requestServerFor hook.
     */
    protected void auth(final Activity activity, UserType authType, final boolean isInitLogin, Bundle params,
                        final ResultCallback<Map<String, String>> callback) {
        RiverDataMonitor.getInstance().setAuthType(authType);
        switch (authType) {
            case FACEBOOK_TYPE:
                facebookAuth(activity, isInitLogin, params, callback);
                break;
            case GOOGLE_TYPE:
                googlePlayAuth(activity, isInitLogin, callback);
                break;
            case TWITTER_TYPE:
                twitterAuth(activity, isInitLogin, callback);
                break;
            case LINE_TYPE:
                lineAuth(activity, isInitLogin, callback);
                break;
            case NAVER_TYPE:
                naverAuth(activity, isInitLogin, callback);
                break;
            // Any other UserType sets the monitor's auth type and then returns without touching
            // the callback.
            default:
                break;
        }
    }

    /**
     * Cmd 1 revokes authorization. Facebook and Twitter are called with a null listener
     * here, so the callback gets no result for those two types. Google, LINE and Naver report back
     * through it.
     */
    protected void delAuth(final Activity activity, UserType authType,
            final ResultCallback<Map<String, String>> callback) {
        switch (authType) {
            case FACEBOOK_TYPE:
                requestAuthFacebookApi(activity, 1, new Bundle(), null);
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
                naverDelAuth(activity, callback);
                break;
            default:
                break;
        }
    }

    /**
     * Google sign-in. The authCode and idToken from the platform result go to
     * requestServerForGoogle. That hook is empty in this class, so on success the callback hears
     * nothing unless a subclass overrides it.
     */
    private void googlePlayAuth(final Activity activity, final boolean isInitLogin,
                                final ResultCallback<Map<String, String>> callback) {
        final Context applicationContext = activity.getApplicationContext();
        requestAuthGoogleApi(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // Bundle.getString returns null for a missing key. A result without idToken, for
                // example, passes null on to the hook.
                String authCode = result.getString("authCode");
                String idToken = result.getString("idToken");
                requestServerForGoogle(activity, authCode, idToken, isInitLogin, callback);
            }

            @Override
            public void onCancel() {
                // A user cancel becomes a failure with code -1 and the localized r1_user_cancel
                // text, so callers see cancel and failure through the same callback method.
                String msg = ResourceUtils.getString(applicationContext, "r1_user_cancel");
                onFailure(-1, msg);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Tracks the failure, then forwards code and message unchanged. Unlike the revoke
                // variants, callback is used without a null check here.
                Map<String, Object> extrasParams = new HashMap<>();
                extrasParams.put("errorCode", errorCode);
                extrasParams.put("msg", msg);
                RiverDataMonitor.getInstance().trackAuthFailEvent(extrasParams);
                callback.onFailure(errorCode, msg);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, String> extend) {
                // Extra platform fields from extend are merged into the tracked event. Routing
                // through onFailure then records a second event with only code and message, and
                // delivers the callback failure.
                Map<String, Object> extrasParams = new HashMap<>();
                extrasParams.put("errorCode", errorCode);
                extrasParams.put("msg", errorMsg);
                extrasParams.putAll(extend);
                RiverDataMonitor.getInstance().trackAuthFailEvent(extrasParams);
                onFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * Google sign-out with cmd 1. Success reports code 1 with an empty map, and a null callback is
     * allowed throughout.
     */
    private void googlePlayDelAuth(final Activity activity, final ResultCallback<Map<String, String>> callback) {
        final Context applicationContext = activity.getApplicationContext();
        requestAuthGoogleApi(activity, 1, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                if (callback != null) {
                    callback.onSuccess(1, new HashMap<String, String>());
                }
            }

            @Override
            public void onCancel() {
                String msg = ResourceUtils.getString(applicationContext, "r1_user_cancel");
                onFailure(-1, msg);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Map<String, Object> extrasParams = new HashMap<>();
                extrasParams.put("errorCode", errorCode);
                extrasParams.put("msg", msg);
                RiverDataMonitor.getInstance().trackAuthFailEvent(extrasParams);
                if (callback != null) {
                    // The message is prefixed with the bracketed code. For example, code 7 and
                    // "timeout" become "[7]timeout".
                    callback.onFailure(errorCode, "[" + errorCode + "]" + msg);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, String> extend) {
                Map<String, Object> extrasParams = new HashMap<>();
                extrasParams.put("errorCode", errorCode);
                extrasParams.put("msg", errorMsg);
                extrasParams.putAll(extend);
                RiverDataMonitor.getInstance().trackAuthFailEvent(extrasParams);
                // As with sign-in, the detailed event is tracked here and onFailure tracks a plain
                // one before calling back.
                onFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * LINE sign-out mirrors googlePlayDelAuth: success gives code 1 and an empty map, failure
     * gives a "[code]" prefixed message, and a null callback is skipped.
     */
    private void lineDelAuth(final Activity activity, final ResultCallback<Map<String, String>> callback) {
        final Context applicationContext = activity.getApplicationContext();
        requestAuthLineApi(activity, 1, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                if (callback != null) {
                    callback.onSuccess(1, new HashMap<String, String>());
                }
            }

            @Override
            public void onCancel() {
                String msg = ResourceUtils.getString(applicationContext, "r1_user_cancel");
                onFailure(-1, msg);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Map<String, Object> extrasParams = new HashMap<>();
                extrasParams.put("errorCode", errorCode);
                extrasParams.put("msg", msg);
                RiverDataMonitor.getInstance().trackAuthFailEvent(extrasParams);
                if (callback != null) {
                    callback.onFailure(errorCode, "[" + errorCode + "]" + msg);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, String> extend) {
                Map<String, Object> extrasParams = new HashMap<>();
                extrasParams.put("errorCode", errorCode);
                extrasParams.put("msg", errorMsg);
                extrasParams.putAll(extend);
                RiverDataMonitor.getInstance().trackAuthFailEvent(extrasParams);
                onFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * Naver sign-out follows the same success, cancel and failure mapping as the Google and LINE
     * revoke methods.
     */
    private void naverDelAuth(final Activity activity, final ResultCallback<Map<String, String>> callback) {
        final Context applicationContext = activity.getApplicationContext();
        requestAuthNaverApi(activity,1, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                if (callback != null) {
                    callback.onSuccess(1, new HashMap<String, String>());
                }
            }

            @Override
            public void onCancel() {
                ResourceUtils.getString(applicationContext,"r1_user_cancel");
                // The cancel message is looked up from resources and reported with code -1.
                onFailure(-1, ResourceUtils.getString(applicationContext,"r1_user_cancel"));
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Map<String, Object> extrasParams = new HashMap<>();
                extrasParams.put("errorCode", errorCode);
                extrasParams.put("msg", msg);
                RiverDataMonitor.getInstance().trackAuthFailEvent(extrasParams);
                if (callback != null) {
                    callback.onFailure(errorCode, "[" + errorCode + "]" + msg);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, String> extend) {
                Map<String, Object> extrasParams = new HashMap<>();
                extrasParams.put("errorCode", errorCode);
                extrasParams.put("msg", errorMsg);
                extrasParams.putAll(extend);
                RiverDataMonitor.getInstance().trackAuthFailEvent(extrasParams);
                onFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * Twitter sign-in. The user id, user name, token and secret are read from fixed Bundle keys
     * and passed to requestServerForTwitter together with isInitLogin.
     */
    private void twitterAuth(final Activity activity, final boolean isInitLogin,
                             final ResultCallback<Map<String, String>> callback) {
            requestAuthTwitterApi(activity, 0, new AuthListener<Bundle>() {
                @Override
                public void onSuccess(Bundle params) {
                    String userId = params.getString("LOGIN_USERID");
                    String userName = params.getString("LOGIN_USERNAME");
                    String token = params.getString("LOGIN_TOKEN");
                    String secret = params.getString("LOGIN_SECRET");
                    requestServerForTwitter(activity, userId, userName, token, secret, isInitLogin, callback);
                }

                @Override
                public void onCancel() {
                    // The cancel text here is a fixed literal rather than the r1_user_cancel
                    // resource used by the other platforms.
                    onFailure(-1, "user cancel！");
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    Map<String, Object> extrasParams = new HashMap<>();
                    extrasParams.put("errorCode", errorCode);
                    extrasParams.put("msg", msg);
                    RiverDataMonitor.getInstance().trackAuthFailEvent(extrasParams);
                    // The code given to the callback is 0, whatever errorCode arrived. Only the
                    // tracked event keeps the original code.
                    callback.onFailure(0, msg);
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, String> extend) {
                    Map<String, Object> extrasParams = new HashMap<>();
                    extrasParams.put("errorCode", errorCode);
                    extrasParams.put("msg", errorMsg);
                    extrasParams.putAll(extend);
                    RiverDataMonitor.getInstance().trackAuthFailEvent(extrasParams);
                    onFailure(errorCode, errorMsg);
                }
            });
    }

    /**
     * Facebook sign-in. The caller's params go through to the platform request, and the access
     * token from the result goes to requestServerForFacebook.
     */
    private void facebookAuth(final Activity activity, final boolean isInitLogin, Bundle params,
                              final ResultCallback<Map<String, String>> callback) {
        final Context applicationContext = activity.getApplicationContext();
        requestAuthFacebookApi(activity, 0, params, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                String accessToken = result.getString("accessToken");
                // The second token argument is always this fixed literal, not a value taken from
                // the result Bundle.
                String lastAccessToken = "businessToken";
                requestServerForFacebook(activity, accessToken, lastAccessToken, isInitLogin, callback);
            }

            @Override
            public void onCancel() {
                String msg = ResourceUtils.getString(applicationContext, "r1_user_cancel");
                onFailure(-1, msg);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Map<String, Object> extrasParams = new HashMap<>();
                extrasParams.put("errorCode", errorCode);
                extrasParams.put("msg", msg);
                RiverDataMonitor.getInstance().trackAuthFailEvent(extrasParams);
                // Forwards code and message unchanged after tracking. The callback must be
                // non-null here.
                callback.onFailure(errorCode, msg);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, String> extend) {
                Map<String, Object> extrasParams = new HashMap<>();
                extrasParams.put("errorCode", errorCode);
                extrasParams.put("msg", errorMsg);
                extrasParams.putAll(extend);
                RiverDataMonitor.getInstance().trackAuthFailEvent(extrasParams);
                onFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * LINE sign-in. Only the access token is taken from the result and passed to
     * requestServerForLine.
     */
    private void lineAuth(final Activity activity, final boolean isInitLogin,
                          final ResultCallback<Map<String, String>> callback) {
        final Context applicationContext = activity.getApplicationContext();
        requestAuthLineApi(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle params) {
                String accessToken = params.getString("accessToken");
                HashMap<String, String> extra = new HashMap<>();
                extra.put("accessToken", accessToken);
                requestServerForLine(activity, accessToken, isInitLogin, callback);
            }

            @Override
            public void onCancel() {
                String msg = ResourceUtils.getString(applicationContext, "r1_user_cancel");

                onFailure(-1, msg);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Map<String, Object> extrasParams = new HashMap<>();
                extrasParams.put("errorCode", errorCode);
                extrasParams.put("msg", msg);
                RiverDataMonitor.getInstance().trackAuthFailEvent(extrasParams);
                callback.onFailure(errorCode, msg);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, String> extend) {
                Map<String, Object> extrasParams = new HashMap<>();
                extrasParams.put("errorCode", errorCode);
                extrasParams.put("msg", errorMsg);
                extrasParams.putAll(extend);
                RiverDataMonitor.getInstance().trackAuthFailEvent(extrasParams);
                // Unlike Google, Facebook and Twitter, errors go to callback.onError directly. The
                // event is tracked once and the callback's error channel is used, not its failure
                // channel.
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Naver sign-in, shaped like lineAuth: the access token goes to requestServerForNaver, and
     * errors go to callback.onError after a single tracked event.
     */
    private void naverAuth(final Activity activity, final boolean isInitLogin,
                          final ResultCallback<Map<String, String>> callback) {
        final Context applicationContext = activity.getApplicationContext();
        requestAuthNaverApi(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle params) {
                String accessToken = params.getString("accessToken");
                HashMap<String, String> extra = new HashMap<>();
                extra.put("accessToken", accessToken);
                requestServerForNaver(activity, accessToken, isInitLogin, callback);
            }

            @Override
            public void onCancel() {
                String msg = ResourceUtils.getString(applicationContext, "r1_user_cancel");
                onFailure(-1, msg);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Map<String, Object> extrasParams = new HashMap<>();
                extrasParams.put("errorCode", errorCode);
                extrasParams.put("msg", msg);
                RiverDataMonitor.getInstance().trackAuthFailEvent(extrasParams);
                callback.onFailure(errorCode, msg);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, String> extend) {
                Map<String, Object> extrasParams = new HashMap<>();
                extrasParams.put("errorCode", errorCode);
                extrasParams.put("msg", errorMsg);
                extrasParams.putAll(extend);
                RiverDataMonitor.getInstance().trackAuthFailEvent(extrasParams);
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    // 以下请求服务器的方法默认为空实现，由子类覆写
    protected void requestServerForGoogle(Activity activity, String authCode, String idToken,
                                          boolean isInitLogin, final ResultCallback<Map<String, String>> callback) {}

    /**
     * Receives the four Twitter values exactly as read from the result Bundle, any of which may be
     * null.
     */
    protected void requestServerForTwitter(Activity activity, String userId, String userName,
                                           String token, String secret, boolean isInitLogin, final ResultCallback<Map<String, String>> callback) {}

    /**
     * accessToken comes from the platform result. lastAccessToken is always the fixed string
     * supplied by facebookAuth.
     */
    protected void requestServerForFacebook(Activity activity, String accessToken, String lastAccessToken,
                                            boolean isInitLogin, final ResultCallback<Map<String, String>> callback) {}

    /**
     * Receives LINE's access token and the isInitLogin flag from auth.
     */
    protected void requestServerForLine(Activity activity, String accessToken, boolean isInitLogin, final ResultCallback<Map<String, String>> callback) {}

    /**
     * Receives Naver's access token and the isInitLogin flag from auth.
     */
    protected void requestServerForNaver(Activity activity, String accessToken, boolean isInitLogin, final ResultCallback<Map<String, String>> callback) {}

    /**
     * Reads the login flag held by the UserInformation singleton. Nothing in this class sets it.
     */
    public static boolean hasLogin() {
        return UserInformation.getInstance().getLoginStatus();
    }

    public static boolean isThirdPlatLogin(UserType userType) {
        // Null returns false. Only Facebook, Twitter and Google count, so LINE and Naver return
        // false even though auth handles them.
        return null != userType && (UserType.FACEBOOK_TYPE == userType || UserType.TWITTER_TYPE == userType || UserType.GOOGLE_TYPE == userType);
    }

    /**
     * Passes every activity result to the RiverAuthHandler singleton without checking requestCode,
     * leaving any filtering to the handler.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        RiverAuthHandler.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
}
