/*
 * String constants naming request and page parameter keys, kept in one final class so every caller
 * uses the same spelling. Keys are case sensitive and mix camelCase and snake_case, so
 * near-identical names are different keys. For example, "gameId" and "game_id" are separate keys.
 * Some constants share one value and are interchangeable as keys: PLAT and PLAT_ALT both hold
 * "plat".
 */
package com.lanrato.riversdk.core.webveiew.model;

/**
 * Silences the IDE inspection that suggests narrower visibility, so the constants stay public for
 * callers outside this package.
 */
@SuppressWarnings({"WeakerAccess"})
public final class ParamKeys {

    public static final String FBID = "fbid";
    // Holds "game_id", which is a different key from GAME_ID ("gameId"). A receiver that reads one
    // will not see a value sent under the other.
    public static final String GAME_ID_UNDERSCORE = "game_id";
    // Holds "role_id", which is distinct from ROLE_ID ("roleId"). The same one-or-the-other rule
    // applies as for the two game id keys.
    public static final String ROLE_ID_SNAKE = "role_id";
    public static final String PLAT = "plat";
    public static final String GAME_ID = "gameId";
    public static final String SERVER_ID = "serverId";
    public static final String ROLE_ID = "roleId";
    public static final String ROLE_LEVEL = "roleLevel";
    public static final String ROLE_NAME = "roleName";
    public static final String USER_NAME = "userName";
    public static final String UID = "uid";
    public static final String CUSTOM_TAG = "customTag";
    public static final String TIME_STAMP = "timeStamp";
    public static final String ZONE = "zone";
    public static final String DEVICE_PLATE = "devicePlate";
    public static final String COUNTRY = "country";
    public static final String PLATFORM_ID = "platformId";
    public static final String ORIGIN = "origin";
    public static final String LANG = "lang";
    public static final String PACKAGE_NAME = "packageName";
    public static final String PACKAGE_VERSION = "packageVersion";
    public static final String DOMAIN = "domain";
    public static final String PAY_AGAIN = "payAgain";
    public static final String CP_ORDER_ID = "cpOrderId";
    public static final String TAG_MONEY = "tagMoney";
    public static final String TAG_CURRENCY = "tagCurrency";
    public static final String CP_PRODUCT_ID = "cpProductId";
    public static final String PRODUCT_DESC = "productDesc";
    public static final String PRODUCT_ID = "productId";
    public static final String ORIGIN_USER_TYPE = "originUserType";
    public static final String VERSION = "version";
    // Lowercase "mtoken" and "mtimestamp" do not match TOKEN ("token") or TIME_STAMP
    // ("timeStamp").
    public static final String M_TOKEN = "mtoken";
    public static final String M_TIMESTAMP = "mtimestamp";
    // "loginUID" uses an uppercase suffix and is a separate key from UID ("uid").
    public static final String LOGIN_UID = "loginUID";
    public static final String LOGIN_SIGN = "loginSign";
    public static final String LOGIN_TOKEN = "loginToken";
    public static final String LOGIN_TIMESTAMP = "loginTimestamp";
    public static final String LOGIN_NAME = "loginName";
    public static final String LOGIN_ACCOUNT = "loginAccount";
    public static final String SID = "sid";
    public static final String TOKEN = "token";
    public static final String CID = "cid";
    public static final String SCID = "scid";
    public static final String REVIEW_STATE = "reviewState";

  // Still public and usable, but every reference triggers a deprecation warning at compile time.
  @Deprecated
    public static final String ACTION = "action";
    public static final String USER_ID = "userId";
    // Uses snake_case, unlike most keys in this class.
    public static final String PURCHASE_INFO = "purchase_info";

    public static final String GAME_CODE = "gameCode";
    public static final String API_LEVEL = "apiLevel";
    // "is_sdk", "is_login" and "if_back" are snake_case. They must be sent exactly so, not as
    // camelCase.
    public static final String IS_SDK = "is_sdk";
    public static final String IS_LOGIN = "is_login";
    // The value is "url", so any map that also stores a plain "url" entry under another constant's
    // value would overwrite it.
    public static final String VIP_INFO = "url";
    // Same value as PLAT. Writing both into one map leaves a single "plat" entry, holding the last
    // value written.
    public static final String PLAT_ALT = "plat";
    public static final String SIGN = "sign";
    public static final String DEVICE = "device";
    public static final String LANGUAGE = "language";
    public static final String APPS = "apps";
    public static final String IF_BACK = "if_back";
    public static final String WEB_VIEW_TOKEN = "webViewToken";
    public static final String SKIN_VERSION = "skinVersion";
    public static final String SKIN_BRAND = "skinBrand";
    public static final String FORWARD = "forward";
    public static final String REMARK = "remark";
    public static final String HIDE_SDK_LOGO = "hideSDKLogo";
    public static final String GPID = "gpid";
    public static final String APP_LANGUAGE = "appLanguage";
    public static final String IS_SUPPORT_SDK_SHARE = "isSupportSdkShare";
    public static final String IS_SUPPORT_VIDEO_COMPRESS = "isSupportVideoCompress";
    public static final String IS_SUPPORT_SDK_DIAGNOSIS = "isSupportSdkDiagnosis";
    public static final String PARAMS = "params";
    public static final String INCLUDE_NAME = "includeName";
    public static final String SDK_TOKEN = "sdkToken";
    public static final String SDK_TOKEN_DATA = "sdkTokenData";
}
