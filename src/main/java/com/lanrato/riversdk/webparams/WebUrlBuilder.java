package com.lanrato.riversdk.webparams;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.adplugin.AdPluginManager;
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
import com.lanrato.riversdk.hostconfig.DiagnosisConfig;

import java.util.Map;

/**
 * Builds web page URLs and request parameter maps from SDK configuration and the stored login
 * state.
 */
public class WebUrlBuilder {
    public static final String LOG_TAG = "GlobalWebParamsWrapper";

    // 登录方式对应的 originUserType 值
    public static final int LOGIN_TYPE_NORMAL = 0;
    /**
     * originUserType codes sent to the user center; 3 and 8 are not used.
     */
    public static final int LOGIN_TYPE_FACEBOOK = 1;
    public static final int LOGIN_TYPE_GOOGLE = 2;
    public static final int LOGIN_TYPE_OTHER = 4;
    public static final int LOGIN_TYPE_TWITTER = 5;
    public static final int LOGIN_TYPE_LINE = 6;
    public static final int LOGIN_TYPE_NAVER = 7;
    public static final int LOGIN_TYPE_HUAWEI = 9;


    /**
     * 构建 dma 页面地址
     */
    public static String buildDmaUrl() {
        Bundle sdkParams = buildCommonBundle();
        // Appends a path that starts with "/", unlike the other builders, which pass the path to
        // a(3, path).
        sdkParams.putString("url", DiagnosisConfig.e().a(3) + "/platform/dma.html");
        RequestEntity requestEntity = RequestEntity.obtain(sdkParams);
        return WebViewUtil.b((requestEntity));
    }

    /**
     * Parameters for the direct-login endpoint; forwardUrl is the page to open after login and is
     * sent only when StringUtils.d accepts it.
     */
    public static Map<String, String> buildDirLoginMap(String forwardUrl) {
        String loginPoint = DiagnosisConfig.e().a(1, ("login/dirLogin"));
        Bundle bizUrlBundle = buildBizUrlBundle(loginPoint, forwardUrl);
        RequestEntity requestEntity = RequestEntity.obtain(bizUrlBundle);
        return requestEntity;
    }

    public static Map<String, String> buildOfficialSupportMap() {
        Bundle brigeParams = buildCommonBundle();
        brigeParams.putString("url", DiagnosisConfig.e().a(3, ("platform/officialSupport.html")));
        RequestEntity requestEntity = RequestEntity.obtain(brigeParams);
        // The support page URL is built first and then becomes the forward target of a
        // direct-login map.
        return buildDirLoginMap(WebViewUtil.b(requestEntity));
    }

    public static String buildOfficialSupportUrl() {
        Bundle brigeParams = buildCommonBundle();
        brigeParams.putString("url", DiagnosisConfig.e().a(3, ("platform/officialSupport.html")));
        RequestEntity requestEntity = RequestEntity.obtain(brigeParams);
        return WebViewUtil.b(requestEntity);
    }

    public static String buildFindPasswordUrl() {
        return WebViewUtil.b(buildUserCenterMap(DiagnosisConfig.e().a(3, ("platform/passport.html#/findPwd"))));
    }

    /**
     * 构建 installService 页面地址
     */
    public static String buildInstallServiceUrl(){
        String gmBaseUrl = DiagnosisConfig.e().a(3);
        Bundle param = buildCommonBundle();
        param.putString("url", gmBaseUrl + "platform/passport.html#/installService");
        RequestEntity requestEntity = RequestEntity.obtain(param);
        return WebViewUtil.b(requestEntity);
    }

    /**
     * 构建 服务条款地址
     */
    public static String buildTermsUrl() {
        return DiagnosisConfig.e().a(3, ("platform/terms.html#/"));
    }

    /**
     * Any login type not listed below falls back to LOGIN_TYPE_OTHER (4). A null stored type would
     * throw NullPointerException at the switch.
     */
    public static int getLoginTypeCode() {
        UserType userType = UserInfoStore.m().e();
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
        String bizCenterBaseUrl = DiagnosisConfig.e().a(1);
        Bundle sdkParams = buildCommonBundle();
        sdkParams.putString("url", bizCenterBaseUrl + "center/servicePrivicy/privicy");
        sdkParams.putString("skinBrand", GlobalUserInformation.m().r());
        RequestEntity requestEntity = RequestEntity.obtain(sdkParams);
        return WebViewUtil.b(requestEntity);
    }

    /**
     * Parameters shared by every page. Callers add "url" and may overwrite any of these keys.
     */
    private static Bundle buildCommonBundle() {
        String gameId = SDKInformation.n().y().getStringData("PRODUCTID");

        String zone = UserInfoStore.m().a();
        String countryCode = SDKInformation.n().e();
        String serverCode = UserInfoStore.m().z();
        String playerCode = UserInfoStore.m().v();
        String roleName = UserInfoStore.m().x();
        String roleLevel = UserInfoStore.m().w();
        String devicePlate = SDKInformation.n().i();
        String loginAccount = UserInfoStore.m().n();
        String timeStamp = CommonUtils.c();

        Bundle bundle = new Bundle();
        bundle.putString("devicePlate", devicePlate);
        bundle.putString("gameId", gameId);
        bundle.putString("serverId", serverCode);
        bundle.putString("roleId", playerCode);
        bundle.putString("roleName", roleName);
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("zone", zone);
        bundle.putString("country", countryCode);
        // Removes every "MVFN:" occurrence for display, while loginAccount keeps the raw value.
        // Throws if the stored account is null.
        bundle.putString("userName", loginAccount.replace("MVFN:", ""));
        bundle.putString("apps", AdPluginManager.b().a());
        bundle.putString("gpid", SDKInformation.n().k());
        // loginUID and userId carry the same value.
        bundle.putString("loginUID", UserInfoStore.m().B());
        bundle.putString("loginSign", UserInfoStore.m().r());
        bundle.putString("loginTimestamp", UserInfoStore.m().q());
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("userId",UserInfoStore.m().B());
        bundle.putString("sdkToken", SDKInformation.n().q().getStringData("RiverSDK.DeepLink"));// 深度链接的key
        // Callers that put their own timeStamp later replace this value.
        bundle.putString("timeStamp", timeStamp);

        bundle.putString("skinBrand", GlobalUserInformation.m().r());
        bundle.putString("skinVersion", GlobalUserInformation.m().a());

        //用于标识JSAPI是否支持搭建H5做分享面板
        bundle.putString("isSupportSdkShare","1");
        // 用于标识上传视频前是否支持压缩
        bundle.putString("isSupportVideoCompress", "1");
        // 用于标识JSAPI是否支持诊断功能
        bundle.putString("isSupportSdkDiagnosis", "1");
        return bundle;
    }

    public static String buildServicePolicyUrl() {
        String bizCenterBaseUrl = DiagnosisConfig.e().a(1);
        Bundle sdkParams = buildCommonBundle();
        sdkParams.putString("url", bizCenterBaseUrl + "center/servicePrivicy/service");
        sdkParams.putString("skinBrand", GlobalUserInformation.m().r());
        RequestEntity requestEntity = RequestEntity.obtain(sdkParams);
        return WebViewUtil.b(requestEntity);
    }

    public static String buildPrivacyVnUrl() {
        return DiagnosisConfig.e().a(3) + "privicy/vn.html";
    }

    public static String buildServiceVnUrl() {
        return DiagnosisConfig.e().a(3) + "service/vn.html";
    }

    public static String buildPlainWebUrl(String totalUrl) {
        Bundle sdkParams = buildCommonBundle();
        sdkParams.putString("url", totalUrl);
        RequestEntity requestEntity = RequestEntity.obtain(sdkParams);
        return WebViewUtil.b(requestEntity);
    }

    public static Map<String, String> buildSdkGameParamsMap(Context context,
                                                            Bundle pageConfigParams) {
        // The common bundle's sdkToken is put again below with the same value.
        Bundle bundle = buildCommonBundle();
        String gameCode = SDKInformation.n().y().getStringData("GAMECODE");
        String country = UserInfoStore.m().a();
        String lang = UserInfoStore.m().a();
        String devicePlate = SDKInformation.n().i();

        bundle.putString("origin", "sdk");
        bundle.putString("sdkToken", SDKInformation.n().q().getStringData("RiverSDK.DeepLink"));
        bundle.putString("gameCode", gameCode);
        bundle.putString("plat", devicePlate);
        bundle.putString("language", country);
        bundle.putString("appLanguage", lang);
        bundle.putString("cid", "sdk");
        bundle.putString("scid", "sdk");
        bundle.putString("url", pageConfigParams.getString("url"));

        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String sdkBridgeUrl = WebViewUtil.b(requestEntity);

        // The bridge URL is not returned directly; it becomes the forward target of a direct-login
        // map, so the page opens after login.
        return buildDirLoginMap(sdkBridgeUrl);
    }

    /**
     * 构建 用户信息完善页面地址
     *
     * @return 用户信息完善地址
     */
    public static Map<String, String> buildUserInfoCompletionMap(String forwardUrl) {
        String completionPoint = DiagnosisConfig.e().a(1, ("/center/user_info/completion_url"));
        Bundle bizUrlBundle = buildBizUrlBundle(completionPoint, forwardUrl);
        RequestEntity requestEntity
                = RequestEntity.obtain(bizUrlBundle);
        return requestEntity;
    }

    public static Map<String, String> buildStoreSelectMap(Context context, Bundle pageConfigParams) {
        // Throws ClassCastException if "purchase_info" holds another type. A missing entry leads
        // to a NullPointerException in buildPurchaseBundle.
        PurchaseInfo purchaseInfo = (PurchaseInfo) pageConfigParams.getSerializable("purchase_info");
        String baseUrl = DiagnosisConfig.e().a(3, "platform/store.html#/select");
        Bundle bundle = buildPurchaseBundle(baseUrl, purchaseInfo);
        return RequestEntity.obtain(bundle);
    }

    public static Map<String, String> buildStorePayMap(Context context, Bundle pageConfigParams) {
        PurchaseInfo purchaseInfo = (PurchaseInfo) pageConfigParams.getSerializable("purchase_info");
        String baseUrl = DiagnosisConfig.e().a(3, "platform/store.html#/pay");
        Bundle bundle = buildPurchaseBundle(baseUrl, purchaseInfo);
        return RequestEntity.obtain(bundle);
    }

    private static Bundle buildBizUrlBundle(String bizPointURL, String forwardURL) {
        // A forward URL accepted by StringUtils.d is first passed through DiagnosisConfig before
        // use.
        if (StringUtils.d(forwardURL)) {
            forwardURL = DiagnosisConfig.e().a(forwardURL);
        }

        String productId = SDKInformation.n().y().getStringData("PRODUCTID");
        String gameCode = SDKInformation.n().y().getStringData("GAMECODE");
        String secretKey = SDKInformation.n().y().getStringData("SECRETKEY");

        String zone = UserInfoStore.m().a();
        String serverCode = UserInfoStore.m().z();

        String timeStamp = CommonUtils.c();
        String loginName = UserInfoStore.m().n();
        String uid = UserInfoStore.m().B();
        String loginToken = UserInfoStore.m().r();
        String passPortKey = SDKInformation.n().y().getStringData("PASSPORTKEY");

        Bundle bundle = new Bundle();

        // The sign is a digest of uid, loginToken, gameCode, timeStamp and secretKey concatenated
        // in that order. The receiver must join them the same way, and timeStamp must be the value
        // sent alongside. With uid "7", token "t", code "g", time "100" and key "k", the digest
        // input is "7tg100k".
        String sign = DigestUtils.a(uid + loginToken + gameCode + timeStamp + secretKey);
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
        // Without an accepted forward URL, the "forward" key is left out rather than sent empty.
        if (StringUtils.d(forwardURL)) {
            bundle.putString("forward", forwardURL);
        }
        return bundle;
    }

    /**
     * 构建 用户中心页面地址
     *
     * @return 用户中心地址
     */
    public static Map<String, String> buildUserCenterMap(String USER_CENTER_POINT) {

        // Records an "open" event on every call, even if the returned map is never used.
        RiverDataMonitor.getInstance().trackUserCenter("open");

        Bundle bundle = buildCommonBundle();
        // A fresh timestamp overrides the one from the common bundle.
        String timeStamp = CommonUtils.c();
        String customTag = GlobalUserInformation.m().a(RiverSDKApplicationProxy.getContext()).getUserCenterTag();
        if (StringUtils.d(customTag)) {
            bundle.putString("customTag", customTag);
        }
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("url", USER_CENTER_POINT);
        // Tells the page which login method the current account used, as coded by
        // getLoginTypeCode.
        bundle.putString("originUserType", String.valueOf(getLoginTypeCode()));

        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        return requestEntity;
    }

    /**
     * 构建 默认的返回页
     */
    public static String buildForwardUrl(String forwardUrl) {
        // Returns the direct-login URL that leads on to forwardUrl.
        return WebViewUtil.b(buildDirLoginMap(forwardUrl));
    }

    public static String buildDefaultUrl() {
        // With an empty forward URL, no "forward" key is sent.
        return WebViewUtil.b(buildDirLoginMap(""));
    }

    /**
     * Order-specific values replace the common bundle's serverId, roleId, roleName and roleLevel
     * with the order's own values.
     */
    private static Bundle buildPurchaseBundle(String baseUrl, PurchaseInfo purchaseInfo) {
        Bundle bundle = buildCommonBundle();
        bundle.putString("url", baseUrl);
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
        // A new timestamp replaces the common one.
        bundle.putString("timeStamp", CommonUtils.c());

        return bundle;
    }

    /**
     * Builds the same keys and wrapping as buildSdkGameParamsMap.
     */
    public static Map<String, String> buildSdkBridgeMap(Context context, Bundle pageConfigParams) {
        Bundle bundle = buildCommonBundle();
        String gameCode = SDKInformation.n().y().getStringData("GAMECODE");
        String country = UserInfoStore.m().a();
        String lang = UserInfoStore.m().a();
        String devicePlate = SDKInformation.n().i();

        bundle.putString("origin", "sdk");
        bundle.putString("sdkToken", SDKInformation.n().q().getStringData("RiverSDK.DeepLink"));
        bundle.putString("gameCode", gameCode);
        bundle.putString("plat", devicePlate);
        bundle.putString("language", country);
        bundle.putString("appLanguage", lang);
        bundle.putString("cid", "sdk");
        bundle.putString("scid", "sdk");
        bundle.putString("url", pageConfigParams.getString("url"));


        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String sdkBridgeUrl = WebViewUtil.b(requestEntity);

        return buildDirLoginMap(sdkBridgeUrl);
    }

    /**
     * 构建 账号注册信息完善页面地址
     *
     * @return 用户信息完善地址
     */
    public static Map<String, String> buildRegisterProfileMap(Context context) {
        // Keep a local constant name; it is not the class-wide login endpoint.
        String LOGIN_POINT = DiagnosisConfig.e().a(3, ("platform/passport.html#/registProfile"));

        Bundle bundle = buildCommonBundle();
        String timeStamp = CommonUtils.c();
        String loginName = UserInfoStore.m().n();
        // The token is a digest of loginName, timeStamp and PASSPORTKEY joined in that order,
        // using the same timeStamp sent with it.
        String token = DigestUtils.a(loginName + timeStamp + SDKInformation.n().y().getStringData("PASSPORTKEY"));
        bundle.putString("loginName", loginName);
        bundle.putString("token", token);
        bundle.putString("timeStamp", timeStamp);
        // Appends "?" so WebViewUtil.b adds the parameters as a query string.
        bundle.putString("url", LOGIN_POINT + "?");

        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String requestUrl = WebViewUtil.b(requestEntity);
        // The profile page URL becomes the forward target of the completion endpoint.
        return buildUserInfoCompletionMap(requestUrl);
    }

    public static String buildUrlWithParams(String baseUrl, Bundle bundle) {
        Bundle brigeParams = buildCommonBundle();
        brigeParams.putString("url", baseUrl);
        // Caller values are added last, so they override common keys and even "url".
        brigeParams.putAll(bundle);
        RequestEntity requestEntity = RequestEntity.obtain(brigeParams);
        return WebViewUtil.b(requestEntity);
    }
}
