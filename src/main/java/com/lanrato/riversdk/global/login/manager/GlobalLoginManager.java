/*
 * Singleton front door for global login that forwards calls to one delegate login manager, chosen
 * lazily by user mode. getLoginManager2 picks the delegate on first use from the SDK settings'
 * user mode, falling back to the mode persisted in GlobalLoginDao. It keeps that delegate for the
 * life of the instance, so later calls reach the same object. Most public methods log, build a
 * DataBundle where needed, and pass the application context or activity through. The class also
 * holds a shared counter for the too-many-failures dialog and builds the result map handed to the
 * game after login.
 */
package com.lanrato.riversdk.global.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.account.GlobalLoginDao;
import com.lanrato.riversdk.ad.manager.AdPluginManager;
import com.lanrato.riversdk.login.LoginManager;
import com.lanrato.riversdk.business.LoginDialogHelper;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.login.cache.LoginCacheManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.global.model.GlobalUserInformation;
import com.lanrato.riversdk.playgames.GuardedPgsLoginManager;
import com.lanrato.riversdk.webparams.WebUrlBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class GlobalLoginManager extends LoginManager {

    public static final String LOG_TAG = "GlobalLoginManager";

    /**
     * 失败次数达到4次的时候出现提示框
     */
    public static final int MAX_LOGIN_FAIL_COUNT = 4;

    /**
     * Set once by getLoginManager2 and never replaced or cleared. Together with the synchronized
     * getter, volatile makes the chosen delegate visible across threads.
     */
    private volatile GlobalBaseLoginManager2 loginManager;

    private static volatile GlobalLoginManager instance = null;

    /**
     * Failure count shared by every caller of this singleton; showDialogWhenLoginFailTooMany is
     * its only writer.
     */
    private AtomicInteger loginFailCount = new AtomicInteger(0);

    static{
        LogHelper.d(LOG_TAG,"<clinit>");
    }

    private GlobalLoginManager(){
        //private constructor
    }

    public void autoLogin(final Activity activity, final RequestCallback<Map<String, String>> loginCallback) {
        LogHelper.d(LOG_TAG,"autoLogin activity="+activity+" loginCallback="+loginCallback);

        GlobalBaseLoginManager2 baseLoginManager =getLoginManager2(activity.getApplicationContext());

        // A new GuardedPgsLoginManager wraps the cached delegate on each call and is not stored,
        // so other methods such as doLoginAction reach the delegate unwrapped.
        baseLoginManager = new GuardedPgsLoginManager(baseLoginManager);

        baseLoginManager.autoLogin(activity,loginCallback);
    }

    /**
     * The phone number uses the same LOGIN_PLATFORM_ACCOUNT key that sendEmailVerifyCode uses for
     * an email account. No format check happens here.
     */
    public void sendPhoneVerifyCode2(final Activity activity, String phone, String areaCode,final RequestCallback<Map<String, String>> callback) {
        LogHelper.d(LOG_TAG,"sendPhoneVerifyCode activity="+activity+" phone="+phone+" areaCode="+areaCode+" callback="+callback);
        DataBundle dataBundle = new DataBundle();
        dataBundle.putStringData("LOGIN_PLATFORM_ACCOUNT", phone);
        dataBundle.putStringData("LOGIN_AREA_CODE", areaCode);
        getLoginManager2(activity.getApplicationContext()).sendPhoneVerifyCode(activity, dataBundle, callback);
    }

    public void showDefaultWelcomeToast(Activity activity) {
        LogHelper.d(LOG_TAG,"showWelcomeToast activity="+activity);

        // Passes a null WelcomeCallback, whereas showWelcomeToast forwards the caller's callback.
        getLoginManager2(activity.getApplicationContext()).showWelcomeToast(activity,null);
    }

    /**
     * Clears in-memory stores first, then persisted user info and login state, and finally saves
     * NULL_TYPE as the last user type. The autoLogin methods in GlobalBaseLoginManager and
     * DmmLoginManager treat NULL_TYPE as no saved type and fall back to their default login.
     */
    protected void clearLoginInfo(Context context) {
        LogHelper.d(LOG_TAG,"clearLoginInfo context="+context);
        UserInfoStore.getInstance().clearLoginData();
        GlobalUserInformation.getInstance().clear();
        GlobalLoginDao.getInstance().clearUserInfo(context);
        GlobalLoginDao.getInstance().setLoginState(context, false);
        GlobalLoginDao.getInstance().saveLastUserType(context, UserType.NULL_TYPE);
    }

    public void doLoginAction(Activity activity, UserType type, DataBundle params, RequestCallback<Map<String, String>> loginCallback) {
        LogHelper.d(LOG_TAG,"doLoginAction activity="+activity+" type="+type+" bundle="+params+" loginCallback="+loginCallback);
        getLoginManager2(activity.getApplicationContext()).doLoginAction(activity,type,params,loginCallback);
    }


    public void logout(Context context, UserType userType, final RequestCallback<Map<String, String>> logoutCallback) {
        LogHelper.d(LOG_TAG,"logout context="+context+" userType="+userType+" logoutCallback="+logoutCallback);
        // The wrapper adds only one thing: on success it dispatches lifecycle code 3 before
        // calling the caller's onSuccess. Errors and failures pass through unchanged.
        // logoutCallback must not be null, since every branch calls it.
        getLoginManager2(context.getApplicationContext()).logout(context, userType, new RequestCallback<Map<String, String>>() {
            @Override
            public void onError(int errorCode,String errorMsg) {
                logoutCallback.onError(errorCode,errorMsg);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                logoutCallback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(int code,Map<String, String> res) {
                RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(3);
                logoutCallback.onSuccess(code,res);
            }
        });
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        LogHelper.d(LOG_TAG,"onActivityResult activity="+context+" requestCode="+requestCode+" resultCode="+resultCode+" data="+data);
        getLoginManager2(context.getApplicationContext()).onActivityResult(context,requestCode,resultCode,data);
    }

    @Override
    public void platformLogout(Context context, UserType userType, RequestCallback<Map<String, String>> logoutCallback) {
        LogHelper.d(LOG_TAG,"platformLogout context="+context+" userType="+userType+" logoutCallback="+logoutCallback);
        getLoginManager2(context.getApplicationContext()).platformLogout(context,userType,logoutCallback);
    }

    public void presentLoginView(Activity activity) {
        LogHelper.d(LOG_TAG,"presentLoginView activity="+activity);
        getLoginManager2(activity.getApplicationContext()).presentLoginView(activity);
    }

    public void showWelcomeToast(Activity context, WelcomeDialog.WelcomeCallback callback) {
        LogHelper.d(LOG_TAG,"showWelcomeToast activity="+context+" callback="+callback);
        getLoginManager2(context.getApplicationContext()).showWelcomeToast(context,callback);
    }

    /**
     * Double-checked locking on the class object; the volatile instance field keeps other threads
     * from seeing a half-built object.
     */
    public static GlobalLoginManager getInstance(){
        if(instance == null){
            synchronized (GlobalLoginManager.class){
                if(instance == null){
                    instance = new GlobalLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Switching happens in two steps. The target platform is logged out first, and only that
     * logout's onSuccess starts the new login with the same bundle; on error or failure no login
     * is attempted. A login_start event carrying the user type is tracked before either step.
     * dataBundle and callback must not be null.
     */
    public void switchPlatAccount(final Activity context, final DataBundle dataBundle, final RequestCallback<Map<String, String>> callback) {
        LogHelper.d(LOG_TAG,"switchPlatAccount activity="+context+" dataBundle="+dataBundle+" callback="+callback);
        final String platUserType = dataBundle.getStringData("USERTYPE");
        UserType loginType = UserType.toUserType(platUserType);
        Map<String,Object> properties = new HashMap<>();
        properties.put("userType",loginType.toString());
        RiverDataMonitor.getInstance().trackLoginStatus("login_start",properties);
        platformLogout(context, loginType, new RequestCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code,Map<String, String> params) {
                doSwitchAccountAction(context,dataBundle,callback);
            }

            @Override
            public void onError(int errorCode,String errorMsg) {
                callback.onError(errorCode,errorMsg);
            }

            @Override
            public void onFailure(int errorCode,String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }


    /**
     * Synchronized so that two first callers cannot build two delegates. A mode from the SDK
     * settings wins and is persisted; an empty one falls back to the persisted mode. Example:
     * settings give "3" once, so DmmLoginManager is chosen and "3" is saved; a later run with no
     * mode in settings reads "3" back and picks DmmLoginManager again.
     */
    public synchronized GlobalBaseLoginManager2 getLoginManager2(Context context) {
        LogHelper.d(LOG_TAG,"getLoginManager context="+context);
        if (loginManager == null) {
            String userMode = SDKInformation.getInstance().getRiverSdkSettings(context).getUserMode();
            if (StringUtils.isEmpty(userMode)) {
                userMode = GlobalLoginDao.getInstance().getUserMode(context);
            } else {
                GlobalLoginDao.getInstance().saveUserMode(context, userMode);
            }
            LoginManagerFactory factory = new LoginManagerFactory();
            loginManager = factory.getLoginManager(userMode);
        }
        return loginManager;
    }

    private class LoginManagerFactory {

        /**
         * How each mode maps to a delegate: "1" gives KoreaPrivacyLoginManager only when
         * isKoreaPrivacyMode holds, otherwise GlobalBaseLoginManager3. "3" gives DmmLoginManager.
         * Any other string gives LeisureLoginManagerImpl when LoginCacheManager has leisure mode
         * on, otherwise GlobalBaseLoginManager.
         */
        public GlobalBaseLoginManager2 getLoginManager(String userMode) {
            GlobalBaseLoginManager2 loginManager2 = null;
            switch (userMode) {
                case "1":
                    if (isKoreaPrivacyMode()) {
                        loginManager2 = new KoreaPrivacyLoginManager();
                    } else {
                        loginManager2 = new GlobalBaseLoginManager3();
                    }
                    break;
                case "3":
                    loginManager2 = new DmmLoginManager();
                    break;
                default:
                    if (LoginCacheManager.INSTANCE.isOpenLeisureMode()) {
                        loginManager2 = new LeisureLoginManagerImpl();
                    } else {
                        loginManager2 = new GlobalBaseLoginManager();
                    }

                    break;
            }
            return loginManager2;
        }
    }

    /**
     * 当失败次数达到4次的时候出现提示框
     */
    public boolean showDialogWhenLoginFailTooMany(Activity activity) {
        LogHelper.d(LOG_TAG, "showDialogWhenLoginFailTooMany activity=" + activity);
        // Example: the first three calls raise the count to 1, 2 and 3 and return false. The
        // fourth reaches 4, shows the reset-password dialog with the find-password URL, sets the
        // count back to 0 and returns true, so the cycle starts over.
        loginFailCount.incrementAndGet();
        if(loginFailCount.get() >= MAX_LOGIN_FAIL_COUNT) {
            //提示弹框出现
            showLoginErrorDialog(activity,
                    ResourceUtils.getString(activity,"g1_login_fail_too_many_tip"),
                    ResourceUtils.getString(activity,"g1_reset_password"), WebUrlBuilder.buildFindPasswordUrl());
            //弹框后计数置0
            loginFailCount.set(0);
            return true;
        }
        return false;
    }

    /**
     * 高系谱隐私模式登录开关
     * 当前仅当配置文件，showPreLoginView开启，且语言环境为韩文状态下才启动隐私模式登录
     */
    private boolean isKoreaPrivacyMode() {
        LogHelper.d(LOG_TAG, "isKoreaPrivacyMode");
        // Settings are loaded with the application proxy context rather than an activity, because
        // the factory that calls this receives only the user mode.
        return "1"
                .equals(GlobalUserInformation.getInstance().loadSettings(RiverSDKApplicationProxy.getContext()).getShowPreLoginView())
                && UserInfoStore.getInstance().getLocale() == 6;
    }

    public void dispose(Activity activity) {
        LogHelper.d(LOG_TAG, "dispose activity=" + activity);
        // The delegate is disposed with the application context, but loginManager is not cleared,
        // so later calls still reach the same delegate instance.
        getLoginManager2(activity.getApplicationContext()).dispose(activity.getApplicationContext());
    }

    public void register(Activity activity, String account, String pwd, RequestCallback<Map<String, String>> callback) {
        LogHelper.d(LOG_TAG, "register activity=" + activity + " account=" + account + " callback=" + callback);
        DataBundle dataBundle = new DataBundle();
        dataBundle.putStringData("LOGIN_USERNAME", account);
        dataBundle.putStringData("LOGIN_PWD", pwd);
        getLoginManager2(activity.getApplicationContext()).register(activity, dataBundle, callback);
    }

    public void sendEmailVerifyCode(Activity activity, String account, RequestCallback<Map<String, String>> callback) {
        LogHelper.d(LOG_TAG, "sendEmailVerifyCode activity=" + activity + " account=" + account + " callback=" + callback);
        DataBundle dataBundle = new DataBundle();
        dataBundle.putStringData("LOGIN_PLATFORM_ACCOUNT", account);
        getLoginManager2(activity.getApplicationContext()).sendEmailVerifyCode(activity, dataBundle, callback);
    }

    private void doSwitchAccountAction(Activity activity, DataBundle params, RequestCallback<Map<String, String>> callback) {
        LogHelper.d(LOG_TAG, "doSwitchAccountAction activity=" + activity + " params=" + params + " callback=" + callback);
        // The type is read from the same USERTYPE key that switchPlatAccount used, so the logout
        // and the new login always target the same user type.
        UserType loginType = UserType.toUserType(params.getStringData("USERTYPE"));
        LogHelper.i(LOG_TAG, "doSwitchAccountAction loginType = " + loginType);
        getLoginManager2(activity.getApplicationContext()).doLoginAction(activity, loginType, params, callback);
    }

    /**
     * Renames server keys to the names the game receives and adds device, config and bind-state
     * values from the SDK singletons. A server key that is absent gives a null value through
     * HashMap.get, with two exceptions. SID becomes an empty string, and pid falls back to the
     * configured RiverSDK.Pid when the server sends none or an empty one. Example: {UID=42,
     * PID=""} yields userId 42 and pid taken from config.
     */
    protected Map<String, String> constructCallback2GameMap(Map<String, String> serverParams) {
        LogHelper.d(LOG_TAG, "constructCallback2GameMap serverParams=" + serverParams);
        Map<String, String> result = new HashMap<>();
        result.put("userType", serverParams.get("USER_TYPE"));
        result.put("msg", serverParams.get("msg"));
        String uid = serverParams.get("UID");
        result.put("userId", uid);
        result.put("sign", serverParams.get("GAME_TOKEN"));
        result.put("timeStamp", serverParams.get("TIMESTAMP"));
        result.put("device", SDKInformation.getInstance().getDeviceId());
        result.put("gameCode", SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE"));
        boolean hasSid = serverParams.containsKey("SID");
        String pid = "";
        result.put("SID", hasSid ? serverParams.get("SID") : "");
        if (serverParams.containsKey("PID")) {
            pid = serverParams.get("PID");
        }
        // 服务器未返回pid时使用配置中的pid
        result.put("pid", StringUtils.isEmpty(pid) ? SDKInformation.getInstance().getDataBundle().getStringData("RiverSDK.Pid") : pid);
        result.put("gid", SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
        result.put("uniqueId", SDKInformation.getInstance().getUniqueId());
        result.put("afid", AdPluginManager.getInstance().getAppsflyerId());
        result.put("channelId", SDKInformation.getInstance().getDataBundle().getStringData("RiverSDK.PublishPlatform"));
        result.put("is_gp_bind", GlobalUserInformation.getInstance().getBindGooglePlay());
        result.put("gp_name", GlobalUserInformation.getInstance().getGpName());
        result.put("is_fb_bind", GlobalUserInformation.getInstance().getBindFacebook());
        result.put("fb_name", GlobalUserInformation.getInstance().getFbName());
        result.put("is_tw_bind", GlobalUserInformation.getInstance().getBindTwitter());
        result.put("tw_name", GlobalUserInformation.getInstance().getTwName());
        result.put("is_line_bind", GlobalUserInformation.getInstance().getBindLine());
        result.put("line_name", GlobalUserInformation.getInstance().getLineName());
        result.put("is_naver_bind", GlobalUserInformation.getInstance().getBindNaver());
        result.put("naver_name", GlobalUserInformation.getInstance().getNaverName());
        result.put("is_third_bind", GlobalUserInformation.getInstance().getBindStatus());
        result.put("is_upgrade", serverParams.get("IS_UPGRADE"));
        result.put("upgrade_name", serverParams.get("UPGRADE_NAME"));
        result.put("remark", serverParams.get("REMARK"));
        // Pre-registration is looked up by the server UID, and the boolean is stored as the string
        // true or false.
        result.put("fromPreRegister", String.valueOf(UserInfoStore.getInstance().isFromPreRegister(uid)));
        result.put("area", serverParams.get("AREA"));
        result.put("fbid", serverParams.get("fbid"));
        result.put("isUidChanged", serverParams.get("isUidChanged"));
        result.put("cachedLoginTypes", serverParams.get("cachedLoginTypes"));
        return result;
    }

    /**
     * Every call uses result code 1. A null callback drops the result without any report.
     */
    public void callback2Game(Map<String, String> serverParams, SDKCallback2 callback) {
        LogHelper.d(LOG_TAG, "callback2Game serverParams=" + serverParams + " callback=" + callback);
        if (callback != null) {
            callback.onResult(1, constructCallback2GameMap(serverParams));
        }
    }

    /**
     * Same as callback2Game: hands the login result to the game's callback with code 1.
     */
    public void callbackLoginResult(Map<String, String> serverParams, SDKCallback2 callback) {
        callback2Game(serverParams, callback);
    }

    /**
     * Same as showLoginErrorDialog: a message with a button that opens the link.
     */
    public static void showPopupDialog(Activity activity, String msg, String btnText, String link) {
        showLoginErrorDialog(activity, msg, btnText, link);
    }

    /**
     * Static so that managers such as GlobalBaseLoginManager can raise the dialog without the
     * singleton. It only logs and forwards to LoginDialogHelper.
     */
    public static void showLoginErrorDialog(Activity activity, String msg, String btnText, String link) {
        LogHelper.d(LOG_TAG, "showLoginErrorDialog activity=" + activity + " msg=" + msg + " btnText=" + btnText + " link=" + link);
        LoginDialogHelper.getInstance().showLoginErrorDialog(activity, msg, btnText, link);
    }

}
