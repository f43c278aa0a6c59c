/*
 * Declares the calls a game makes into the SDK: initialisation, login, logout and platform
 * binding, in-app web views, event and server reporting, sharing, store purchases and forwarding
 * of Activity lifecycle events. Only sqSDKhasLogin returns a value; every other method is void, so
 * any outcome can reach the caller only through the SDKCallback, ShowViewCallback or
 * OnGameActionCallback passed in or registered beforehand. Many operations come as overloads that
 * differ only in whether a callback, a Bundle of extra values, or an extra type or amount argument
 * is supplied.
 */
package com.lanrato.riversdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.OnGameActionCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.List;

public interface SdkApi {
    void sqSDKInit(final Activity activity);

    /**
     * Overload of sqSDKInit that also takes a callback; the one-argument form gives the caller no
     * callback through which to learn the outcome.
     */
    void sqSDKInit(final Activity activity, final SDKCallback callback);

    void sqSDKOpenLink(final Activity activity, final String linkId, final ShowViewCallback showViewCallback);

    /**
     * Overload that passes a Bundle of extra values for the link alongside the linkId.
     */
    void sqSDKOpenLink(Activity activity, String linkId, Bundle params, ShowViewCallback showViewCallback);

    /**
     * The one method here that answers synchronously, as a boolean, instead of through a callback.
     */
    boolean sqSDKhasLogin();

    void sqSDKPresentNoticeView(Context context, ShowViewCallback showViewCallback);

    void sqSDKPresentOnlineChatView(Activity activity);

    void sqSDKPresentFAQView(Activity activity, ShowViewCallback showViewCallback);

    void sqSDKPresentNaverSDKMainView(Activity activity);

    void sqSDKSetGameVersion(String gameVersion);

    void sqSDKExitGame(Activity activity, SDKCallback callback);

    /**
     * Three reporting forms: a game code alone, game, server and player codes as separate strings,
     * or the same data packed into a Bundle.
     */
    void sqSDKReportServerCode(Activity activity, String gameCode);

    void sqSDKReportServerCode(Activity activity, String gameCode, String serverCode, String playerCode);

    void sqSDKReportServerCode(Activity activity, Bundle bundleData);

    void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback sdkCallback);

    /**
     * sqSDKSetAccountBindCallback, sqSDKSetGameActionCallback and sqSDKSetSwitchAccountCallback
     * take only a listener and no Activity, unlike the action methods around them.
     */
    void sqSDKSetAccountBindCallback(SDKCallback sdkCallback);

    void sqSDKSetGameActionCallback(OnGameActionCallback onGameActionCallback);

    void sqSDKOpenWebFloatView(final Activity activity, String gameCode, String zone, String packageName);

    void sqSDKPlatformLogin(final Activity activity, final UserType userType, final SDKCallback sdkCallback);

    void sqSDKPresentFacebookSocialCenter(final Activity activity, String gameCode, String sdkVersion, String zone);

    void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback sdkCallback);

    void sqSDKReportFacebookEvent(Context context, String type, double money, String currencyType);

    void sqSDKReportGoogleEvent(Context context, String orderId, String eventName);

    void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback showViewCallback);

    void sqSDKLogout(Context context, SDKCallback sdkCallback);

    /**
     * Overload that names which UserType to log out; the two-argument form takes none.
     */
    void sqSDKLogout(Context context, UserType uType, SDKCallback sdkCallback);

    /**
     * Named after the Activity lifecycle callbacks, each taking the Activity it belongs to;
     * onNewIntent and onActivityResult also pass the Intent, and onActivityResult adds the request
     * and result codes.
     */
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void setScreenOrientation(int activityOrientation);

    void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback);

    void sqSDKBindPlatform(Activity activity, UserType targetLoginType, SDKCallback callback);

    void sqSDKSetLocalLanguage(Activity activity, int language);

    void sqSDKPresentLoginView(Activity activity, SDKCallback callback);

    void sqSDKInviteFBFriends(Activity activity, String inviteTitle, String inviteMessageContent, SDKCallback sdkCallback);

    void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback showViewCallback);

    void sqSDKTrackGameEvent(String eventName, String eventParams, String identifier);

    void sqSDKSetSwitchAccountCallback(final SDKCallback sdkCallback);

    void sqSDKAutoLogin(final Activity activity, final SDKCallback sdkCallback);

    void sqSDKOpenGameHelper(Activity activity);

    void sqSDKPresentLocalFAQView(final Activity activity, final ShowViewCallback showViewCallback);

    void sqSDKReportCreateCharacterCode(final Activity activity, final String cpUserId, final String cpRoleName, final String serverCode);

    void showSharePanel(Activity activity, String title, String description, Uri thumbUri, SDKCallback sdkCallback);

    void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, Uri thumbImageUri, String thumbImageUrl, String url, String hashTags, SDKCallback sdkCallback);

    void sqSDKShareToSocialAPP(final Activity activity, final SocialType socialType, final String localizationPath, final String imageAssetsFolder, final Uri imageFileUri, final SDKCallback sdkCallback);

    void sqSDKGetFirebaseToken(final Activity activity, final SDKCallback callback);

    /**
     * The widest purchase form: product, price and currency strings, app, server and role ids,
     * custom info and an int tag.
     */
    void sqSDKInAppPurchase(final Activity activity, final String productId, final String productName, final String price, final String currency, final String appid, final String customInfo,
                            final String serverId, final String roleId, int tag, final SDKCallback callback);

    void sqSDKGetButtonList(final Activity activity, final SDKCallback callback);

    void sqSDKRequestGoogleSkuDetail(final Activity activity, List<String> skuLists, final SDKCallback callback) ;

    /**
     * Overload that adds an int skuType ahead of the SKU list.
     */
    void sqSDKRequestGoogleSkuDetail(final Activity activity, final int skuType, List<String> skuLists, final SDKCallback callback);

    /**
     * The next two overloads differ only by the extra int tagMoney; the third takes every value in
     * one Bundle.
     */
    void sqSDKInAppPurchase(final Activity activity, final String productId, final String productName, final String cpOrderId, final String cpProductId, final String remark, final String currencyType, final String productDesc, final SDKCallback callback);
    void sqSDKInAppPurchase(final Activity activity, final String productId, final String productName, final String cpOrderId, final String cpProductId, final String remark, final String currencyType, final String productDesc, final int tagMoney, final SDKCallback callback);
    void sqSDKInAppPurchase(Activity activity, Bundle bundle, SDKCallback callback);
    void sqSDKFBInGameFriendInfo(final Activity activity, final SDKCallback callback);

}
