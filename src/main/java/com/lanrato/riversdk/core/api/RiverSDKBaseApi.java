/*
 * Declares what a RiverSDK implementation offers a host game: lifecycle hooks named after the
 * Activity callbacks, then entry points for initialisation, account login, binding and logout,
 * help and web views, Google sku queries and in-app purchase, server reporting, social sharing,
 * event reporting and deep links. Calls that finish later hand their outcome to an SDKCallback or
 * a ShowViewCallback, while some view and report calls take no callback at all. Several calls come
 * as overloads whose shorter forms drop optional arguments.
 */
package com.lanrato.riversdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.List;

public interface RiverSDKBaseApi {

    /**
     * Each lifecycle hook is named after the Activity callback of the same name and receives that
     * Activity, so a host can forward its own callbacks one to one.
     */
    void onCreate(Activity context);

    void onNewIntent(Activity context, Intent intent);

    /**
     * Takes the request code, result code and Intent in the order Activity.onActivityResult
     * delivers them.
     */
    void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);

    void onResume(Activity context);

    void onPause(Activity context);

    void onRestart(Activity context);

    void onStart(Activity context);

    void onStop(Activity context);

    void onDestroy(Activity context);

    // 【非玩法接口暴露】---------------------------------------------------------------------------------------------------
    /**
     * 初始化接口
     *
     * @param context activity
     */
    void sqSDKInit(Activity context);


    /**
     * 初始化接口
     *
     * @param context  activity
     * @param callback callback
     */
    void sqSDKInit(Activity context, final SDKCallback callback);

    /**
     * 判断是否有登录账号，true，有登录账号； false，没有登录账号
     *
     * @return 是否有登录账号
     */
    boolean sqSDKhasLogin();


    // 弹出SDK登录界面
    void sqSDKPresentLoginView(Activity activity, final SDKCallback sdkCallback);
    // Guest 登录
    void sqSDKGuestLogin(Activity activity, SDKCallback sdkCallback);
    // Google 登录
    void sqSDKGoogleLogin(Activity activity, SDKCallback sdkCallback);
    // Facebook登录
    void sqSDKFacebookLogin(Activity activity, SDKCallback sdkCallback);
    // Twitter登录
    void sqSDKTwitterLogin(Activity activity, SDKCallback sdkCallback);
    // 华为登录
    void sqSDKHuaweiLogin(Activity activity, SDKCallback sdkCallback);
    // Line登录
    void sqSDKLineLogin(Activity activity, SDKCallback sdkCallback);
    // Naver登录
    void sqSDKNaverLogin(Activity activity, SDKCallback sdkCallback);

    // 自动登录接口
    void sqSDKAutoLogin(Activity activity, SDKCallback sdkCallback);

    // 绑定接口
    void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback);
    // 解绑接口
    void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback);


    /**
     * The FAQ and user-center views need an Activity, while the notice view accepts any Context;
     * all three report through ShowViewCallback rather than SDKCallback.
     */
    void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback);

    void sqSDKPresentNoticeView(Context context, ShowViewCallback callback);

    void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback);


    /**
     * Unlike the other view calls, the online chat view takes no callback, so the caller gets no
     * result from it.
     */
    void sqSDKPresentOnlineChatView(Activity activity);


    /**
     *
     * @param activity activity
     * @param skuType  商品类型
     * @param productIdList
     * @param callback
     */
    void sqSDKRequestGoogleSkuDetail(Activity activity, int skuType, List<String> productIdList, SDKCallback callback);

    /**
     * Overload without skuType, so the sku type is left to the implementation.
     */
    void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> productIdList, SDKCallback callback);

    /**
     *  商业化内购接口
     */
    void sqSDKInAppPurchase(Activity activity, String currentStore, String cpOrderId, String cpName, String price, String currency, String productName, String productId, int paySignType, SDKCallback callback);

    /**
     * Shorter purchase overload that omits cpName and paySignType; price and currency are passed
     * as strings, not numbers.
     */
    void sqSDKInAppPurchase(Activity activity, String currentStore, String cpOrderId, String price, String currency, String productName, String productId, SDKCallback callback);

    /**
     * Widest purchase overload, which adds a payload string between productId and paySignType.
     */
    void sqSDKInAppPurchase(Activity activity, String currentStore, String cpOrderId, String cpName, String price, String currency, String productName, String productId, String payload, int paySignType, SDKCallback callback);

    /**
     * Only registers the callback: it takes no Activity and starts nothing itself.
     */
    void sqSDKSetSwitchAccountCallback(SDKCallback callback);

    void sqSDKLogout(Context context, SDKCallback callback);

    void sqSDKSetAdChannelDataCallback(Activity activity, final SDKCallback callback);


    /**
     * Role data is reported as three strings; the overload below sends a single code string
     * instead.
     */
    void sqSDKReportServerCode(Activity activity, String server, String roleId, String level);

    void sqSDKReportServerCode(Activity activity, String code);


    void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, String content, String url, SDKCallback callback);
    /**
     * Adds resourceUrl and tags to the shorter share overload, with the target link still passed
     * as url.
     */
    void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, String content, String resourceUrl, String url, String tags, SDKCallback callback);

    /**
     * Returns no result, because unlike sqSDKFacebookShare this call takes no callback.
     */
    void sqSDKPresentFacebookSocialCenter(Activity activity, String quote, String url, String contentType);
    void sqSDKFacebookShare(Activity activity, String quote, String url, String ref, String title, String body, SDKCallback callback);

    void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback);

    void sqSDKInviteFBFriends(Activity activity, String message, String title, SDKCallback callBack);

    void sqSDKKakaoShare(Activity activity, String iNWebHintProperty, String label, String leftMenuSize, String propertyKey, String propertyValue, SDKCallback callBack);

    void sqSDKOpenGameHelper(Activity activity);

    /**
     * The language is chosen by an int index, not by a locale string.
     */
    void sqSDKSetLocalLanguage(Activity activity, int langIndex);

    /**
     * Position and type are passed as free strings; the interface fixes no allowed values for
     * them.
     */
    void sqSDKOpenWebFloatView(Activity activity, String url, String position, String type);

    /**
     * 打开链接
     */
    void sqSDKOpenLink(Activity activity, String url, final ShowViewCallback callback);
    /**
     * Event calls take a Context and return nothing, so reporting gives the caller no
     * confirmation.
     */
    void sqSDKReportGoogleEvent(Context context, String tag, String key);

    /**
     * The Facebook event carries a double, param2, between its two string parameters.
     */
    void sqSDKReportFacebookEvent(Context context, String param1, double param2, String param3);

    // 打开 NaverSDK 主界面
    void sqSDKPresentNaverSDKMainView(Activity activity);


    // DeepLink
    void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback);
}
