/*
 * Assembles addresses and parameter maps for the SDK's web pages: user centre, support, store,
 * notices, policies and login forwarding. Many builders start from buildCommonBundle, which
 * snapshots game config, the stored user's role and login data, skin info and capability flags,
 * then set "url" and page-specific keys; RequestEntity.obtain turns the Bundle into a string map
 * that is returned as is or flattened into one URL by WebViewUtil.formatUrl. Pages behind a
 * session are wrapped twice: the formatted page URL becomes the "forward" of a signed direct-login
 * request from buildBizUrlBundle. The class keeps no state; every call reads the singletons
 * afresh.
 */
package com.lanrato.riversdk.webparams;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.ad.manager.AdPluginManager;
import com.lanrato.riversdk.common.encrypt.DigestUtils;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.model.GlobalUserInformation;
import com.lanrato.riversdk.host2.DiagnosisConfig;

import java.util.Map;

public class WebUrlBuilder {
    public static final String LOG_TAG = "GlobalWebParamsWrapper";

    // 登录方式对应的 originUserType 值
    public static final int LOGIN_TYPE_NORMAL = 0;
    public static final int LOGIN_TYPE_FACEBOOK = 1;
    public static final int LOGIN_TYPE_GOOGLE = 2;
    public static final int LOGIN_TYPE_OTHER = 4;
    public static final int LOGIN_TYPE_TWITTER = 5;
    public static final int LOGIN_TYPE_LINE = 6;
    public static final int LOGIN_TYPE_NAVER = 7;
    /**
     * No constant here takes the values 3 or 8, so getLoginTypeCode never produces them.
     */
    public static final int LOGIN_TYPE_HUAWEI = 9;


    /**
     * 构建 dma 页面地址
     */
    public static String buildDmaUrl() {
        // Common parameters plus the page address, flattened into a single URL string with no
        // login wrapping.
        Bundle sdkParams = buildCommonBundle();
        // Appends a path that starts with "/", unlike the other builders, which pass the path to
        // getUrl(3, path).
        sdkParams.putString("url", DiagnosisConfig.getInstance().getBaseUrl(3) + "/platform/dma.html");
        RequestEntity requestEntity = RequestEntity.obtain(sdkParams);
        return WebViewUtil.formatUrl((requestEntity));
    }

    /**
     * Parameters for the direct-login endpoint; forwardUrl is the page to open after login and is
     * sent only when it is not empty.
     */
    public static Map<String, String> buildDirLoginMap(String forwardUrl) {
        String loginPoint = DiagnosisConfig.getInstance().getUrl(1, ("login/dirLogin"));
        // This map carries only login identity, game ids, zone, server and the optional forward;
        // it has none of the role or device keys of buildCommonBundle.
        Bundle bizUrlBundle = buildBizUrlBundle(loginPoint, forwardUrl);
        return RequestEntity.obtain(bizUrlBundle);
    }

    public static Map<String, String> getFaqUrl() {
        // Builds the same support page as buildOfficialSupportUrl, but instead of returning that
        // URL it makes it the forward target of a direct-login request, so the page is reached
        // through the login endpoint.
        Bundle brigeParams = buildCommonBundle();
        brigeParams.putString("url", DiagnosisConfig.getInstance().getUrl(3, ("platform/officialSupport.html")));
        RequestEntity requestEntity = RequestEntity.obtain(brigeParams);
        return buildDirLoginMap(WebViewUtil.formatUrl(requestEntity));
    }

    public static String buildOfficialSupportUrl() {
        Bundle brigeParams = buildCommonBundle();
        brigeParams.putString("url", DiagnosisConfig.getInstance().getUrl(3, ("platform/officialSupport.html")));
        RequestEntity requestEntity = RequestEntity.obtain(brigeParams);
        return WebViewUtil.formatUrl(requestEntity);
    }

    public static String buildFindPasswordUrl() {
        // Going through getAccountUrl also records a user-center "open" event, so building the
        // find-password address records one too.
        return WebViewUtil.formatUrl(getAccountUrl(DiagnosisConfig.getInstance().getUrl(3, ("platform/passport.html#/findPwd"))));
    }

    /**
     * 构建 installService 页面地址
     */
    public static String buildInstallServiceUrl(){
        String gmBaseUrl = DiagnosisConfig.getInstance().getBaseUrl(3);
        Bundle param = buildCommonBundle();
        param.putString("url", gmBaseUrl + "platform/passport.html#/installService");
        RequestEntity requestEntity = RequestEntity.obtain(param);
        return WebViewUtil.formatUrl(requestEntity);
    }

    /**
     * 构建 服务条款地址
     */
    public static String buildTermsUrl() {
        return DiagnosisConfig.getInstance().getUrl(3, ("platform/terms.html#/"));
    }

    /**
     * The direct-login endpoint that the pages call to sign the user in, the same address
     * buildDirLoginMap sends its parameters to.
     */
    public static String getLoginPath() {
        return DiagnosisConfig.getInstance().getUrl(1, "login/dirLogin");
    }

    /**
     * Maps the stored user type to the numeric originUserType sent to pages; a type with no case
     * keeps LOGIN_TYPE_OTHER, so for example TWITTER_TYPE gives 5 and any unlisted type gives 4.
     * getUserType must not return null, because a switch on a null enum throws
     * NullPointerException.
     */
    public static int getLoginTypeCode() {
        UserType userType = UserInfoStore.getInstance().getUserType();
        int tLoginType = LOGIN_TYPE_OTHER;
        switch (userType) {
            case NORMAL_TYPE:
                tLoginType = LOGIN_TYPE_NORMAL;
                break;
            case FACEBOOK_TYPE:
                tLoginType = LOGIN_TYPE_FACEBOOK;
                break;
            case GOOGLE_TYPE:
                tLoginType = LOGIN_TYPE_GOOGLE;
                break;
            case TWITTER_TYPE:
                tLoginType = LOGIN_TYPE_TWITTER;
                break;
            case LINE_TYPE:
                tLoginType = LOGIN_TYPE_LINE;
                break;
            case NAVER_TYPE:
                tLoginType = LOGIN_TYPE_NAVER;
                break;
            case HUAWEI_TYPE:
                tLoginType = LOGIN_TYPE_HUAWEI;
                break;

        }
        return tLoginType;
    }

    public static String buildPrivacyPolicyUrl() {
        String bizCenterBaseUrl = DiagnosisConfig.getInstance().getBaseUrl(1);
        Bundle sdkParams = buildCommonBundle();
        sdkParams.putString("url", bizCenterBaseUrl + "center/servicePrivicy/privicy");
        sdkParams.putString("skinBrand", GlobalUserInformation.getInstance().getSkinBrand());
        RequestEntity requestEntity = RequestEntity.obtain(sdkParams);
        return WebViewUtil.formatUrl(requestEntity);
    }

    /**
     * Creates a new Bundle on every call from the current config, user and device state; callers
     * then put "url" and may overwrite keys such as timeStamp, serverId or roleId, because
     * putString replaces an existing value.
     */
    private static Bundle buildCommonBundle() {
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");

        String zone = UserInfoStore.getInstance().getAppLanguage();
        String countryCode = SDKInformation.getInstance().getLocale();
        String serverCode = UserInfoStore.getInstance().getServerId();
        String playerCode = UserInfoStore.getInstance().getRoleId();
        String roleName = UserInfoStore.getInstance().getRoleName();
        String roleLevel = UserInfoStore.getInstance().getRoleLevel();
        String devicePlate = SDKInformation.getInstance().getDeviceType();
        String loginAccount = UserInfoStore.getInstance().getLoginAccount();
        String timeStamp = CommonUtils.getCurrentTimestamp();

        Bundle bundle = new Bundle();
        bundle.putString("devicePlate", devicePlate);
        bundle.putString("gameId", gameId);
        bundle.putString("serverId", serverCode);
        bundle.putString("roleId", playerCode);
        bundle.putString("roleName", roleName);
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("zone", zone);
        bundle.putString("country", countryCode);
        // userName removes every "MVFN:" occurrence while loginAccount keeps the stored text, e.g.
        // "MVFN:player1" gives userName "player1"; getLoginAccount must not return null, since
        // replace is called on it.
        bundle.putString("userName", loginAccount.replace("MVFN:", ""));
        bundle.putString("apps", AdPluginManager.getInstance().getApps());
        bundle.putString("gpid", SDKInformation.getInstance().getGpid());
        // loginUID and userId both carry the same getUserId value.
        bundle.putString("loginUID", UserInfoStore.getInstance().getUserId());
        bundle.putString("loginSign", UserInfoStore.getInstance().getLoginToken());
        bundle.putString("loginTimestamp", UserInfoStore.getInstance().getTimestamp());
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("userId",UserInfoStore.getInstance().getUserId());
        // sdkToken is read from the "RiverSDK.DeepLink" entry of the metadata bundle, not from the
        // user store.
        bundle.putString("sdkToken", SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.DeepLink"));// 深度链接的key
        bundle.putString("timeStamp", timeStamp);

        bundle.putString("skinBrand", GlobalUserInformation.getInstance().getSkinBrand());
        bundle.putString("skinVersion", GlobalUserInformation.getInstance().getSkinVersion());

        //用于标识JSAPI是否支持搭建H5做分享面板
        bundle.putString("isSupportSdkShare","1");
        // 用于标识上传视频前是否支持压缩
        bundle.putString("isSupportVideoCompress", "1");
        // 用于标识JSAPI是否支持诊断功能
        bundle.putString("isSupportSdkDiagnosis", "1");
        return bundle;
    }

    public static String buildServicePolicyUrl() {
        String bizCenterBaseUrl = DiagnosisConfig.getInstance().getBaseUrl(1);
        Bundle sdkParams = buildCommonBundle();
        sdkParams.putString("url", bizCenterBaseUrl + "center/servicePrivicy/service");
        sdkParams.putString("skinBrand", GlobalUserInformation.getInstance().getSkinBrand());
        RequestEntity requestEntity = RequestEntity.obtain(sdkParams);
        return WebViewUtil.formatUrl(requestEntity);
    }

    /**
     * The two Vn builders return bare addresses with no parameters, unlike the policy builders
     * above them.
     */
    public static String buildPrivacyVnUrl() {
        return DiagnosisConfig.getInstance().getBaseUrl(3) + "privicy/vn.html";
    }

    public static String buildServiceVnUrl() {
        return DiagnosisConfig.getInstance().getBaseUrl(3) + "service/vn.html";
    }

    public static String buildPlainWebUrl(String totalUrl) {
        Bundle sdkParams = buildCommonBundle();
        sdkParams.putString("url", totalUrl);
        RequestEntity requestEntity = RequestEntity.obtain(sdkParams);
        return WebViewUtil.formatUrl(requestEntity);
    }

    /**
     * Two-stage build: the page named by pageConfigParams' "url" gets the common keys plus origin
     * and channel keys, is formatted into one URL, and that URL becomes the forward of a
     * direct-login map. pageConfigParams must not be null, since getString is called on it.
     */
    public static Map<String, String> getNotificationUrl(Context context,
                                                            Bundle pageConfigParams) {
        Bundle bundle = buildCommonBundle();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String country = UserInfoStore.getInstance().getAppLanguage();
        String lang = UserInfoStore.getInstance().getAppLanguage();
        String devicePlate = SDKInformation.getInstance().getDeviceType();

        bundle.putString("origin", "sdk");
        bundle.putString("sdkToken", SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.DeepLink"));
        bundle.putString("gameCode", gameCode);
        bundle.putString("plat", devicePlate);
        // Both language and appLanguage are filled from getAppLanguage, the same value
        // buildCommonBundle stores as zone.
        bundle.putString("language", country);
        bundle.putString("appLanguage", lang);
        bundle.putString("cid", "sdk");
        bundle.putString("scid", "sdk");
        bundle.putString("url", pageConfigParams.getString("url"));

        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String sdkBridgeUrl = WebViewUtil.formatUrl(requestEntity);

        return buildDirLoginMap(sdkBridgeUrl);
    }

    /**
     * 构建 用户信息完善页面地址
     *
     * @return 用户信息完善地址
     */
    public static Map<String, String> buildUserInfoCompletionMap(String forwardUrl) {
        // Returns the signed parameter map for the completion endpoint without formatting it into
        // a URL.
        String completionPoint = DiagnosisConfig.getInstance().getUrl(1, ("/center/user_info/completion_url"));
        Bundle bizUrlBundle = buildBizUrlBundle(completionPoint, forwardUrl);
        RequestEntity requestEntity
                = RequestEntity.obtain(bizUrlBundle);
        return requestEntity;
    }

    public static Map<String, String> getSelectRechargeUrl(Context context, Bundle pageConfigParams) {
        // pageConfigParams must hold a PurchaseInfo under "purchase_info"; another type makes the
        // cast throw, and a missing entry reaches buildPurchaseBundle as null, which dereferences
        // it.
        PurchaseInfo purchaseInfo = (PurchaseInfo) pageConfigParams.getSerializable("purchase_info");
        String baseUrl = DiagnosisConfig.getInstance().getUrl(3, "platform/store.html#/select");
        Bundle bundle = buildPurchaseBundle(baseUrl, purchaseInfo);
        return RequestEntity.obtain(bundle);
    }

    public static Map<String, String> getRechargeUrl(Context context, Bundle pageConfigParams) {
        PurchaseInfo purchaseInfo = (PurchaseInfo) pageConfigParams.getSerializable("purchase_info");
        // Differs from getSelectRechargeUrl only in the store page path.
        String baseUrl = DiagnosisConfig.getInstance().getUrl(3, "platform/store.html#/pay");
        Bundle bundle = buildPurchaseBundle(baseUrl, purchaseInfo);
        return RequestEntity.obtain(bundle);
    }

    /**
     * Builds the signed login request shared by the direct-login and completion endpoints;
     * forwardURL may be empty, in which case no "forward" key is added.
     */
    private static Bundle buildBizUrlBundle(String bizPointURL, String forwardURL) {
        // A non-empty forward URL is first passed through DiagnosisConfig before use.
        if (StringUtils.isNotEmpty(forwardURL)) {
            forwardURL = DiagnosisConfig.getInstance().resolveUrl(forwardURL);
        }

        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");

        String zone = UserInfoStore.getInstance().getAppLanguage();
        String serverCode = UserInfoStore.getInstance().getServerId();

        String timeStamp = CommonUtils.getCurrentTimestamp();
        String loginName = UserInfoStore.getInstance().getLoginAccount();
        String uid = UserInfoStore.getInstance().getUserId();
        String loginToken = UserInfoStore.getInstance().getLoginToken();
        String passPortKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("PASSPORTKEY");

        Bundle bundle = new Bundle();

        // The sign concatenates uid, loginToken, gameCode, timeStamp and SECRETKEY in that order
        // with no separators before digesting, and the same timeStamp variable goes into the
        // bundle so both sides hash identical input.
        String sign = DigestUtils.digest(uid + loginToken + gameCode + timeStamp + secretKey);
        bundle.putString("url", bizPointURL);
        bundle.putString("loginName", loginName);
        bundle.putString("loginToken", loginToken);
        bundle.putString("uid", uid);
        bundle.putString("sign", sign);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("zone", zone);
        bundle.putString("serverId", serverCode);
        bundle.putString("gameId", productId);
        bundle.putString("gameCode", gameCode);
        // An empty forward, such as the "" from buildDefaultUrl, leaves the key out entirely.
        if (StringUtils.isNotEmpty(forwardURL)) {
            bundle.putString("forward", forwardURL);
        }
        return bundle;
    }

    /**
     * 构建 用户中心页面地址
     *
     * @return 用户中心地址
     */
    public static Map<String, String> getAccountUrl(String USER_CENTER_POINT) {

        // Records a user-center "open" event on every call, before any parameters are built.
        RiverDataMonitor.getInstance().trackUserCenter("open");

        Bundle bundle = buildCommonBundle();
        // A fresh timestamp replaces the one buildCommonBundle already set.
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String customTag = GlobalUserInformation.getInstance().loadSettings(RiverSDKApplicationProxy.getContext()).getUserCenterTag();
        // customTag is added only when the stored settings hold a non-empty value, so pages see
        // the key absent rather than empty.
        if (StringUtils.isNotEmpty(customTag)) {
            bundle.putString("customTag", customTag);
        }
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("url", USER_CENTER_POINT);
        bundle.putString("originUserType", String.valueOf(getLoginTypeCode()));

        return RequestEntity.obtain(bundle);
    }

    /**
     * 构建 默认的返回页
     */
    public static String buildForwardUrl(String forwardUrl) {
        // Formats the direct-login map into a URL whose forward is the given address after
        // DiagnosisConfig.resolveUrl.
        return WebViewUtil.formatUrl(buildDirLoginMap(forwardUrl));
    }

    public static String buildDefaultUrl() {
        return WebViewUtil.formatUrl(buildDirLoginMap(""));
    }

    private static Bundle buildPurchaseBundle(String baseUrl, PurchaseInfo purchaseInfo) {
        Bundle bundle = buildCommonBundle();
        bundle.putString("url", baseUrl);
        // Purchase values overwrite the serverId, roleId, roleName and roleLevel that
        // buildCommonBundle took from the user store; purchaseInfo must not be null.
        bundle.putString("productId", purchaseInfo.getProductId());
        bundle.putString("serverId", purchaseInfo.getServerId());
        bundle.putString("roleId", purchaseInfo.getRoleId());
        bundle.putString("roleName", purchaseInfo.getRoleName());
        bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        bundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
        bundle.putString("cpProductId", purchaseInfo.getCpProductId());
        bundle.putString("remark", purchaseInfo.getRemark());
        bundle.putString("tagCurrency", purchaseInfo.getTagCurrency());
        bundle.putString("tagMoney", purchaseInfo.getTagMoney());
        bundle.putString("productDesc", purchaseInfo.getProductDesc());
        bundle.putString("timeStamp", CommonUtils.getCurrentTimestamp());

        return bundle;
    }

    /**
     * Builds the same keys and wrapping as getNotificationUrl.
     */
    public static Map<String, String> getFloatViewMenuUrl(Context context, Bundle pageConfigParams) {
        Bundle bundle = buildCommonBundle();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String country = UserInfoStore.getInstance().getAppLanguage();
        String lang = UserInfoStore.getInstance().getAppLanguage();
        String devicePlate = SDKInformation.getInstance().getDeviceType();

        bundle.putString("origin", "sdk");
        bundle.putString("sdkToken", SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.DeepLink"));
        bundle.putString("gameCode", gameCode);
        bundle.putString("plat", devicePlate);
        bundle.putString("language", country);
        bundle.putString("appLanguage", lang);
        bundle.putString("cid", "sdk");
        bundle.putString("scid", "sdk");
        bundle.putString("url", pageConfigParams.getString("url"));


        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String sdkBridgeUrl = WebViewUtil.formatUrl(requestEntity);

        return buildDirLoginMap(sdkBridgeUrl);
    }

    /**
     * 构建 账号注册信息完善页面地址
     *
     * @return 用户信息完善地址
     */
    public static Map<String, String> getWriteUserInfoUrl(Context context) {
        // Nested build: the profile page is formatted with a login-name token, and that URL is
        // then passed as the forward of the completion endpoint's signed map.
        String LOGIN_POINT = DiagnosisConfig.getInstance().getUrl(3, ("platform/passport.html#/registProfile"));

        Bundle bundle = buildCommonBundle();
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String loginName = UserInfoStore.getInstance().getLoginAccount();
        // token digests loginName, timeStamp and PASSPORTKEY concatenated in that order, and the
        // same timeStamp is sent with it.
        String token = DigestUtils.digest(loginName + timeStamp + SDKInformation.getInstance().getSdkConfigMap().getStringData("PASSPORTKEY"));
        bundle.putString("loginName", loginName);
        bundle.putString("token", token);
        bundle.putString("timeStamp", timeStamp);
        // Appends "?" so WebViewUtil.formatUrl adds the parameters as a query string.
        bundle.putString("url", LOGIN_POINT + "?");

        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String requestUrl = WebViewUtil.formatUrl(requestEntity);
        return buildUserInfoCompletionMap(requestUrl);
    }

    public static String buildUrlWithParams(String baseUrl, Bundle bundle) {
        Bundle brigeParams = buildCommonBundle();
        brigeParams.putString("url", baseUrl);
        // putAll runs after the common keys, so any key in the caller's bundle, including "url",
        // replaces the value set before it.
        brigeParams.putAll(bundle);
        RequestEntity requestEntity = RequestEntity.obtain(brigeParams);
        return WebViewUtil.formatUrl(requestEntity);
    }
}
