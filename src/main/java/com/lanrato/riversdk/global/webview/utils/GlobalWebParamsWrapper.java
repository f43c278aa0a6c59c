/*
 * Builds the query parameters and full URLs that the SDK's web pages are opened with, from login,
 * role, device and purchase data read fresh from the SDKInformation and UserInformation singletons
 * on each call. Most builders start from getPublicParams, put a "url" entry naming the target
 * page, and wrap the Bundle in a RequestEntity, which is returned as a Map. The FAQ, notification
 * and float-menu builders go one step further: their page string becomes the "forward" value of a
 * signed passport dirLogin request built by getDirLoginParamsMap. The String-returning methods
 * hand the Map to parseMap2URLString.
 */
package com.lanrato.riversdk.global.webview.utils;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.ad.ADPlugin;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.constant.GlobalUrlConstant;

import java.util.Map;

/**
 * url参数封装类
 */

public class GlobalWebParamsWrapper {
    public static final String TAG = "GlobalWebParamsWrapper";

    /**
     * Integer codes sent to the server as "originUserType"; getOriginUserType maps the current
     * UserType onto them.
     */
    public static final int NORMAL_TYPE = 0;//普通登录
    public static final int FB_TYPE     = 1;//FB登录
    public static final int GOOGLE_TYPE = 2;//Google登录
    public static final int ANYNOMOUS_TYPE = 4;//游客登录
    public static final int TW_TYPE = 5;//twitter
    public static final int LINE_TYPE = 6;//line
    public static final int NAVER_TYPE = 7;//naver
    /** 获取FAQ地址参数 */
    public static Map<String, String> getFAQMap() {
        // The support page and public params are serialized to one string and nested as "forward",
        // so the returned map targets the passport dirLogin endpoint, not the FAQ page.
        Bundle bundle = getPublicParams();
        String baseUrl = GlobalUrlConstant.getAbresHost() + "platform/support.html#/mylist";
        bundle.putString("url", baseUrl);
        String forward = WebViewUtil.parseMap2URLString(new RequestEntity(bundle));
        return getDirLoginParamsMap(forward);
    }

    /**
     * 支付的url
     */
    public static Map<String, String> getRechargeParams(Context context, Bundle bundle) {
        // The Bundle must hold a PurchaseInfo under "purchase_info", as openSelectPaymentWebView
        // puts it; if it is absent, getPublicRechargeParams throws a NullPointerException on
        // info.getProductId().
        PurchaseInfo purchaseInfo = (PurchaseInfo) bundle.getSerializable("purchase_info");
        String baseUrl = GlobalUrlConstant.getAbresHost() + "platform/store.html#/pay";
        Bundle rechargeBundle = getPublicRechargeParams(baseUrl, purchaseInfo);
        return new RequestEntity(rechargeBundle);
    }

    public static Map<String, String> getSelectRechargeParams(Context context, Bundle bundle) {
        PurchaseInfo purchaseInfo = (PurchaseInfo) bundle.getSerializable("purchase_info");
        // Same as getRechargeParams except for the "#/select" route.
        String baseUrl = GlobalUrlConstant.getAbresHost() + "platform/store.html#/select";
        Bundle rechargeBundle = getPublicRechargeParams(baseUrl, purchaseInfo);
        return new RequestEntity(rechargeBundle);
    }

    /** 获取隐私政策地址 */
    public static String getPrivacyUrl() {
        // Unlike the FAQ builder, this result is not wrapped in dirLogin: public params plus the
        // page url are serialized directly into the returned string.
        String baseUrl = GlobalUrlConstant.getPassportHost();
        Bundle bundle = getPublicParams();
        bundle.putString("url", baseUrl + "center/servicePrivicy/privicy");
        return GlobalWebViewUtil.parseMap2URLString(new RequestEntity(bundle));
    }

    /** 获取服务条款地址 */
    public static String getServiceUrl() {
        String baseUrl = GlobalUrlConstant.getPassportHost();
        Bundle bundle = getPublicParams();
        bundle.putString("url", baseUrl + "center/servicePrivicy/service");
        return GlobalWebViewUtil.parseMap2URLString(new RequestEntity(bundle));
    }

    /** 越南获取隐私政策地址   该地址没有后台地址*/
    public static String getVGMPrivacyUrl() {
        // A bare address with no query parameters attached.
        return GlobalUrlConstant.getAbresHost() + "privicy/vn.html";
    }

    /** 越南获取服务条款地址 该地址没有后台地址 */
    public static String getVGMServiceUrl() {
        return GlobalUrlConstant.getAbresHost() + "service/vn.html";
    }

    /** 获取流失获取服务条款地址 */
    public static String getInstallServicesUrl() {
        // Uses the abres host, while the privacy and service pages use the passport host.
        String baseUrl = GlobalUrlConstant.getAbresHost();
        Bundle bundle = getPublicParams();
        bundle.putString("url", baseUrl + "platform/passport.html#/installService");
        return GlobalWebViewUtil.parseMap2URLString(new RequestEntity(bundle));
    }


    /** 获取忘记密码地址 */
    public static String getFindPwdUrl(){
        // Built through getUserCenterMap, so the page also gets "originUserType" and a fresh
        // timestamp.
        String baseUrl = GlobalUrlConstant.getAbresHost() + "platform/passport.html#/findPwd";
        return GlobalWebViewUtil.parseMap2URLString(getUserCenterMap(baseUrl));
    }

    /**
     * 获取的包含用户信息的url
     */
    public static Map<String, String> getUserCenterMap(String baseUrl) {
        Bundle bundle = getPublicParams();
        // Overwrites the "timeStamp" getPublicParams already put, because putString replaces an
        // existing key.
        String callTime = CommonUtils.getSystemTimeMillis();
        bundle.putString("timeStamp", callTime);//添加请求时间戳
        bundle.putString("url", baseUrl);
        // Sent as a decimal string, e.g. a Google user gives "2" and any unmapped type gives "4".
        bundle.putString("originUserType", String.valueOf(getOriginUserType()));
        return new RequestEntity(bundle);
    }


    /**
     * 封装过passport的url参数
     *
     * @param url 转发到打开的网址地址，为空时不传
     */
    public static Map<String, String> getDirLoginParamsMap(String url) {
        // Every value is read at call time, so the sign and timestamp reflect the login state at
        // the moment the URL is built.
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");//游戏Code
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");//产品ID
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");//秘钥
        String language = UserInformation.getInstance().getAppLanguage();
        String serverId = UserInformation.getInstance().getServerId();//服务ID
        String callTime = CommonUtils.getSystemTimeMillis();//时间戳
        String loginName = UserInformation.getInstance().getLoginAccount();//登录名称
        String uid = UserInformation.getInstance().getUserId();//用户ID
        String loginToken = UserInformation.getInstance().getLoginToken();//登录token
        String passportKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("PASSPORTKEY");

        String dirName = loginName + "*" + productId + "*" + serverId;

        Bundle bundle = new Bundle();
        //小写MD5加密（需要加密的内容（用户id+自动登录认证token+产品code+unix时间戳+MD5密钥key ）=sign）
        String unEncryContent = uid + loginToken + gameCode + callTime + secretKey;
        String sign = MD5Util.getMd5(unEncryContent);
        // Every map this method returns points at the passport dirLogin endpoint; the real
        // destination, if any, travels in "forward".
        bundle.putString("url", GlobalUrlConstant.getPassportHost() + "login/dirLogin");
        //用户账号
        bundle.putString("loginName",loginName );
        //自动登录的token
        bundle.putString("loginToken", loginToken);
        //用户id
        bundle.putString("uid", uid);
        //签名
        bundle.putString("sign", sign);
        //时间戳
        bundle.putString("timeStamp", callTime);
        //语言信息
        bundle.putString("zone", language);
        //服务ID
        bundle.putString("serverId", serverId);
        //产品ID
        bundle.putString("gameId", productId);
        //游戏Code
        bundle.putString("gameCode", gameCode);
        // getDirLoginURL() passes "" here, so no "forward" entry is added when the check rejects
        // it.
        if (StringVerifyUtil.isNotEmpty(url)) {
            bundle.putString("forward", url);
        }
        return new RequestEntity(bundle);
    }



    /**
     * 充值的公共参数
     */
    private static Bundle getPublicRechargeParams(String baseUrl, PurchaseInfo info) {
        // Starts from the public params, then replaces serverId, roleId, roleName and roleLevel
        // with the purchase's own values and refreshes timeStamp, since putString overwrites
        // existing keys.
        Bundle bundle = getPublicParams();
        bundle.putString("url", baseUrl);
        bundle.putString("productId", info.getProductId());
        bundle.putString("serverId", info.getServerId());
        bundle.putString("roleId", info.getRoleId());
        bundle.putString("roleName", info.getRoleName());
        bundle.putString("roleLevel", info.getRoleLevel());
        bundle.putString("cpOrderId", info.getCpOrderId());
        bundle.putString("cpProductId", info.getCpProductId());
        bundle.putString("remark", info.getRemark());
        bundle.putString("timeStamp", CommonUtils.getSystemTimeMillis());//添加请求时间戳
        return bundle;
    }

    /**
     * 获取统一添加的bundle参数
     */
    private static Bundle getPublicParams() {
        // Shared base for most builders; nothing is cached, so each call reflects the current
        // singleton state.
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameLang = UserInformation.getInstance().getAppLanguage();
        String zone = SDKInformation.getInstance().getCountry();
        String serverId = UserInformation.getInstance().getServerId();
        String roleId = UserInformation.getInstance().getRoleId();
        String roleName = UserInformation.getInstance().getRoleName();
        String roleLevel = UserInformation.getInstance().getRoleLevel();
        String platform = SDKInformation.getInstance().getDeviceType();//平台  pc or and or ios
        // getLoginAccount() must not be null here or replace throws a NullPointerException; only
        // "userName" is stripped of the prefix, while "loginAccount" keeps the raw value.
        String userName=(UserInformation.getInstance().getLoginAccount()).replace("MVFN:", "");
        String appsFlayerId=ADPlugin.getInstance().getApps();//appsFlayerId
        String googleId= SDKInformation.getInstance().getGpid();//googleId
        String loginUID=UserInformation.getInstance().getUserId();//loginuid
        String loginSign=UserInformation.getInstance().getLoginToken();//loginSign
        String loginTimeStamp=UserInformation.getInstance().getLoginTimeStamp();//loginTimeStamp
        String loginAccount=UserInformation.getInstance().getLoginAccount();//loginAccount
        String userId=UserInformation.getInstance().getUserId();//userId
        // Read from the meta-data bundle; the notification and float-menu builders later overwrite
        // this key with a fixed value.
        String sdkToken = SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.DeepLink");
        String callTime = CommonUtils.getSystemTimeMillis();//时间戳

        Bundle bundle = new Bundle();
        bundle.putString("devicePlate", platform);
        bundle.putString("gameId", productId);
        bundle.putString("serverId", serverId);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("zone", gameLang);
        bundle.putString("country", zone);
        bundle.putString("userName",userName);
        bundle.putString("apps",appsFlayerId);
        bundle.putString("gpid",googleId);
        bundle.putString("loginUID",loginUID);
        bundle.putString("loginSign",loginSign);
        bundle.putString("loginTimestamp",loginTimeStamp);
        bundle.putString("loginAccount",loginAccount);
        bundle.putString("userId",userId);
        bundle.putString("sdkToken",sdkToken);
        bundle.putString("timeStamp",callTime);
        return bundle;
    }

    /** 获取首页通知内部跳转的地址参数*/
    public static Map<String, String> getNotificationFunctionMap(Context context, Bundle bundle){
        // Starts from the public params, replaces "sdkToken" with "android-app", adds fixed
        // origin/cid/scid values and the caller's "url", then nests the result as the dirLogin
        // "forward"; "language" and "appLanguage" get the same value.
        Bundle publicBundle = getPublicParams();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String language = UserInformation.getInstance().getAppLanguage();
        String appLanguage = UserInformation.getInstance().getAppLanguage();
        String platform = SDKInformation.getInstance().getDeviceType();

        publicBundle.putString("origin","sdk");
        publicBundle.putString("sdkToken","android-app");
        publicBundle.putString("gameCode",gameCode);
        publicBundle.putString("plat",platform);
        publicBundle.putString("language",language);
        publicBundle.putString("appLanguage",appLanguage);
        publicBundle.putString("cid","sdk");
        publicBundle.putString("scid","sdk");
        publicBundle.putString("url", bundle.getString("url"));
        String forward = WebViewUtil.parseMap2URLString(new RequestEntity(publicBundle));
        return getDirLoginParamsMap(forward);
    }

    /** 获取浮标的地址参数*/
    public static Map<String, String> getFloatViewMenuMap(Context context, Bundle bundle){
        // Identical to getNotificationFunctionMap line for line; a change to one builder likely
        // belongs in both.
        Bundle publicBundle = getPublicParams();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String language = UserInformation.getInstance().getAppLanguage();
        String appLanguage = UserInformation.getInstance().getAppLanguage();
        String platform = SDKInformation.getInstance().getDeviceType();

        publicBundle.putString("origin","sdk");
        publicBundle.putString("sdkToken","android-app");
        publicBundle.putString("gameCode",gameCode);
        publicBundle.putString("plat",platform);
        publicBundle.putString("language",language);
        publicBundle.putString("appLanguage",appLanguage);
        publicBundle.putString("cid","sdk");
        publicBundle.putString("scid","sdk");
        publicBundle.putString("url", bundle.getString("url"));
        String forward = WebViewUtil.parseMap2URLString(new RequestEntity(publicBundle));
        return getDirLoginParamsMap(forward);
    }

    /**
     * 免登陆的URL
     */
    public static String getDirLoginURL() {
        // Plain signed dirLogin URL with no forward target.
        return  GlobalWebViewUtil.parseMap2URLString(getDirLoginParamsMap(""));
    }

    public static String getDirLoginURL(String forward) {
        return  GlobalWebViewUtil.parseMap2URLString(getDirLoginParamsMap(forward));
    }

    /** 封装公共参数 */
    public static String putPublicParams2URL(String url) {
        // Attaches the shared parameters to any caller-supplied address without dirLogin wrapping.
        Bundle bundle = getPublicParams();
        bundle.putString("url", url);
        return GlobalWebViewUtil.parseMap2URLString(new RequestEntity(bundle));
    }

    /** 获取三方登录渠道值*/
    public static int getOriginUserType() {
        // Any UserType not named in the switch below keeps this value of 4.
        int originType = ANYNOMOUS_TYPE; // 默认从游客登录渠道传给后台
        UserType userType = UserInformation.getInstance().getCurUserType();

        // Switching on a null UserType throws a NullPointerException; the case labels are UserType
        // constants, while the assigned values are this class's ints, e.g. GOOGLE_TYPE yields 2.
        switch (userType) {
            case FACEBOOK_TYPE:
                originType = FB_TYPE;
                break;
            case GOOGLE_TYPE:
                originType = GOOGLE_TYPE;
                break;
            case TWITTER_TYPE:
                originType = TW_TYPE;
                break;
            case LINE_TYPE:
                originType = LINE_TYPE;
                break;
            case NAVER_TYPE:
                originType = NAVER_TYPE;
                break;
            case NORMAL_TYPE:
                originType = NORMAL_TYPE;
                break;
            default:
                break;
        }
        return originType;
    }
}
