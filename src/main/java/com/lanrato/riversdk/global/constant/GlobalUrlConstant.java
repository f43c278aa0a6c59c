/*
 * Builds the platform's service base URLs and holds the relative endpoint paths used with them.
 * Each host getter joins the https scheme, a service prefix, and the runtime-set SLD and TLD,
 * ending with a slash. An endpoint path appended to a host gives a full URL, so SLD and TLD must
 * be set before any host is built.
 */
package com.lanrato.riversdk.global.constant;

import com.lanrato.riversdk.core.constant.CommonURLConstant;

public class GlobalUrlConstant extends CommonURLConstant {

    public static final String SEPARATOR = "/";
    
    public static final String COM = "com";
    public static final String GAMES37 = "37games";
    public static final String DOT = ".";

    /**
     * Set at runtime and read by every host getter; while unset, string concatenation puts the
     * text "null" into the host.
     */
    public static volatile String SLD;
    public static volatile String TLD;

    public static final String SCHEME = "https://";
    public static final String GPASSPORT = "gpassport";
    public static final String GSUPPORT = "gsupport";
    public static final String GABRES = "gabres";
    public static final String GFBAPPS = "gfbapps";
    public static final String GSTORE = "gstore";
    public static final String GEVENTS = "geventsapi";
    
    public static String getPassportHost() {
        return SCHEME + GPASSPORT + DOT + SLD + DOT + TLD + SEPARATOR;
    }
    
    public static String getSupportHost() {
        return SCHEME + GSUPPORT + DOT + SLD + DOT + TLD + SEPARATOR;
    }

    public static String getAbresHost() {
        return SCHEME + GABRES + DOT + SLD + DOT + TLD + SEPARATOR;
    }
    
    public static String getFBAppsHost() {
        return SCHEME + GFBAPPS + DOT + SLD + DOT + TLD + SEPARATOR;
    }

    public static String getStoreHost() {
        return SCHEME + GSTORE + DOT + SLD + DOT + TLD + SEPARATOR;
    }
    
    public static String getEventsHost() {
        return SCHEME + GEVENTS + DOT + SLD + DOT + TLD + SEPARATOR;
    }
    
    /**
     * GCOLLECTDATA is declared further down; as a compile-time constant it can be used here before
     * its declaration.
     */
    public static String getCollectDataHost() {
        return SCHEME + GCOLLECTDATA + DOT + SLD + DOT + TLD + SEPARATOR;
    }
    
    /**
     * Endpoint paths carry no leading slash because each host already ends with SEPARATOR; for
     * example getPassportHost() + SDK_LOGIN gives ".../login/sdk_login".
     */
    public static final String ISMOBILEOPEN2  = "isMobileOpen2";
    public static final String RIVER_SDK_EXECUTE = "river_sdk/execute";
    public static final String GAME_VERIFY = "game_verify";
    public static final String SDK_LOGIN = "login/sdk_login";
    public static final String FACEBOOK_LOGIN = "facebook/sdk_login";
    public static final String LINE_LOGIN = "line/sdk_login";
    public static final String NAVER_LOGIN = "naver/sdk_login";
    public static final String TWITTER_LOGIN = "twitter/sdk_login";
    public static final String GOOGLEPLAY_LOGIN = "google/sdk_login";

    /**
     * Each login provider has matching bind and unbind paths under the same prefix.
     */
    public static final String BIND_FACEBOOK = "facebook/sdk_bind";
    public static final String UNBUND_FACEBOOK = "facebook/sdk_unbind";

    public static final String BIND_LINE = "line/sdk_bind";
    public static final String UNBUND_LINE = "line/sdk_unbind";    
    
    public static final String BIND_GOOOGLE = "google/sdk_bind";
    public static final String UNBUND_GOOOGLE = "google/sdk_unbind";
    
    public static final String BIND_NAVER = "naver/sdk_bind";
    public static final String UNBUND_NAVER = "naver/sdk_unbind";    
    
    public static final String BIND_TWITTER = "twitter/sdk_bind";
    public static final String UNBUND_TWITTER = "twitter/sdk_unbind";

    public static final String SDKINIT = "sdkInit";

    public static final String VGMSERVICE = "service";
    public static final String VGMPRIVICY = "privicy";
    public static final String VNHTML = "vn.html";

    public static final String ADD_SERVER = "add_server";
    public static final String DIRLOGIN = "login/dirLogin";  //游客登录

    /**
     * 更新通知，版本检测
     */
    public static final String CHECK_VERSION = "startup_login_cv";

    public static final String SDK_REGISTER = "register/sdk_register";

    public static final String DIRECT_LOGIN = "direct_login";
    
    public static final String OPEN_TIMES = "game_message/open_times";
    public static final String COLLECT_TOKEN = "game_message/collect_token";

    public static final String GCOLLECTDATA = "gcollectdata";
    /**
     * Meant to be appended to getCollectDataHost(), giving ".../ps.gif" on the gcollectdata host.
     */
    public static final String COLLECT_DATA = "ps.gif";

    public static final String PULL = "webview_op/pull"; //Pull URL from Server

    public static final String GOOGLE_PLAY_SUBMIT = "google_play/submit";
    public static final String GOOGLEPLAY_DELIVER = "google_play/callback";
    /**
     * The Google Play and ONE store payment flows each use a submit path and a delivery callback
     * path.
     */
    public static final String ONESTORE_SUBMIT = "one_store/submit";
    public static final String ONESTORE_DELIVER = "one_store/callback_v5";

    /**
     * 用户切换游戏前需要的验证码
     */
    public static final String MIGRATE_CODE = "migrate_code";

    /**
     * 请求FAQ的网站地址
     */
    public static final String FAQ = "platform/support.html#/mylist";

    /**
     * 请求用户中心的地址
     */
    public static final String USERCENTER = "platform/passport.html#/home";

    /**
     * 请求隐私协议的地址
     */
    public static final String PRIVACY = "center/servicePrivicy/privicy";

    /**
     * 请求用户条款
     */
    public static final String TERMS = "center/servicePrivicy/service";

    /**
     * 找回密码的地址
     */
    public static final String FIND_PWD = "platform/passport.html#/findPwd";

    /**
     * 约定安装地址
     */
    public static final String INSTALL_SERVICE = "platform/passport.html#/installService";
    public static final String INSTALLINFO = "install_info";

    /**
     * 商店页面地址
     */
    public static final String STORE_SELECT = "platform/store.html#/select";
    /**
     * Pairs with STORE_SELECT on the same store page, differing only in the fragment.
     */
    public static final String STORE_PAY = "platform/store.html#/pay";
}
