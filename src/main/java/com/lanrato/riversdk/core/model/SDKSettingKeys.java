/*
 * Names the keys under which SDKInformation's data bundle, filled from MetaDataUtils2, holds
 * per-build settings. Most carry the "RiverSDK." prefix; a few use com.google, com.facebook or
 * com.huawei names instead. getRiverSdkSettings reads LOGIN_CLOSE, HIDE_SDK_LOGO,
 * HIDE_ERROR_DIALOG, CLOSE_UPDATE and HIDE_NOTICE_DIALOG as flags with a default of false, and
 * only when the cloud settings leave the matching field empty. Each flag turns true into "0" and
 * false or absent into "1".
 */
package com.lanrato.riversdk.core.model;

/**
 * Android Manifest meta: or 配置Key
 */
public final class SDKSettingKeys {

    // GooglePay 返回webHooks data的action
    public static final String COLLECT_PP_ACTION =  "RiverSDK.CollectPPAction";

    // GooglePay sandbox支付
    public static final String SANDBOX_PURCHASE = "RiverSDK.Sandbox.Purchase";

    // games services key
    public static final String GMS_GAMES_APP_ID = "com.google.android.gms.games.APP_ID";

    // facebook client token
    public static final String FACEBOOK_CLIENT_TOKEN = "com.facebook.sdk.ClientToken";

    // 开启休闲模式
    public static final String OPEN_LEISURE_MODE = "RiverSDK.OpenLeisureMode";

    // 购买loading请求交易中心，交易中心未响应loading是否一直显示
    public static final String PURCHASE_LOADING_VISIBLE = "RiverSDK.PurchaseLoadingVisible";

    // facebook extendPermissions
    public static final String FB_EXTEND_PERMISSIONS = "RiverSDK.FB.ExtendPermissions";

    // 广告系列回调开关
    public static final String AD_CAMPAIGN_CALLBACK = "RiverSDK.ADCampaignCB";

    // 关闭登录弹窗界面
    public static final String LOGIN_CLOSE = "RiverSDK.LoginClose";

    /**
     * PUBLISH_PLATFORM below, like STORE, defaults to the Google Play platform name when absent;
     * getPublishPlatform and getStore map the string back to a PlatformInfo.Platform.
     */
    public static final String PID = "RiverSDK.Pid";

    // 发行平台
    public static final String PUBLISH_PLATFORM = "RiverSDK.PublishPlatform";

    // 调试模式（支持业务方调试的功能）
    public static final String DEBUG_MODE = "RiverSDK.DebugMode";

    // 调试模式（支持游戏内打印日志）
    public static final String LOG_MODE = "RiverSDK.LogMode";

    // 是否展示浮标
    public static final String SHOW_FLOAT_VIEW = "RiverSDK.ShowFloatView";

    // sdk主动缓存数据的key
    public static final String VERSION = "RiverSDK.Version";

    // 是否隐藏SDKLogo
    public static final String HIDE_SDK_LOGO = "RiverSDK.HideSDKLogo";

    public static final String IS_LANDSCAPE = "RiverSDK.IsLandscape";

    // 发行商店
    public static final String STORE = "RiverSDK.Store";

    public static final String DEEP_LINK = "RiverSDK.DeepLink";

    // Website data releted resources
    public static final String SLD = "RiverSDK.SLD";
    /**
     * TLD and SLD fill the cloud settings' brand TLD and SLD only when those are empty, with ""
     * when the bundle lacks them.
     */
    public static final String TLD = "RiverSDK.TLD";

    // 是否关闭SDK版本更新
    public static final String CLOSE_UPDATE = "RiverSDK.CloseUpdate";

    /**
     * Used when the cloud settings give no pre-register product id; if this entry is also empty,
     * the gp_pre_register_product_id string resource is the last fallback.
     */
    public static final String PRE_REGISTER_ID = "RiverSDK.PreRegisterId";

    // 是否隐藏内购流程的错误提示框
    public static final String HIDE_ERROR_DIALOG = "RiverSDK.HideErrorDialog";

    // 欢迎弹窗透明度
    public static final String WELCOME_DIALOG_ALPHA = "RiverSDK.WelcomeDialogAlpha";

    // com.huawei.hms.client.appid
    public static final String HUAWEI_APP_ID = "com.huawei.hms.client.appid";

    // com.huawei.hms.client.cpid
    public static final String HUAWEI_CP_ID = "com.huawei.hms.client.cpid";

    public static final String HIDE_NAVIGATION_BAR = "RiverSDK.HideNavigationBar";

    public static final String ADAPT_CUTOUT = "RiverSDK.AdaptCutout";

    public static final String OPEN_LOGIN_CACHE = "RiverSDK.OpenLoginCache";

    // Server list data cache switch
    public static final String OPEN_SERVER_CACHE = "RiverSDK.OpenServerCache";

    /**
     * Example: with this flag true and no cloud value, showNotificationDialog becomes "0"; with it
     * absent, "1".
     */
    public static final String HIDE_NOTICE_DIALOG = "RiverSDK.HideNoticeDialog";

    // 用户标识透传
    public static final String CUSTOM_TAG = "RiverSDK.CustomTag";

    // 是否在RiverSDK初始化之前展示登录视图
    public static final String SHOW_PRE_LOGIN_VIEW = "RiverSDK.ShowPreLoginView";
}
