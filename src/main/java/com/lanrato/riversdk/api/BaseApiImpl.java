/*
 * Supplies the shared, platform-independent part of SdkApi. It forwards Activity lifecycle calls
 * to the ad plugin, SDK information, user store and release helpers, and turns purchase arguments
 * or Bundles into a PurchaseInfo. It checks login and validity, then hands valid purchases to the
 * business object from PurchaseBusinessFactory. The constructor registers this object with that
 * factory and caches the RoleData of each ENTER_SERVER event, clearing it on SDK init, login,
 * logout and destroy. When the app returns to the foreground after launch, that cached role is
 * used to re-check purchase history; many interface methods here only log.
 */
package com.lanrato.riversdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.ad.manager.AdPluginManager;
import com.lanrato.riversdk.auth2.AuthAction;
import com.lanrato.riversdk.cleanup.CleanupManager;
import com.lanrato.riversdk.common.encrypt.DigestUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.OnGameActionCallback;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.SDKCallbackUtils;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.eventbus.ISubscriber;
import com.lanrato.riversdk.core.eventbus.RiverEventBus;
import com.lanrato.riversdk.core.eventbus.model.EventMessage;
import com.lanrato.riversdk.core.eventbus.model.SDKEvent;
import com.lanrato.riversdk.core.eventbus.model.ThreadMode;
import com.lanrato.riversdk.core.firebase.ResultCallback;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.jobservice.JobServiceManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.util.LocaleUtils;
import com.lanrato.riversdk.core.util.MessageParser;
import com.lanrato.riversdk.core.view.ExitDialog;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.deeplink.DeepLinkHandler;
import com.lanrato.riversdk.facebookshare.ActivityResultHandler;
import com.lanrato.riversdk.login.LoginManager;
import com.lanrato.riversdk.purchase3.BasePurchaseBusiness;
import com.lanrato.riversdk.purchase3.PurchaseBusinessFactory;
import com.lanrato.riversdk.release.ResourceReleaser;
import com.lanrato.riversdk.social.SocialShare;
import com.lanrato.riversdk.webcache.CacheExtensionConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基础的SdkApi实现
 */
public abstract class BaseApiImpl implements SdkApi, PurchaseBusinessFactory.BusinessCreator {

    /**
     * Log tag passed to each LogHelper call in this class.
     */
    public static final String TAG = "RiverSDKBaseApiImpl";

    /**
     * Role of the most recent ENTER_SERVER event. It is null until the first event and after each
     * reset, and is passed as is to checkPurchaseHistory. It is volatile because it is written
     * from lifecycle callbacks and from the event bus on the posting thread, and read from the
     * foreground listener.
     */
    private volatile RoleData roleData = null;

    /**
     * Every construction has process-wide side effects: it registers a factory creator, a
     * lifecycle callback, an event subscriber and an app status listener.
     */
    public BaseApiImpl() {
        // Hands this object to the factory as its BusinessCreator; getPurchaseBusiness below reads
        // the business from the same factory.
        PurchaseBusinessFactory.setBusinessCreator(this);

        // Resets the cached role on init, login, logout and destroy, so a later purchase history
        // check never sends a role from before one of these events. Enter server leaves it alone
        // because the subscriber below fills it.
        RiverSDKApplicationProxy.registerSDKLifecycleCallbacks(new RiverSDKApplicationProxy.SDKLifecycleCallback() {
            @Override
            public void onInit() {
                roleData = null;
            }

            @Override
            public void onLogin() {
                roleData = null;
            }

            @Override
            public void onLogout() {
                roleData = null;
            }

            @Override
            public void onEnterServer() {
                // 角色数据通过 ENTER_SERVER 事件获取
            }

            @Override
            public void onDestroy() {
                roleData = null;
            }
        });

        // POSTING mode runs onReceive on whichever thread posts ENTER_SERVER, which is why the
        // field it writes is volatile.
        RiverEventBus.INSTANCE.subscribe(new ISubscriber<RoleData>(ThreadMode.POSTING, "ENTER_SERVER", true, false, 0L, false) {
            @Override
            public void onReceive(RoleData eventMessage) {
                // Each new event replaces the previous role outright; fields are not merged.
                roleData = eventMessage;
            }
        });

        // APP onForeground 监听处理
        RiverSDKApplicationProxy.registerAppStatusListener(new RiverSDKApplicationProxy.AppStatusListener() {
            // isFirst is logged as isLaunch. Only a later return from background triggers the
            // history check. That check uses the current Activity and whatever role is cached,
            // which is null if no server was entered since the last reset.
            @Override
            public void onForeground(boolean isFirst) {
                LogHelper.i(TAG, "AppStatusListener onForeground isLaunch=" + isFirst);

                if (!isFirst) {
                    getPurchaseBusiness().checkPurchaseHistory(
                            RiverSDKApplicationProxy.getCurrentActivity(),
                            roleData
                    );
                }
            }

            @Override
            public void onBackground() {
                LogHelper.i(TAG, "AppStatusListener onBackground.");
            }
        });
    }

    /**
     * The returned wrapper first passes the login result to the caller's callback, then posts a
     * LOGIN event, so the game sees the result before event subscribers do. The event's SDKEvent
     * always carries 1 as its first argument whatever resultCode was, along with the "msg" entry
     * and the whole data map.
     */
    protected SDKCallback wrapLoginSDKCallback(SDKCallback sdkCallback) {
        LogHelper.d(TAG, "wrapLoginSDKCallback sdkCallback=" + sdkCallback);

        return new SDKCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> data) {
                sdkCallback.onResult(resultCode, data);

                RiverEventBus.INSTANCE.post(new EventMessage("LOGIN", new SDKEvent(1, data.get("msg"), data)));
            }
        };
    }

    /**
     * A null Bundle yields a bare PurchaseInfo without going through createPurchaseInfo, so its
     * purchase mode and platform are not filled in. Otherwise missing keys fall back to
     * purchaseType 1, empty strings and openLimited false. For example, a Bundle holding only
     * productId "p1" gives type 1, productId "p1" and every other text field "".
     */
    public PurchaseInfo convertPurchaseInfo(Context context, Bundle params) {
        LogHelper.d(TAG, "convertPurchaseInfo context=" + context + " paramsBundle=" + params);

        if (params == null) return new PurchaseInfo();

        PurchaseInfo puInfo = createPurchaseInfo(
                context,
                params.getInt("purchaseType", 1),
                params.getString("roleId", ""),
                params.getString("roleName", ""),
                params.getString("roleLevel", ""),
                params.getString("serverId", ""),
                params.getString("productId", ""),
                params.getString("cpOrderId", ""),
                params.getString("cpProductId", ""),
                params.getString("tagCurrency", ""),
                params.getString("tagMoney", ""),
                params.getString("productDesc", ""),
                params.getString("remark", "")
        );
        // openLimited can only be set through this Bundle route; the argument overloads of
        // sqSDKInAppPurchase leave PurchaseInfo's own default.
        puInfo.setOpenLimited(params.getBoolean("openLimited", false));

        return puInfo;
    }

    /**
     * Builds a RoleData from a Bundle in the same way as purchases. A null Bundle gives new
     * RoleData(), and each missing key becomes an empty string, such as serverCode "" when absent.
     */
    public RoleData convertRoleData(Bundle params) {
        LogHelper.d(TAG, "convertRoleData paramsBundle=" + params);

        if (params == null) return new RoleData();

        String serverCode = params.getString("serverCode", "");
        String roleId = params.getString("roleId", "");
        String roleName = params.getString("roleName", "");
        String roleLevel = params.getString("roleLevel", "");
        String vipLevel = params.getString("vipLevel", "");
        String diamonds = params.getString("diamonds", "");
        String castleLevel = params.getString("castleLevel", "");

        return new RoleData(serverCode, roleId, roleName, roleLevel, vipLevel, diamonds, castleLevel);
    }

    /**
     * Common builder for every purchase entry point. Arguments go into PurchaseInfo in the
     * constructor's order, then the purchase mode from the River SDK settings for this context and
     * the store platform from SDKInformation are set on top.
     */
    protected PurchaseInfo createPurchaseInfo(Context context, int purchaseType, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, String tagCurrency, String tagMoney, String productDesc, String remark) {
        LogHelper.d(TAG, "createPurchaseInfo context=" + context + " purchaseType=" + purchaseType + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId
                     + " cpProductId=" + cpProductId + " tagCurrency=" + tagCurrency + " tagMoney=" + tagMoney + " productDesc=" + productDesc + " remark=" + remark);

        PurchaseInfo puInfo = new PurchaseInfo(purchaseType, roleId, roleName, roleLevel, serverId, productId, cpOrderId, cpProductId, tagCurrency, tagMoney, productDesc, remark);
        puInfo.setPurchaseMode(SDKInformation.getInstance().getRiverSdkSettings(context).getPurchaseMode());
        //设置Platform
        puInfo.setPlatform(SDKInformation.getInstance().getStore());
        return puInfo;
    }

    /**
     * The deep link in the launching intent is handled before the ad plugin is told about the
     * Activity. The cast binds the call to the ad plugin's onCreate(Context) overload.
     */
    @Override
    public void onCreate(Activity activity) {
        LogHelper.d(TAG, "onCreate activity=" + activity);
        LogHelper.i(TAG, "the app keyhash: " + AppUtils.getKeyHash(activity));

        /********* deeplink **********/
        DeepLinkHandler.handle(activity, activity.getIntent());
        AdPluginManager.getInstance().onCreate((Context) activity);
    }

    /**
     * Forwards onStart to the ad plugin only.
     */
    @Override
    public void onStart(Activity activity) {
        LogHelper.d(TAG, "onStart activity=" + activity);
        AdPluginManager.getInstance().onStart(activity);
    }

    /**
     * Only logs; subclasses can override it.
     */
    @Override
    public void onRestart(Activity activity) {
        LogHelper.d(TAG, "onRestart activity=" + activity);
    }

    /**
     * SDKInformation and UserInfoStore are initialised on every resume, not once. This puts them
     * back in place after onDestroy has released them. The ad plugin is resumed first, and log
     * printing is resumed last using the application context.
     */
    @Override
    public void onResume(Activity activity) {
        LogHelper.d(TAG, "onResume activity=" + activity);

        AdPluginManager.getInstance().onResume((Context) activity);

        SDKInformation.getInstance().init(activity, "com.lanrato.riversdk.core.config.SDKConfig");
        UserInfoStore.getInstance().init(activity);

        LogHelper.resumePrint(activity.getApplicationContext());

    }

    /**
     * Pauses the ad plugin; nothing else is paused here.
     */
    @Override
    public void onPause(Activity activity) {
        LogHelper.d(TAG, "onPause activity=" + activity);
        /**********************广告的调用 **********************/
        AdPluginManager.getInstance().onPause(activity);
    }

    /**
     * Only logs. Deep link handling in this class runs on the intent seen in onCreate, not on
     * intents delivered here.
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        LogHelper.d(TAG, "onNewIntent activity=" + activity + " intent=" + intent);
    }

    /**
     * Forwards onStop to the ad plugin only.
     */
    @Override
    public void onStop(Activity activity) {
        LogHelper.d(TAG, "onStop activity=" + activity);
        AdPluginManager.getInstance().onStop(activity);
    }

    /**
     * First dispatches the SDK lifecycle event through RiverSDKApplicationProxy with the code 5,
     * then runs cleanup. After that it releases the ad plugin, SDKInformation, UserInfoStore,
     * other resources, social sharing and the activity result handler, and finally stops the job
     * service. Most of these receive the application context rather than the Activity.
     */
    @Override
    public void onDestroy(Activity activity) {
        LogHelper.d(TAG, "onDestroy activity=" + activity);
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(5);
        CleanupManager.getInstance().cleanup();
        AdPluginManager.getInstance().onDestroy(activity);
        SDKInformation.getInstance().release();
        UserInfoStore.getInstance().release(activity.getApplicationContext());
        new ResourceReleaser().release(activity.getApplicationContext());
        SocialShareManager.getInstance().dispose(activity.getApplicationContext());
        ActivityResultHandler.getInstance().dispose(activity.getApplicationContext());
        JobServiceManager.getInstance().stop();
    }

    /**
     * Every result goes to both the social share manager and ActivityResultHandler, whatever the
     * request code; each receiver decides for itself whether the result is its own.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult activity=" + activity + " requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);

        /** social **/
        SocialShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);

        ActivityResultHandler.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Shortest overload: fills in an empty cpProductId and purchaseType 1, then goes to the full
     * overload, where the repeat-click guard runs once.
     */
    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId + " remark=" + remark +  " callback=" + callback);
        sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, "", remark, 1, callback);
    }

    /**
     * Same as the shorter overload but keeps the caller's purchaseType; cpProductId is still "".
     */
    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, int purchaseType, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId + " remark=" + remark + " purchaseType=" + purchaseType + " callback=" + callback);
        sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, "", remark, purchaseType, callback);
    }

    /**
     * When the repeat-click guard fires, the method returns without calling the callback, so the
     * caller gets no result for that tap. Otherwise it builds a PurchaseInfo with the application
     * context and empty tagCurrency, tagMoney and productDesc, and runs handlePurchase.
     */
    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, String remark, int purchaseType, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId
                + " cpProductId=" + cpProductId + " remark=" + remark +" purchaseType=" + purchaseType + " callback=" + callback);

        // 重复点击保护
        if (CommonUtils.isFastRepeatClick()) {
            LogHelper.w(TAG, "sqSDKInAppPurchase click too fast!");
            return;
        }

        // 生成PurchaseInfo
        PurchaseInfo purchaseInfo = createPurchaseInfo(activity.getApplicationContext(), purchaseType, roleId, roleName, roleLevel, serverId, productId, cpOrderId, cpProductId, "", "", "", remark);

        // 处理Purchase的流程
        handlePurchase(activity, purchaseInfo, callback);

    }

    /**
     * Bundle entry point with the same repeat-click rule: a rejected tap gets no callback. A null
     * Bundle still reaches handlePurchase as an empty PurchaseInfo.
     */
    @Override
    public void sqSDKInAppPurchase(Activity activity, Bundle params, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " paramsBundle=" + params + " callback=" + callback);

        // 重复点击保护
        if (CommonUtils.isFastRepeatClick()) {
            LogHelper.w(TAG, "sqSDKInAppPurchase click too fast!");
            return;
        }

        PurchaseInfo purchaseInfo = convertPurchaseInfo(activity.getApplicationContext(), params);

        handlePurchase(activity, purchaseInfo, callback);
    }

    /**
     * Defaults purchaseType to 1.
     */
    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuIdList, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKRequestGoogleSkuDetail activity=" + activity + " skuList=" + skuIdList + " callback=" + callback);
        sqSDKRequestGoogleSkuDetail(activity, 1, skuIdList, callback);
    }

    /**
     * Adapts the RequestCallback to SDKCallback. onError is routed through onFailure, so both
     * failure kinds reach the caller as the error code plus a map holding only "msg". Success
     * forwards the business's own code and map unchanged.
     */
    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int purchaseType, List<String> skuIdList, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKRequestGoogleSkuDetail activity=" + activity + " type=" + purchaseType + " skuList=" + skuIdList + " callback=" + callback);
        getPurchaseBusiness().getStoreSkuDetails(activity.getApplicationContext(), purchaseType, skuIdList, new RequestCallback<Map<String, String>>() {
            @Override
            public void onError(int errorCode, String message) {
                onFailure(errorCode, message);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                Map<String, String> resultData = new HashMap<>(4);
                resultData.put("msg", message);
                callback.onResult(errorCode, resultData);
            }

            @Override
            public void onSuccess(int errorCode, Map<String, String> stringStringMap) {
                callback.onResult(errorCode, stringStringMap);
            }
        });
    }

    /**
     * With a null callback nothing is requested from Firebase. On failure the caller gets
     * Firebase's code and a "msg" entry; on success it gets code 1 and the token under "fcmToken".
     */
    @Override
    public void sqSDKGetFirebaseToken(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGetFirebaseToken activity=" + activity + " callback=" + callback);

        if (callback != null) {
            FirebaseWrapper.getInstance().getInstanceId(activity, new ResultCallback<String>() {
                @Override
                public void onFailed(int code, String msg) {
                    Map<String, String> result = new HashMap<>();
                    result.put("msg", msg);

                    callback.onResult(code, result);
                }

                @Override
                public void onSuccess(String token) {
                    Map<String, String> result = new HashMap<>();
                    result.put("fcmToken", token);

                    callback.onResult(1, result);
                }
            });
        }
    }

    /**
     * Only logs; subclasses supply logout.
     */
    @Override
    public void sqSDKLogout(Context context, UserType type, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKLogout context=" + context + " userType=" + type + " callback=" + callback);
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetSwitchAccountCallback callback=" + callback);
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetAdChannelDataCallback activity=" + activity + " callback=" + callback);
    }

    /**
     * Logs at debug and at info level, then forwards the event unchanged to RiverDataMonitor.
     */
    @Override
    public void sqSDKTrackGameEvent(String eventType, String eventName, String eventValue) {
        LogHelper.d(TAG, "sqSDKTrackGameEvent eventType=" + eventType + " eventName=" + eventName + " eventValue=" + eventValue);
        LogHelper.i(TAG, "sqSDKTrackGameEvent eventType=" + eventType + ",eventName=" + eventName + ",eventValue=" + eventValue);
        RiverDataMonitor.getInstance().trackGameEvent(eventType, eventName, eventValue);
    }

    /**
     * Only logs the Bundle form; the String form below delegates elsewhere.
     */
    @Override
    public void sqSDKReportServerCode(Activity activity, Bundle params) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " paramsBundle=" + params);
    }

    /**
     * Delegates to the four-argument overload with empty strings for the two trailing values.
     */
    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " serverCode=" + serverCode);
        sqSDKReportServerCode(activity, serverCode, "", "");
    }

    @Override
    public void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName) {
        LogHelper.d(TAG, "sqSDKReportCreateCharacterCode activity=" + activity + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName);
    }

    @Override
    public void sqSDKReportFacebookEvent(Context context, String eventName, double value, String currency) {
        LogHelper.d(TAG, "sqSDKReportFacebookEvent context=" + context + " eventName=" + eventName + " value=" + value + " currency=" + currency);
    }

    @Override
    public void sqSDKReportGoogleEvent(Context context, String label, String value) {
        LogHelper.d(TAG, "sqSDKReportGoogleEvent context=" + context + " label=" + label + " value=" + value);
    }

    /**
     * Login state comes from LoginManager, while verifyPurchase asks UserInfoStore.
     */
    @Override
    public boolean sqSDKhasLogin() {
        LogHelper.d(TAG, "sqSDKhasLogin");
        return LoginManager.hasLogin();
    }

    /**
     * Delegates with a null callback.
     */
    @Override
    public void sqSDKInit(Activity activity) {
        LogHelper.d(TAG, "sqSDKInit activity=" + activity);
        sqSDKInit(activity, null);
    }

    /**
     * The index is stored first so that initSDKLocale later reuses it. An index of 0 is stored
     * too, but initSDKLocale treats 0 as nothing stored. The saved values are the applied locale's
     * language and its full string, for example "en" and "en_US".
     */
    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int iso) {
        LogHelper.d(TAG, "sqSDKSetLocalLanguage activity=" + activity + " iso=" + iso);
        LogHelper.i(TAG, "sqSDKSetLocalLanguage iso = " + iso);
        UserInfoStore.getInstance().setLocale(iso);
        Configuration config = LocaleUtils.applyLocale(activity.getApplicationContext(), iso);
        LocaleUtils.saveLocale(config.locale.getLanguage(), config.locale.toString());
    }

    /**
     * A null callback is rejected with an error log and nothing is registered. Otherwise it is
     * kept in SDKCallbackInstance under GAME_ACTION for later lookup.
     */
    @Override
    public void sqSDKSetGameActionCallback(OnGameActionCallback callback) {
        LogHelper.d(TAG, "sqSDKSetGameActionCallback callback=" + callback);

        if (callback == null) {
            LogHelper.e(TAG, "sqSDKSetGameActionCallback the callback is null!");
            return;
        }

        // 存放在SDKCallbackInstance里面
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.GAME_ACTION, callback);
    }

    /**
     * Despite the friend-info name, this starts the Facebook login in the share manager, which
     * receives the callback.
     */
    @Override
    public void sqSDKFBInGameFriendInfo(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKFBInGameFriendInfo activity=" + activity + " callback=" + callback);
        SocialShareManager.getInstance().loginFacebook(activity, callback);
    }

    /**
     * Only logs; this award-based share form is left to subclasses.
     */
    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String awardId, Uri imgUri, String serverId, String roleId, String roleName, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKShareToSocialAPP activity=" + activity + " socialType=" + socialType + " awardId=" + awardId + " imgUri=" + imgUri + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName + " callback=" + callback);
    }

    /**
     * The share runs on TaskExecutor rather than the calling thread, with null for the manager's
     * extra argument.
     */
    @Override
    public void sqSDKShareToSocialAPP(final Activity activity, final SocialType type, final String description, final String paramSource, final Uri imgUri, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKShareToSocialAPP activity=" + activity + " socialType=" + type + " title=" + description + " shareUrl=" + paramSource + " imgUri=" + imgUri + " callback=" + callback);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SocialShareManager.getInstance().shareContent(activity, type, description, paramSource, imgUri, null, callback);
            }
        });
    }

    /**
     * Unlike the SKU detail request, failures go through errorCallback, which leaves the result
     * format to SDKCallbackUtils. Success passes the resolved map and code straight through.
     */
    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGetDeepLinkData activity=" + activity + " intent=" + intent + " callback=" + callback);
        SocialShareManager.getInstance().resolveDeepLink(activity, intent, new RequestCallback<Map<String, String>>() {
            @Override
            public void onError(int errorCode, String message) {
                onFailure(errorCode, message);
            }

            @Override
            public void onFailure(int errorCode, String message) {
               errorCallback(errorCode, message, callback);
            }

            @Override
            public void onSuccess(int errorCode, Map<String, String> stringStringMap) {
                callback.onResult(errorCode, stringStringMap);
            }
        });
    }

    /**
     * Forwards title, description and callback to the share manager.
     */
    @Override
    public void sqSDKInviteFBFriends(Activity activity, String gtitle, String gdescription, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInviteFBFriends activity=" + activity + " title=" + gtitle + " message=" + gdescription + " callback=" + callback);
        SocialShareManager.getInstance().inviteFriends(activity, gtitle, gdescription, callback);
    }

    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetAccountBindCallback callback=" + callback);
    }

    @Override
    public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKBindPlatform activity=" + activity + " userType=" + userType + " callback=" + callback);
    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKUnbindPlatform activity=" + activity + " userType=" + userType + " callback=" + callback);
    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        LogHelper.d(TAG, "sqSDKPresentOnlineChatView activity=" + activity);
    }

    @Override
    public void sqSDKOpenGameHelper(Activity activity) {
        LogHelper.d(TAG, "sqSDKOpenGameHelper activity=" + activity);
    }

    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentNoticeView context=" + context + " callback=" + callback);
    }

    @Override
    public void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentLocalFAQView activity=" + activity + " callback=" + callback);
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentFAQView activity=" + activity + " callback=" + callback);
    }

    @Override
    public void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentUserBindCenter activity=" + activity + " callback=" + callback);
    }

    /**
     * When Naver is not configured yet, the cafe id, client id and client secret are read from
     * string resources, with the secret masked in the log. If all three are non-empty, they are
     * stored with the app name and authorization starts. If any is empty, only an error is logged
     * and the callback-less call ends there. Once configured, later calls skip the resource reads
     * and authorize directly. PlatformInfo.platformConfigs must hold a NAVER entry.
     */
    @Override
    public void sqSDKPresentNaverSDKMainView(Activity activity) {
        LogHelper.d(TAG, "sqSDKPresentNaverSDKMainView activity=" + activity);

        // 获取NaverConfig参数
        if (!PlatformInfo.platformConfigs.get(PlatformInfo.Platform.NAVER).isConfigured()) {
            String cafeId = ResourceUtils.getString(activity.getApplicationContext(), "riversdk_naver_cafeId");
            String clientId = ResourceUtils.getString(activity.getApplicationContext(), "riversdk_naver_clientId");
            String clientSecret = ResourceUtils.getString(activity.getApplicationContext(), "riversdk_naver_clientSecret");

            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView loungeId=" + cafeId);
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView clientId=" + clientId);
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView clientSecret=***");

            if (StringUtils.isNotEmpty(clientId) && StringUtils.isNotEmpty(cafeId) && StringUtils.isNotEmpty(clientSecret)) {
                // 设置到PlatformInfo中
                PlatformInfo.setNaverConfig(cafeId, clientId, clientSecret, AppUtils.getAppName(activity.getApplicationContext()));
                // 发起验证
                new SocialShare().setPlatform(PlatformInfo.Platform.NAVER).authorize(activity);
            } else {
                LogHelper.e(TAG, "sqSDKPresentNaverSDKMainView the params is empty!");
            }
        } else {
            // 发起验证
            new SocialShare().setPlatform(PlatformInfo.Platform.NAVER).authorize(activity);
        }

    }

    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String serverId, String roleId, String roleName) {
        LogHelper.d(TAG, "sqSDKOpenWebFloatView activity=" + activity + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName);
    }

    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentLoginView activity=" + activity + " callback=" + callback);
    }

    @Override
    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKOpenLink activity=" + activity + " url=" + url + " callback=" + callback);
    }

    @Override
    public void sqSDKOpenLink(Activity activity, String url, Bundle ext, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKOpenLink activity=" + activity + " url=" + url + " ext=" + ext + " callback=" + callback);
    }

    /**
     * Passes the version to RiverDataMonitor.
     */
    @Override
    public void sqSDKSetGameVersion(String version) {
        LogHelper.d(TAG, "sqSDKSetGameVersion version=" + version);
        RiverDataMonitor.getInstance().setGameVersion(version);
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String serverId, String roleId, String roleName) {
        LogHelper.d(TAG, "sqSDKPresentFacebookSocialCenter activity=" + activity + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName);
    }

    @Override
    public void sqSDKGetButtonList(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGetButtonList activity=" + activity + " callback=" + callback);
    }

    /**
     * Shows ExitDialog, which receives the caller's callback.
     */
    @Override
    public void sqSDKExitGame(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKExitGame activity=" + activity + " callback=" + callback);
        ExitDialog.show(activity, callback);
    }

    /**
     * Chooses the locale in three steps. A non-zero stored index is applied and saved. Failing
     * that, the game language from SDK settings is parsed as an int, persisted, applied and saved;
     * "3" gives setLocale(3) and applyLocale(context, 3), and from then on the first branch is
     * taken. The game language must be numeric or parseInt throws NumberFormatException. With
     * neither, the time zone prefix and "prefix-locale" are saved without applying any
     * configuration or persisting an index.
     */
    public void initSDKLocale(Context context) {
        LogHelper.d(TAG, "initSDKLocale context=" + context);

        int localeIndex = UserInfoStore.getInstance().getLocale();

        // 如果有获取到SDK内部存储的lang, 那么就使用此Local
        if (localeIndex != 0) {
            Configuration config = LocaleUtils.applyLocale(context, localeIndex);
            LocaleUtils.saveLocale(config.locale.getLanguage(), config.locale.toString());
        } else {
            String gameLang = SDKInformation.getInstance().getRiverSdkSettings(context).getAppLanguage();

            // 如果没有游戏的GameLang, 那么就使用默认配置。手机的时区TimeZone和地区Country一起
            if (StringUtils.isNotEmpty(gameLang)) {
                int persistLocale = Integer.parseInt(gameLang);
                UserInfoStore.getInstance().setLocale(persistLocale);
                Configuration config = LocaleUtils.applyLocale(context, persistLocale);
                LocaleUtils.saveLocale(config.locale.getLanguage(), config.locale.toString());
            } else {
                String devicePrefix = SDKInformation.getInstance().getTimeZone();

                LocaleUtils.saveLocale(devicePrefix, devicePrefix + "-" + SDKInformation.getInstance().getLocale());
            }
        }
    }

    /**
     * Builds the ad plugin init Bundle. The sign is the digest of game id, game code, timestamp
     * and secret key concatenated in that order, so the verifier must join them the same way. For
     * example, ids "10" and "g" with timestamp "123" digest "10g123" followed by the key. The key
     * itself is not put in the Bundle, and adsId travels under "url".
     */
    public void initAdSdk(String adsId, Context context, DataMap deviceInfo) {
        LogHelper.d(TAG, "initAdSdk installUrl=" + adsId + " context=" + context + " sdkConfigMap=" + deviceInfo);
        String timestamp = CommonUtils.getCurrentTimestamp();
        String secretkey = deviceInfo.getStringData("SECRETKEY");
        String gid = deviceInfo.getStringData("PRODUCTID");
        String gameCode = deviceInfo.getStringData("GAMECODE");
        String gen = DigestUtils.digest(gid + gameCode + timestamp + secretkey);
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gid);
        bundle.putString("timeStamp", timestamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("sign", gen);
        bundle.putString("url", adsId);
        AdPluginManager.getInstance().init(context, deviceInfo, bundle);
    }

    /**
     * The Facebook app id is set in PlatformInfo before AuthAction initialises the platform, so
     * init runs with the id already in place.
     */
    public void facebookInit(Context context) {
        LogHelper.d(TAG, "facebookInit context=" + context);
        PlatformInfo.setFacebookAppId(SDKInformation.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID"));
        new AuthAction().setPlatform(PlatformInfo.Platform.FACEBOOK).init(context);
    }

    /**
     * Reads the publish platform and pid from the metadata bundle. With a non-null callback it
     * reports code 1 and a map of package name, product id, PT code, device identifier, pid and
     * channel id. With a null callback nothing is reported.
     */
    public void handleInit(Context context, DataBundle deviceInfo, SDKCallback initCallback) {
        LogHelper.d(TAG, "handleInit context=" + context + " metaDataBundle=" + deviceInfo + " initCallback=" + initCallback);
        String publishPlatform = deviceInfo.getStringData("RiverSDK.PublishPlatform");
        String pid = deviceInfo.getStringData("RiverSDK.Pid");
        if(initCallback != null) {

            Map<String, String> initCallBackValue = new HashMap<String, String>();
            initCallBackValue.put("packageName", context.getPackageName());
            initCallBackValue.put( "gid", SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
            initCallBackValue.put("ptCode",  SDKInformation.getInstance().getConfigMap().getStringData("PTCODE"));
            initCallBackValue.put( "device", SDKInformation.getInstance().getDeviceIdentifier());
            initCallBackValue.put( "pid", pid);
            initCallBackValue.put("channelId", publishPlatform);
            LogHelper.i(TAG, "---init callback params---");
            LogHelper.i(TAG, initCallBackValue);
            LogHelper.i(TAG, "---init callback params---");
            //返回SDK初始化后信息
            initCallback.onResult(1, initCallBackValue);
        }
    }

    /**
     * Leaves building and sending the error result to SDKCallbackUtils.
     */
    protected void errorCallback(int statusCode, String msg, SDKCallback2 callback) {
        LogHelper.d(TAG, "errorCallback statusCode=" + statusCode + " msg=" + msg + " callback=" + callback);

        SDKCallbackUtils.invokeCallback(statusCode, msg, callback);
    }

    /**
     * Result of verifyPurchase. verifyPurchase builds it either with valid false, code 0 and a
     * localized message, or with valid true, code 1 and "SUCCESS". The no-argument constructor
     * leaves false, 0 and null.
     */
    protected static class VerifyResult {
        private boolean valid;
        private int statusCode;
        private String msg;

        public VerifyResult(boolean valid, int statusCode, String msg) {
            this.valid = valid;
            this.statusCode = statusCode;
            this.msg = msg;
        }

        public VerifyResult() {
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public boolean isValid() {
            return valid;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }
    }

    /**
     * Only stores the orientation in UserInfoStore; the screen is not rotated here.
     */
    @Override
    public void setScreenOrientation(int orientation) {
        LogHelper.d(TAG, "setScreenOrientation orientation="+orientation);
        UserInfoStore.getInstance().setScreenOrientation(orientation);
    }

    /**
     * Only logs; the tag argument is not used further.
     */
    @Deprecated
    public void initLogParams(Context context, String tag) {
        LogHelper.d(TAG, "initLogParams context=" + context + " log_tag=" + tag);

    }

    /**
     * Stores cached assets under the app cache directory plus folderName, with "static" as the
     * asset directory. The interceptor class needs a public constructor taking
     * CacheInterceptorConfig. If reflection fails, the stack trace is printed and null is passed
     * to init. The static resource list request that follows only logs its outcome.
     */
    public void initWebInterceptor(Context context, String folderName, Class interceptorClazz) {
        LogHelper.d(TAG, "initWebInterceptor context=" + context + " platform=" + folderName + " interceptorClazz=" + interceptorClazz);
        // create config
        CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();
        String assetCachePath = context.getCacheDir().getAbsolutePath() + File.separator + folderName;
        WebViewCacheInterceptor.CacheInterceptorConfig interceptorConfig = new WebViewCacheInterceptor.CacheInterceptorConfig(context);
        interceptorConfig.setAssetDir("static").setCacheExtensionConfig(cacheExtensionConfig).setCachePath(assetCachePath);

        // create WebViewCacheInterceptor
        WebViewCacheInterceptor interceptor = null;
        try {
            interceptor = (WebViewCacheInterceptor) interceptorClazz
                    .getConstructor(WebViewCacheInterceptor.CacheInterceptorConfig.class)
                    .newInstance(interceptorConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // WebViewCacheInterceptor initialize
        WebViewCacheInterceptorInst.getInstance().init(interceptor);

        WebViewCacheInterceptorInst.getInstance().getStaticResourceList(new RequestCallback<CacheEntryData>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                LogHelper.i(TAG, "getStaticResourceList onError msg=" + errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.i(TAG, "getStaticResourceList onFailure msg=" + errorMsg);
            }

            @Override
            public void onSuccess(int statusCode, CacheEntryData cacheEntryData) {
                LogHelper.i(TAG, "getStaticResourceList success");
            }
        });

    }

    /**
     * Looks up the business from the factory on each call; nothing is cached here.
     */
    public BasePurchaseBusiness getPurchaseBusiness() {
        LogHelper.d(TAG, "getPurchaseBusiness");
        return PurchaseBusinessFactory.getBusiness();
    }

    /**
     * Returns -1 by default; subclasses can supply a theme colour resource for the purchase error
     * dialog.
     */
    protected int getPurchaseErrDialogThemeColorRes(Context context) {
        LogHelper.d(TAG, "getPurchaseErrDialogThemeColorRes context=" + context);
        return -1;
    }

    /**
     * 执行支付流程
     *
     * @param activity 传递的Activity
     * @param info 传递的参数
     */
    protected void handlePurchase(Activity activity, PurchaseInfo info, SDKCallback sdkCallback) {
        // Order matters here. The theme colour is fetched first because both the error dialog and
        // the wrapped callback need it. A failed check shows the error through MessageParser,
        // which receives the caller's callback, and returns before any purchase starts. On success
        // the wrapped callback is registered under PURCHASE before launchPurchase, so it is in
        // place when the flow reports back; launchPurchase itself receives the unwrapped callback.
        LogHelper.d(TAG, "handlePurchase activity=" + activity + " purchaseInfo=" + info + " callback=" + sdkCallback);

        int themeColor = getPurchaseErrDialogThemeColorRes(activity.getApplicationContext());

        VerifyResult verifyResult = verifyPurchase(activity, info);

        if (!verifyResult.isValid()) {
            MessageParser.showPurchaseError(activity, themeColor, info, verifyResult.getStatusCode(), verifyResult.getMsg(), sdkCallback);
            return;
        }

        // 注册另外的回调
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, MessageParser.wrapPurchaseCallback(activity, info, themeColor, sdkCallback));

        getPurchaseBusiness().launchPurchase(activity, info, sdkCallback);
    }

    /**
     * 主要的验证
     *
     * @param activity  传入的Activity
     * @param info 传入的purchaseInfo
     * @return 包含了statusCode和msg的VerifyResult
     */
    protected VerifyResult verifyPurchase(Activity activity, PurchaseInfo info) {
        // Login is checked before the PurchaseInfo, so even valid purchase data fails with code 0
        // and a "[10002]"-prefixed login message when no user is logged in. A logged-in user with
        // null or invalid info gets code 0 and the purchase error string. Only the remaining case
        // returns valid with code 1.
        LogHelper.d(TAG, "verifyPurchase activity=" + activity + " purchaseInfo=" + info);

        // 未登录时直接返回失败
        if (!UserInfoStore.getInstance().isLoggedIn()) {
            LogHelper.w(TAG, "handlePurchase not login!");

            String msg = "[10002]" + ResourceUtils.getString(activity, "r1_toast_login_info");

            return new VerifyResult(false, 0, msg);
        }
        if (info != null && info.isValid()) {
            return new VerifyResult(true, 1, "SUCCESS");
        }

        LogHelper.w(TAG, "handlePurchase params is invalid!!");

        String msg = ResourceUtils.getString(activity, "r1_gp_purchase_error");

        return new VerifyResult(false, 0, msg);
    }

}
