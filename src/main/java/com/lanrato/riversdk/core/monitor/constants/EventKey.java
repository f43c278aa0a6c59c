/*
 * Holds report keys as public string constants and contains no logic. The value, not the constant
 * name, is the string that gets sent, and its exact spelling and case matter. Most values are
 * snake_case, such as "add_server", and a few are camelCase, such as "activeDays". Most constants
 * repeat a same-named EventName constant with an identical value, so either class produces the
 * same string.
 */
package com.lanrato.riversdk.core.monitor.constants;

/**
 * 用于上报数据的key 常量定义
 */
public class EventKey {


    /**
     * ACCOUNT has no same-named constant in EventName. AGREE, DNS_SERVICE_TYPE, DISPLAY,
     * EXECUTE_LOGIN, IS_NOTIFICATION_OPENED, KEY and LOAD_FINISH are the other such keys.
     */
    public static final String ACCOUNT = "account";


    /**用户日活天数**/
    public static final String ACTIVE_DAYS = "activeDays";

    public static final String ADD_SERVER = "add_server";

    public static final String ADULT_AGE = "adult_age";

    public static final String AGREE = "agree";
    /**进入后台**/
    public static final String APP_BACKGROUND = "app_background";
    /**进入前台**/
    public static final String APP_FOREGROUND = "app_foreground";

    public static final String APP_SCORE_CONFIG = "app_score_config";

    /**上报游戏违禁词记录**/
    public static final String BADWORD = "badWord";

    public static final String BIND_CALLBACK = "bind_callback";
    /** 按钮事件 */
    public static final String BUTTON = "button";

    public static final String CALL_BIND = "call_bind";

    public static final String CALL_LOGIN = "call_login";

    public static final String CHECK_VERSION = "check_version";

    /** 举报弹窗弹出 */
    public static final String COMPLAIN_DIALOG = "complain_dialog";

    /**DNS类型**/
    public static final String DNS_SERVICE_TYPE = "dns_service_type";

    public static final String DISPLAY = "display";

    /**游戏时长**/
    public static final String PLAY_TIME = "play_time";
    public static final String EXECUTE_LOGIN = "execute_login";

    /** 首购 */
    public static final String FIRST_PURCHASE = "first_purchase";

    /** floatview事件 */
    public static final String FLOATVIEW = "floatview";
    public static final String GOOGLE = "google";

    public static final String INVITE = "invite";
    /**
     * The value is camelCase "isNotificationOpened", unlike the snake_case keys around it, so it
     * must be matched with that exact case.
     */
    public static final String IS_NOTIFICATION_OPENED = "isNotificationOpened";
    /**
     * KEY holds the bare string "key", the same value as ReportParams.KEY.
     */
    public static final String KEY = "key";

    public static final String LOAD_FINISH = "load_finish";

    public static final String LOGIN_CALLBACK = "login_callback";

    /**
     * "msg" is also the value of MSG in EventName, NetReqEventKey and ReportParams, so all four
     * constants yield one string.
     */
    public static final String MSG = "msg";

    public static final String NEED_PARENT_AGREEMENT_AGE = "need_parent_agreement_age";

    public static final String NETWORK = "network";

    public static final String ONE_DOLLAR = "one_dollar";


    public static final String PRELOAD_WINDOW = "preload_window";

    public static final String PRE_REGISTER = "pre_register";

    public static final String PURCHASE = "purchase";

    public static final String PUSH_CLICK = "push_click";

    public static final String REGISTER = "register";

    /**
     * The name and value differ: code using REVIEW_DIALOG sends "score_dialog", the same as
     * EventName.REVIEW_DIALOG.
     */
    public static final String REVIEW_DIALOG = "score_dialog";

    /**sdk初始化**/
    public static final String SDK_INIT = "sdk_init";

    public static final String SDK_REGISTER = "sdk_register";

    public static final String SDK_VERSION = "sdk_version";
    public static final String SHARE = "share";

    public static final String SHOW_PRIVACY = "show_privacy";

    public static final String SHOW_WINDOW = "show_window";

    public static final String WITHOUT_PARENT_AGREEMENT = "without_parent_agreement";

    public static final String WITH_PARENT_AGREEMENT = "with_parent_agreement";

    public static final String STORE = "store";
    public static final String TAG = "tag";

    public static final String THIRDPART = "third_part";

    public static final String UNDER_REQUIRED_AGE = "under_required_age";


    /**user_center事件**/
    public static final String USER_CENTER = "user_center";

    public static final String VISIT = "visit";

    public static final String WEBVIEW = "webview";

    /**耗时*/
    public static final String WEB_LOAD_TIME = "web_load_time";

     /**
      * Each of these fields is a compile-time constant, so its string is copied into the classes
      * that use it, and those classes must be recompiled to pick up a changed value.
      */
     public static final String WITHIN_DAYS_HIDE = "within_days_hide" ;

}
