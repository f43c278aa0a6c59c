/*
 * Holds the string keys under which account, login, binding, payment, function-list, popup, token,
 * cache, upload and configuration values are written and read. Every field is a public static
 * final String set from a literal, so it is a compile-time constant copied into each class that
 * uses it, and a changed value reaches callers only after they are recompiled. Values mix upper
 * snake case, lower snake case and camelCase, and since String keys compare by exact equality, two
 * keys differing only in case stay separate.
 */
package com.lanrato.riversdk.core.constant;

/**
 * The class <code>SdkParamKeys</code> defines parameter keys
 */
public class SdkParamKeys {

    /**
     * The fields uid, sid and pid keep lower-case Java names while their values are the upper-case
     * "UID", "SID" and "PID".
     */
    public static final String uid = "UID";
    public static final String sid = "SID";
    public static final String requestIdKey = "requestId";
    /**
     * accountIdKey and functionIdKey share the value "ID"; a value put under one is read back
     * under the other, so both cannot be set in one map or object.
     */
    public static final String accountIdKey = "ID";
    public static final String functionIdKey = "ID";
    public static final String productIdKey = "productId";
    /**
     * Four order identifiers stay distinct: "orderId", "cpOrderId", "sdkOrderId" and "coOrderId".
     */
    public static final String orderIdKey = "orderId";
    public static final String cpOrderIdKey = "cpOrderId";
    public static final String sdkOrderIdKey = "sdkOrderId";
    public static final String logIdKey = "logId";
    public static final String coOrderIdKey = "coOrderId";
    public static final String pid = "PID";
    public static final String area = "AREA";
    public static final String emailKey = "EMAIL";
    public static final String userTypeKey = "USER_TYPE";
    public static final String loginAccountKey = "LOGIN_ACCOUNT";
    public static final String displayNameKey = "DISPLAY_NAME";
    /**
     * Each third-party login has an account key and a name key, e.g. googleAccount is "GP_ACCOUNT"
     * and googleName "GP_NAME"; phoneName and emailName have no account partner, and emailKey
     * ("EMAIL") differs from emailName ("EMAIL_NAME").
     */
    public static final String googleAccount = "GP_ACCOUNT";
    public static final String googleName = "GP_NAME";
    public static final String facebookAccount = "FB_ACCOUNT";
    public static final String facebookName = "FB_NAME";
    public static final String lineAccount = "LINE_ACCOUNT";
    public static final String lineName = "LINE_NAME";
    public static final String vkAccount = "VK_ACCOUNT";
    public static final String vkName = "VK_NAME";
    public static final String naverAccount = "NAVER_ACCOUNT";
    public static final String naverName = "NAVER_NAME";
    public static final String twAccount = "TW_ACCOUNT";
    public static final String twName = "TW_NAME";
    public static final String huaweiAccount = "HUAWEI_ACCOUNT";
    public static final String huaweiName = "HUAWEI_NAME";
    public static final String phoneName = "PHONE_NAME";
    public static final String emailName = "EMAIL_NAME";
    public static final String popupBtnTextKey = "POPUP_BTN_TEXT";
    public static final String popupBtnUrlKey = "POPUP_BTN_URL";
    public static final String isBinding = "IS_BINDING";
    /**
     * functionListsKey is lower snake case while the FUNCTION_* item keys after it are upper case;
     * functionNameLanguage holds "FUNCTION_NAME", with no language in the value.
     */
    public static final String functionListsKey = "function_lists";
    public static final String functionNameLanguage = "FUNCTION_NAME";
    public static final String functionType = "FUNCTION_TYPE";
    public static final String functionOpen = "FUNCTION_OPEN";
    public static final String functionIcon = "FUNCTION_ICON";
    public static final String functionConfigId = "FUNCTION_CONFIG_ID";
    public static final String roleLevelLimit = "ROLE_LEVEL_LIMIT";
    public static final String activityId = "ACTIVITY_ID";
    public static final String banStartDate = "BAN_START_DATE";
    public static final String banReasonKey = "BAN_REASON";
    public static final String bindingUser = "BINDING_USER";
    public static final String customDialog = "CUSTOM_DIALOG";
    public static final String gameToken = "GAME_TOKEN";
    public static final String webViewToken = "WEB_VIEW_TOKEN";
    public static final String loginToken = "LOGIN_TOKEN";
    public static final String timestamp = "TIMESTAMP";
    public static final String zaState = "ZA_STATE";
    public static final String androidTermsState = "ANDROID_TERMS_STATE";
    public static final String androidState = "ANDROID_STATE";
    public static final String registerTime = "REGISTER_TIME";
    public static final String deviceKey = "device";
    /**
     * resultKey ("result") and resultFlag ("RESULT") differ only in case and so are two separate
     * keys.
     */
    public static final String resultKey = "result";
    /**
     * Three error keys sit side by side, "ERROR_CODE_V2", "ERROR_CODE" and "error_code"; a value
     * stored under one is never found under another.
     */
    public static final String errorCodeV2 = "ERROR_CODE_V2";
    public static final String gameId = "GAME_ID";
    public static final String errorCode = "ERROR_CODE";
    public static final String errorCodeKey = "error_code";
    public static final String money = "money";
    public static final String resultFlag = "RESULT";
    public static final String firstPlay = "FIRST_PLAY";
    public static final String sdkLog = "SDK_LOG";
    public static final String accountBan = "ACCOUNT_BAN";
    /**
     * isLogout is "ISLOGOUT" and isLast below is "ISLAST", both without the underscore the
     * IS_BIND_* keys have.
     */
    public static final String isLogout = "ISLOGOUT";
    public static final String isBindThird = "IS_BIND_THIRD";
    public static final String isBindEmail = "IS_BIND_EMAIL";
    public static final String isBindGp = "IS_BIND_GP";
    public static final String isBindPgs = "IS_BIND_PGS";
    public static final String isBindFb = "IS_BIND_FB";
    public static final String isBindVk = "IS_BIND_VK";
    public static final String isBindLine = "IS_BIND_LINE";
    public static final String isBindNaver = "IS_BIND_NAVER";
    public static final String isBindTw = "IS_BIND_TW";
    public static final String isBindHw = "IS_BIND_HW";
    public static final String isBindPhone = "IS_BIND_PHONE";
    public static final String showRedPoint = "SHOW_RED_POINT";
    public static final String showRedTime = "SHOW_RED_TIME";
    public static final String hasRedPoint = "HAS_RED_POINT";
    public static final String isUpgrade = "IS_UPGRADE";
    public static final String upgradeName = "UPGRADE_NAME";
    public static final String update = "UPDATE";
    public static final String showToast = "SHOW_TOAST";
    public static final String remark = "REMARK";
    /**
     * sdkState and sdkIcon are lower snake case amid upper-case neighbours.
     */
    public static final String sdkState = "sdk_state";
    public static final String sdkIcon = "sdk_icon";
    public static final String downloadUrl = "DOWNLOAD_URL";
    /**
     * version ("VERSION") and versionKey ("version") further down are distinct keys differing in
     * case.
     */
    public static final String version = "VERSION";
    /**
     * tokenKey is the bare "token"; the four forms after it each add an underscore and one letter,
     * so none collides with it.
     */
    public static final String tokenKey = "token";
    public static final String tokenD = "token_d";
    public static final String tokenU = "token_u";
    public static final String tokenV = "token_v";
    public static final String tokenZ = "token_z";
    public static final String loginUniqueId = "LOGIN_UNIQUEID";
    public static final String blockNetReportUrlPathListKey  = "blockNetReportUrlPathList";
    public static final String allowNetReportUrlPathListKey  = "allowNetReportUrlPathList";


    public static final String userModeKey                    = "userMode";
    public static final String purchaseModeKey = "purchaseMode";
    public static final String userCenterTagKey = "userCenterTag";

    /**
     * needPopupKey ("NEED_POPUP") and sdkPopupKey ("sdkPopup") are separate keys.
     */
    public static final String needPopupKey = "NEED_POPUP";
    /**
     * ruleStyleKey ("ruleStyle") and ruleStyleName ("RULE_STYLE") further down are two separate
     * keys.
     */
    public static final String ruleStyleKey = "ruleStyle";
    public static final String needComplete = "NEED_COMPLETE";
    public static final String forwardLink  = "FORWARD_LINK";

    public static final String sdkPopupKey      = "sdkPopup";

    public static final String isLast = "ISLAST";

    public static final String extReservedKey             = "extReserved";

    // for twitter
    public static final String isTwitterShareBySystemKey = "isTwitterShareBySystem";
    public static final String twLoginTypeKey = "twLoginType";

    // for fb
    public static final String fbLoginTypeKey = "fbLoginType";

    public static final String appLanguageKey = "appLanguage";
    public static final String koreanAgeLevelKey = "koreanAgeLevel";
    public static final String showKoreanPreLoginViewKey = "showKoreanPreLoginView";
    /**
     * The field twConsumerKeyName holds "twConsumerKey" and twConsumerSecretKey holds
     * "twConsumerSecret"; in both the trailing Key or Name of the field name is not the value.
     */
    public static final String twConsumerKeyName = "twConsumerKey";
    public static final String twConsumerSecretKey = "twConsumerSecret";
    public static final String domainKey = "domain";
    /**
     * The values keep the upper-case TLD and SLD, so "brandTLD" and "brandSLD" match only with
     * that casing.
     */
    public static final String brandTldKey = "brandTLD";
    public static final String brandSldKey = "brandSLD";
    // for merchant
    public static final String merchantNameKey = "merchantName";
    public static final String openLoginCacheKey = "openLoginCache";

    public static final String openProductCacheKey = "openProductCache";
    /**
     * These two fields hold only key names; nothing in this class fixes the units of the values
     * stored under them.
     */
    public static final String productFileCacheExpiredTimeKey = "productFileCacheExpiredTime";
    public static final String productMemoCacheExpiredTimeKey = "productMemoCacheExpiredTime";
    public static final String openSdkUpdateKey = "openSDKUpdate";

    public static final String showSdkLogoKey = "showSDKLogo";
    public static final String allowCloseLoginViewKey = "allowCloseLoginView";
    public static final String showWelcomeDialogKey = "showWelcomeDialog";
    public static final String showBillingErrorDialogKey = "showBillingErrorDialog";
    public static final String showNotificationDialogKey = "showNotificationDialog";
    public static final String sdkUseParamsEncryptKey = "sdkUseParamsEncrypt";
    public static final String thirdLoginListKey = "thirdLoginList";
    public static final String thirdShareListKey = "thirdShareList";

    /**
     * code, msg and data are lower-case keys, distinct from errorCode and resultFlag above.
     */
    public static final String codeKey = "code";
    public static final String msgKey = "msg";
    public static final String dataKey = "data";
    public static final String uploadIdKey = "uploadId";
    public static final String isAllowedKey = "isAllowed";
    public static final String partsKey = "parts";
    public static final String partKey = "part";
    public static final String urlKey = "url";
    public static final String configKey = "config";
    public static final String versionKey = "version";
    /**
     * Two timestamp keys exist, "TIMESTAMP" above and "_timestamp" here, and two signature keys,
     * "_sign" and "sign"; the leading underscore keeps each pair apart.
     */
    public static final String signParamKey = "_sign";
    public static final String timestampParamKey = "_timestamp";
    public static final String signKey = "sign";

    // appScore
    public static final String appScoreKey = "appScore";
    public static final String isContinueKey = "isContinue";
    public static final String isShowKey = "isShow";

    /**
     * riverSdkKey, gameButtonKey and floatLayerKey are plain camelCase names with no prefix.
     */
    public static final String riverSdkKey = "riverSdk";
    public static final String gameButtonKey = "gameButton";
    public static final String floatLayerKey = "floatLayer";

    public static final String uploadRelateIdKey = "uploadRelateId";
    public static final String collectPpActionKey = "collectPPAction";

    /**
     * "ORIGIN_USER_TYPE" is a key of its own, distinct from userTypeKey ("USER_TYPE").
     */
    public static final String originUserType = "ORIGIN_USER_TYPE";

    public static final String ruleStyleName = "RULE_STYLE";

    /**
     * preRegisterProductIdKey holds a singular name while playPointsProductIdsKey and
     * giftCardProductIdsKey hold plural ones.
     */
    public static final String preRegisterProductIdKey = "preRegisterProductId";
    public static final String playPointsProductIdsKey = "playPointsProductIds";
    public static final String giftCardProductIdsKey = "giftCardProductIds";
    public static final String innerDomainKey = "innerDomain";
    public static final String tcaKey = "tca";
    public static final String taListKey = "taList";
    public static final String packageIntegrityKey = "packageIntegrity";
    public static final String deviceLegalityKey = "deviceLegality";
    public static final String appOwnerKey = "appOwner";



}
