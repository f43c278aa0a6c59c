/*
 * Collects the key strings for the SDK's saved values, grouped loosely into purchase, login and
 * account, deep link, notification, resource, upload and log-report data. As interface fields they
 * are all implicitly public static final, so any class can read them as PrefKeys.X or inherit them
 * by implementing the interface. The string, not the constant name, is the key, and many differ:
 * PREF_USER_ID is "PREF_USERID" and PREF_IS_BIND is "PREF_ISBIND". Code must therefore use the
 * constants rather than spell out the names.
 */
package com.lanrato.riversdk.core.model;

public interface PrefKeys {

    String PREF_PRODUCT_ID = "PREF_PRODUCTID"; // 商品ID

    String PREF_ORDER_ID = "PREF_ORDERID"; // 订单Id

    String PREF_REMARK = "PREF_REMARK"; // 透传参数

    String PREF_PURCHASE_TYPE = "PREF_PURCHASE_TYPE"; // 上次充值方式

    /**
     * The key string differs from the constant name ("PREF_THRIDPAYMENT_STATUS"). Keep it as
     * written: a changed string is a different key, and values saved under the old one would no
     * longer be found.
     */
    String PREF_THIRD_PAYMENT_STATUS = "PREF_THRIDPAYMENT_STATUS"; // true false

    String PREF_UPGRADE_BILL = "PREF_UPGRADE_BILL"; // 是否是补单标志

    String PREF_FIRST_PURCHASE = "PREF_FIRST_PURCHASE"; // 是否是首次购买

    /**
     * Here too the string ends in "REWEARD" rather than following the constant name, and the same
     * rule holds: the string is the key.
     */
    String PREF_IS_GET_PRE_REGISTER_REWARD = "PREF_IS_GET_PRE_REGISTER_REWEARD";

    String PREF_IS_FROM_PRE_REGISTER = "PREF_IS_FROM_PRE_REGISTER";

    /**
     * Unlike its neighbours, this key starts with "PRE_" rather than "PREF_", in both the name and
     * the string.
     */
    String PRE_STORE_PURCHASE_DATA = "PRE_STORE_PURCHASE_DATA";

    String PREF_APP_LOCALE = "PREF_APP_LOCALE"; // app当前语言设置

    String PREF_APP_LANGUAGE = "PREF_APPLANGUAGE"; // app语言选择

    String PREF_FIRST_LOGON_FLAG = "PREF_FIRST_LOGON_FLAG"; // 第一次登录

    String PREF_DEEPLINK_FLAG = "PREF_DEEPLINK_FLAG"; // DeepLink仅处理一次标识

    String PREF_DEEPLINK_URL = "PREF_DEEPLINK_URL"; // DeepLink只url链接

    String PREF_THIRD_PLATFORM = "PREF_THRID_PLATFORM"; // 第三方登录的

    String PREF_LOG_STATUS = "PREF_LOG_STATUS";

    String PREF_FCM_TOKEN = "PREF_FCM_TOKEN"; // FCM Token

    String PREF_LAST_SHOW_PERMISSION_DIALOG_TIME = "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME"; // 上一次权限申请弹窗时间

    String PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT = "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT"; // 本版本已经弹过多少次权限申请弹窗

    String PREF_NOTIFICATION_DATA = "PREF_NOTIFICATION_DATA";

    String PREF_CONDITION_EVENT = "PREF_CONDITION_EVENT"; // 缓存条件触发事件

    String PREF_RESOURCE_VERSION = "PREF_RESOURCE_VERSION";

    String PREF_RESOURCE_LIST = "PREF_RESOURCE_LIST";

    String PREF_HTML_LIST = "PREF_HTML_LIST";

    String PREF_SCREEN_ORIENTATION = "PREF_SCREEN_ORIENTATION"; // 游戏方向属性

    /**
     * PREF_USER_ID and PREF_FIRST_USER_ID below are separate keys, "PREF_USERID" and
     * "PREF_FIRST_USERID", so writing one never changes the other.
     */
    String PREF_USER_ID = "PREF_USERID";

    String PREF_REVIEW_CONFIG_VERSION = "PREF_REVIEW_CONFIG_VERSION";

    String PREF_FIRST_USER_ID = "PREF_FIRST_USERID";

    String PREF_REVIEW_CONFIG = "PREF_REVIEW_CONFIG";

    String PREF_FIRST_LOGIN_ACCOUNT = "PREF_FIRST_LOGINACCOUNT";

    String PREF_UPLOAD_ID = "PREF_UPLOAD_ID";

    String PREF_LOGIN_ACCOUNT = "PREF_LOGINACCOUNT";

    String PREF_UPLOAD_TOKEN = "PREF_UPLOAD_TOKEN";

    String PREF_USERNAME = "PREF_USERNAME";

    String PREF_UPLOAD_FINISHED_PARTS = "PREF_UPLOAD_FINISHED_PARTS";

    String PREF_PWD = "PREF_PWD"; // 登录密码

    String PREF_FIREBASE_REPORT_STATUS = "PREF_FIREBASE_REPORT_STATUS"; // Firebase上报渠道信息成功状态

    String PREF_IS_BIND = "PREF_ISBIND"; // 是否绑定账号

    String PREF_LAST_POPUP_TIME = "PREF_LAST_POPUP_TIME";

    String PREF_CURRENT_USER_TYPE = "PREF_CUR_USERTYPE";

    String PREF_HIDE_DAYS = "PREF_HIDE_DAYS"; // 隐藏弹窗的天数

    String PREF_USER_TYPE = "PREF_USERTYPE"; // 用户的类型

    String PREF_WINDOW_SHOW_NUM_IN_DAY = "PREF_WINDOW_SHOW_NUM_IN_DAY"; // 每天的展示窗口数量

    String PREF_BINDING_USER = "PREF_BINDINGUSER"; // 用户已绑定账号

    String PREF_CUSTOM_DIALOG_RULE = "PREF_CUSTOM_DIALOG_RULE"; // 自定义弹窗规则

    String PREF_AUTO_LOGON_FLAG = "PREF_AUTO_LOGON_FLAG"; // 设置自动登录标识

    /**
     * Like PRE_STORE_PURCHASE_DATA it has no PREF_ prefix, and its string ends in INFORMATION
     * where the name ends in INFO.
     */
    String LAST_TIME_REPORT_DEVICE_INFO = "LAST_TIME_REPORT_DEVICE_INFORMATION"; // 每天上报频率控制KEY

    String PREF_LOGON_STATUS = "PREF_LOGON_STATUS"; // 登录状态

    String PREF_API_HOSTS = "PREF_API_HOSTS";

    String PREF_ACCOUNTS = "PREF_ACCOUNTS";

    String PREF_BRAND_HOST = "PREF_BRAND_HOST";

    String PREF_LOGIN_TOKEN = "PREF_LOGIN_TOKEN";

    String PREF_DMM_GAMESID = "PREF_DMM_GAMESID";

    String PREF_GAME_TOKEN = "PREF_GAME_TOKEN";

    String PREF_DMM_GAMESID_SIGNATURE = "PREF_DMM_GAMESID_SIGNATURE";

    String PREF_AUTH_LOGIN = "PREF_AUTH_LOGIN";

    String PREF_CLIPBOARDED_FLAG = "PREF_CLIPBOARDED_FLAG";

    String PREF_AUTOLOGIN_V2 = "PREF_AUTOLOGIN_V2"; // Auto login V2 标识

    String PREF_DMA_AGREEMENT_STATE = "PREF_DMA_AGREEMENT_STATE";

    String PREF_LOGIN_TIMESTAMP = "PREF_LOGIN_TIMESTAMP"; // 存储最后登录时间戳

    // log report
    String PREF_PRE_UID = "PREF_PRE_UID"; // 上次上报登录时的UserId

    String PREF_SERVER_CODE = "PREF_SERVER_CODE"; // 上次上报登录时的serverCode

    String PREF_ROLE_ID = "PREF_ROLE_ID"; // 上次上报登录时的roleId

    String PREF_ROLE_NAME = "PREF_ROLE_NAME"; // 上次上报登录时的roleName

    String PREF_ROLE_LEVEL = "PREF_ROLE_LEVEL"; // 上次上报登录时的roleLevel

    String PREF_GPID = "PREF_GPID";

    String PREF_CUSTOM_USER_ID = "PREF_CUSTOM_USERID"; // 自定义透传标识

    String PREF_APPS = "PREF_APPS"; // APP 的信息列表

    String PREF_CP_ORDER_ID = "PREF_CP_ORDERID"; // CP OrderId

}
