/*
 * Gives a game one entry object per platform name and forwards each SDK call to the SdkApi that
 * PlatformFactory builds for that platform. getInstance looks the name up in a static map, builds
 * and caches a facade on the first request for that name, and returns the cached one on later
 * requests. Every other method is a single delegating call that passes its arguments through
 * unchanged and returns the delegate's result. The facade adds no checks, logging or state of its
 * own, so any order of calls the platform needs is left to the caller and the delegate.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.api.SdkApi;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.OnGameActionCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.platform.PlatformFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's entry point for a game: one instance per platform, each handing every call to the
 * SdkApi that {@link PlatformFactory} creates for that platform.
 */
public class RiverSDKApi implements SdkApi {

    /**
     * Public, so other SDK classes and the game can log under the same tag.
     */
    public static final String TAG = "RiverSDKApi";

    /**
     * One facade per platform. The platform's SdkApi registers listeners and the purchase business
     * creator when it is constructed, so it is created only once.
     */
    private static final Map<String, RiverSDKApi> instances = new HashMap<>();

    /**
     * Fixed at construction and never replaced, so every call on one facade reaches the same
     * platform object for the life of the process.
     */
    private final SdkApi sdkApi;

    /**
     * Private: getInstance is the only way to get a facade, which keeps the one-per-platform rule
     * in the map below.
     */
    private RiverSDKApi(SdkApi sdkApi) {
        this.sdkApi = sdkApi;
    }

    /**
     * @param platform 注册的渠道标识, for example "global"
     * @return the facade for that platform, created on the first call
     */
    public static synchronized RiverSDKApi getInstance(String platform) {
        // Keys are compared with equals, so "global" and "Global" are two entries, each with its
        // own SdkApi; the map is never cleared.
        RiverSDKApi riverSDKApi = instances.get(platform);
        // Because the method is synchronized on the class, two threads asking for the same new
        // platform cannot both get here and build two delegates.
        if (riverSDKApi == null) {
            LogHelper.d(TAG, "getInstance create platform=" + platform);
            // The delegate is built while the class lock is held, so a slow createSdkApi makes
            // other getInstance callers wait, even those asking for other platforms.
            riverSDKApi = new RiverSDKApi(PlatformFactory.createSdkApi(platform));
            // Stored only after construction succeeds; if createSdkApi throws, nothing is cached
            // and the next call for that name tries again.
            instances.put(platform, riverSDKApi);
        }
        // Example: getInstance("global") twice returns the same object both times, and
        // createSdkApi runs only on the first call.
        return riverSDKApi;
    }

    /**
     * Both init overloads forward as they are; the one without a callback gives the game no result
     * of its own from the facade.
     */
    @Override
    public void sqSDKInit(Activity activity) {
        sdkApi.sqSDKInit(activity);
    }

    @Override
    public void sqSDKInit(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKInit(activity, callback);
    }

    /**
     * Both openLink forms reach the delegate with the same linkId; the Bundle form only adds
     * params for it.
     */
    @Override
    public void sqSDKOpenLink(Activity activity, String linkId, ShowViewCallback showViewCallback) {
        sdkApi.sqSDKOpenLink(activity, linkId, showViewCallback);
    }

    @Override
    public void sqSDKOpenLink(Activity activity, String linkId, Bundle params, ShowViewCallback showViewCallback) {
        sdkApi.sqSDKOpenLink(activity, linkId, params, showViewCallback);
    }

    /**
     * Returns whatever the delegate reports; the facade keeps no login flag of its own.
     */
    @Override
    public boolean sqSDKhasLogin() {
        return sdkApi.sqSDKhasLogin();
    }

    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback showViewCallback) {
        sdkApi.sqSDKPresentNoticeView(context, showViewCallback);
    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        sdkApi.sqSDKPresentOnlineChatView(activity);
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback showViewCallback) {
        sdkApi.sqSDKPresentFAQView(activity, showViewCallback);
    }

    @Override
    public void sqSDKPresentNaverSDKMainView(Activity activity) {
        sdkApi.sqSDKPresentNaverSDKMainView(activity);
    }

    @Override
    public void sqSDKSetGameVersion(String gameVersion) {
        sdkApi.sqSDKSetGameVersion(gameVersion);
    }

    /**
     * The callback is handed on unchanged, so whether and when it fires is up to the platform's
     * SdkApi.
     */
    @Override
    public void sqSDKExitGame(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKExitGame(activity, callback);
    }

    /**
     * The three reportServerCode overloads each forward to the delegate's matching overload; none
     * of them fills in missing codes or turns one form into another.
     */
    @Override
    public void sqSDKReportServerCode(Activity activity, String gameCode) {
        sdkApi.sqSDKReportServerCode(activity, gameCode);
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String gameCode, String serverCode, String playerCode) {
        sdkApi.sqSDKReportServerCode(activity, gameCode, serverCode, playerCode);
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, Bundle bundleData) {
        sdkApi.sqSDKReportServerCode(activity, bundleData);
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback sdkCallback) {
        sdkApi.sqSDKSetAdChannelDataCallback(activity, sdkCallback);
    }

    /**
     * Setter-style calls like this one only pass the callback on; the facade holds no reference to
     * it.
     */
    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback sdkCallback) {
        sdkApi.sqSDKSetAccountBindCallback(sdkCallback);
    }

    @Override
    public void sqSDKSetGameActionCallback(OnGameActionCallback onGameActionCallback) {
        sdkApi.sqSDKSetGameActionCallback(onGameActionCallback);
    }

    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String gameCode, String zone, String packageName) {
        sdkApi.sqSDKOpenWebFloatView(activity, gameCode, zone, packageName);
    }

    /**
     * userType picks the login kind in the delegate; this facade does not check it against the
     * platform.
     */
    @Override
    public void sqSDKPlatformLogin(Activity activity, UserType userType, SDKCallback sdkCallback) {
        sdkApi.sqSDKPlatformLogin(activity, userType, sdkCallback);
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String gameCode, String sdkVersion, String zone) {
        sdkApi.sqSDKPresentFacebookSocialCenter(activity, gameCode, sdkVersion, zone);
    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback sdkCallback) {
        sdkApi.sqSDKUnbindPlatform(activity, userType, sdkCallback);
    }

    @Override
    public void sqSDKReportFacebookEvent(Context context, String type, double money, String currencyType) {
        sdkApi.sqSDKReportFacebookEvent(context, type, money, currencyType);
    }

    @Override
    public void sqSDKReportGoogleEvent(Context context, String orderId, String eventName) {
        sdkApi.sqSDKReportGoogleEvent(context, orderId, eventName);
    }

    @Override
    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback showViewCallback) {
        sdkApi.sqSDKPresentUserCenterView(activity, showViewCallback);
    }

    /**
     * Two logout forms: without and with a UserType, each sent to the delegate's same-shaped
     * overload.
     */
    @Override
    public void sqSDKLogout(Context context, SDKCallback sdkCallback) {
        sdkApi.sqSDKLogout(context, sdkCallback);
    }

    @Override
    public void sqSDKLogout(Context context, UserType uType, SDKCallback sdkCallback) {
        sdkApi.sqSDKLogout(context, uType, sdkCallback);
    }

    /**
     * The Activity lifecycle methods from here to onRestart each forward the same Activity; the
     * facade does not track which callbacks it has seen.
     */
    @Override
    public void onCreate(Activity activity) {
        sdkApi.onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        sdkApi.onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        sdkApi.onResume(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        sdkApi.onNewIntent(activity, intent);
    }

    /**
     * requestCode, resultCode and data pass through untouched, so the delegate sees exactly what
     * the Activity received.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sdkApi.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onPause(Activity activity) {
        sdkApi.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        sdkApi.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        sdkApi.onDestroy(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        sdkApi.onRestart(activity);
    }

    /**
     * activityOrientation goes on as the raw int it was given, with no range check here.
     */
    @Override
    public void setScreenOrientation(int activityOrientation) {
        sdkApi.setScreenOrientation(activityOrientation);
    }

    /**
     * The Intent is handed on as given; any reading of link data happens in the delegate.
     */
    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback) {
        sdkApi.sqSDKGetDeepLinkData(activity, intent, callback);
    }

    @Override
    public void sqSDKBindPlatform(Activity activity, UserType targetLoginType, SDKCallback callback) {
        sdkApi.sqSDKBindPlatform(activity, targetLoginType, callback);
    }

    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int language) {
        sdkApi.sqSDKSetLocalLanguage(activity, language);
    }

    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKPresentLoginView(activity, callback);
    }

    @Override
    public void sqSDKInviteFBFriends(Activity activity, String inviteTitle, String inviteMessageContent, SDKCallback sdkCallback) {
        sdkApi.sqSDKInviteFBFriends(activity, inviteTitle, inviteMessageContent, sdkCallback);
    }

    @Override
    public void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback showViewCallback) {
        sdkApi.sqSDKPresentUserBindCenter(activity, showViewCallback);
    }

    /**
     * All three strings reach the delegate as they are; eventParams is not parsed or checked here.
     */
    @Override
    public void sqSDKTrackGameEvent(String eventName, String eventParams, String identifier) {
        sdkApi.sqSDKTrackGameEvent(eventName, eventParams, identifier);
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback sdkCallback) {
        sdkApi.sqSDKSetSwitchAccountCallback(sdkCallback);
    }

    @Override
    public void sqSDKAutoLogin(Activity activity, SDKCallback sdkCallback) {
        sdkApi.sqSDKAutoLogin(activity, sdkCallback);
    }

    @Override
    public void sqSDKOpenGameHelper(Activity activity) {
        sdkApi.sqSDKOpenGameHelper(activity);
    }

    @Override
    public void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback showViewCallback) {
        sdkApi.sqSDKPresentLocalFAQView(activity, showViewCallback);
    }

    @Override
    public void sqSDKReportCreateCharacterCode(Activity activity, String cpUserId, String cpRoleName, String serverCode) {
        sdkApi.sqSDKReportCreateCharacterCode(activity, cpUserId, cpRoleName, serverCode);
    }

    /**
     * thumbUri may be whatever the caller holds; the facade does not open or check it.
     */
    @Override
    public void showSharePanel(Activity activity, String title, String description, Uri thumbUri, SDKCallback sdkCallback) {
        sdkApi.showSharePanel(activity, title, description, thumbUri, sdkCallback);
    }

    /**
     * One of two share overloads; this one carries a title, thumbnail and link, and the other at
     * 920 carries a localization path and image sources instead.
     */
    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, Uri thumbImageUri, String thumbImageUrl, String url, String hashTags, SDKCallback sdkCallback) {
        sdkApi.sqSDKShareToSocialAPP(activity, socialType, title, thumbImageUri, thumbImageUrl, url, hashTags, sdkCallback);
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String localizationPath, String imageAssetsFolder, Uri imageFileUri, SDKCallback sdkCallback) {
        sdkApi.sqSDKShareToSocialAPP(activity, socialType, localizationPath, imageAssetsFolder, imageFileUri, sdkCallback);
    }

    @Override
    public void sqSDKGetFirebaseToken(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKGetFirebaseToken(activity, callback);
    }

    /**
     * The first of four in-app purchase overloads; each maps one to one onto the delegate's
     * overload with the same parameters, and none converts price or tag.
     */
    @Override
    public void sqSDKInAppPurchase(Activity activity, String productId, String productName, String price, String currency, String appid, String customInfo, String serverId, String roleId, int tag, SDKCallback callback) {
        sdkApi.sqSDKInAppPurchase(activity, productId, productName, price, currency, appid, customInfo, serverId, roleId, tag, callback);
    }

    @Override
    public void sqSDKGetButtonList(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKGetButtonList(activity, callback);
    }

    /**
     * Without skuType; the overload at 945 adds it as an int and forwards to the delegate's
     * matching method.
     */
    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuLists, SDKCallback callback) {
        sdkApi.sqSDKRequestGoogleSkuDetail(activity, skuLists, callback);
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int skuType, List<String> skuLists, SDKCallback callback) {
        sdkApi.sqSDKRequestGoogleSkuDetail(activity, skuType, skuLists, callback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String productId, String productName, String cpOrderId, String cpProductId, String remark, String currencyType, String productDesc, SDKCallback callback) {
        sdkApi.sqSDKInAppPurchase(activity, productId, productName, cpOrderId, cpProductId, remark, currencyType, productDesc, callback);
    }

    /**
     * Same as the overload above plus tagMoney, which passes on as an int with no range check.
     */
    @Override
    public void sqSDKInAppPurchase(Activity activity, String productId, String productName, String cpOrderId, String cpProductId, String remark, String currencyType, String productDesc, int tagMoney, SDKCallback callback) {
        sdkApi.sqSDKInAppPurchase(activity, productId, productName, cpOrderId, cpProductId, remark, currencyType, productDesc, tagMoney, callback);
    }

    /**
     * The Bundle form forwards the Bundle as it is; its keys are read by the delegate, not here.
     */
    @Override
    public void sqSDKInAppPurchase(Activity activity, Bundle bundle, SDKCallback callback) {
        sdkApi.sqSDKInAppPurchase(activity, bundle, callback);
    }

    /**
     * The last forward; as with the rest, the callback result comes only from the platform's
     * SdkApi.
     */
    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKFBInGameFriendInfo(activity, callback);
    }
}
