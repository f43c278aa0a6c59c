/*
 * Collects the string keys used to read fields from the server's JSON callbacks. They cover the
 * response envelope (code, data, msg), purchase identifiers, and login and binding details for
 * each third-party account type. They also cover function-list configuration and red-point display
 * flags. The constants carry no logic: callers pass them to JSON getters, so each value must match
 * the server's spelling and case exactly.
 */
package com.lanrato.riversdk.core.constant;

/**
 * 定义Server回调json协议数据的所有可能用到的Key
 */

public class ServerCallbackKey {
    /**
     * The envelope keys are lowercase while most payload keys are uppercase, so the casing of a
     * value cannot be inferred from its field name.
     */
    public static final String CODE = "code";
    public static final String DATA = "data";
    public static final String MESSAGE = "msg";
    public static final String PRODUCTID = "productId";
    public static final String REQUESTID = "requestId";
    public static final String ORDERID = "orderId";
    public static final String MERCHANTNAME = "merchantName";
    public static final String UID = "UID";
    public static final String LOGIN_TOKEN = "LOGIN_TOKEN";
    public static final String LOGIN_ACCOUNT = "LOGIN_ACCOUNT";
    /**
     * This key is lowercase "result", while BINDING_RESULT further down is uppercase "RESULT".
     * JSON keys are case-sensitive, so the two constants read different fields.
     */
    public static final String RESULT="result";
    public static final String ANDROID_TERMS_STATE="ANDROID_TERMS_STATE";//是否显示最新的服务协议
    public static final String ANDROID_STATE="ANDROID_STATE";
    public static final String ZA_STATE="ZA_STATE";//是否使用新的防沉迷系统
    public static final String VERSION="version";
    public static final String SIGN="sign";

    public static final String DEVICE="device";

    public static final String ERROR_CODE="ERROR_CODE";



    public static final String GAME_ID="GAME_ID";
    public static final String IS_BINDING="IS_BINDING";
    public static final String RULE_STYLE="RULE_STYLE";
    public static final String GAME_TOKEN="GAME_TOKEN";
    public static final String USER_TYPE="USER_TYPE";
    public static final String BINDING_USER="BINDING_USER";

    public static final String HAS_RED_POINT="HAS_RED_POINT";//是否有红点
    public static final String TIMESTAMP = "TIMESTAMP";
    public static final String SID = "SID";//返回 SID
    public static final String PID = "PID";//返回 PID


    public static final String SHOW_RED_POINT="SHOW_RED_POINT";//是否显示红点


    public static final String FUNCTION_CONFIG_ID="FUNCTION_CONFIG_ID";//list集合里的功能id

    public static final String ROLE_LEVEL_LIMIT="ROLE_LEVEL_LIMIT";


    /**
     * This has the same value "ID" as the ID constant below, so either one reads the identical
     * field from a function-list item.
     */
    public static final String FUN_ID="ID";//功能id
    public static final String FUNCTION_LISTS="function_lists";//后台配置列表
    public static final String FUNCTION_TYPE="FUNCTION_TYPE";//功能跳转的方式
    public static final String FUNCTION_NAME="FUNCTION_NAME";//按钮的项目名
    public static final String DOWNLOAD_URL="DOWNLOAD_URL";//下载地址
    public static final String UPDATE="UPDATE";//是否更新
    /**
     * This duplicates FUN_ID, and changing one without the other would make them read different
     * fields.
     */
    public static final String ID="ID" ;
    public static final String FORWARD_LINK="FORWARD_LINK";//跳转连接
    public static final String FUNCTION_OPEN="FUNCTION_OPEN";//页面跳动的方式
    public static final String FUNCTION_ICON="FUNCTION_ICON";//页面跳动图标
    public static final String WEB_VIEW_TOKEN="WEB_VIEW_TOKEN";//页面跳动token

    public static final String EMAIL="EMAIL";
    public static final String FB_NAME="FB_NAME";//脸谱登入邮箱信息
    public static final String FB_ACCOUNT="FB_ACCOUNT";//脸谱id信息

    public static final String LINE_NAME="LINE_NAME";//line登入邮箱信息
    public static final String LINE_ACCOUNT="LINE_ACCOUNT";//line登入id信息

    public static final String NAVER_NAME="NAVER_NAME";//naver登入邮箱信息
    public static final String NAVER_ACCOUNT="NAVER_ACCOUNT";//naver登入id信息

    public static final String GP_NAME="GP_NAME";//google登入邮箱信息
    public static final String GP_ACCOUNT="GP_ACCOUNT";//google登入ID信息

    public static final String TW_NAME="TW_NAME";//Tw登入邮箱信息
    public static final String TW_ACCOUNT="TW_ACCOUNT";//Tw登入ID信息

    /**
     * There is one flag per provider, matching the NAME and ACCOUNT key pairs above for that
     * provider.
     */
    public static final String IS_BIND_FB="IS_BIND_FB";//是不是FB登入
    public static final String IS_BIND_GP="IS_BIND_GP";//是不是谷歌登入
    public static final String IS_BIND_LINE="IS_BIND_LINE";//是不是line登入
    public static final String IS_BIND_NAVER="IS_BIND_NAVER";//是不是naver登入
    public static final String IS_BIND_TW="IS_BIND_TW";//是不是Tw登入

    /**
     * This key is lowercase, like sdk_icon and function_lists, unlike the surrounding uppercase
     * keys.
     */
    public static final String SDK_STATE="sdk_state";//判断是否进入小SDK，
    public static final String SDK_ICON="sdk_icon";//logo图标

    public static final String BINDING_RESULT="RESULT";//是否绑定

    public static final String ISLAST="ISLAST";//是否最后一页

    public static final String ISLOGOUT="ISLOGOUT";//是否注销

    public static final String DISPLAY_NAME="DISPLAY_NAME";
    public static final String ACTIVITY_ID="ACTIVITY_ID";//渲染红点id

    public static final String SHOW_RED_TIME="SHOW_RED_TIME";//红点持续时间

    /**
     * These are four separate token fields, told apart only by their final letter.
     */
    public static final String TOKEN_U = "token_u";
    public static final String TOKEN_V = "token_v";
    public static final String TOKEN_D = "token_d";
    public static final String TOKEN_Z = "token_z";


    /**
     * This key is camel-case like productId and orderId, following the purchase-style naming
     * rather than the uppercase account keys.
     */
    public static final String EXTRESERVED = "extReserved";//扩展字段


}
