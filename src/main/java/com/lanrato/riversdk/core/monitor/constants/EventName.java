/*
 * Lists event-name strings as public constants with no logic and no strict ordering. Many values
 * equal the same-named EventKey constant, so swapping one class for the other leaves the sent
 * string unchanged. Some constant names do not match their values, and success suffixes vary
 * between "_success" and "_succ", so values must be copied exactly rather than derived from names.
 * Each value is a compile-time constant that is inlined into callers.
 */
package com.lanrato.riversdk.core.monitor.constants;

public class EventName {



    public static final String APP_SCORE_CONFIG = "app_score_config";


    /** 登陆失败 */
    public static final String LOGIN_FAILED = "login_failed";

    /** 登陆成功 */
    public static final String LOGIN_SUCCESS = "login_success";



    public static final String LOGIN = "login";



    /**
     * The value is spelled "loginview_outside_click", so code using this constant sends that
     * string, not the spelling of the constant name.
     */
    public static final String LOGINVIEW_OUTDSIDE_CLICK = "loginview_outside_click";


    /**
     * This constant sends "show_iap_msg_succ", which does not follow the constant's name. Search
     * reports for the value, not the name.
     */
    public static final String SHOW_IN_APP_PURCHASE_SUCC = "show_iap_msg_succ";


    /**
     * HOST_UPGRADE sends the camelCase string "reserveDomain", which shares no words with its
     * name.
     */
    public static final String HOST_UPGRADE = "reserveDomain";


    /**
     * "init_end" is also the value of ReportParams.PurchaseStage.INIT_END, so the string alone
     * does not show which constant produced it.
     */
    public static final String INIT_END = "init_end";



    public static final String SHOW_PRIVACY = "show_privacy";


    /**登录相关**/
    public static final String CALL_LOGIN = "call_login";
    /**绑定接口的调用调用**/
    public static final String CALL_BIND = "call_bind";

    /**推送信息**/
    public static final String PUSH_STATE="push_state";

    public static final String BUTTON = "button";


    public static final String FINISH_ADD_SERVER = "finish_add_server";

    public static final String CHECK_VERSION = "check_version";

    public static final String LOGIN_CALLBACK = "login_callback";

    public static final String THIRDPART = "third_part";


    public static final String FLOATVIEW = "floatview";

    public static final String SDK_REGISTER = "sdk_register";

    public static final String SDK_INIT = "sdk_init";

    /**
     * As in EventKey, REVIEW_DIALOG carries "score_dialog".
     */
    public static final String REVIEW_DIALOG = "score_dialog";

    public static final String WEBVIEW = "webview";

    public static final String LOGIN_CACHE = "login_cache";

    /**
     * "badWord" is camelCase, matching EventKey.BADWORD rather than the snake_case style of most
     * names here.
     */
    public static final String BADWORD = "badWord";

    public static final String FIRST_PURCHASE = "first_purchase";


    public static final String SHOW_WINDOW = "show_window";

    public static final String USER_CENTER = "user_center";

    /**领取奖励事件**/
    public static final String GIFT_REWARD = "gift_reward";


    public static final String BIND_CALLBACK = "bind_callback";

    public static final String VIDEO_COMPRESS = "video_compress";

    public static final String UNDER_REQUIRED_AGE = "under_required_age";

    public static final String SDK_VERSION = "sdk_version";

    public static final String NETWORK = "network";

    public static final String COMPLAIN_DIALOG = "complain_dialog";

    public static final String PLAY_LICENSING = "play_licensing";

    public static final String PUSH_CLICK = "push_click";

    public static final String PUSH_DIALOG = "push_dialog";

    public static final String ADD_SERVER = "add_server";

    public static final String SAFETYNET_ATTESTATION = "safetynet_attestation";

    public static final String CONVERSION = "conversion";

    public static final String DEVICE_INFO = "device_info";




    public static final String CHECK_NETWORK = "check_network";
    /**
     * PURCHASE_SUCCESS ends in "_success", while GIFT_CARD_PURCHASE_SUCCESS,
     * PLAY_POINTS_PURCHASE_SUCCESS and PRE_REGISTER_SUCCESS end in "_succ". A suffix therefore
     * cannot be inferred from the constant name.
     */
    public static final String PURCHASE_SUCCESS = "purchase_success";
    public static final String PURCHASE_FAILED = "purchase_failed";
    public static final String GIFT_CARD_PURCHASE = "gift_card_purchase";
    public static final String GIFT_CARD_PURCHASE_SUCCESS = "gift_card_purchase_succ";

    public static final String PLAY_POINTS_PURCHASE_SUCCESS = "play_points_purchase_succ";

    public static final String PLAY_POINTS_PURCHASE = "play_points_purchase";

    /** 预注册 */
    public static final String PRE_REGISTER = "pre_register";

    /** 预注册成功 */
    public static final String PRE_REGISTER_SUCCESS = "pre_register_succ";

    /**
     * TAG, HOST and MSG hold plain words that also appear as keys: EventKey.TAG, ReportParams.HOST
     * and ReportParams.MSG carry the same strings.
     */
    public static final String TAG = "tag";

    public static final String HOST = "host";

    public static final String MSG = "msg";

    public static final String CAPTCHA_HTML_FAILED = "captcha_html_failed";
    public static final String CUSTOM_NET_DNS = "custom_net_dns";

    public static final String CUSTOM_NET_ERROR = "custom_net_error";


    public static final String ACTIVE_DAYS = "activeDays";

    public static final String INVITE = "invite";

    public static final String PLAY_TIME = "play_time";


    public static final String WEB_LOAD_TIME = "web_load_time";

    public static final String NET_DECRYPT_FAILED = "net_decrypt_failed";

    public static final String PRELOAD_WINDOW = "preload_window";

    public static final String CAPTCHA_VERIFY_CANCEL = "captcha_verify_cancel";

    public static final String CAPTCHA_VERIFY_FAILED = "captcha_verify_failed";

    /** 角色创建 */
    public static final String CREATE_CHARACTER = "create_character";

    /**
     * From here the constants are in ASCII order by name, and most repeat EventKey values.
     * NET_ENCRYPT_FAILED, SHOW_KOREA_PRIVACY, SHOW_KOREA_PRIVACY_LOGIN_DIALOG, UPDATE_DIALOG and
     * WEBVIEW_RETRY have no EventKey counterpart.
     */
    public static final String ADULT_AGE = "adult_age";
    public static final String APP_BACKGROUND = "app_background";
    public static final String APP_FOREGROUND = "app_foreground";
    public static final String GOOGLE = "google";
    public static final String NEED_PARENT_AGREEMENT_AGE = "need_parent_agreement_age";
    public static final String NET_ENCRYPT_FAILED = "net_encrypt_failed";
    public static final String ONE_DOLLAR = "one_dollar";
    public static final String PURCHASE = "purchase";
    public static final String REGISTER = "register";
    public static final String SHARE = "share";
    /**
     * Both Korea privacy constants send values unlike their names: "privacy_kr_dialog" and
     * "pre_loginview".
     */
    public static final String SHOW_KOREA_PRIVACY = "privacy_kr_dialog";
    public static final String SHOW_KOREA_PRIVACY_LOGIN_DIALOG = "pre_loginview";
    public static final String STORE = "store";
    public static final String UPDATE_DIALOG = "update_dialog";
    public static final String VISIT = "visit";
    public static final String WEBVIEW_RETRY = "webview_retry";
    public static final String WITHIN_DAYS_HIDE = "within_days_hide";
    public static final String WITHOUT_PARENT_AGREEMENT = "without_parent_agreement";
    public static final String WITH_PARENT_AGREEMENT = "with_parent_agreement";
}
