/*
 * Keys for locally saved SDK state. They cover the login session and account, role and server,
 * language and locale, deeplink and pre-registration flags, the push token and Google Play id,
 * resource lists, permission-dialog history and payment parameters. Callers that use the same
 * constant read and write the same entry.
 */
package com.lanrato.riversdk.core.model;

/**
 * @Description:SharePreference的key值
 */

public class SharePreferenceKey {

    /**
     * Each value is the literal key string, not the constant name. Changing a value, even to fix
     * its spelling, stops lookups from matching entries that were saved under the old string.
     */
    public static final String PREF_THRID_PLATFORM = "PREF_THRID_PLATFORM";
    public static final String PREF_CUR_USERTYPE = "PREF_CUR_USERTYPE";
    public static final String PREF_LOGON_STATUS = "PREF_LOGON_STATUS";
    public static final String PREF_USERID = "PREF_USERID";
    public static final String PREF_BINDINGUSER = "PREF_BINDINGUSER";
    public static final String PREF_ISBIND = "PREF_ISBIND";
    public static final String PREF_GAME_TOKEN = "PREF_GAME_TOKEN";
    public static final String PREF_LOGIN_TOKEN = "PREF_LOGIN_TOKEN";
    public static final String PREF_LOGIN_TIMESTAMP = "PREF_LOGIN_TIMESTAMP";
    public static final String PREF_LOGINACCOUNT = "PREF_LOGINACCOUNT";
    public static final String PREF_ACCOUNTS = "PREF_ACCOUNTS";
    public static final String PREF_PWD = "PREF_PWD";
    public static final String PREF_SERVER_CODE = "PREF_SERVER_CODE";
    public static final String PREF_ROLE_NAME = "PREF_ROLE_NAME";
    public static final String PREF_ROLE_ID = "PREF_ROLE_ID";
    public static final String PREF_ROLE_LEVEL = "PREF_ROLE_LEVEL";
    /**
     * The value differs from the constant name: entries are kept under "PREF_LOG_STATUS". Code
     * that builds the key from the name "PREF_LOG_MODE" will not find them, so use this constant.
     */
    public static final String PREF_LOG_MODE = "PREF_LOG_STATUS";
    public static final String PREF_HTML_LIST = "PREF_HTML_LIST";

    public static final String PREF_APPLANGUAGE = "PREF_APPLANGUAGE";
    public static final String PREF_APP_LOCALE = "PREF_APP_LOCALE";
    public static final String PREF_DEEPLINK_FLAG = "PREF_DEEPLINK_FLAG";
    /**
      * Pre-Register
      */
    public static final String PREF_IS_FROM_PRE_REGISTER = "PREF_IS_FROM_PRE_REGISTER";
    public static final String PREF_IS_GET_PRE_REGISTER_REWEARD = "PREF_IS_GET_PRE_REGISTER_REWEARD";
    /**
     * AutoLogon
     */
    public static final String PREF_AUTO_LOGON_FLAG = "PREF_AUTO_LOGON_FLAG";
    /**
     * 首次登录
     */
    public static final String PREF_FIRST_LOGON_FLAG = "PREF_FIRST_LOGON_FLAG";
    public static final String PREF_FIRST_PURCHASE = "PREF_FIRST_PURCHASE";//玩家第一次充值的标志位
    public static final String PREF_DEEPLINK_URL = "PREF_DEEPLINK_URL";
    public static final String PREF_FCM_TOKEN = "PREF_FCM_TOKEN";//FCM token,服务端进行推送时使用
    public static final String PREF_GPID = "PREF_GPID";//google play Id
    /**
     * 横竖屏方向
     */
    public static final String PREF_SCREEN_ORIENTATION = "PREF_SCREEN_ORIENTATION";
    public static final String PREF_NOTIFICATION_DATA = "PREF_NOTIFICATION_DATA";
    public static final String PREF_UPGRADE_BILL = "PREF_UPGRADE_BILL";
    public static final String PREF_RESOURCE_LIST = "PREF_RESOURCE_LIST";//资源列表
    public static final String PREF_RESOURCE_VERSION = "PREF_RESOURCE_VERSION";//资源版本
    public static final String PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT = "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT";//上一次显示权限对话框的次数
    public static final String PREF_LAST_SHOW_PERMISSION_DIALOG_TIME = "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME";//上一次显示权限对话框的时间
    /**
     * 支付用参数
     */
    public static final String PREF_ORDERID = "PREF_ORDERID";
    public static final String PREF_CP_ORDERID = "PREF_CP_ORDERID";
    public static final String PREF_REMARK = "PREF_REMARK";
    public static final String PREF_PRODUCTID = "PREF_PRODUCTID";
    public static final String PREF_THRIDPAYMENT_STATUS = "PREF_THRIDPAYMENT_STATUS";
    public static final String PREF_USERNAME = "PREF_USERNAME";
    public static final String PREF_USERTYPE = "PREF_USERTYPE";
    //用来区分是支付接口还是商品活动礼包的接口
    public static final String PREF_PURCHASE_TYPE = "PREF_PURCHASE_TYPE";
}
