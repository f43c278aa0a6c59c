/*
 * Provides the shared base for the River SDK's public API. It leaves initialization, automatic,
 * Facebook and guest login, logout, the role-aware server-code report and the user-centre view
 * abstract for subclasses, and gives many other entry points empty default bodies. The concrete
 * methods fall into three groups. Some delegate to singletons: sharing, Facebook friends and deep
 * links go to SocialShareManager, store product details go to PurchasePresenterImpl, Naver screens
 * go to SocialAction, and lifecycle events go to ADPlugin. Others route calls by purchase type or
 * store type. Helpers for locale, logging, init results, error callbacks and a web cache
 * interceptor are meant for subclasses. State is shared through the SDKInformation,
 * UserInformation and PlatformInfo singletons.
 */
package com.lanrato.riversdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.JsonUtil;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.ad.ADPlugin;
import com.lanrato.riversdk.core.auth.actions.AuthAction;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.controler.DebugController;
import com.lanrato.riversdk.core.controler.IntentRequest;
import com.lanrato.riversdk.core.login.dao.LoginDao;
import com.lanrato.riversdk.core.login.manager.LoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenterImpl;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.social.RiverSocialHandler;
import com.lanrato.riversdk.core.social.actions.SocialAction;
import com.lanrato.riversdk.core.util.SDKUtil;
import com.lanrato.riversdk.core.webveiew.config.CacheExtensionConfig;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.router.RiverRouter;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses must implement the abstract entry points. Every empty override here does nothing and
 * never invokes its callback, so a game calling one gets no response unless a subclass overrides
 * it.
 */
public abstract class RiverSDKBaseApiImpl implements RiverSDKBaseApi {
    public static final String TAG = "RiverSDKBaseApiImpl";

    @Override
    public void sqSDKInit(final Activity activity) {
        // Passes a null callback, so the two-argument implementation must tolerate a missing
        // initCallback.
        sqSDKInit(activity,null);
    }

    @Override
    public abstract void sqSDKInit(final Activity activity, final SDKCallback initCallback);

    @Override
    public void sqSDKPresentLoginView(final Activity activity, final SDKCallback authCallback) {
    }

    /**
     * 设置SDK 本地语言，用于切换SDK语言，国际化接口
     */
    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int localLanguage) {
        LogHelper.i(TAG, "sqSDKSetLocalLanguage iso = " + localLanguage);
        // The locale is stored before it is applied, so a later initSDKLocale call takes its first
        // branch and reuses this value instead of the config or device language.
        UserInformation.getInstance().setAppLocale(localLanguage);
        Configuration config = SDKUtil.configSDKLocale(activity.getApplicationContext(), localLanguage);
        // The second argument is Locale.toString(), which joins language and country with an
        // underscore (for example "en_US"). initSDKLocale's device fallback joins them with a
        // hyphen instead.
        SDKUtil.configAppLanguage(config.locale.getLanguage(), config.locale.toString());
    }

    @Override
    public abstract void sqSDKAutoLogin(final Activity activity, final SDKCallback autoCallback);

    @Override
    public abstract void sqSDKFacebookLogin(final Activity activity, final SDKCallback facebookCallback);

    @Override
    public void sqSDKGoogleLogin(final Activity activity, final SDKCallback googleCallback) {
    }

    @Override
    public void sqSDKTwitterLogin(final Activity activity, final SDKCallback twitterCallback) {
    }

    @Override
    public void sqSDKNaverLogin(final Activity activity, final SDKCallback naverCallback) {
    }

    @Override
    public void sqSDKLineLogin(final Activity activity, final SDKCallback lineCallback) {
    }

    @Override
    public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback sdkCallback) {

    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback sdkCallback) {

    }

    @Override
    public abstract void sqSDKGuestLogin(final Activity activity, final SDKCallback guestCallback);

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {

    }

    @Override
    public abstract void sqSDKLogout(final Context context, final SDKCallback logoutCallback);

    @Override
    public void sqSDKReportServerCode(final Activity activity, final String serverCode) {
        // Reports with empty role id and role name, forwarding to the abstract four-argument
        // version.
        sqSDKReportServerCode(activity, serverCode, "", "");
    }

    @Override
    public abstract void sqSDKReportServerCode(final Activity activity, final String serverCode, String roleId, String roleName);
    @Override
    public abstract void sqSDKPresentUserCenterView(Activity activity, final ShowViewCallback showViewCallback);

    @Override
    public void sqSDKPresentOnlineChatView(final Activity activity) {
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, final ShowViewCallback webViewCallback) {
    }

    /**
     * Empty by default, yet the purchaseType overload routes type 1 here, so a one-time purchase
     * does nothing unless a subclass overrides this.
     */
    @Override
    public void sqSDKInAppPurchase(final Activity activity, String roleId, String roleName, String roleLevel,
                                   String serverId, String cpProductId, String cpOderId, String sign,
                                   SDKCallback purchaseCallback) {
    }

    /**
     * 进行商品内容购买
     *
     * @param purchaseType 1: 内购, 2: 订阅
     */
    @Override
    public void sqSDKInAppPurchase(final Activity activity, String roleId, String roleName, String roleLevel,
                                   String serverId, String cpProductId, String cpOrderId, String sign,
                                   int purchaseType, SDKCallback purchaseCallback) {
        // Type 1 goes to the nine-argument in-app purchase and type 2 to
        // sqSDKSubscriptionPurchase. Any other value is only logged, and purchaseCallback is never
        // called.
        if(purchaseType == 1){
            sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, cpProductId,
                cpOrderId, sign, purchaseCallback);
        }else if(purchaseType == 2){
            sqSDKSubscriptionPurchase(activity, roleId, roleName, roleLevel, serverId, cpProductId,
                cpOrderId, sign, purchaseCallback);
        }else {
            LogHelper.e(TAG, "sqSDKInAppPurchase purchaseType["+purchaseType+"] error!");
        }
    }

    /**
     * 进行商品内容购买
     */
    @Override
    public void sqSDKInAppPurchase(final Activity activity, String roleId, String roleName, String roleLevel,
            String serverId, String productId, String cpOrderId, String cpProductId, String remark, int purchaseType,
            SDKCallback purchaseCallback) {

    }

    /**
     * 订阅信息接口
     */
    public void sqSDKSubscriptionPurchase(final Activity activity, String roleId, String roleName, String roleLevel,
                                   String serverId, String cpProductId, String cpOderId, String sign,
                                   SDKCallback purchaseCallback) {

    }

    @Override
    public void sqSDKReportGoogleEvent(Context context, String eventName, String eventValue) {

    }

    @Override
    public void sqSDKReportFacebookEvent(Context context, String eventName, double valueToSum, String currency) {
    }


    @Override
    public void sqSDKPresentNoticeView(Context context, final ShowViewCallback noticeCallback) {
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String eventCode, String roleId, String roleName) {
    }

    @Override
    public void sqSDKFacebookShare(Activity activity, String shareUrl, String shareEventCode, String roleId, String roleName, String name, SDKCallback socialShareCallback) {
    }

    @Override
    public void sqSDKKakaoShare(Activity activity, String shareUrl, String shareEventCode, String roleId, String roleName, String name, SDKCallback socialShareCallback) {
    }

    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String url, String roleId, String roleName) {
    }

    @Override
    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback showViewCallback) {
    }

    /**
     * 分享到具体的Social APP 的接口
     *
     * @param activity     要分享页面的Activity
     * @param socialType   要分享的Social App类型
     * @param shareTitle   要分享的Social App 的文案标题
     * @param shareContent 要分享的Social App 的链接
     * @param imgFile      要分享的Social App 的图片路径
     * @param callback     分享回调通知
     */
    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String shareTitle, String shareContent, String imgFile, SDKCallback callback) {
        LogHelper.i(TAG, "shareToSocialApp shareUrl" + shareContent + "imgPath=" + imgFile + " socialType=" + socialType);
        // The callback goes straight to SocialShareManager; this class adds only the log line.
        SocialShareManager.getInstance().shareToSocialApp(activity, socialType, shareTitle, shareContent, imgFile, callback);
    }

    /**
     * 带有奖励id的分享接口
     *
     * @param activity
     * @param socialType
     * @param awardId     奖励任务的id
     * @param imgPath     图片路径
     * @param serverId    服务器id
     * @param roleId      角色id
     * @param roleName    角色名称
     * @param callback    分享回调通知
     */
    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String awardId, String imgPath, String serverId, String roleId, String roleName, SDKCallback callback) {

    }


    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKFBInGameFriendInfo");
        // Friend data is fetched and reported entirely by SocialShareManager through the given
        // callback.
        SocialShareManager.getInstance().getFBFriendInfo(activity, callback);
    }

    @Override
    public void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKInviteFBFriends title=" + title + " message=" + message);
        // Title and message are logged, then passed unchanged to SocialShareManager.
        SocialShareManager.getInstance().inviteFBFriends(activity, title, message, callback);
    }

    @Override
    public void sqSDKGetDeepLinkData(final Activity activity, final Intent intent, final SDKCallback deepLinkCallback) {
        LogHelper.i(TAG, "sqSDKGetDeepLinkData");
        // Adapts the ResultCallback to SDKCallback. On success the code and map pass through
        // unchanged; failure and error both go through errorCallback. The success path
        // dereferences deepLinkCallback directly, while errorCallback skips a null callback.
        SocialShareManager.getInstance().getDeepLinkData(activity, intent, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> results) {
                deepLinkCallback.onResult(code, results);
            }

            @Override
            public void onFailure(int code, String msg) {
                errorCallback(code, msg, deepLinkCallback);
            }

            @Override
            public void onError(int code, String msg) {
                errorCallback(code, msg, deepLinkCallback);
            }
        });
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {

    }

    @Override
    public void sqSDKPresentNaverSDKMainView(Activity activity) {
        LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView");
        // The Naver platform entry in platformConfigs is dereferenced here, so it must exist. The
        // first call configures Naver from string resources; later calls, once it reports
        // configured, open the social centre directly.
        if(!PlatformInfo.platformConfigs.get(PlatformInfo.Platform.NAVER).isConfigured()){
            String NAVER_CAFE_ID = ResourceUtils.getString(activity.getApplicationContext(), "riversdk_naver_cafeId");
            String NAVER_CLIENT_ID = ResourceUtils.getString(activity.getApplicationContext(), "riversdk_naver_clientId");
            String NAVER_CLIENT_SECRET = ResourceUtils.getString(activity.getApplicationContext(), "riversdk_naver_clientSecret");
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView cafeId="+NAVER_CAFE_ID);
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView clientId="+NAVER_CLIENT_ID);
            // All three values must be non-empty. If any is missing, only an error is logged and
            // no screen is shown.
            if(StringVerifyUtil.isNotEmpty(NAVER_CLIENT_ID) && StringVerifyUtil.isNotEmpty(NAVER_CAFE_ID)
                    && StringVerifyUtil.isNotEmpty(NAVER_CLIENT_SECRET)){
                // The app name from PackageUtil is stored with the three credentials before the
                // social centre opens, so the configured branch is taken next time.
                PlatformInfo.setNaver(NAVER_CAFE_ID, NAVER_CLIENT_ID,
                        NAVER_CLIENT_SECRET, PackageUtil.getAppName(activity.getApplicationContext()));
                new SocialAction().setPlatform(PlatformInfo.Platform.NAVER).showSocialCenter(activity);
            }else {
                LogHelper.e(TAG, "sqSDKPresentNaverSDKMainView the params is empty!");
            }
        }else {
            new SocialAction().setPlatform(PlatformInfo.Platform.NAVER).showSocialCenter(activity);
        }

    }

    @Override
    public void sqSDKHuaweiLogin(Activity activity, SDKCallback huaweiCallback) {

    }

    @Override
    public boolean sqSDKhasLogin() {
        // The login state comes entirely from LoginManager; this class keeps no flag of its own.
        return LoginManager.hasLogin();
    }

    /**
     * 查询商品在商店的详细信息
     *
     * @param srcActivity        提供上下文
     * @param skuIds             商品 ID List
     * @param callback           回调
     */
    @Override
    public void sqSDKRequestGoogleSkuDetail(final Activity srcActivity,
                                            List<String> skuIds, SDKCallback callback) {
        // Defaults to purchaseType 1, the in-app product query.
        sqSDKRequestGoogleSkuDetail(srcActivity, 1, skuIds, callback);
    }

    /**
     * 查询商品在商店的详细信息
     *
     * @param srcActivity        提供上下文
     * @param purchaseType       1: 内购, 2: 订阅
     * @param skuIds             商品 ID List
     * @param callback           回调
     */
    @Override
    public void sqSDKRequestGoogleSkuDetail(final Activity srcActivity, int purchaseType, List<String> skuIds, SDKCallback callback) {
        // A null list is logged as size "0" instead of throwing, since the null check comes before
        // size().
        LogHelper.i(TAG, "sqSDKRequestGoogleSkuDetail the skuList size = "+(skuIds==null?"0":String.valueOf(skuIds.size())));
        final Map<String, String> map = new HashMap<String, String>();
        // A null or empty list answers at once with code 0 and a "msg" entry and never reaches the
        // store. The callback itself must be non-null because it is called without a check.
        if (skuIds == null || skuIds.size() == 0) {
            LogHelper.i(TAG, "sqSDKRequestGoogleSkuDetail the skuList is empty");
            map.put("msg", "the skuList is empty!");
            callback.onResult(0, map);
            return;
        }
        PlatformInfo.Platform googlePlatform;
        // Only the exact, case-sensitive value "oneStore" selects OneStore, using its app id and
        // API key from the SDK config map. Anything else, including a missing value, selects
        // Google Play with its API key.
        String storeVersion = SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.Store");
        if ("oneStore".equals(storeVersion)) {
            String apiKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("ONESTORE_API_KEY");
            String appId = SDKInformation.getInstance().getSdkConfigMap().getStringData("ONESTORE_APPID");
            PlatformInfo.setOneStore(appId, apiKey);
            googlePlatform = PlatformInfo.Platform.ONESTORE;
        } else {
            String apiKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY");
            PlatformInfo.setGooglePlayStore(apiKey);
            googlePlatform = PlatformInfo.Platform.GOOGLEPLAY;
        }
        // On success the JSON result is flattened with JsonUtil and reported with code 1.
        PurchasePresenterImpl.getInstance().queryProductIdDetails(srcActivity, googlePlatform, purchaseType, skuIds,
            new PurchaseListener<JSONObject>() {

                @Override
                public void onSuccess(JSONObject result) {
                    callback.onResult(1, JsonUtil.jsonObject2Map(result));
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // Failures are first tracked through RiverDataMonitor, then reported with code
                    // 0. The reply reuses the outer map, which is still empty here because the
                    // empty-list path returned earlier.
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("errorCode", errorCode);
                    params.put("msg", errorMsg);
                    RiverDataMonitor.getInstance().trackPurchaseFailEvent(params);

                    map.put("msg", errorMsg);
                    callback.onResult(0, map);
                }

                @Override
                public void onCancel() {
                    // A cancel is treated as failure code -1 with message "cancel", so it is
                    // tracked and reported as code 0.
                    onFailure(-1, "cancel");
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> result) {
                    // The extra result entries are merged into the tracking params, so result must
                    // be non-null. onFailure then tracks again without them and replies with code
                    // 0, which means one error produces two tracking calls.
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("errorCode", errorCode);
                    params.put("msg", errorMsg);
                    params.putAll(result);
                    RiverDataMonitor.getInstance().trackPurchaseFailEvent(params);

                    onFailure(errorCode, errorMsg);
                }
        });
    }

    @Override
    public void sqSDKOpenGameHelper(Activity activity) {

    }

    @Override
    public void onCreate(Activity activity) {
        // The signing key hash is written to the log on every onCreate.
        LogHelper.i(TAG, "the app keyhash: " + PackageUtil.getKeyHash(activity));

        // The launching intent is handled before the ad plugin sees onCreate.
        IntentRequest.handleInboundIntent(activity,activity.getIntent());
        ADPlugin.getInstance().onCreate(activity);
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {
        LogHelper.i(TAG, "onStart");
        ADPlugin.getInstance().onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        LogHelper.i(TAG, "onResume");
        // On every resume the config is reloaded from the named class and user information is
        // re-initialised. This refills the data that onDestroy clears.
        ADPlugin.getInstance().onResume(activity);
        SDKInformation.getInstance().reInitData(activity, "com.lanrato.riversdk.core.config.SDKConfig");
        UserInformation.getInstance().init(activity);
    }

    @Override
    public void onPause(Activity activity) {
        LogHelper.i(TAG, "onPause");
        ADPlugin.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        LogHelper.i(TAG, "onStop");
        ADPlugin.getInstance().onStop(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onDestroy(Activity activity) {
        LogHelper.i(TAG, "onDestroy");
        // Teardown order is router, ad plugin, SDK data, user info, realtime login data, then the
        // social handler. After this, anything reading SDKInformation sees cleared data until
        // onResume reloads it.
        RiverRouter.getInstance().destroy();
        ADPlugin.getInstance().onDestroy(activity);
        SDKInformation.getInstance().clearData();
        UserInformation.getInstance().clearInfo(activity.getApplicationContext());
        LoginDao loginDao = new LoginDao();
        loginDao.clearRealtimeLoginData(activity.getApplicationContext());
        RiverSocialHandler.getInstance().dispose(activity.getApplicationContext());
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Activity results go only to RiverSocialHandler; ADPlugin is not told about them.
        RiverSocialHandler.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }


    public void facebookInit(Context context) {
        //init FACEBOOK APP ID
        PlatformInfo.setFacebook(SDKInformation.getInstance().
                getSdkConfigMap().getStringData("FACEBOOK_APP_ID"));
        AuthAction authAction = new AuthAction();
        authAction.setPlatform(PlatformInfo.Platform.FACEBOOK).init(context);
    }

    //input params: Activity or Application
    protected void initSDKLocale(Context context) {
        // Precedence is: a stored app locale (non-zero; 0 means unset), then the config "LANGUAGE"
        // value, then the device language and country from SDKInformation.
        int uiLocale = UserInformation.getInstance().getAppLocale();
        String language;
        String country;
        Configuration localeConfig;

        if (uiLocale != 0) {
            localeConfig = SDKUtil.configSDKLocale(context, uiLocale);
            SDKUtil.configAppLanguage(localeConfig.locale.getLanguage(), localeConfig.locale.toString());
        } else {
            String uiLanguage = SDKInformation.getInstance().getSdkConfigMap().getStringData("LANGUAGE");
            if (StringVerifyUtil.isNotEmpty(uiLanguage)) {
                // Integer.valueOf throws NumberFormatException for a non-numeric LANGUAGE. For
                // "3", locale 3 is stored, so the next call takes the first branch.
                uiLocale = Integer.valueOf(uiLanguage);
                UserInformation.getInstance().setAppLocale(uiLocale);
                localeConfig = SDKUtil.configSDKLocale(context, uiLocale);
                SDKUtil.configAppLanguage(localeConfig.locale.getLanguage(), localeConfig.locale.toString());
            } else {
                language = SDKInformation.getInstance().getLanguage();
                country = SDKInformation.getInstance().getCountry();
                // Builds a hyphenated tag; for example, language "ko" with country "KR" gives
                // "ko-KR".
                String str = language + "-" + country;
                SDKUtil.configAppLanguage(language, str);
            }
        }
    }


    protected void configSDKValue(String logTag, boolean isDebug) {
        // The tag is always replaced, but LogHelper.init runs only when isDebug is true, so
        // passing false leaves logging as it was before.
        LogHelper.LOG_TAG = logTag;
        if (isDebug) {
            LogHelper.init(logTag, isDebug);
        }
    }


    /**
     * Unlike configSDKValue, this always calls LogHelper.init. Logging is on if either the
     * persisted log flag from LoginDao or DebugController's debug mode is set.
     */
    public void initLogParams(Context context, String logTag) {
        LogHelper.LOG_TAG = logTag;

        LoginDao loginDao = new LoginDao();
        boolean isLogOpen = loginDao.getLogOpen(context);
        boolean isDebug = DebugController.isDebug();
        if (isLogOpen || isDebug) {
            LogHelper.init(logTag, true);
        } else {
            LogHelper.init(logTag, false);
        }
    }


    public void handleInit(Context context, DataBundle sdkMainDataBundle, SDKCallback initCallback) {

        // The pid and publish channel come from the caller's bundle, while the other values come
        // from the SDKInformation config.
        String pid = sdkMainDataBundle.getStringData("RiverSDK.Pid");
        String mChannel = sdkMainDataBundle.getStringData("RiverSDK.PublishPlatform");

        // A null callback means nothing happens. Otherwise code 1 is sent with six entries:
        // package name, gid, ptCode, device, pid and channelId.
        if (initCallback != null) {
            Map<String, String> initInfoMap = new HashMap<>();
            initInfoMap.put("packageName", context.getPackageName());
            initInfoMap.put("gid", SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID"));
            initInfoMap.put("ptCode", SDKInformation.getInstance().getSdkConfigMap().getStringData("PTCODE"));
            initInfoMap.put("device", SDKInformation.getInstance().getDeviceType());
            initInfoMap.put("pid", pid);
            initInfoMap.put("channelId", mChannel);
            initCallback.onResult(1, initInfoMap);
        }
    }


    /**
     * Shared error reply: the code passes through, and "msg" is added only when non-empty, so a
     * null or empty msg yields an empty map. A null callback is silently skipped.
     */
    protected void errorCallback(int code, String msg, SDKCallback callback) {
        if (callback != null) {
            Map<String, String> erMap = new HashMap<>();
            if (StringVerifyUtil.isNotEmpty(msg)) {
                erMap.put("msg", msg);
            }
            callback.onResult(code, erMap);
        }
    }

    public void initWebInterceptor(Context context, String channelName, Class interceptorClazz) {
        CacheExtensionConfig extensionConfig = new CacheExtensionConfig();

        // Each channel gets its own folder under the app cache dir; for example, channel "web"
        // gives ".../cache/web".
        String cachePath = context.getCacheDir().getAbsolutePath() + File.separator + channelName;
        WebViewCacheInterceptor.InterceptorConfig config = new WebViewCacheInterceptor.InterceptorConfig(context);
        config.setAssetDir("static").setCacheExtensionConfig(extensionConfig).setCachePath(cachePath);
        WebViewCacheInterceptor webViewCacheInterceptor = null;
        try {
            // The class must have a public constructor taking InterceptorConfig. Any reflection
            // failure is only printed, and null is then passed to init.
            Constructor<WebViewCacheInterceptor> constructor = interceptorClazz.getConstructor(new Class[]{WebViewCacheInterceptor.InterceptorConfig.class});
            webViewCacheInterceptor = constructor.newInstance(config);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The interceptor is installed before the static resource list is fetched. Success only
        // logs, while failure or error turns interception off with closeIntercept.
        WebViewCacheInterceptorInst.getInstance().init(webViewCacheInterceptor);
        WebViewCacheInterceptorInst.getInstance().getStaticResourceList(new ResultCallback<CacheEntryData>() {
            @Override
            public void onSuccess(int code, CacheEntryData result) {
                LogHelper.i(TAG, "getStaticResourceList success");
            }

            @Override
            public void onFailure(int code, String msg) {
                WebViewCacheInterceptorInst.getInstance().closeIntercept();
                LogHelper.i(TAG, "getStaticResourceList onFailure msg=" + msg);
            }

            @Override
            public void onError(int code, String msg) {
                WebViewCacheInterceptorInst.getInstance().closeIntercept();
                LogHelper.i(TAG, "getStaticResourceList onError msg=" + msg);
            }
        });
    }
}
