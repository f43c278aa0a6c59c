/*
 * Maps error codes to Chinese troubleshooting text shown when an SDK operation fails. Each guide
 * string is a constant, and a static initializer pairs it with an integer code from
 * ServerResponseCode in a SparseArray that callers query by code. The array is filled once, when
 * the class is first loaded, so it holds whatever values the response-code fields have at that
 * moment.
 */
package com.lanrato.riversdk.core.constant;

import android.util.SparseArray;

/**
 *SDK异常失败界面提示信息及引导
 */

public class SDKErrorGuideInfos {

    public static final String GUESS_LOGIN_EXCEPTION =
            "请检查手机是否装有谷歌框架";

    public static final String GOOGLE_NETWORK_EXCEPTION =
            "请检查网络状态";

    public static final String GOOGLE_INIT_EXCEPTION =
            "请使用装有谷歌框架的手机并且在设置中检查谷歌账号是否登录";

    /**
     * The numbered steps are separated by newlines, so whatever renders this text must allow
     * multiple lines.
     */
    public static final String GOOGLE_RESPONSE_EXCEPTION =
            "1、检查网络是否翻墙\n"
                    + "2、Google Play商店是否能正常打开\n"
                    + "3、询问运营应用是否已发布";

    public static final String GOOGLE_PRODUCT_UNCONSUME_EXCEPTION =
            "商品未被消耗，请联系sdk技术解决";

    public static final String GOOGLE_ACTIVITY_SHOW_EXCEPTION =
            "请前往设置在Google Play商店的权限设置中允许后台弹出界面";

    public static final String GOOGLE_PURCHASE_QUERY_EXCEPTION =
            "请联系运营，确保商品项已在谷歌后台录入";

    public static final String GOOGLE_SIGN_VERIFY_EXCEPTION =
            "google支付key错误，请联系sdk技术解决";

    /**
     * The pieces are concatenated into one string, and only the first three end with a newline, so
     * step 3 and the sentences after it form a single line.
     */
    public static final String GAME_INFO_EXCEPTION =
            "联系运营确认\n"
            +"1、手游游戏后台查询是否录入游戏信息\n"
            +"2、手游游戏后台查询是否录入游戏服信息\n"
            +"3、查询录入的信息是否和请求的信息一致。" +
            "可以通过抓包工具查看请求的信息，或者通过手游金流后台的充值异常数据查询模块，" +
            "查询最近的异常信息，这个功能可以查看到报错的请求信息。";

    public static final String PURCHASE_CLOSE_EXCEPTION =
            "联系运营\n"
            +"1、手游游戏后台查询游戏信息是否设置关闭充值，并开启。\n" +
                    "2、手游游戏后台查询游戏服务器信息是否设置关闭充值，并开启。";

    public static final String ROLE_VERIFY_EXCEPTION =
            "1、联系运营从手游金流后台的客服系统模块下的验证玩家角色的功能，确定该帐号是否正确返回角色信息。\n"
            +"2、开发商需要自行检查角色验证接口";

    public static final String SIGN_VERIFY_EXCEPTION =
            "签名验证错误，请确保公钥正确，具体联系37服务端技术同事";

    public static final String APP_INFO_EXCEPTION =
            "1、请确认使用我方提供的包名\n"
            +"2、请联系运营检查app包名是否与后台匹配";

    public static final String INTERNAL_EXCEPTION = "请联系金流同事解决";

    /**
     * This map is public and mutable, so any caller can add or overwrite entries. SparseArray.get
     * returns null for a code with no entry, such as IP_BLACK_LIST_EXCEPTION, so callers looking
     * up a code need a fallback.
     */
    public static SparseArray<String> mGuideInfos = new SparseArray<>();

    static {
        // The thirteen codes registered here are all distinct, so no put overwrites another. A new
        // code whose value collides with an existing one would silently replace that code's text.
        mGuideInfos.put(ServerResponseCode.GOOGLE_BILLING_UNAVAILBLE_EXCEPTION, GOOGLE_INIT_EXCEPTION);
        mGuideInfos.put(ServerResponseCode.GOOGLE_RESPONSE_EXCEPTION, GOOGLE_RESPONSE_EXCEPTION);
        mGuideInfos.put(ServerResponseCode.GOOGLE_PRODUCT_UNCONSUME_EXCEPTION, GOOGLE_PRODUCT_UNCONSUME_EXCEPTION);
        mGuideInfos.put(ServerResponseCode.GOOGLE_ACTIVITY_SHOW_EXCEPTION, GOOGLE_ACTIVITY_SHOW_EXCEPTION);
        mGuideInfos.put(ServerResponseCode.GOOGLE_SIGN_VERIFY_EXCEPTION, GOOGLE_SIGN_VERIFY_EXCEPTION);
        mGuideInfos.put(ServerResponseCode.PURCHASE_QUERY_EXCEPTION, GOOGLE_PURCHASE_QUERY_EXCEPTION);

        mGuideInfos.put(ServerResponseCode.GAME_INFO_EXCEPTION, GAME_INFO_EXCEPTION);
        mGuideInfos.put(ServerResponseCode.ROLE_VERIFY_EXCEPTION, ROLE_VERIFY_EXCEPTION);
        mGuideInfos.put(ServerResponseCode.PURCHASE_CLOSE_EXCEPTION, PURCHASE_CLOSE_EXCEPTION);
        mGuideInfos.put(ServerResponseCode.INTERNAL_EXCEPTION, INTERNAL_EXCEPTION);
        mGuideInfos.put(ServerResponseCode.GUESS_LOGIN_EXCEPTION, GUESS_LOGIN_EXCEPTION);
        mGuideInfos.put(ServerResponseCode.APP_INFO_EXCEPTION, APP_INFO_EXCEPTION);
        mGuideInfos.put(ServerResponseCode.SIGN_VERIFY_EXCEPTION, SIGN_VERIFY_EXCEPTION);

    }

}
