/*
 * Holds key strings for report parameter maps as public constants. Two nested classes,
 * PurchaseStage and LoginStage, hold stage values rather than keys. Nothing is computed here. Each
 * value is a compile-time constant inlined into callers, so a changed string reaches already-built
 * classes only after they are recompiled. Most keys are camelCase, but some are snake_case.
 */
package com.lanrato.riversdk.core.monitor.constants;

/**
 * 数据上报 所用的键值对
 */

public final class ReportParams {

    public static final String MAIN = "main";
    public static final String ROOT = "root";
    public static final String SPARE = "spare";
    public static final String STAGE = "stage";

    public static final String URL = "url";
    public static final String IS_ASYNC = "isAsync";

    public static final String OTHER_CODE = "otherCode";

    public static final String ERRORCODE = "errorCode";

    public static final String STATUSCODE = "statusCode";

    /**
     * 上报埋点事件的参数
     **/
    public static final String NAME = "name";

    public static final String TYPE = "type";

    public static final String KEY = "key";


    public static final String OPERATIONS = "operations";


    public static final String IS_ALLOW = "isAllow";

    public static final String CO_PURCHASE_TOKEN = "coPurchaseToken";

    public static final String EVENT_ID = "eventId";

    public static final String STAGE_ID = "stageId";

    public static final String FLOW_ID = "flowId";

    /**
     * "data_version" is snake_case while its neighbours are camelCase. Case style is not uniform
     * in this class, so values must be copied exactly.
     */
    public static final String DATA_VERSION = "data_version";

    public static final String USER_TYPE = "userType";

    public static final String ADBENABLED = "adbEnabled";

    public static final String CO_ORDER_ID = "coOrderId";

    public static final String SDK_ORDER_ID = "sdkOrderId";

    public static final String SDK_TRANS_ID = "sdkTransId";

    public static final String PRIVACY_DIALOG_TYPE = "privacyDialogType";

    public static final String PRODUCTID = "productId";


    public static final String DEVICE_BRAND = "device_brand";

    /**
     * Google服务能力相关参数
     **/
    public static final String GMSVERSION = "gmsVersion";

    public static final String EMULATOR = "emulator";

    /**
     * 上报事件参数
     **/
    public static final String EVENT_CODE = "eventCode";

    public static final String EVENT_NAME = "eventName";

    public static final String EVENT_VALUE = "eventValue";

    public static final String EVENT_KEY = "eventKey";

    public static final String DIALOG_TAG = "dialogTag";

    /**
     * The key string is exactly "faileldCount" as written. Code that compares against it must use
     * this constant or that exact spelling.
     */
    public static final String FAILED_COUNT = "faileldCount";


    public static final String GAMEVERSION = "gameVersion";


    public static final String POPUP_EVENT_VALUE = "popupEventValue";

    public static final String POPUP_EVENT = "popupEvent";

    public static final String POPUP_TCA_ACTION_ID = "popupTcaActionId";

    public static final String POPUPIDS = "popupIds";

    public static final String EVENT_REASON = "event_reason";

    public static final String STATUS = "status";

    /**
     * BUTTON "button" and HOST "host" carry the same strings as the same-named EventName
     * constants.
     */
    public static final String BUTTON = "button";

    public static final String VIPLEVEL = "vipLevel";

    public static final String HOST = "host";

    public static final String SEND_ID = "sendId";

    public static final String GAME_BALL = "game_ball";

    public static final String CONTENT = "content";

    public static final String POINTS = "points";

    public static final String DIAMONDS = "diamonds";

    public static final String MSG = "msg";

    public static final String ACTION_TYPE = "action_type";

    public static final String SHOW_TIMES_IN_A_DAY = "show_times_in_a_day";

    public static final String HIDE_DAYS = "hide_days";

    /**
     * USE_CACHE_REASON and CAPTCHA_APP_ID send the short keys "reason" and "appid", not words from
     * their constant names.
     */
    public static final String USE_CACHE_REASON = "reason";

    public static final String CAPTCHA_APP_ID = "appid";

    /**
     * The cache constants carry no cache prefix in their values; CACHE_UID, for example, sends
     * just "uid".
     */
    public static final String CACHE_TIME = "cacheTime";
    public static final String CACHE_OFFLINE_LOGIN = "offlineLogin";
    public static final String CACHE_LOGIN_TYPE = "loginType";
    public static final String CACHE_LOGIN_TOKEN = "loginToken";
    public static final String CACHE_UID = "uid";

    public static final String SDK_BTN_ID = "sdk_btn_id";

    /**
     * Each value is the constant name in lower case. The constants form start/end pairs for nine
     * purchase steps, from init through deliver.
     */
    public static final class PurchaseStage {
        public static final String INIT_START = "init_start";
        public static final String INIT_END = "init_end";
        public static final String QUERY_PRODUCT_START = "query_product_start";
        public static final String QUERY_PRODUCT_END = "query_product_end";
        public static final String GET_ORDERID_START = "get_orderid_start";
        public static final String GET_ORDERID_END = "get_orderid_end";
        public static final String INAPP_PURCHASE_START = "inapp_purchase_start";
        public static final String INAPP_PURCHASE_END = "inapp_purchase_end";
        public static final String CONSUME_START = "consume_start";
        public static final String CONSUME_END = "consume_end";
        public static final String ACKNOWLEDGE_START = "acknowledge_start";
        public static final String ACKNOWLEDGE_END = "acknowledge_end";
        public static final String QUERY_PURCHASE_START = "query_purchase_start";
        public static final String QUERY_PURCHASE_END = "query_purchase_end";
        public static final String RESUPPLY_START = "resupply_start";
        public static final String RESUPPLY_END = "resupply_end";
        public static final String DELIVER_START= "deliver_start";
        public static final String DELIVER_END= "deliver_end";

    }

    /**
     * 登录流程的埋点值
     */
    public static final class LoginStage {
        /**
         * As in PurchaseStage, each value is the lower-cased constant name. These five login steps
         * have no start/end pairing.
         */
        public static final String SHOW_PRIVACY_DIALOG = "show_privacy_dialog";
        public static final String LOGIN_START = "login_start";
        public static final String THIRD_AUTH = "third_auth";
        public static final String REQUEST_LOGIN_API = "request_login_api";
        public static final String LOGIN_VIEW = "login_view";
    }
}
