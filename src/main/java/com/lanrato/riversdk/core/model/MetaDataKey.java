/*
 * Setting names that share the "RiverSDK." prefix. They cover domain parts, store, version,
 * publishing platform, the login close button, landscape mode, the float view, debug mode,
 * deeplink, pid, hiding the SDK logo and closing the update.
 */
package com.lanrato.riversdk.core.model;

public final class MetaDataKey {
    public static final String SLD = "RiverSDK.SLD";
    public static final String TLD = "RiverSDK.TLD";
    public static final String STORE = "RiverSDK.Store";
    public static final String SDK_VERSION = "RiverSDK.Version";
    public static final String PUBLISH_PLATFORM = "RiverSDK.PublishPlatform";
    public static final String CLOSEBTN_STATUS_LABEL = "RiverSDK.LoginClose";
    public static final String IS_LANDSCAPE = "RiverSDK.IsLandscape";
    public static final String SHOW_FLOAT_VIEW = "RiverSDK.ShowFloatView";
    public static final String DEBUG_MODE = "RiverSDK.DebugMode";
    public static final String DEEPLINK = "RiverSDK.DeepLink";
    public static final String PID = "RiverSDK.Pid";
    /**
     * 隐藏闪屏Banner
     */
    public static final String HIDE_SDKLOGO = "RiverSDK.HideSDKLogo";
    /**
     * 退出游戏更新
     */
    public static final String CLOSEUPDATE = "RiverSDK.CloseUpdate";

}
