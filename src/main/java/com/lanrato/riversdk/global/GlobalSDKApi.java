/*
 * Implements the game-facing SDK API for the overseas build on top of BaseApiImpl. It picks
 * purchase business classes, runs SDK startup as a dependency-ordered task flow, and hands login,
 * account switch, logout, bind and unbind requests to the login and bind managers. Each of these
 * turns a RequestCallback outcome into an SDKCallback result for the game. Login entry points park
 * a wrapped callback in the LOGIN slot of the SDKCallbackInstance singleton, and result handlers
 * take it back out, using the caller's raw callback if the slot is already empty. Server and role
 * reports fan out to storage, the event bus, push, gift codes, dialogs and tracking. Lifecycle
 * hooks queue background tasks that wait on the task named "ADPluginInitTask".
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.account.GlobalLoginDao;
import com.lanrato.riversdk.ad.manager.AdPlatformManager;
import com.lanrato.riversdk.ad.manager.AdPluginManager;
import com.lanrato.riversdk.agegate.PrivacyListener;
import com.lanrato.riversdk.api.BaseApiImpl;
import com.lanrato.riversdk.asyncpurchase.AsyncPurchaseBusiImpl;
import com.lanrato.riversdk.business.BusinessCallUtil;
import com.lanrato.riversdk.business.GlobalSDKManager;
import com.lanrato.riversdk.business.GlobalSDKUtils;
import com.lanrato.riversdk.business.LoginButtonFactory;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.SDKCallbackUtils;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.customdialog.CustomDialogManager;
import com.lanrato.riversdk.core.eventbus.RiverEventBus;
import com.lanrato.riversdk.core.eventbus.model.EventMessage;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.cache.LoginCacheManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.tca.actions.impl.ShowPurchaseMsgsAction;
import com.lanrato.riversdk.core.util.LocaleUtils;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.deeplink.DeepLinkHandler;
import com.lanrato.riversdk.gamebutton.GameButtonManager;
import com.lanrato.riversdk.gift.GiftCodeManager;
import com.lanrato.riversdk.global.floatview.FloatViewManagerV2;
import com.lanrato.riversdk.global.login.manager.GlobalBaseLoginManager2;
import com.lanrato.riversdk.global.login.manager.GlobalBindManager;
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager;
import com.lanrato.riversdk.global.model.GlobalUserInformation;
import com.lanrato.riversdk.global.model.SocialLoginChecker;
import com.lanrato.riversdk.global.penetrate.PenetrateThirdManager;
import com.lanrato.riversdk.global.purchase.manager.sync.GlobalPurchaseBusinessImpl;
import com.lanrato.riversdk.global.share.view.BottomShareDialog;
import com.lanrato.riversdk.global.share.view.ShareDialogListener;
import com.lanrato.riversdk.global.share.view.btn.ShareParams;
import com.lanrato.riversdk.global.webview.view.CommonDialogWebView;
import com.lanrato.riversdk.global.webview.view.DialogWebViewParams;
import com.lanrato.riversdk.host2.DiagnosisConfig;
import com.lanrato.riversdk.init.AdPluginInitTask;
import com.lanrato.riversdk.init.CallbackInitTask;
import com.lanrato.riversdk.init.FacebookInitTask;
import com.lanrato.riversdk.init.FirebaseIdInitTask;
import com.lanrato.riversdk.init.InitSDKParamsTask;
import com.lanrato.riversdk.init.OtherInitTask;
import com.lanrato.riversdk.init.PlayGamesAuthTask;
import com.lanrato.riversdk.init.SDKUpdateTask;
import com.lanrato.riversdk.push.PushNotificationManager;
import com.lanrato.riversdk.playgames.GooglePlayServicesWrapper;
import com.lanrato.riversdk.privacy.PrivacyCallback;
import com.lanrato.riversdk.purchase3.BasePurchaseBusiness;
import com.lanrato.riversdk.purchase3.PurchaseUtils;
import com.lanrato.riversdk.push.LocalStore;
import com.lanrato.riversdk.resupply2.ResupplyPlugin;
import com.lanrato.riversdk.scheduler.TaskScheduler;
import com.lanrato.riversdk.social.SocialLoginManager;
import com.lanrato.riversdk.task.BaseTask;
import com.lanrato.riversdk.task.TaskFlow;
import com.lanrato.riversdk.tca2.GlobalTcaManager;
import com.lanrato.riversdk.touch.TouchBehaviorTracker;
import com.lanrato.riversdk.webparams.GlobalWebViewUtil;
import com.lanrato.riversdk.webparams.WebUrlBuilder;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 海外版SDK对外暴露的API实现，供接入的游戏调用
 */
public class GlobalSDKApi extends BaseApiImpl {
    /**
     * Tag passed to the LogHelper calls in this class, so its log lines can be filtered together.
     */
    public static final String TAG = "GlobalSDKApi";

    /**
     * A new business object is built on each call and nothing is cached, so a caller that needs
     * one instance across a purchase must keep the returned object.
     */
    @Override
    public BasePurchaseBusiness createPurchaseBusiness(String purchaseMode) {
        LogHelper.d(TAG, "createPurchaseBusiness purchaseMode=" + purchaseMode);
        // Recurring purchase modes get the async purchase business class. Every other mode,
        // including unknown ones, falls back to the standard global implementation.
        if (PurchaseUtils.isRecurringPurchaseMode(purchaseMode)) { // 订阅相关功能
            return new AsyncPurchaseBusiImpl();
        } else {
            return new GlobalPurchaseBusinessImpl();
        }
    }

    /**
     * 设置充值异常弹窗主题色
     *
     * @param context 上下文
     * @return 主题色
     */
    @Override
    protected int getPurchaseErrDialogThemeColorRes(Context context) {
        // Looks up the color resource id by its name through ResourceUtils and returns the
        // resolved color value, not the resource id that the method name suggests.
        LogHelper.d(TAG, "getPurchaseErrDialogThemeColorRes context=" + context);
        return context.getResources().getColor(
                ResourceUtils.getColorId(context, "g1_sdk_purchase_error_dialog_theme_color"));
    }

    // -----------------------------------------获取SDK相关的配置信息--------------------------------

    /**
     * SDK初始化入口
     */
    @Override
    public void sqSDKInit(final Activity activity, SDKCallback initCallback) {
        LogHelper.d(TAG, "sqSDKInit activity=" + activity + " callback=" + initCallback);
        // The lifecycle dispatch runs before the callback is registered and before any init task
        // is created, so stage 1 is reported as soon as the game calls init.
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(1);

        // The tasks get the application context so they do not hold the Activity. Only
        // PlayGamesAuthTask below is given the Activity itself.
        final Context context = activity.getApplicationContext();
        // The init callback is registered under INIT before the flow is built and started, so it
        // is already in place by the time the first task runs.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.INIT, initCallback);
        // Each init call creates a fresh flow, so calling init twice builds and starts a second,
        // independent graph of the same tasks.
        TaskFlow taskFlow = TaskScheduler.getInstance().createTaskFlow();
        // 首先初始化SDK相关参数
        InitSDKParamsTask task1 = new InitSDKParamsTask(context);
        //初始化广告
        AdPluginInitTask task2 = new AdPluginInitTask(context, this);
        //更新FaceBook相关
        FacebookInitTask task3 = new FacebookInitTask(context, this);
        // 初始化SDK的回调接口
        CallbackInitTask task4 = new CallbackInitTask(context, this);
        // 更新sdk
        SDKUpdateTask task5 = new SDKUpdateTask(context, this);
        //其他任务
        OtherInitTask task6 = new OtherInitTask(context, this);
        //FirbaseId
        FirebaseIdInitTask firebaseIdInitTask = new FirebaseIdInitTask(context);
        PlayGamesAuthTask playGamesAuthTask = new PlayGamesAuthTask(activity);

        // task1 is the only task added without a dependency, making parameter setup the root of
        // the graph. Resulting order: task1, then task2, task5 and Play Games auth; task3 after
        // task1 and the router; task6 after task2 and the router; task4 after task2 and Play Games
        // auth; the Firebase id task after task2.
        taskFlow.addTask(task1);
        // 以下三个任务依赖参数初始化任务
        taskFlow.addTask(task2).dependsOn(task1);
        taskFlow.addTask(task5).dependsOn(task1);
        taskFlow.addTask(playGamesAuthTask).dependsOn(task1);
        // 路由框架的初始化任务
        BaseTask routerTask = taskFlow.getTask("RiverRouterInit");
        taskFlow.addTask(task6).dependsOnAll(new BaseTask[]{task2, routerTask});
        taskFlow.addTask(task3).dependsOnAll(new BaseTask[]{task1, routerTask});
        // Callback setup waits for both ad init and Play Games auth, so init results reach the
        // game only after those two have finished.
        taskFlow.addTask(task4).dependsOnAll(new BaseTask[]{task2, playGamesAuthTask});
        taskFlow.addTask(firebaseIdInitTask).dependsOn(task2);
        // -----执行整个初始化
        taskFlow.start();
    }

    /**
     * 自动登录，需先同意隐私协议
     */
    @Override
    public void sqSDKAutoLogin(final Activity activity, final SDKCallback autoLoginCallback) {
        LogHelper.d(TAG, "sqSDKAutoLogin activity=" + activity + " callback=" + autoLoginCallback);
        // A rapid second call is rejected with result code 0 and a retry message, before the
        // privacy check, so no second privacy dialog or login is started.
        if (CommonUtils.isFastRepeatClick()) {
            LogHelper.w(TAG, "sqSDKAutoLogin click too fast!");
            SDKCallbackUtils.invokeCallback(0, "operation too frequent, retry later!", autoLoginCallback);
            return;
        }
        // 检测是否同意隐私协议
        GlobalSDKManager.getInstance().checkPrivacy(activity, 1, new PrivacyCallback() {
            @Override
            public void onRefused() {
                LogHelper.w(TAG, "login onRefusePrivacy");
                CommonUtils.exitAppDelayed();
            }

            @Override
            public void onAccepted() {
                LogHelper.i(TAG, "login onAcceptPrivacy");
                autoLogin(activity, autoLoginCallback);
            }
        });
    }

    /**
     * 自动登录
     */
    private void autoLogin(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "autoLogin activity=" + activity + " callback=" + callback);
        // The tracking map is sent empty here, while the explicit login path adds a userType entry
        // to the same "login_start" event.
        Map<String, Object> params = new HashMap<String, Object>();
        RiverDataMonitor.getInstance().trackLoginStatus("login_start", params);
        // The wrapper stored under LOGIN is what adds the post-login push and Play Games work, so
        // the success handler below must retrieve it rather than call the raw callback.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, wrapLoginSDKCallback(activity, callback));
        GlobalLoginManager.getInstance().autoLogin(activity, new RequestCallback<Map<String, String>>() {

            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                // Lifecycle stage 2 is dispatched here on auto-login success, ahead of the welcome
                // toast and the result delivery.
                RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(2);
                LogHelper.i(TAG, "sqSDKAutoLogin success-------->");
                LogHelper.i(TAG, statusCode, data);
                GlobalLoginManager.getInstance().showDefaultWelcomeToast(activity);
                // unregisterCallback both reads and clears the LOGIN slot, so the wrapper fires at
                // most once. If another flow already took it out, the raw callback is used and the
                // wrapper's post-login steps are skipped.
                SDKCallback2 loginCallback = SDKCallbackInstance.getInstance()
                        .unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                if (loginCallback == null) //防止这个callback没有做相关处理
                {
                    loginCallback = callback;
                }
                //透传数据给游戏
                GlobalLoginManager.getInstance().callback2Game(data, loginCallback);
                //登录成功后，判断是否需要完成用户基本信息
                if ("1".equals(data.get("NEED_COMPLETE"))) {
                    GlobalBaseLoginManager2.showWriteUserInfoPage(activity);
                } else {
                    if (CustomDialogManager.shouldShowAfterLogin(activity)) {
                        CustomDialogManager.getInstance().show(activity);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                LogHelper.w(TAG, "autologin fail! statusCode = " + statusCode + " errorMsg=" + msg);
                // Failure and error share one handler. Unlike the success path, the LOGIN slot is
                // left as registered and the raw callback is passed on, so the login manager
                // decides what the game receives.
                handleAutoLoginFailed(activity, statusCode, msg, callback);
            }

            @Override
            public void onError(int errorCode, String msg) {
                LogHelper.w(TAG, "autologin error! statusCode = " + errorCode + " errorMsg=" + msg);
                handleAutoLoginFailed(activity, errorCode, msg, callback);
            }
        });
    }

    /**
     * 处理自动登录失败的情况
     */
    private void handleAutoLoginFailed(Activity activity, int errorCode, String errorMsg, SDKCallback loginCallback) {
        LogHelper.d(TAG, "handleAutoLoginFailed activity=" + activity + " errorCode=" + errorCode + " errorMsg=" + errorMsg + " callback=" + loginCallback);
        // Delegates to the manager returned by getLoginManager2 for the application context,
        // passing the Activity separately for any UI it needs to show.
        GlobalLoginManager.getInstance().getLoginManager2(activity.getApplicationContext())
                .handleAutoLoginFailed(activity, errorCode, errorMsg, loginCallback);
    }

    @Override
    public void sqSDKPlatformLogin(Activity activity, UserType type, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKPlatformLogin activity=" + activity + " userType=" + type + " callback=" + callback);
        // Anonymous login always uses the plain login flow. The five listed third-party types must
        // pass a support check, otherwise the game gets code 0 and "<name> Login Unsupported!!!".
        // Every other type depends on leisure mode. A null type throws NullPointerException at
        // this switch.
        switch (type) {
            case ANYNOMOUS_TYPE:
                // 匿名登录
                login(activity, type, callback);
                break;
            case HUAWEI_TYPE:
            case TWITTER_TYPE:
            case LINE_TYPE:
            case NAVER_TYPE:
            case VK_TYPE:
                if (!LoginButtonFactory.isThirdLoginSupported(
                        activity.getApplicationContext(), type)) {
                    String unsupportMsg = type.getName() + " Login Unsupported!!!";
                    LogHelper.e(TAG, unsupportMsg);
                    SDKCallbackUtils.invokeCallback(0, unsupportMsg, callback);
                } else {
                    // 切换账号到指定渠道平台
                    switchAccount(activity, type, callback);
                }
                break;
            default:
                // 支持游客登录
                if (LoginCacheManager.INSTANCE.isOpenLeisureMode()) {
                    login(activity, type, callback);//常规登录
                } else {
                    // 切换账号到指定渠道平台
                    switchAccount(activity, type, callback);
                }
                break;
        }
    }

    /**
     * 普通登陆接口
     */
    private void login(final Activity activity, final UserType userType, final SDKCallback callback) {
        LogHelper.d(TAG, "login activity=" + activity + " userType=" + userType + " callback=" + callback);
        Map<String, Object> params = new HashMap<String, Object>();
        // The user type is recorded as its toString value so the "login_start" event tells the
        // login types apart.
        params.put("userType", userType.toString());
        RiverDataMonitor.getInstance().trackLoginStatus("login_start", params);
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, wrapLoginSDKCallback(activity, callback));
        // The third argument is passed as null, so this path sends no extra data bundle, unlike
        // switchAccount, which passes USERTYPE in a DataBundle.
        GlobalLoginManager.getInstance().doLoginAction(activity, userType, null, new RequestCallback<Map<String, String>>() {

            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                LogHelper.i(TAG, "login success! userType = " + userType.name());
                LogHelper.i(TAG, statusCode, data);
                GlobalLoginManager.getInstance().showDefaultWelcomeToast(activity);
                SDKCallback2 loginCallback = SDKCallbackInstance.getInstance()
                        .unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                if (loginCallback == null) {
                    loginCallback = callback;
                }
                GlobalLoginManager.getInstance().callback2Game(data, loginCallback);
                // Only the SDK's own login screen is closed after success. instanceof is already
                // false for null, so the null check adds nothing beyond clarity.
                if (activity != null && activity instanceof SDKLoginActivity) {
                    activity.finish();
                }
                //登录成功后，判断是否需要完成用户基本信息
                if ("1".equals(data.get("NEED_COMPLETE"))) {
                    GlobalBaseLoginManager2.showWriteUserInfoPage(activity);
                } else {
                    if (CustomDialogManager.shouldShowAfterLogin(activity)) {
                        CustomDialogManager.getInstance().show(activity);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, final String errorMsg) {
                LogHelper.w(TAG, "login failed! userType = " + userType.name() + "statusCode = " + statusCode + " errorMsg=" + errorMsg);
                // Failure and error both clear the LOGIN slot before reporting, so a later login
                // starts with an empty slot; the raw callback covers the case where the slot was
                // already taken.
                SDKCallback2 loginCallback = SDKCallbackInstance.getInstance()
                        .unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                if (loginCallback == null) {
                    loginCallback = callback;
                }
                errorCallback(statusCode, errorMsg, loginCallback);
            }

            @Override
            public void onError(int statusCode, final String errorMsg) {
                LogHelper.e(TAG, "login error! userType = " + userType.name() + " errorMsg=" + errorMsg);
                SDKCallback2 loginCallback = SDKCallbackInstance.getInstance()
                        .unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                if (loginCallback == null) {
                    loginCallback = callback;
                }
                errorCallback(statusCode, errorMsg, loginCallback);
            }
        });
    }

    /**
     * 切换账号
     */
    private void switchAccount(final Activity activity, final UserType type, final SDKCallback callback) {
        LogHelper.d(TAG, "switchAccount activity=" + activity + " type=" + type + " callback=" + callback);
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, wrapLoginSDKCallback(activity, callback));
        DataBundle dataBundle = new DataBundle();
        // The target platform goes to the manager as the USERTYPE string inside a DataBundle
        // rather than as the enum.
        dataBundle.putStringData("USERTYPE", type.toString());
        GlobalLoginManager.getInstance().switchPlatAccount(activity,
                dataBundle, new RequestCallback<Map<String, String>>() {

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> data) {
                        // Before the game is told, per-account state from the previous user is
                        // dropped: the float view is destroyed, saved function info is cleared and
                        // the stored device token is blanked.
                        GlobalLoginManager.getInstance().showDefaultWelcomeToast(activity);
                        FloatViewManagerV2.getInstance().destroy();
                        GlobalLoginDao.getInstance().saveFunctionInfo(activity.getApplicationContext(), null);
                        LocalStore.getInstance().saveDeviceToken(activity.getApplicationContext(), "");

                        SDKCallback2 loginCallback = SDKCallbackInstance.getInstance()
                                .unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                        if (loginCallback == null) {
                            loginCallback = callback;
                        }
                        //透传数据给游戏
                        GlobalLoginManager.getInstance().callback2Game(data, loginCallback);
                    }

                    @Override
                    public void onFailure(int statusCode, String msg) {
                        LogHelper.w(TAG, "login error! type = " + type.name() + "statusCode = " + statusCode + " errorMsg=" + msg);
                        // The game receives a map holding "msg" only when the message is
                        // non-empty; for a null or empty message the map is empty. The status code
                        // passes through unchanged, and errorCallback is not used here.
                        Map<String, String> data = new HashMap<String, String>();
                        if (StringUtils.isNotEmpty(msg)) {
                            data.put("msg", msg);
                        }
                        SDKCallback2 loginCallback = SDKCallbackInstance.getInstance()
                                .unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                        if (loginCallback == null) {
                            loginCallback = callback;
                        }
                        loginCallback.onResult(statusCode, data);
                    }

                    @Override
                    public void onError(int statusCode, String msg) {
                        LogHelper.w(TAG, "login error! type = " + type.name() + "statusCode = " + statusCode + " errorMsg=" + msg);
                        Map<String, String> data = new HashMap<String, String>();
                        if (StringUtils.isNotEmpty(msg)) {
                            data.put("msg", msg);
                        }
                        SDKCallback2 loginCallback = SDKCallbackInstance.getInstance()
                                .unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                        if (loginCallback == null) {
                            loginCallback = callback;
                        }
                        loginCallback.onResult(statusCode, data);
                    }
                });
    }

    /**
     * 包装登录回调
     */
    private SDKCallback wrapLoginSDKCallback(final Activity activity, final SDKCallback sdkCallback) {
        LogHelper.d(TAG, "wrapLoginSDKCallback activity=" + activity + " sdkCallback=" + sdkCallback);
        // The game's callback runs first, so the game sees the login result before push
        // registration, the delayed activity-ready step and Play Games binding start.
        return new SDKCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> data) {
                sdkCallback.onResult(resultCode, data);
                //登录成功后执行相关操作
                if (resultCode == 1) {
                    RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(2);
                    //登录成功后处理push相关的状态
                    PushNotificationManager.getInstance().onLoginSuccess(activity);
                    PushNotificationManager.getInstance().onAttach(activity);
                    // 延时1.5秒后再处理
                    TaskExecutor.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PushNotificationManager.getInstance().onActivityReady(activity);
                        }
                    }, 1500L);
                    // 登录成功后自动绑定Play游戏服务
                    if (GooglePlayServicesWrapper.getInstance().isPgsEnabled()) {
                        GooglePlayServicesWrapper.getInstance().autoBindPgs(activity, data);
                    }
                }
            }
        };
    }

    /**
     * 显示用户中心
     */
    @Override
    public void sqSDKPresentUserCenterView(final Activity activity, final ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentUserCenterView activity=" + activity + " callback=" + callback);
        // Without a logged-in user, a toast is shown and the method returns; the ShowViewCallback
        // is never called on this path.
        if (!UserInfoStore.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info");
            return;
        }

        //在显示用户中心时需要同意隐私协议
        GlobalSDKManager.getInstance().checkPrivacy(activity, 2, new PrivacyCallback() {
            @Override
            public void onRefused() {
                LogHelper.w(TAG, "sqSDKPresentUserCenterView onRefusePrivacy");
                CommonUtils.exitAppDelayed();
            }

            @Override
            public void onAccepted() {
                LogHelper.i(TAG, "sqSDKPresentUserCenterView onAcceptPrivacy");
                // The WEBVIEW callback is registered only after acceptance, so a refused or
                // pending privacy check leaves the previous WEBVIEW callback in place.
                SDKCallbackInstance.getInstance()
                        .registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW,
                                callback);
                // 用户中心
                WebviewOptions webviewOptions = new WebviewOptions();
                webviewOptions.setTransparent(true);
                webviewOptions.setBackToFinish(true);
                webviewOptions.setHideToolbar(true);
                webviewOptions.setHideProgressBar(true);
                webviewOptions.setShowProgressDialog(true);

                final Bundle bundle = new Bundle();
                // The options travel as a Parcelable under "WEBVIEW_OPTIONS", the key the web view
                // screen must read them back from.
                bundle.putParcelable("WEBVIEW_OPTIONS", webviewOptions);
                GlobalWebViewUtil.open(activity, WebViewUtil.WebType.ACCOUNT, bundle);
            }
        });
    }

    /**
     * 显示FAQ页面（需要联网加载的）
     */
    @Override
    public void sqSDKPresentFAQView(final Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentFAQView activity=" + activity + " callback=" + callback);
        // The FAQ URL is always built, but it is only used for a logged-in user; otherwise the
        // official support URL from WebUrlBuilder is opened instead.
        String url = GlobalWebViewUtil.buildUrl(activity, WebViewUtil.WebType.FAQ, null);
        GlobalWebViewUtil.openUrl(activity, UserInfoStore.getInstance().isLoggedIn() ?
                url : WebUrlBuilder.buildOfficialSupportUrl());
    }

    /**
     * 显示打开本地FAQ功能
     */
    @Override
    public void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentLocalFAQView activity=" + activity + " callback=" + callback);
        String fileName = GlobalSDKUtils.getFaqAssetPath(activity.getApplicationContext());
        if (FileUtils.isAssetExists(activity.getApplicationContext(), fileName)) {
            String url = "file:///android_asset/" + fileName;
            GlobalWebViewUtil.openUrl(activity, url);
        } else {
            LogHelper.e(TAG, "the game is not supported the local FAQ function!!!");
        }
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(final SDKCallback swichCallback) {
        LogHelper.d(TAG, "sqSDKSetSwitchAccountCallback callback=" + swichCallback);
        // The base class is notified first, even for a null callback, and a null callback then
        // returns here without touching the SWITCH slot.
        super.sqSDKSetSwitchAccountCallback(swichCallback);
        if (swichCallback == null) {
            LogHelper.e(TAG, "sqSDKSetSwitchAccountCallback the callback is null!");
            return;
        }

        // The stored wrapper dispatches lifecycle stage 2 on code 1 before handing the result to
        // the game, matching what the login wrapper does.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.SWITCH, new SDKCallback() {

            @Override
            public void onResult(int statusCode, Map<String, String> data) {
                if (statusCode == 1) { //成功将登录状态传到游戏层
                    RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(2);
                }
                swichCallback.onResult(statusCode, data);
            }

        });
    }

    // ----------------------------------------------切换账号&登录相关---------------------------

    @Override
    public void sqSDKLogout(Context context, SDKCallback logoutCallback) {
        LogHelper.d(TAG, "sqSDKLogout context=" + context + " callback=" + logoutCallback);
        // Without a logged-in user, the logout callback gets code 0 with the localized
        // "g1_toast_login_info" text, and no request is made.
        if (!UserInfoStore.getInstance().isLoggedIn()) {
            errorCallback(0, ResourceUtils.getString(context, "g1_toast_login_info"), logoutCallback);
            return;
        }
        // The logout type comes from the stored user, so the game does not need to know how the
        // user signed in.
        UserType userType = UserInfoStore.getInstance().getUserType();
        LogHelper.i(TAG, "sqSDKLogout userType = " + userType);
        logout(context, userType, logoutCallback);
    }

    @Override
    public void sqSDKLogout(Context context, UserType userType, SDKCallback callback) {
        // This overload skips the logged-in check and uses the type the game passes, even if it
        // differs from the stored user's type.
        LogHelper.d(TAG, "sqSDKLogout context=" + context + " userType=" + userType + " callback=" + callback);
        logout(context, userType, callback);
    }

    private void logout(final Context context, final UserType userType, final SDKCallback callback) {
        LogHelper.d(TAG, "logout context=" + context + " userType=" + userType + " callback=" + callback);
        GlobalLoginManager.getInstance().logout(context, userType, new RequestCallback<Map<String, String>>() {

            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                LogHelper.i(TAG, "sqSDKLogout success!! userType = " + userType);
                LogHelper.i(TAG, statusCode, data);

                // Local per-account data is cleared only after the server confirms the logout:
                // float view, function info, third login info and device token. On failure all of
                // them are kept.
                FloatViewManagerV2.getInstance().destroy();
                GlobalLoginDao.getInstance().saveFunctionInfo(context, null);
                GlobalLoginDao.getInstance().saveThirdLoginInfo(context, "");
                LocalStore.getInstance().saveDeviceToken(context, "");
                callback.onResult(statusCode, data);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                errorCallback(statusCode, msg, callback);
            }

            @Override
            public void onError(int statusCode, String msg) {
                errorCallback(statusCode, msg, callback);
            }
        });
    }

    // ----------------------------------------------平台绑定相关----------------------------------

    @Override
    public void sqSDKBindPlatform(Activity activity, final UserType type, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKBindPlatform activity=" + activity + " userType=" + type + " callback=" + callback);
        // The manager's logoutThenBind is given the target type; on success the raw server map is
        // reshaped into the bind info map instead of being sent as is.
        GlobalBindManager.getInstance().logoutThenBind(activity, type, new RequestCallback<Map<String, String>>() {

            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                LogHelper.i(TAG, "bind success! userType = " + type.name());
                LogHelper.i(TAG, statusCode, data);

                Map<String, String> bindRet = createBindInfo(type, data);
                callback.onResult(statusCode, bindRet);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                LogHelper.w(TAG, "bind fail! userType = " + type + "statusCode = " + statusCode + " errorMsg=" + msg);

                errorCallback(statusCode, msg, callback);

            }

            @Override
            public void onError(int statusCode, String msg) {
                LogHelper.e(TAG, "bind error! userType = " + type + " errorMsg=" + msg);

                errorCallback(statusCode, msg, callback);

            }
        });
    }

    // -----------------------------------平台解除绑定----------------------------

    @Override
    public void sqSDKUnbindPlatform(Activity activity, final UserType type, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKUnbindPlatform activity=" + activity + " userType=" + type + " callback=" + callback);
        // Unbind reports through the same createBindInfo map as bind, so the game reads both
        // results with one set of keys.
        GlobalBindManager.getInstance().logoutThenUnbind(activity, type, new RequestCallback<Map<String, String>>() {

            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                LogHelper.i(TAG, "unbind success! userType = " + type.name());
                LogHelper.i(TAG, statusCode, data);

                Map<String, String> unbindRet = createBindInfo(type, data);
                callback.onResult(statusCode, unbindRet);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                LogHelper.w(TAG, "unbind fail! userType = " + type + "statusCode = " + statusCode + " errorMsg=" + msg);

                errorCallback(statusCode, msg, callback);
            }

            @Override
            public void onError(int statusCode, String msg) {
                LogHelper.e(TAG, "unbind error! userType = " + type + " errorMsg=" + msg);

                errorCallback(statusCode, msg, callback);
            }
        });
    }

    /**
     * Builds one map from the requested type, the server response and global SDK state. SID and
     * pid fall back to "" when absent. Every other response key is copied with get, so a missing
     * key becomes a null value. Server keys are renamed, for example PID to "pid" and IS_BIND_GP
     * to "is_gp_bind".
     */
    private Map<String, String> createBindInfo(UserType type, Map<String, String> data) {
        LogHelper.d(TAG, "createBindInfo userType=" + type + " serverParams=" + data);
        Map<String, String> bindInfoMap = new HashMap<String, String>();
        bindInfoMap.put("userType", type.toString());
        bindInfoMap.put("msg", data.get("msg"));
        // The user id is read from UserInfoStore when the response arrives, so it reflects the
        // stored user at that moment rather than when the request was made.
        bindInfoMap.put("userId", UserInfoStore.getInstance()
                .getUserId());
        bindInfoMap.put("device", SDKInformation.getInstance()
                .getDeviceIdentifier());
        bindInfoMap.put("gameCode", SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE"));
        bindInfoMap.put(
                "channelId",
                SDKInformation.getInstance().getDataBundle().getStringData("RiverSDK.PublishPlatform"));
        bindInfoMap.put("SID", data.containsKey("SID") ? data.get("SID") : "");
        bindInfoMap.put("pid", data.containsKey("PID") ? data.get("PID") : "");
        bindInfoMap.put("uniqueId", SDKInformation.getInstance()
                .getAdvertisingId());

        // The ad id comes from AdPluginManager at the moment the map is built and is stored under
        // "afid".
        String appsflyerId = AdPluginManager
                .getInstance().getAppsflyerId();
        bindInfoMap.put("afid", appsflyerId);
        bindInfoMap.put("is_gp_bind", data.get("IS_BIND_GP"));
        bindInfoMap.put("is_fb_bind", data.get("IS_BIND_FB"));
        bindInfoMap.put("is_tw_bind", data.get("IS_BIND_TW"));
        //绑定状态信息补充用户名信息
        bindInfoMap.put("gp_name", data.get("GP_NAME"));
        bindInfoMap.put("fb_name", data.get("FB_NAME"));
        bindInfoMap.put("tw_name", data.get("TW_NAME"));
        return bindInfoMap;
    }

    // --------------------与游戏功能有关的接口---------------------

    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentLoginView activity=" + activity + " callback=" + callback);
        // Tracks "login_start" and registers the wrapped LOGIN callback, but no result handler is
        // attached here; the outcome can reach the game only through the callback registered under
        // LOGIN.
        Map<String, Object> params = new HashMap<String, Object>();
        RiverDataMonitor.getInstance().trackLoginStatus("login_start", params);
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, wrapLoginSDKCallback(activity, callback));
        //登录界面
        GlobalLoginManager.getInstance().presentLoginView(activity);
    }

    @Override
    public void sqSDKGetButtonList(Activity activity, SDKCallback buttonCallback) {
        LogHelper.d(TAG, "sqSDKGetButtonList activity=" + activity + " callback=" + buttonCallback);
        // The base class sees the call first. A null callback then stops here, so no GAME_BUTTON
        // callback is registered and no refresh is scheduled.
        super.sqSDKGetButtonList(activity, buttonCallback);
        if (buttonCallback == null) {
            LogHelper.e(TAG, "sqSDKGetButtonList the callback is null!");
            return;
        }
        // The callback is stored before the refresh is requested, so button results from the
        // delayed refresh have a registered receiver.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.GAME_BUTTON, buttonCallback);
        //刷新按钮列表
        GameButtonManager.getInstance().refreshDelayed(activity);
    }

    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetAccountBindCallback callback=" + callback);
        // Same null rule as the other setters: the base class is told, and only a non-null
        // callback is stored under ACCOUNT_BINDINFO.
        super.sqSDKSetAccountBindCallback(callback);
        if (callback == null) {
            LogHelper.e(TAG, "sqSDKSetAccountBindCallback the callback is null!");
            return;
        }
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BINDINFO, callback);
    }

    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int iso) {
        LogHelper.d(TAG, "sqSDKSetLocalLanguage activity=" + activity + " iso=" + iso);
        // The raw language code is stored first. The language and country strings passed on are
        // derived from the Configuration that LocaleUtils builds for that code.
        UserInfoStore.getInstance().setLanguage(iso);
        Context context = activity.getApplicationContext();
        Configuration cfg = LocaleUtils.getConfiguration(context, iso);
        String lan = cfg.locale.getLanguage();
        String region = cfg.locale.getCountry();
        GlobalSDKUtils.configAppLanguage(lan, region);
    }

    @Override
    public void sqSDKTrackGameEvent(String eventType, String key, String value) {
        LogHelper.d(TAG, "sqSDKTrackGameEvent eventType=" + eventType + " eventName=" + key + " eventValue=" + value);
        // Passed through unchanged; the log labels the second and third arguments as event name
        // and value.
        RiverDataMonitor.getInstance().trackGameEvent(eventType, key, value);
    }

    // -----------------------------------------------外跳相关-----------------------------------------

    @Override
    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKOpenLink activity=" + activity + " url=" + url + " callback=" + callback);
        // The two-entry Bundle only receives NEED_LOGIN_STATUS=false when there is no callback.
        // With a callback it stays empty, so every default in the four-argument overload applies.
        Bundle ext = new Bundle(2);
        if (callback == null) {
            //无callback时不传递登录状态
            ext.putBoolean("NEED_LOGIN_STATUS", false);
        }
        sqSDKOpenLink(activity, url, ext, callback);
    }

    @Override
    public void sqSDKOpenLink(Activity activity, String url, Bundle ext, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKOpenLink activity=" + activity + " url=" + url + " ext=" + ext + " callback=" + callback);
        //有callback的情况，从兼容角度，默认是采用内嵌的WebView
        boolean isOpenBrowser = callback == null;
        if (ext != null && ext.getBoolean("OPEN_BROWSER", false)) {
            isOpenBrowser = true;
        }
        boolean needLoginStatus = true;//默认都是需要传递登录状态的
        if (ext != null) {
            needLoginStatus = ext.getBoolean("NEED_LOGIN_STATUS", true);
        }
        // When login status is needed, the URL is first turned into a plain web URL and then
        // wrapped as a forward URL; otherwise it is opened exactly as given.
        if (needLoginStatus) {
            url = WebUrlBuilder.buildForwardUrl(WebUrlBuilder.buildPlainWebUrl(url));
        }
        if (isOpenBrowser) {
            //外部浏览器打开
            WebViewUtil.openBrowser(activity, url);
        } else {
            // The WEBVIEW callback is registered only for the in-app path. When OPEN_BROWSER
            // forces the browser, a supplied callback is never stored.
            SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
            openLinkByWebView(activity, url, ext, callback);
        }
    }

    private void openLinkByWebView(Activity activity, String url, Bundle ext, ShowViewCallback callback) {
        LogHelper.d(TAG, "openLinkByWebView activity=" + activity + " url=" + url + " ext=" + ext + " callback=" + callback);
        // Style 2 opens a dialog web view, and every other value, including the default 1, opens
        // the full web view.
        int webviewStyle = 1;
        if (ext != null) {
            webviewStyle = ext.getInt("OPEN_WEBVIEW_STYLE", 1);
        }
        if (webviewStyle == 2) {
            // 弹窗样式的WebView
            DialogWebViewParams webviewParams = new DialogWebViewParams.Builder()
                    .setShowBackIcon(!ext.getBoolean("HIDE_BACK_ICON", false))
                    .setShowCloseIcon(!ext.getBoolean("HIDE_CLOSE_ICON", false))
                    .setShowLogo(!ext.getBoolean("HIDE_SDK_ICON", true))
                    .setShowToolBar(!ext.getBoolean("HIDE_TOOL_BAR", false))
                    .setZoomSizeForLandscape(ext.getFloat("ZOOM_SIZE_FOR_LANDSCAPE", 0))
                    .setZoomSizeForPortrait(ext.getFloat("ZOOM_SIZE_FOR_PORTRAIT", 0))
                    .build();
            CommonDialogWebView dialogWebView = new CommonDialogWebView(activity, url, webviewParams);
            dialogWebView.show();
        } else {
            GlobalWebViewUtil.openUrl(activity, url);
        }
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName);
        // The short overload fills role level, VIP level, diamonds and castle level with "", so
        // the shared handler always receives non-null strings.
        handleReportServerApi(activity, serverCode, roleId, roleName, "", "", "", "");
    }

    @Override
    public void sqSDKReportServerCode(final Activity activity, Bundle params) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " paramsBundle=" + params);
        // A null Bundle is only logged, under the tag "msg" rather than TAG, and nothing is
        // reported.
        if (params == null) {
            LogHelper.e("msg", "params is null!!!");
            return;
        }
        String serverCode = params.getString("serverCode", "");
        String roleId = params.getString("roleId", "");
        String roleName = params.getString("roleName", "");
        String roleLevel = params.getString("roleLevel", "");
        String vipLevel = params.getString("vipLevel", "");
        // The "diamonds" and "castleLevel" values are passed in the slots that
        // handleReportServerApi calls roleBronzeLevel and roleAlliance. They land in RoleData by
        // position, so any reordering must follow the constructor's parameter order.
        String diamond = params.getString("diamonds", "");
        String powerLevel = params.getString("castleLevel", "");
        handleReportServerApi(activity, serverCode, roleId,
                roleName, roleLevel, vipLevel, diamond, powerLevel);
    }

    /**
     * 广告归因数据接口
     */
    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, final SDKCallback adDataCallback) {
        LogHelper.d(TAG, "sqSDKSetAdChannelDataCallback activity=" + activity + " callback=" + adDataCallback);
        // The game's callback receives the manager's success data as is. Error and failure both go
        // through errorCallback with the manager's code and message.
        AdPlatformManager.getInstance().requestAdChannelData(new RequestCallback<Map<String, String>>() {

            @Override
            public void onError(int errorCode, String msg) {
                errorCallback(errorCode, msg, adDataCallback);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                errorCallback(statusCode, msg, adDataCallback);
            }

            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                adDataCallback.onResult(statusCode, data);
            }

        });
    }

    @Override
    public void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleNickName) {
        LogHelper.d(TAG, "sqSDKReportCreateCharacterCode activity=" + activity + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleNickName);
        // The base class is notified before this class builds its three-field RoleData and starts
        // the server report.
        super.sqSDKReportCreateCharacterCode(activity, serverId, roleId, roleNickName);
        RoleData roleData = new RoleData(serverId, roleId, roleNickName);
        reportCreateCharacter(activity, roleData);
    }

    private void reportCreateCharacter(Activity activity, final RoleData roleData) {
        LogHelper.d(TAG, "reportCreateCharacter activity=" + activity + " roleData=" + roleData);
        // Errors are tracked with code 10001 and failures with 10002, the same pair used for the
        // server-code report. Success only writes a log line, so the game is never told the
        // outcome.
        BusinessCallUtil.reportCreateCharacter(activity, roleData, new RequestCallback<JSONObject>() {

            @Override
            public void onError(int errorCode, String msg) {
                RiverDataMonitor.getInstance().trackCreateCharacterFailed(roleData, 10001, msg);
                LogHelper.e(TAG, "reportCreateCharacter onError errorMsg = " + msg);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                RiverDataMonitor.getInstance().trackCreateCharacterFailed(roleData, 10002, msg);
                LogHelper.e(TAG, "reportCreateCharacter onFailure statusCode = " + statusCode + "errorMsg = " + msg);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                LogHelper.e(TAG, "reportCreateCharacter onSuccess");
            }

        });
    }

    // --------------------------------------- 在线服务相关 ---------------------------------------

    /**
     * google上报接口
     */
    @Override
    @Deprecated
    public void sqSDKReportGoogleEvent(final Context context, String label, final String value) {
        LogHelper.d(TAG, "sqSDKReportGoogleEvent context=" + context + " label=" + label + " value=" + value);
        super.sqSDKReportGoogleEvent(context, label, value);
        final Context appContext = context.getApplicationContext();
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The 3600-second minimum fetch interval is applied on every call; within that interval
        // the fetch can return the last fetched values instead of requesting new ones.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // The listener runs whether or not the fetch succeeded, so the threshold
                        // below is read even after a failed fetch and falls back to the last
                        // active or default value.
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            LogHelper.d(TAG, "Config params updated: " + updated);
                        }
                        // Any parse problem, such as a non-numeric value or threshold, is caught
                        // and only printed, so no event is logged and nothing reaches the caller.
                        try { //由于解析可能出现异常，需要try-catch并捕捉异常
                            String logLevelKeyStr = remoteConfig.getString("log_level");
                            int valueInt = Integer.parseInt(value);
                            int levelInt = Integer.parseInt(logLevelKeyStr);
                            //如果达到记录等级打点，不达到则不打点
                            if (valueInt >= levelInt) {
                                String eventName = String.format("level_up_%s", levelInt);
                                Bundle data2 = new Bundle();
                                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
                                firebaseAnalytics.logEvent(eventName, data2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String shareId, Uri imageUri,
                                      String serverId, String roleId, String roleName, final SDKCallback shareCallback) {
        LogHelper.d(TAG, "sqSDKShareToSocialAPP activity=" + activity + " socialType=" + socialType + " awardId=" + shareId + " imgUri=" + imageUri + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName + " callback=" + shareCallback);
        // The constructor takes serverId, roleId, roleName and then the share id, a different
        // order from this method's parameters.
        ShareAwardInfo shareAwardInfo = new ShareAwardInfo(serverId, roleId, roleName, shareId);
        // A new SocialLoginChecker is passed on each share call, and the share callback goes to
        // the manager without wrapping.
        SocialShareManager.getInstance().shareImageWithAward(activity, new SocialLoginChecker(), shareAwardInfo, socialType, imageUri, shareCallback);
    }

    @Override
    public void sqSDKOpenGameHelper(Activity activity) {
        LogHelper.d(TAG, "sqSDKOpenGameHelper activity=" + activity);
        // Reuses the user center flow with a no-op callback, so the same logged-in check and
        // privacy check apply to the game helper.
        sqSDKPresentUserCenterView(activity, new ShowViewCallback() {
            @Override
            public void onViewShow() {
            }

            @Override
            public void onViewDismiss() {
            }
        });
    }

    @Deprecated
    private void showPrivacyDialog(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "showPrivacyDialog activity=" + activity + " callback=" + callback);
        // Unlike checkPrivacy in sqSDKAutoLogin, a refusal here is only logged and the app keeps
        // running; acceptance goes straight into autoLogin.
        GlobalSDKManager.getInstance().showPrivacyIfNeeded(activity, new PrivacyListener() {
            @Override
            public void onRefusePrivacy() {
                LogHelper.w(TAG, "login showPrivacyDialog onRefusePrivacy");
            }

            @Override
            public void onAcceptPrivacy() {
                LogHelper.i(TAG, "login showPrivacyDialog onAcceptPrivacy");
                autoLogin(activity, callback);
            }
        });

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult activity=" + activity + " requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        // Each result is handed, in this order, to the base class, social login, the login manager
        // and the bind manager; this method does no requestCode filtering itself.
        super.onActivityResult(activity, requestCode, resultCode, data);
        //社交登录
        SocialLoginManager.getInstance().onActivityResult(activity,
                requestCode, resultCode, data);
        GlobalLoginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);

        GlobalBindManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 处理上报服务器
     */
    private void handleReportServerApi(Activity activity, String serverCode, String roleId, String roleName, String roleLevel, String roleVipLevel, String roleBronzeLevel, String roleAlliance) {
        LogHelper.d(TAG, "handleReportServerApi activity=" + activity + " serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName
                + " roleLevel=" + roleLevel + " vipLevel=" + roleVipLevel + " diamonds=" + roleBronzeLevel + " castleLevel=" + roleAlliance);
        // RoleData is built first so the same object goes to the event bus, the server report,
        // push and gift code handling.
        RoleData roleData = new RoleData(serverCode, roleId, roleName,
                roleLevel, roleVipLevel,
                roleBronzeLevel, roleAlliance);

        // Only server code, role id, role name and role level are saved; VIP level, diamonds and
        // castle level exist only in RoleData.
        GlobalLoginDao.getInstance()
                .saveRoleInfo(activity, serverCode,
                        roleId, roleName, roleLevel);
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(4);

        //通知订阅者进入服务器
        RiverEventBus.INSTANCE.post(new EventMessage("ENTER_SERVER", roleData));
        reportServerCodeAndRoleInfo(activity, roleData);

        ResupplyPlugin.getInstance().checkResupply(activity);

        //push类型上报
        PushNotificationManager.getInstance().onRoleDataReceived(activity, roleData);
        GiftCodeManager.getInstance().onEnterServer(activity, roleData);

        //显示公告等信息
        if (CustomDialogManager.shouldShowAfterEnterServer(activity)) {
            CustomDialogManager.getInstance().show(activity);
        }

        //进入服务器行为打点上报
        GlobalTcaManager.getInstance().reportAction(activity.getApplicationContext(), 2, roleData, null);
        //Touch采集行为打点，采集方式为1时开启采集
        String ppAction = GlobalUserInformation.getInstance().getUserConfig(activity)
                .getCollectPPAction();
        // Touch collection starts only when the user config value is exactly "1"; any other value,
        // including null, leaves it off.
        if ("1".equals(ppAction)) {
            TouchBehaviorTracker.getInstance().startCollect(activity, UserInfoStore.getInstance().getUserId());
        }

    }

    private void reportServerCodeAndRoleInfo(Activity activity, final RoleData roleData) {
        LogHelper.d(TAG, "reportServerCodeAndRoleInfo activity=" + activity + " roleData=" + roleData);
        // Same tracking codes as the create-character report: 10001 for error and 10002 for
        // failure, with success only logged.
        BusinessCallUtil.reportServerCodeAndRoleInfo(activity, roleData, new RequestCallback<JSONObject>() {

            @Override
            public void onError(int errorCode, String msg) {
                RiverDataMonitor.getInstance().trackAddServerFailed(roleData, 10001, msg);
                LogHelper.e(TAG, "sqSDKReportServerCode onError errorMsg = " + msg);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                RiverDataMonitor.getInstance().trackAddServerFailed(roleData, 10002, msg);
                LogHelper.e(TAG, "sqSDKReportServerCode onFailure statusCode = " + statusCode + "errorMsg = " + msg);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                LogHelper.e(TAG, "sqSDKReportServerCode onSuccess");
            }

        });
    }

    @Override
    public void onCreate(final Activity activity) {
        LogHelper.d(TAG, "onCreate activity=" + activity);
        final Context appContext = activity.getApplicationContext();
        final Application application = activity.getApplication();
        // The launch Intent is captured now, so the background task later handles the Intent that
        // started this Activity even if a newer one has arrived since.
        final Intent intent = activity.getIntent();
        TaskFlow taskFlow = TaskScheduler.getInstance().createTaskFlow();
        // The task only becomes runnable once the task named "ADPluginInitTask" in the scheduler
        // has finished, because of the dependsOnName call at the end of this method.
        BaseTask task = new BaseTask("GlobalSDKOnCreate", 4, false) {

            @Override
            public void execute() {
                LogHelper.i(TAG, "the app keyhash: " + AppUtils.getKeyHash(appContext));
                //处理通知启动的Intent
                PushNotificationManager.getInstance().handleNotificationIntent(appContext, intent);
                //处理深度链接
                DeepLinkHandler.handle(appContext, intent);
                // Waits for a valid current Activity with at most three 500 ms sleeps, about 1.5 s
                // in total. Example: invalid, invalid, then valid after the second sleep. If it is
                // still invalid after three tries, setContext gets whatever value was read last.
                Activity currentActivity = RiverSDKApplicationProxy.getCurrentActivity();
                //最多重试3次，每次等待500ms，直到当前Activity可用
                int maxTry = 3;
                while (!CommonUtils.isValidActivity(currentActivity) && maxTry > 0) {
                    try {
                        Thread.sleep(500);
                        currentActivity = RiverSDKApplicationProxy.getCurrentActivity();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        maxTry--;
                    }
                }
                AdPluginManager.getInstance().setContext(currentActivity);
                //启动广告的统计
                AdPluginManager.getInstance().initApplication(application);
                // Once remote config is ready, the value stored under the key from getConfigKey
                // and the "predictionEvents" string are saved, and the diagnosis and purchase
                // message settings are refreshed from the same config object.
                FirebaseWrapper.getInstance().initAndUpdateRemoteConfigCallback(activity, new FirebaseWrapper.RemoteConfigCallback() {
                    @Override
                    public void onComplete(FirebaseRemoteConfig remoteConfig) {
                        String defaultValue = remoteConfig.getString(RemoteConfigManager.getConfigKey(appContext));
                        String predictionEvents = remoteConfig.getString("predictionEvents");
                        RemoteConfigManager.getInstance().savePredictionEvents(appContext, predictionEvents);
                        RemoteConfigManager.getInstance().saveConfigValue(appContext, defaultValue);
                        DiagnosisConfig.getInstance().updateFromRemoteConfig(remoteConfig);
                        ShowPurchaseMsgsAction.INSTANCE.initFromRemoteConfig(remoteConfig);
                    }
                });
                //检测是否存在渠道直接下发的参数
                PenetrateThirdManager.INSTANCE.penetrateData(activity);
            }
        };
        taskFlow.addTask(task).dependsOnName("ADPluginInitTask").start();
    }

    /**
     * 调用广告等相关打点
     */
    @Override
    public void onResume(final Activity activity) {
        LogHelper.d(TAG, "onResume activity=" + activity);
        final Context appContext = activity.getApplicationContext();
        TaskFlow taskFlow = TaskScheduler.getInstance().createTaskFlow();
        // Each resume queues a new task behind "ADPluginInitTask", so the config reload and store
        // refreshes never run before ad init has finished.
        BaseTask task = new BaseTask("GlobalSDKOnResume", 3, false) {

            @Override
            public void execute() {
                AdPluginManager.getInstance().onResume(appContext);
                // The config class is named by a string, so the compiler does not check it and
                // renaming that class would not show up here.
                SDKInformation.getInstance().loadConfig(appContext, "com.lanrato.riversdk.core.config.SDKConfig");
                UserInfoStore.getInstance().refresh(appContext);
                GlobalUserInformation.getInstance().refresh(appContext);
                SDKInformation.getInstance().setExtraConfig(GlobalSDKUtils.getExtraConfig());

                LogHelper.resumePrint(appContext);
            }
        };
        taskFlow.addTask(task).dependsOnName("ADPluginInitTask").start();

        // Unlike the work above, the gift code resume runs at once on the calling thread, without
        // waiting for the queued task.
        GiftCodeManager.getInstance().onResume(activity);

    }

    /* -----下面是生命周期的一些打点-----*/
    @Override
    public void onPause(Activity activity) {
        LogHelper.d(TAG, "onPause activity=" + activity);
        // Only logs and defers to the base class; no SDK-specific pause or stop handling is added
        // here.
        super.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        LogHelper.d(TAG, "onStop activity=" + activity);
        super.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        LogHelper.d(TAG, "onDestroy activity=" + activity);
        // The base class runs first, then the float view, cached user information, social login
        // resources and the login manager bound to this Activity are released.
        super.onDestroy(activity);

        FloatViewManagerV2.getInstance().destroy();
        GlobalUserInformation.getInstance().clear();
        SocialLoginManager.getInstance().release(activity.getApplicationContext());
        GlobalLoginManager.getInstance().dispose(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        LogHelper.d(TAG, "onNewIntent activity=" + activity + " intent=" + intent);
        super.onNewIntent(activity, intent);
        // Covers Intents delivered to an Activity that is already running, while onCreate handles
        // the launch Intent through handleNotificationIntent.
        PushNotificationManager.getInstance().handleNewIntent(activity, intent);
    }

    @Override
    public void showSharePanel(Activity activity, String defaultContent, String recommendMsg, Uri imgUri, final SDKCallback callback) {
        LogHelper.d(TAG, "showSharePanel activity=" + activity + " title=" + defaultContent + " shareUrl=" + recommendMsg + " imgUri=" + imgUri + " callback=" + callback);
        // The third ShareParams argument is passed as null. The listener forwards the dialog's
        // result code and data to the game callback without changes.
        ShareParams shareParams = new ShareParams(defaultContent, recommendMsg, null, imgUri, new ShareDialogListener() {

            @Override
            public void finish(int resultCode, Map<String, String> data) {
                callback.onResult(resultCode, data);
            }
        });

        BottomShareDialog shareDialog = new BottomShareDialog(activity, shareParams);
        shareDialog.show();
    }

}
