package com.lanrato.riversdk.core.model;

/**
 * 渠道或者打包工具时配置
 */
public final class SDKConfigKey {

    /**
     * Each constant's value is also the name of the string resource that SDKParamsIniter reads.
     * The constants are found by reflection on this class's full name. Renaming the class or
     * package, or changing a value, changes what gets loaded.
     */
    public static final String APPFLYER_KEY = "APPFLYER_KEY";         // appsflyer 的 app_key 和 checksum 的 key
    public static final String ADWORDS_APP_INSTALL_VALUE = "ADWORDS_APP_INSTALL_VALUE"; // Google re-marketing 安装转换ID
    public static final String ADWORDS_APP_INSTALL_LABEL = "ADWORDS_APP_INSTALL_LABEL"; // Google re-marketing 安装转换Label
    public static final String ADWORDS_APP_ID = "ADWORDS_APP_ID";     // Google app id
    public static final String ADWORDS_PURCHASE_LABEL = "ADWORDS_PURCHASE_LABEL"; // Google re-marketing 购买转换Label

    public static final String CHARTBOOST_APP_SIGNATURE = "CHARTBOOST_APP_SIGNATURE"; // CHARTBOOST APP Signature

    public static final String CHARTBOOST_APP_ID = "CHARTBOOST_APP_ID";               // CHARTBOOST App ID

    public static final String FACEBOOK_APP_ID = "FACEBOOK_APP_ID";                   // Face book的appId

    public static final String INMOBI_APP_ID = "INMOBI_APP_ID";

    public static final String ADJUST_APP_TOKEN = "ADJUST_APP_TOKEN";                   // ADJUST_APP_TOKEN

    public static final String GA_USER_ID = "GA_USER_ID";                             // GA配置

    public static final String GAMECODE = "GAMECODE";                                 // 游戏编码

    public static final String PTCODE = "PTCODE";                                     // 发行方式编号

    public static final String SECRETKEY = "SECRETKEY";                               // 日志签名key

    public static final String RSA_SECRETKEY = "RSA_SECRETKEY";                       // 新日志签名key

    public static final String PASSPORTKEY = "PASSPORTKEY";                           // 登录业务方签名key

    public static final String LANGUAGE = "LANGUAGE";                                 // 多语言

    public static final String LOCATION = "LOCATION";

    public static final String PRODUCTID = "PRODUCTID";                               // 产品ID

    public static final String USER_MODE = "USER_MODE";                               // 用户模式配置

    /**
     * Any new public String constant here is picked up by initSdkConfig without other changes. Add
     * it to IMPORTANT_CONFIG as well if an empty value should trigger a reload.
     */
    public static final String GOOGLE_API_KEY = "GOOGLE_API_KEY"; // google apiKey

    public static final String ONESTORE_APPID = "ONESTORE_APPID"; // onestore app id

    public static final String ONESTORE_API_KEY = "ONESTORE_API_KEY"; // onestore app key

    public static final String PURCHASE_MODE = "PURCHASE_MODE"; // 内购方式
}
