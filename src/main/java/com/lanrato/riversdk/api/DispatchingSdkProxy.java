/*
 * Wraps another SdkApi and forwards every call to it, adding RiverDataMonitor tracking and, for
 * most UI, login, share and purchase calls, moving the forwarded call into a Runnable handed to
 * TaskExecutor.post. The call itself is tracked on the caller's thread before posting, so the
 * event is recorded before the delegate runs. Login, bind, share, invite and some purchase calls
 * swap the caller's callback for a wrapper that reports the outcome and passes the same status and
 * map through. Lifecycle, reporting and setter methods forward directly. The Bundle-based purchase
 * and server-report methods require the delegate to be a BaseApiImpl.
 */
package com.lanrato.riversdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.config.ConfigProvider;
import com.lanrato.riversdk.core.callback.ActivityCallbackProxy;
import com.lanrato.riversdk.core.callback.OnGameActionCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.util.NotificationSettingsHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DispatchingSdkProxy implements SdkApi {
    /**
     * The wrapped implementation that does the real work; it is fixed at construction, never
     * replaced, and captured by every posted Runnable.
     */
    private final SdkApi delegate;

    /**
     * A null base is stored as given and only fails, with a NullPointerException, on the first
     * forwarded call.
     */
    public DispatchingSdkProxy(SdkApi base) {
        this.delegate = base;
    }

    /**
     * Lifecycle callbacks are forwarded on the caller's thread, in the order the host activity
     * delivers them, with no tracking.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        delegate.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Activity activity) {
        delegate.onCreate(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        delegate.onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        delegate.onNewIntent(activity, intent);
    }

    @Override
    public void onPause(Activity activity) {
        delegate.onPause(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        delegate.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        delegate.onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        delegate.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        delegate.onStop(activity);
    }

    @Override
    public void setScreenOrientation(int orientation) {
        delegate.setScreenOrientation(orientation);
    }

    @Override
    public void showSharePanel(final Activity activity, final String title, final String content, final Uri imgUri, final SDKCallback callback) {
        // Only the delegate call is posted; nothing is tracked for the plain share panel, and the
        // caller's callback is passed through unwrapped.
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.showSharePanel(activity, title, content, imgUri, callback);
            }
        });
    }

    @Override
    public void sqSDKAutoLogin(final Activity activity, SDKCallback callback) {
        // The call is counted at once, before posting, and the same "auto_login" string then goes
        // into the login wrapper's "type" field.
        RiverDataMonitor.getInstance().trackCallLogin("auto_login");
        final String autoType = "auto_login";

        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The wrapper is built inside the Runnable, so wrapCallback reads ConfigProvider's
                // debug flag when the posted task runs, not at call time.
                delegate.sqSDKAutoLogin(activity, wrapLoginCallback(activity, autoType, callback));
            }
        });
    }

    @Override
    public void sqSDKBindPlatform(final Activity activity, final UserType userType, SDKCallback callback) {
        // CallLoginType.get gives the tag used both for this bind-call event and for the "type"
        // field the bind wrapper reports later; it is evaluated again inside the Runnable.
        RiverDataMonitor.getInstance().trackCallBind(CallLoginType.get(userType));

        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKBindPlatform(activity, userType, wrapBindCallback(activity, CallLoginType.get(userType), callback));
            }
        });
    }

    @Override
    public void sqSDKExitGame(final Activity activity, SDKCallback callback) {
        // Posted like the other UI calls; the callback reaches the delegate unchanged, so no exit
        // result is tracked here.
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKExitGame(activity, callback);
            }
        });
    }

    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        // Friend info, button list, deep link and Firebase token requests go straight to the
        // delegate on the caller's thread, without posting or tracking.
        delegate.sqSDKFBInGameFriendInfo(activity, callback);
    }

    @Override
    public void sqSDKGetButtonList(Activity activity, SDKCallback callback) {
        delegate.sqSDKGetButtonList(activity, callback);
    }

    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback) {
        delegate.sqSDKGetDeepLinkData(activity, intent, callback);
    }

    @Override
    public void sqSDKGetFirebaseToken(Activity activity, SDKCallback callback) {
        delegate.sqSDKGetFirebaseToken(activity, callback);
    }

    @Override
    @Deprecated
    public void sqSDKInAppPurchase(final Activity activity, final String productId, final String productName, final String price, final String currency, final String orderId, final String serverId, final String roleId, SDKCallback callback) {
        // The attempt is tracked synchronously from a PurchaseInfo built from the seven string
        // arguments before the delegate call is posted.
        PurchaseInfo purchaseInfo = new PurchaseInfo(productId, productName, price, currency, orderId, serverId, roleId);
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);

        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKInAppPurchase(activity, productId, productName, price, currency, orderId, serverId, roleId, callback);
            }
        });
    }

    @Override
    public void sqSDKInit(Activity activity) {

        // ConfigProvider is initialised first so the delegate's init starts with it already set
        // up; this overload has no callback and runs on the caller's thread.
        ConfigProvider.init(activity);

        delegate.sqSDKInit(activity);
    }

    @Override
    public void sqSDKInviteFBFriends(final Activity activity, String title, String message, SDKCallback callback) {
        // The invite is tracked as started with status "0" immediately, and the wrapped callback
        // adds a "1" event only on success. The delegate is called directly on the caller's
        // thread, not posted.
        RiverDataMonitor.getInstance().trackInvite(SocialType.FACEBOOK_TYPE, "0");

        delegate.sqSDKInviteFBFriends(activity, title, message, wrapInviteCallback(SocialType.FACEBOOK_TYPE, callback));
    }

    @Override
    public void sqSDKLogout(final Context context, SDKCallback callback) {
        // Logout is posted with the caller's callback unchanged; the overload taking a UserType
        // behaves the same way.
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKLogout(context, callback);
            }
        });
    }

    @Override
    public void sqSDKOpenGameHelper(final Activity activity) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKOpenGameHelper(activity);
            }
        });
    }

    @Override
    public void sqSDKOpenLink(final Activity activity, final String url, final ShowViewCallback callback) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKOpenLink(activity, url, callback);
            }
        });
    }

    @Override
    public void sqSDKOpenWebFloatView(final Activity activity, final String url, final String deeplink, final String viewTag) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKOpenWebFloatView(activity, url, deeplink, viewTag);
            }
        });
    }

    @Override
    public void sqSDKPlatformLogin(final Activity activity, final UserType userType, SDKCallback callback) {
        // Maps the enum to the lowercase tag used both for the call-login event and for the "type"
        // field of the login callback event; for example GOOGLE_TYPE gives "google" in both
        // places. Any other user type yields an empty tag, and a null userType throws a
        // NullPointerException from the switch before anything is tracked.
        final String loginType;
        switch (userType) {
            case ANYNOMOUS_TYPE:
                loginType = "guest";
                break;
            case FACEBOOK_TYPE:
                loginType = "facebook";
                break;
            case GOOGLE_TYPE:
                loginType = "google";
                break;
            case TWITTER_TYPE:
                loginType = "twitter";
                break;
            case HUAWEI_TYPE:
                loginType = "huawei";
                break;
            case NAVER_TYPE:
                loginType = "naver";
                break;
            case LINE_TYPE:
                loginType = "line";
                break;
            default:
                loginType = "";
                break;
        }
        RiverDataMonitor.getInstance().trackCallLogin(loginType);

        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // loginType is final and captured, so the tag computed at call time is the one
                // reported when the result arrives.
                SDKCallback rstCallback = wrapLoginCallback(activity, loginType, callback);
                delegate.sqSDKPlatformLogin(activity, userType, rstCallback);
            }
        });
    }

    @Override
    public void sqSDKPresentFAQView(final Activity activity, final ShowViewCallback callback) {
        // The FAQ, social center, notice, chat, bind-center and user-center views are all posted
        // this way, passing the ShowViewCallback through untouched.
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentFAQView(activity, callback);
            }
        });
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(final Activity activity, final String serverId, final String roleId, final String roleName) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentFacebookSocialCenter(activity, serverId, roleId, roleName);
            }
        });
    }

    @Override
    public void sqSDKPresentLocalFAQView(final Activity activity, final ShowViewCallback callback) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentLocalFAQView(activity, callback);
            }
        });
    }

    @Override
    public void sqSDKPresentLoginView(final Activity activity, SDKCallback callback) {
        // The same literal is tracked here and stored in TYPE, which the login wrapper reports as
        // the callback's type.
        RiverDataMonitor.getInstance().trackCallLogin("login_view");
        final String TYPE = "login_view";
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentLoginView(activity, wrapLoginCallback(activity, TYPE, callback));
            }
        });
    }

    @Override
    public void sqSDKPresentNaverSDKMainView(final Activity activity) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentNaverSDKMainView(activity);
            }
        });
    }

    @Override
    public void sqSDKPresentNoticeView(final Context context, final ShowViewCallback callback) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentNoticeView(context, callback);
            }
        });
    }

    @Override
    public void sqSDKPresentOnlineChatView(final Activity activity) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentOnlineChatView(activity);
            }
        });
    }

    @Override
    public void sqSDKPresentUserBindCenter(final Activity activity, final ShowViewCallback callback) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentUserBindCenter(activity, callback);
            }
        });
    }

    @Override
    public void sqSDKPresentUserCenterView(final Activity activity, final ShowViewCallback callback) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKPresentUserCenterView(activity, callback);
            }
        });
    }

    @Override
    public void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName) {
        // Event reports, role creation and setter calls are forwarded directly on the caller's
        // thread with no tracking.
        delegate.sqSDKReportCreateCharacterCode(activity, serverId, roleId, roleName);
    }

    @Override
    public void sqSDKReportFacebookEvent(Context context, String eventName, double value, String currency) {
        delegate.sqSDKReportFacebookEvent(context, eventName, value, currency);
    }

    @Override
    public void sqSDKReportGoogleEvent(Context context, String label, String value) {
        delegate.sqSDKReportGoogleEvent(context, label, value);
    }

    @Override
    @Deprecated
    public void sqSDKReportServerCode(Activity activity, String serverCode) {
        // This two-argument overload forwards directly, unlike the role-based overloads, which
        // also track an add-server event.
        delegate.sqSDKReportServerCode(activity, serverCode);
    }

    @Override
    @Deprecated
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, SDKCallback callback) {
        delegate.sqSDKRequestGoogleSkuDetail(activity, skuList, callback);
    }

    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        // The registered callback is handed to the delegate as it is, without any tracking
        // wrapper.
        delegate.sqSDKSetAccountBindCallback(callback);
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
        delegate.sqSDKSetAdChannelDataCallback(activity, callback);
    }

    @Override
    public void sqSDKSetGameActionCallback(OnGameActionCallback callback) {
        delegate.sqSDKSetGameActionCallback(callback);
    }

    @Override
    public void sqSDKSetGameVersion(String version) {
        delegate.sqSDKSetGameVersion(version);
    }

    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int iso) {
        delegate.sqSDKSetLocalLanguage(activity, iso);
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        delegate.sqSDKSetSwitchAccountCallback(callback);
    }

    @Override
    public void sqSDKShareToSocialAPP(final Activity activity, final SocialType socialType, final String title, final String content, final Uri imgUri, SDKCallback callback) {
        // Share start is tracked with status "0" before posting; the wrapped callback tracks "1"
        // on success.
        RiverDataMonitor.getInstance().trackShare(socialType, "0");

        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKShareToSocialAPP(activity, socialType, title, content, imgUri, wrapShareCallback(socialType, callback));
            }
        });
    }

    @Override
    public void sqSDKTrackGameEvent(String eventType, String eventName, String eventValue) {
        delegate.sqSDKTrackGameEvent(eventType, eventName, eventValue);
    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        // Unbind runs directly on the caller's thread, and neither the call nor its result is
        // tracked.
        delegate.sqSDKUnbindPlatform(activity, userType, callback);
    }

    @Override
    public boolean sqSDKhasLogin() {
        return delegate.sqSDKhasLogin();
    }

    /**
     * In debug mode the ActivityCallbackProxy from wrapCallback is the outermost layer, wrapping
     * the tracking code that in turn calls the caller's callback.
     */
    private SDKCallback wrapLoginCallback(final Activity activity, final String type, final SDKCallback callback) {
        return wrapCallback(activity, new SDKCallback() {
            @Override
            public void onResult(int status, Map<String, String> resultMap) {
                // Status 1 counts as success and adds a login-success event before the general
                // callback event; every status, failures included, produces the callback event.
                if (status == 1) {
                    HashMap<String, Object> localLoginInfo = new HashMap<>();
                    RiverDataMonitor.getInstance().trackLoginSuccess(localLoginInfo);
                }

                Map<String, Object> loginInfo = new HashMap<>();
                loginInfo.put("type", type);
                // resultMap is read before the caller's callback runs, so the delegate must pass a
                // non-null map; missing "userType" or "msg" keys just store null values.
                loginInfo.put("userType", resultMap.get("userType"));
                loginInfo.put("statusCode", status);
                loginInfo.put("msg", resultMap.get("msg"));
                RiverDataMonitor.getInstance().trackLoginCallback(loginInfo);

                // The caller is notified last, after both tracking calls, with the original status
                // and map.
                callback.onResult(status, resultMap);
            }
        });
    }

    /**
     * Used by the overloads taking deliveryNo or a Bundle: when the result code is 1 it tracks a
     * purchase success from the PurchaseInfo captured at call time, then forwards the result
     * unchanged.
     */
    private SDKCallback wrapPurchaseCallback(final Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback) {
        return new SDKCallback() {

            @Override
            public void onResult(int resultCode, Map<String, String> result) {
                if (1 == resultCode) {
                    RiverDataMonitor.getInstance().trackPurchaseSuccess(purchaseInfo);
                }
                callback.onResult(resultCode, result);
            }

        };
    }

    /**
     * 对一些 callback 方法进行一些功能的扩展
     */
    public SDKCallback wrapCallback(Activity activity1, SDKCallback callback1) {
        // The debug flag is read on every call, so the result depends on ConfigProvider's state
        // when a wrapper is built; outside debug mode the caller gets back the very callback it
        // passed in.
        if (ConfigProvider.isDebugMode()) {  // 在 Debug 模式下，对 callback 进行代理
            return new ActivityCallbackProxy(callback1, activity1);
        } else {
            return callback1;
        }
    }

    /**
     * Unlike the login wrapper there is no separate success event: every result, whatever its
     * code, is recorded once and then forwarded, and resultMap must be non-null here too.
     */
    private SDKCallback wrapBindCallback(final Activity activity, final String type, final SDKCallback callback) {
        return wrapCallback(activity, new SDKCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> resultMap) {

                Map<String, Object> bindData = new HashMap<>();
                bindData.put("type", type);
                bindData.put("userType", resultMap.get("userType"));
                bindData.put("statusCode", resultCode);
                bindData.put("msg", resultMap.get("msg"));
                RiverDataMonitor.getInstance().trackBindCallback(bindData);

                callback.onResult(resultCode, resultMap);
            }
        });
    }

    @Override
    public void sqSDKLogout(final Context context, final UserType userType, SDKCallback callback) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKLogout(context, userType, callback);
            }
        });

    }

    @Override
    public void sqSDKOpenLink(final Activity activity, final String url, final Bundle bundle, final ShowViewCallback callback) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKOpenLink(activity, url, bundle, callback);
            }
        });
    }

    @Override
    @Deprecated
    public void sqSDKReportServerCode(final Activity activity, final String serverId, final String roleId, final String roleName) {
        // RoleData and the notification flag are gathered synchronously, so activity must be
        // non-null at call time even though the delegate call is posted.
        RoleData roleData = new RoleData(serverId, roleId, roleName);
        Map<String, Object> roleInfo = new HashMap<>(4);
        roleInfo.put("isNotificationOpened", NotificationSettingsHelper.isNotificationEnabled(activity.getApplicationContext()));

        RiverDataMonitor.getInstance().trackAddServer(roleData, roleInfo);

        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKReportServerCode(activity, serverId, roleId, roleName);
            }
        });
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int type, List<String> skuList, SDKCallback callback) {
        delegate.sqSDKRequestGoogleSkuDetail(activity, type, skuList, callback);
    }

    @Override
    public void sqSDKInit(Activity activity, SDKCallback sdkCallback) {

        // Same ordering as the callback-less init: ConfigProvider first, then the delegate, on the
        // caller's thread.
        ConfigProvider.init(activity);

        delegate.sqSDKInit(activity, sdkCallback);
    }

    @Override
    public void sqSDKShareToSocialAPP(final Activity activity, final SocialType socialType, final String shareUrl, final Uri imgUri, final String shareTitle, final String shareContent, final String viewTag, SDKCallback callback) {
        RiverDataMonitor.getInstance().trackShare(socialType, "0");

        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKShareToSocialAPP(activity, socialType, shareUrl, imgUri, shareTitle, shareContent, viewTag, wrapShareCallback(socialType, callback));
            }
        });

    }

    @Override
    @Deprecated
    public void sqSDKInAppPurchase(final Activity activity, final String productId, final String productName, final String price, final String currency, final String orderId, final String serverId, final String deliveryNo, final int coin, SDKCallback callback) {
        // PurchaseInfo is final because both the posted Runnable and the purchase wrapper capture
        // it; the same object is tracked as the call now and, on result code 1, as the success
        // later.
        final PurchaseInfo purchaseInfo = new PurchaseInfo(productId, productName, price, currency, orderId, serverId, deliveryNo, coin);
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);

        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKInAppPurchase(activity, productId, productName, price, currency, orderId, serverId, deliveryNo, coin, wrapPurchaseCallback(activity, purchaseInfo, callback));
            }
        });
    }

    @Override
    @Deprecated
    public void sqSDKInAppPurchase(final Activity activity, final String productId, final String productName, final String price, final String currency, final String orderId, final String serverId, final String deliveryNo, final String ext, final int coin, SDKCallback callback) {
        // Same flow as the previous overload, with ext carried into PurchaseInfo.
        final PurchaseInfo purchaseInfo = new PurchaseInfo(productId, productName, price, currency, orderId, serverId, deliveryNo, ext, coin);
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);

        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKInAppPurchase(activity, productId, productName, price, currency, orderId, serverId, deliveryNo, ext, coin, wrapPurchaseCallback(activity, purchaseInfo, callback));
            }
        });
    }

    @Override
    public void sqSDKInAppPurchase(final Activity activity, final Bundle bundle, SDKCallback callback) {
        // convertPurchaseInfo exists only on BaseApiImpl, so this overload throws
        // ClassCastException unless the delegate is one; the Bundle is parsed once here and then
        // handed on to the delegate unchanged.
        final PurchaseInfo purchaseInfo = ((BaseApiImpl) delegate).convertPurchaseInfo(activity.getApplicationContext(), bundle);
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);

        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKInAppPurchase(activity, bundle, wrapPurchaseCallback(activity, purchaseInfo, callback));
            }
        });
    }

    @Override
    public void sqSDKReportServerCode(final Activity activity, final Bundle bundle) {
        // As with the Bundle purchase, the delegate must be a BaseApiImpl to turn the Bundle into
        // RoleData for the add-server event.
        final RoleData roleData = ((BaseApiImpl) delegate).convertRoleData(bundle);
        Map<String, Object> roleInfo = new HashMap<>(4);
        roleInfo.put("isNotificationOpened", NotificationSettingsHelper.isNotificationEnabled(activity.getApplicationContext()));

        RiverDataMonitor.getInstance().trackAddServer(roleData, roleInfo);

        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                delegate.sqSDKReportServerCode(activity, bundle);
            }
        });
    }

    private SDKCallback wrapInviteCallback(final SocialType socialType, final SDKCallback callback) {
        return new SDKCallback() {

            @Override
            public void onResult(int rstCode, Map<String, String> rstMap) {
                // The caller is notified first and the success event follows, the reverse of the
                // login wrapper's order; on failure only the "0" event recorded at call time
                // remains.
                callback.onResult(rstCode, rstMap);

                if (1 == rstCode) {
                    RiverDataMonitor.getInstance().trackInvite(socialType, "1");
                }
            }

        };
    }

    private SDKCallback wrapShareCallback(final SocialType socialType, final SDKCallback callback) {
        return new SDKCallback() {

            @Override
            public void onResult(int rstCode, Map<String, String> rstMap) {
                // Same order as the invite wrapper: caller first, then a "1" share event only when
                // the code is 1. Neither wrapper goes through wrapCallback, so debug mode adds no
                // proxy to them.
                callback.onResult(rstCode, rstMap);

                if (1 == rstCode) {
                    RiverDataMonitor.getInstance().trackShare(socialType, "1");
                }
            }

        };
    }
}
