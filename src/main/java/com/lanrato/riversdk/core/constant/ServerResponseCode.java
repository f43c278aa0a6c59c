/*
 * Defines the integer codes that identify SDK failures, both those returned by the server and
 * those raised locally. SDKErrorGuideInfos uses them as keys for its guide text.
 */
package com.lanrato.riversdk.core.constant;

/**
 * 定义服务器返回错误码，以及本地发生的错误码
 *
 */

public class ServerResponseCode {
    /**
     * These fields are not final, so SDKErrorGuideInfos captures their values once when it loads.
     * Reassigning a field later does not update that lookup table.
     */
    public static int GOOGLE_BILLING_UNAVAILBLE_EXCEPTION = 3; //客户端支付没启动服务
    public static int GOOGLE_RESPONSE_EXCEPTION = 6;
    public static int GOOGLE_PRODUCT_UNCONSUME_EXCEPTION = 7; //订单未被消耗
    public static int GOOGLE_ACTIVITY_SHOW_EXCEPTION = -1002;
    public static int GOOGLE_SIGN_VERIFY_EXCEPTION = -1003;//google支付key错误

    //商品查询错误
    public static int PURCHASE_QUERY_EXCEPTION = 10004;


    public static int GAME_INFO_EXCEPTION = 120001;

    public static int ROLE_VERIFY_EXCEPTION = 120002;

    public static int PURCHASE_CLOSE_EXCEPTION = 120010;

    public static int INTERNAL_EXCEPTION= 121000;

    //猜你喜欢游戏登录界面,本地的未登录的错误响应码
    public static int GUESS_LOGIN_EXCEPTION = -400006;

    //APP信息错误，请确认使用我方提供的包名
    public static int APP_INFO_EXCEPTION = -100107;

    //签名验证错误，请确保公钥正确
    public static int SIGN_VERIFY_EXCEPTION = -100005;

    //IP在黑名单
    public static int IP_BLACK_LIST_EXCEPTION = -100007;

}
