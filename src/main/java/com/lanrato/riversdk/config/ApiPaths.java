/*
 * Lists the relative server paths, web page routes and plain identifiers used by the SDK, on top
 * of the constants inherited from ApiEndpoints. Interface fields are implicitly public static
 * final, so each is a compile-time string constant. Most paths have no leading slash, but the
 * completion page and the DMA page do. Page values ending in a fragment such as #/findPwd select a
 * view inside one HTML page.
 */
package com.lanrato.riversdk.config;

import com.lanrato.riversdk.core.constant.ApiEndpoints;

/**
 * Implementing or referencing this interface exposes both these constants and those of
 * ApiEndpoints.
 */
public interface ApiPaths extends ApiEndpoints {
    /**
     * The spelling is part of the value; changing it changes the path requested, and the
     * servicePrivicy paths below use the same spelling.
     */
    String PRIVACY_SHORT_PATH = "privicy";
    String SERVICE_PATH = "service";
    String INSTALL_INFO_PATH = "install_info";
    /**
     * Distinct from direct_login below: this one sits under login/, the other is a bare segment.
     */
    String DIR_LOGIN_PATH = "login/dirLogin";
    String ADD_SERVER_PATH = "add_server";
    /**
     * 官方客服
     */
    String OFFICIAL_SUPPORT_PAGE = "platform/officialSupport.html";
    /**
     * 直接登录
     */
    String DIRECT_LOGIN_PATH = "direct_login";
    String STARTUP_LOGIN_CV_PATH = "startup_login_cv";
    /**
     * 注册
     */
    String SDK_REGISTER_PATH = "register/sdk_register";
    String GAME_VERIFY_PATH = "game_verify";
    /**
     * 登录接口
     */
    String SDK_LOGIN_PATH = "login/sdk_login";
    /**
     * Shares the center/servicePrivicy/ prefix with the privacy policy path; only the last segment
     * differs.
     */
    String SERVICE_AGREEMENT_PATH = "center/servicePrivicy/service";

    /**
     * facebook 登录
     */
    String FACEBOOK_LOGIN_PATH = "facebook/sdk_login";
    String PRIVACY_POLICY_PATH = "center/servicePrivicy/privicy";
    /**
     * facebook 登录接口 v2
     */
    String FACEBOOK_LOGIN_V2_PATH = "facebook/sdk_login_v2";
    /**
     * 完善帐号信息
     */
    String USER_INFO_COMPLETION_PATH = "/center/user_info/completion_url";
    /**
     * facebook 登出接口 v2
     */
    String FACEBOOK_LOGOUT_V2_PATH = "facebook/sdk_logout_v2";

    /**
     * Browsers do not send the part after # to the server, so everything from #/ on is handled by
     * the page itself.
     */
    String OFFICIAL_PASSPORT_PAGE = "platform/officialPassport.html#/";
    /**
     * Google login
     */
    String GOOGLE_LOGIN_PATH = "google/sdk_login";
    String FIND_PASSWORD_PAGE = "platform/passport.html#/findPwd";
    /**
     * Google login v2
     */
    String GOOGLE_LOGIN_V2_PATH = "google/sdk_login_v2";
    /**
     * The store page serves both the select and pay views, told apart only by the fragment.
     */
    String STORE_SELECT_PAGE = "platform/store.html#/select";
    /**
     * pgs login
     */
    String PGS_LOGIN_PATH = "pgs/sdk_login";
    String STORE_PAY_PAGE = "platform/store.html#/pay";
    /**
     * DMM 模拟器登录
     */
    String DMM_EMULATOR_LOGIN_PATH = "dmm_emulator_login/emulator_login";
    /**
     * 安装服务说明
     */
    String INSTALL_SERVICE_PAGE = "platform/passport.html#/installService";
    String MIGRATE_CODE_PATH = "migrate_code";
    /**
     * DMA
     */
    String DMA_PAGE = "/platform/dma.html";
    /**
     * twitter登录接口
     */
    String TWITTER_LOGIN_PATH = "twitter/sdk_login";
    String RIVER_SDK_EXECUTE_PATH = "river_sdk/execute";
    /**
     * naver登录接口
     */
    String NAVER_LOGIN_PATH = "naver/sdk_login";
    /**
     * A file name rather than a directory-style path.
     */
    String PS_GIF_PATH = "ps.gif";
    /**
     * Huawei登录接口
     */
    String HW_LOGIN_PATH = "hw_login/sdk_login";
    /**
     * 收集token
     */
    String COLLECT_TOKEN_PATH = "game_message/collect_token";
    /**
     * Line登录接口
     */
    String LINE_LOGIN_PATH = "line/sdk_login";
    String OPEN_TIMES_PATH = "game_message/open_times";
    /**
     * vk登录接口
     */
    String VK_LOGIN_PATH = "vk/sdk_login";
    String BUTTON_CLICK_CALLBACK_PATH = "gameButton/clickCallback";
    /**
     * 邮箱登录
     */
    String EMAIL_LOGIN_PATH = "email_login/sdk_login";
    String BUTTON_LIST_PATH = "gameButton/buttonList";
    /**
     * 手机登录
     */
    String PHONE_LOGIN_PATH = "phone_login/sdk_login";
    String TD_UPLOAD_PATH = "td/upload";
    /**
     * 邮箱发送验证码
     */
    String EMAIL_SEND_CODE_PATH = "email_login/send_ebl";
    /**
     * webview配置
     */
    String WEBVIEW_PULL_PATH = "webview_op/pull";
    /**
     * 手机发送验证码
     */
    String PHONE_SEND_CODE_PATH = "phone_login/send_ebl";

    /**
     * This path carries its version in the first segment, while the Facebook and Google v2 paths
     * carry it in the last.
     */
    String AUTO_LOGIN_V2_PATH = "auto_login_v2/sdk_login";
    //region 直登绑定相关的接口
    String GOOGLE_BIND_PATH = "google/sdk_bind";
    /**
     * Each bind path mirrors the login path with the same prefix, with sdk_bind in place of
     * sdk_login, as in pgs/sdk_login and pgs/sdk_bind.
     */
    String PGS_BIND_PATH = "pgs/sdk_bind";
    String FACEBOOK_BIND_PATH = "facebook/sdk_bind";
    String TWITTER_BIND_PATH = "twitter/sdk_bind";
    String LINE_BIND_PATH = "line/sdk_bind";
    String NAVER_BIND_PATH = "naver/sdk_bind";
    String HW_BIND_PATH = "hw_login/sdk_bind";
    /**
     * vk绑定接口
     */
    String VK_BIND_PATH = "vk/sdk_bind";

    //endregion

    /**
     * 角色创建
     */
    public static final String CREATE_CHARACTER_PATH = "create_character";

    /**
     * Has no directory, unlike the platform/ pages.
     */
    String VN_PAGE = "vn.html";

    String REGIST_PROFILE_PAGE = "platform/passport.html#/registProfile";

    String CHECK_TCA_PATH = "sdkInit/checkTca";
    String TERMS_PAGE = "platform/terms.html#/";
    /**
     * facebook web login
     */
    String WEB_FACEBOOK_LOGIN_PATH = "web_facebook/sdk_login";
    /**
     * facebook web bind
     */
    String WEB_FACEBOOK_BIND_PATH = "web_facebook/sdk_bind";
    /**
     * GOOGLE unbind
     */
    String GOOGLE_UNBIND_PATH = "google/sdk_unbind";
    /**
     * Facebook unbind
     */
    String FACEBOOK_UNBIND_PATH = "facebook/sdk_unbind";
    /**
     * twitter unbind
     */
    String TWITTER_UNBIND_PATH = "twitter/sdk_unbind";
    /**
     * twitter web login
     */
    String WEB_TWITTER_LOGIN_PATH = "web_twitter/sdk_login";
    /**
     * twitter web bind
     */
    String WEB_TWITTER_BIND_PATH = "web_twitter/sdk_bind";
    /**
     * Line  unbind
     */
    String LINE_UNBIND_PATH = "line/sdk_unbind";
    /**
     * naver unbind
     */
    String NAVER_UNBIND_PATH = "naver/sdk_unbind";
    /**
     * hw unbind
     */
    String HW_UNBIND_PATH = "hw_login/sdk_unbind";

    /**
     * Upload and report paths, each a two-segment path like most entries here.
     */
    String OFFLINE_UPLOAD_PATH = "offline/upload";
    String HARDWARE_REPORT_PATH = "hardware/report";
    String SDK_STARTUP_PATH = "sdk/startup";

    /**
     * Each store has a submit and a callback path; Google Play also has async variants of both.
     */
    String GOOGLE_PLAY_SUBMIT_PATH = "google_play/submit";
    String GOOGLE_PLAY_SUBMIT_ASYNC_PATH = "google_play/submitAsync";
    String GOOGLE_PLAY_CALLBACK_PATH = "google_play/callback";
    String GOOGLE_PLAY_CALLBACK_ASYNC_PATH = "google_play/callbackAsync";
    String ONE_STORE_SUBMIT_PATH = "one_store/submit";
    /**
     * The One Store callback ends in _v5, unlike the other stores' callbacks.
     */
    String ONE_STORE_CALLBACK_PATH = "one_store/callback_v5";
    String AMAZON_SUBMIT_PATH = "amazon/submit";
    String AMAZON_CALLBACK_PATH = "amazon/callback";
    String DMM_RECIBO_SUBMIT_PATH = "dmm_recibo/submit";
    String DMM_RECIBO_CALLBACK_PATH = "dmm_recibo/callback";
    String HMS_SUBMIT_PATH = "hms/submit";
    String HMS_CALLBACK_PATH = "hms/callback";

    String SAMSUNG_SUBMIT_PATH = "samsung/submit";
    String SAMSUNG_CALLBACK_PATH = "samsung/callback";

    /**
     * A key name, not a path.
     */
    String IS_MOBILE_OPEN_KEY = "isMobileOpen2";

    /**
     * Plain identifiers without slashes or file extensions, listed apart from the paths.
     */
    String GAMES37_ID = "37games";
    String GPASSPORT_ID = "gpassport";
    String GSUPPORT_ID = "gsupport";
    String GABRES_ID = "gabres";
    String GFBAPPS_ID = "gfbapps";
    String GSTORE_ID = "gstore";
    String XXZ_GLOBAL_ID = "xxzglobal";
    String OLGAME_VN_ID = "olgamevn";
    String GEVENTSAPI_ID = "geventsapi";
    String GCOLLECTDATA_ID = "gcollectdata";
    String GCOLLECT_ID = "gcollect";
    String METADATA_ID = "metadata";
    String VGM_ID = "vgm";
    String SUPERFAST_GAME_ID = "superfastgame";
    String SUPERGAME_SKY_ID = "supergamesky";

}
