/*
 * Connects JSON requests from H5 web pages to native account, payment, share, push, captcha,
 * diagnosis and video features. Most public handlers parse their jsonParams string with org.json
 * and stop after logging when it is not valid JSON, then hand the values to a manager singleton.
 * Handlers that take a FinishCallback answer the page by calling onFinished with the page's
 * "callback" function name and a JSON string. Account flows (bind, unbind, switch, sync, logout)
 * also update stored user state and notify the game through callbacks registered in
 * SDKCallbackInstance. buildPlatBindInfo builds the shared bind-state payload used by several of
 * these replies, and toUserType maps the page's short platform codes onto UserType.
 */
package com.lanrato.riversdk.global.webview.presenter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.facebook.AccessToken;
import com.lanrato.riversdk.account.GlobalLoginDao;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.GsonUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.diagnosis.DiagnosisHelperManager;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.firebase.manager.PushDetectManager;
import com.lanrato.riversdk.core.firebase.model.DetectResultInfo;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.ShareExt;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.webveiew.manager.VideoCompressConfigManager;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.captcha.CaptchaManager;
import com.lanrato.riversdk.global.floatview.FloatViewManagerV2;
import com.lanrato.riversdk.global.login.manager.GlobalBindManager;
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.global.model.BindInfo;
import com.lanrato.riversdk.global.model.CaptchaVerifyResult;
import com.lanrato.riversdk.global.model.GlobalUserInformation;
import com.lanrato.riversdk.global.model.JsUserInfo;
import com.lanrato.riversdk.global.model.PlatBindInfo;
import com.lanrato.riversdk.global.share.view.ShareDialogListener;
import com.lanrato.riversdk.global.share.view.BottomShareDialog;
import com.lanrato.riversdk.global.share.view.btn.ShareParams;
import com.lanrato.riversdk.global.webview.model.JSParams;
import com.lanrato.riversdk.lifecycle.ActivityCloser;
import com.lanrato.riversdk.playgames.PgsManager;
import com.lanrato.riversdk.push.LocalStore;
import com.lanrato.riversdk.report.GlobalEnvReportTask;
import com.lanrato.riversdk.business.LoginButtonFactory;
import com.lanrato.riversdk.webparams.GlobalWebViewUtil;
import com.lanrato.riversdk.webparams.WebUrlBuilder;
import com.lanrato.riversdk.video.VideoManager;
import com.lanrato.riversdk.video.model.CompressVideoConfig;
import com.lanrato.riversdk.webpopup.WebPopupManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ActivityCloser, which supplies the FinishCallback type used for page replies and the sdk
 * field that openStoreRecharge uses to start a purchase.
 */
public class GlobalJsPresenter extends ActivityCloser {

    /**
     * Also used as the log tag by ShareConstructCallback and ShareResultCallback, so one share
     * request's logs stay under one tag.
     */
    public static final String TAG = "GlobalJSPresenter";

    /**
     * KEY_CALLBACK names the page-side JavaScript function; its value is passed unchanged as the
     * first argument of FinishCallback.onFinished.
     */
    public static final String KEY_CALLBACK = "callback";
    public static final String KEY_TYPE = "type";
    public static final String KEY_CODE = "code";
    public static final String KEY_RESULT = "result";
    public static final String KEY_MSG = "msg";
    public static final String KEY_EXTEND = "extend";
    public static final String KEY_PW = "pw";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_PHONE_CODE = "phoneCode";
    public static final String KEY_CHECK_IS_BIND = "checkIsBind";
    public static final String KEY_URL = "url";
    public static final String KEY_APPEND_PARAMS = "appendParams";
    public static final String KEY_LOGIN_DIR = "loginDir";
    public static final String KEY_WAY = "way";
    public static final String KEY_CHECKED = "checked";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_THIRD_TYPE = "thridType";
    public static final String KEY_PAGE_ORIENTATION = "pageOrientation";

    /**
     * Written as the result value for success in buildPlatBindInfo, hideNavContainerBack and the
     * share panel reply; those replies write "0" for any other outcome.
     */
    private static final String RESULT_SUCCESS = "1";

    /**
     * openRecharge compares the request's way against this exactly; any other value, including a
     * missing one, goes to the web-based recharge page.
     */
    public static final String GOOGLE_PAY = "googlePay";

    /**
     * The two flag keys are read from the "data" object in syncPlatformIDBindInfo, where KEY_EMAIL
     * and KEY_PHONE are also the only type values it accepts.
     */
    public static final String KEY_IS_BIND_EMAIL = "IS_BIND_EMAIL";
    public static final String KEY_IS_BIND_PHONE = "IS_BIND_PHONE";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PHONE = "phone";

    /**
     * Keys read by compressVideoConfig, which applies its own default to each key that is absent.
     */
    public static final String KEY_PRESET_LEVEL = "presetLevel";
    public static final String KEY_BIT_RATE_LEVEL = "bitRateLevel";
    public static final String KEY_BIT_RATE_IN_MBPS = "bitRateInMbps";
    public static final String KEY_MAX_DURATION = "maxDuration";
    public static final String KEY_MAX_SIZE = "maxSize";
    public static final String KEY_COMPRESS_LOADING_COLOR = "compressLoadingColor";
    /**
     * uploadLog reads the page's feedbackId and forwards it under KEY_UPLOAD_RELATE_ID, so the two
     * keys name the same value on either side.
     */
    public static final String KEY_FEEDBACK_ID = "feedbackId";
    public static final String KEY_UPLOAD_ID = "uploadId";
    public static final String KEY_UPLOAD_RELATE_ID = "uploadRelateId";
    public static final String KEY_TOKEN = "token";


    /**
     * Called by switchAccountCallback2Game after a successful switch; a null activity does
     * nothing, otherwise the activity stays open until the welcome toast reports that it has
     * finished.
     */
    private void showWelcomeDialog(final Activity activity){
        LogHelper.d(TAG, "showWelcomeDialog activity=" + activity);
        if (activity != null) {
            // Hides the root of the activity's own layout so only the welcome toast is visible
            // over it; GONE also releases the layout space.
            activity.getWindow().getDecorView().findViewById(android.R.id.content).setVisibility(View.GONE);
            GlobalLoginManager.getInstance().showWelcomeToast(activity, new WelcomeDialog.OnFinishListener() {
                @Override
                public void onFinished() {
                    activity.finish();
                }
            });
        }
    }

    /**
     * app初始化接口，回调当前的绑定信息给H5
     */
    public void initPageInfo(Activity activity, String jsonParams, FinishCallback callback) {
        // Replies with buildPlatBindInfo at code 1, so the page always gets result "1" with the
        // current bind list, user info, supported login types and login path.
        LogHelper.d(TAG, "initPageInfo activity=" + activity + " jsonParams=" + jsonParams + " callback=" + callback);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "initPageInfo Exception = " + e);
            return;
        }
        // optString gives an empty string when the page sends no callback key, and that empty name
        // is still passed to onFinished.
        String methodName = jsonObject.optString(KEY_CALLBACK);
        String tip = ResourceUtils.getString(activity.getApplicationContext(),"g1_sdk_init_success");
        // The application context is used because buildPlatBindInfo only needs it for stored
        // settings and resources; the empty sdkPopStatus leaves sdk_need_popup unset.
        String js = buildPlatBindInfo(activity.getApplicationContext(),
                1, tip, "");

        LogHelper.d(TAG, "initPageInfo callback js params = " + js);

        callback.onFinished(methodName, js);
    }

    /**
     * popup初始化接口，回调弹窗信息给H5
     */
    public void initPopupInfo(Activity activity, String jsonParams, FinishCallback callback) {
        // Unlike initPageInfo, the popup string from WebPopupManager is handed to the page exactly
        // as returned, with no JSParams wrapper.
        LogHelper.d(TAG, "initPopupInfo activity=" + activity + " jsonParams=" + jsonParams + " callback=" + callback);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "initPopupInfo Exception = " + e);
            return;
        }
        String methodName = jsonObject.optString(KEY_CALLBACK);
        String js = WebPopupManager.getInstance().getPopupInfo();

        LogHelper.d(TAG, "initPopupInfo callback js params = " + js);

        callback.onFinished(methodName, js);
    }

    /**
     * 同步邮箱/手机的绑定信息，并通知游戏
     */
    public void syncPlatformIDBindInfo(Activity activity, String jsonParams) {
        // Requests whose type is neither "email" nor "phone" are ignored; nothing is stored and
        // the game is not told.
        LogHelper.d(TAG, "syncPlatformIDBindInfo activity=" + activity + " jsonParams=" + jsonParams);

        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            String type = jsonObject.optString(KEY_TYPE);
            if (KEY_EMAIL.equals(type) || KEY_PHONE.equals(type)) {
                // A missing or non-object "data" value ends in the catch below before any flag is
                // stored.
                JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                String isBindEmail = jsonObjectData.optString(KEY_IS_BIND_EMAIL);
                String isBindPhone = jsonObjectData.optString(KEY_IS_BIND_PHONE);

                // userType only decides the tracking type reported with the game callback; both
                // flags below are stored whatever the type is.
                UserType userType = KEY_EMAIL.equals(type)? UserType.EMAIL_TYPE : UserType.PHONE_TYPE;
                // Each flag is written both to in-memory GlobalUserInformation and to persistent
                // storage through GlobalLoginDao, so buildPlatBindInfo and later sessions see the
                // same values.
                GlobalUserInformation.getInstance().setIsBindEmail(isBindEmail);
                GlobalLoginDao.getInstance().setIsBindEmail(activity, isBindEmail);

                GlobalUserInformation.getInstance().setIsBindPhone(isBindPhone);
                GlobalLoginDao.getInstance().setIsBindPhone(activity, isBindPhone);

                // The game receives the page's own msg value, not a localized string.
                callbackAccountBindInfo2Game(userType, jsonObject.optString(KEY_MSG));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "syncPlatformIDBindInfo Exception = " + e);
        }
    }

    /**
     * 同步三方平台信息，保存登录信息并通知游戏切换账号
     */
    public void syncPlatformIDInfo(Activity activity, String jsonParams) {
        // Adopts an email or phone account sent by the page: it saves the user data, records the
        // login type, clears state tied to the previous account and then reports a successful
        // switch to the game.
        LogHelper.d(TAG, "syncPlatformIDInfo activity=" + activity + " jsonParams=" + jsonParams);

        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            // jsonToMap turns the top-level fields into strings; the same map decides the user
            // type and is later passed to the game as its login payload.
            Map<String, String> params = jsonToMap(jsonObject);

            // Any type other than "email", including a missing one, is treated as a phone login.
            UserType userType = KEY_EMAIL.equals(params.get(KEY_TYPE)) ? UserType.EMAIL_TYPE : UserType.PHONE_TYPE;

            JSONObject jsonObjectData = jsonObject.optJSONObject("data");
            GlobalLoginDao.getInstance().savePlatformUserInfo(activity, userType, jsonObjectData);

            // Records userType as the current login type; both account strings are passed empty.
            GlobalLoginDao.getInstance().saveLoginAccount(activity, "", "", userType);

            // Same cleanup that logout2 and requestSwitchAccount run: the float view, its saved
            // function info and the stored push config are dropped.
            FloatViewManagerV2.getInstance().destroy();
            GlobalLoginDao.getInstance().saveFloatViewFunInfo(activity.getApplicationContext(), (FunctionInfo) null);
            LocalStore.getInstance().savePushConfig(activity.getApplicationContext(), "");

            String tip = ResourceUtils.getString(activity, "g1_sdk_switch_account_success");
            // Code 1 makes switchAccountCallback2Game pass params to the game and then show the
            // welcome toast, which finishes this activity.
            switchAccountCallback2Game(activity, userType, 1, tip, params);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "syncPlatformIDInfo Exception = " + e);
        }
    }

    /**
     * 通过H5打开浏览器
     * {"url":"","appendParams":"","loginDir":""} appendParams==1:拼接公共参数,loginDir=1:登录目录下
     * 属性；只能取值1
     * 没有该属性或者是其他取值，则不拼接登录时的相关参数、loginDir
     */
    public void openLink(Activity activity, String jsonParams, boolean browserType) {
        LogHelper.d(TAG, "openLink activity=" + activity + " jsonParams=" + jsonParams + " useBrowser=" + (browserType ? 1 : 0));

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "openBrowser Exception = " + e);
            return;
        }
        String url = jsonObject.optString(KEY_URL);
        // optInt falls back to 0 when the key is missing or not numeric, so only an exact 1
        // triggers URL building.
        int appendParams = jsonObject.optInt(KEY_APPEND_PARAMS, 0);
        if (appendParams == 1) {
            url = WebUrlBuilder.buildPlainWebUrl(url);
        }
        // Both options can apply; with appendParams and loginDir both 1, the URL that already
        // carries the public parameters is then passed through buildForwardUrl.
        int loginDir = jsonObject.optInt(KEY_LOGIN_DIR, 0);
        if (loginDir == 1) {
            url = WebUrlBuilder.buildForwardUrl(url);
        }

        // The external browser path ignores pageOrientation; only the in-SDK web view can use it.
        if (browserType) {
            WebViewUtil.openBrowser(activity, url);
        } else {
            // A non-zero orientation is passed in a Bundle under WEB_VIEW_ORIENTATION to
            // openUrlWithConfig; 0 or a missing value opens the URL with the plain openUrl.
            int pageOrientation = jsonObject.optInt(KEY_PAGE_ORIENTATION, 0);
            if (pageOrientation != 0) {
                // 设置页面方向
                Bundle bundle = new Bundle();
                bundle.putInt("WEB_VIEW_ORIENTATION", pageOrientation);
                GlobalWebViewUtil.openUrlWithConfig(activity, url, bundle);
            } else {
                GlobalWebViewUtil.openUrl(activity, url);
            }
        }
    }

    /**
     * 充值
     * {"way":""} way=googlePay 使用的是Google商店支付；way值 google商店支付
     */
    public void openRecharge(Activity activity, String jsonParams, PurchaseInfo purchaseInfo) {
        // purchaseInfo is passed on unchanged to whichever recharge path is chosen; invalid JSON
        // starts neither path.
        LogHelper.d(TAG, "openRecharge activity=" + activity + " jsonParams=" + jsonParams + " purchaseInfo=" + purchaseInfo);

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "openRecharge Exception = " + e);
            return;
        }
        String way = jsonObject.optString(KEY_WAY);
        if (GOOGLE_PAY.equals(way)) {
            openStoreRecharge(activity, purchaseInfo);
        } else {
            openThirdRecharge(activity, purchaseInfo);
        }
    }

    /**
     * 充值，调用商店支付
     */
    private void openStoreRecharge(Activity activity, PurchaseInfo purchaseInfo) {
        LogHelper.d(TAG, "openStoreRecharge activity=" + activity + " purchaseInfo=" + purchaseInfo);

        // The purchase is tracked under the "google" channel before it starts, so the event is
        // recorded even when sdk is null.
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "google");

        // purchaseInfo is changed in place here, so it must not be null on this path.
        purchaseInfo.setChannelSource("thirdPage");
        // When the inherited sdk field is null no purchase starts, but the callback is still
        // unregistered and the activity still finished.
        if (sdk != null) {
            sdk.startPurchase(activity, purchaseInfo);
        }

        // The WEBVIEW callback is removed before this page closes, whether or not a purchase was
        // started.
        SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);

        if (activity != null) {
            activity.finish();
        }

    }

    /**
     * 充值，第三方支付，使用h5进行支付
     */
    private void openThirdRecharge(Activity activity, PurchaseInfo purchaseInfo) {
        // Opens the RECHARGE web view with purchaseInfo serialized under "purchase_info"; unlike
        // the store path, the current activity stays open.
        LogHelper.d(TAG, "openThirdRecharge activity=" + activity + " purchaseInfo=" + purchaseInfo);

        // Tracked under the "third_part" channel, which separates these purchases from the
        // "google" ones in openStoreRecharge.
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "third_part");
        Bundle bundle = new Bundle();
        bundle.putSerializable("purchase_info", purchaseInfo);
        GlobalWebViewUtil.open(activity, WebViewUtil.WebType.RECHARGE, bundle);
    }

    /**
     * 复制文本
     * {"content":""}
     */
    public void copyText(Activity activity, String jsonParams) {
        LogHelper.d(TAG, "copyText activity=" + activity + " jsonParams=" + jsonParams);

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "copyText Exception = " + e);
            return;
        }
        String content = jsonObject.optString(KEY_CONTENT);
        // Missing or empty content copies nothing and shows no toast.
        if (StringUtils.isNotEmpty(content)) {
            // The application context is used so the clipboard call does not depend on this
            // activity.
            CommonUtils.copyToClipboard(activity.getApplicationContext(), content);
            ToastUtil.toastByResName(activity, "g1_sdk_copy_success");
        }
    }

    /**
     * Runs push detection and replies with result "1", an empty msg and the DetectResultInfo as
     * data; only onSuccess is overridden here, so the page is answered only when detection
     * succeeds.
     */
    public void pushDetect(Activity activity, String jsonParams, FinishCallback callback) {
        LogHelper.d(TAG, "pushDetect activity=" + activity + " jsonParams=" + jsonParams + " callback=" + callback);
        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            String methodName = jsonObject.optString(KEY_CALLBACK);

            // methodName and callback are captured by the anonymous DetectCallback and used when
            // detection reports back.
            PushDetectManager.getInstance().detect(activity, new PushDetectManager.DetectCallback<DetectResultInfo>() {
                @Override
                public void onSuccess(DetectResultInfo data) {
                    JSParams<DetectResultInfo> result = new JSParams();
                    result.setData(data);
                    result.setMsg("");
                    result.setResult("1");
                    String js = GsonUtil.getGson().toJson(result);

                    LogHelper.d(TAG, "pushDetect callback js params = " + js);

                    callback.onFinished(methodName, js);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "pushDetect Exception = " + e);
        }
    }

    /**
     * 绑定第三方
     */
    public void bindAccount(Activity activity, String jsonParams, FinishCallback callback) {
        // type is a short platform code such as "fb" or "gp"; toUserType maps it, and an unknown
        // code becomes NULL_TYPE.
        LogHelper.d(TAG, "bindAccount activity=" + activity + " jsonParams=" + jsonParams + " callback=" + callback);

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "bindAccount Exception = " + e);
            return;
        }
        String methodName = jsonObject.optString(KEY_CALLBACK);
        String type = jsonObject.optString(KEY_TYPE);
        requestBindAccount(activity, type, methodName, callback);
    }

    /**
     * 绑定账号,调用具体授权登录方法
     */
    private void requestBindAccount(Activity activity, String bindType, final String methodName,
                            final FinishCallback callback) {
        LogHelper.d(TAG, "requestBindAccount activity=" + activity + " bindType=" + bindType + " callbackMethod=" + methodName + " callback=" + callback);

        // Unknown codes still reach the bind manager as NULL_TYPE; this value also labels the
        // tracking and the game callback.
        final UserType userType = toUserType(bindType);
        String callLoginType = CallLoginType.get(userType);
        // Tracks the bind attempt before it starts; callbackAccountBindInfo2Game tracks the result
        // separately.
        RiverDataMonitor.getInstance().trackCallBind(callLoginType);
        // Captured so the reply builders in the callbacks use the application context rather than
        // the activity.
        final Context appContext = activity.getApplicationContext();

        GlobalBindManager.getInstance().bind(activity, toUserType(bindType), new RequestCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, final Map<String, String> params) {
                // The manager's msg goes to the game, while the page sees the localized tip
                // instead.
                String msg = params.get(KEY_MSG);
                String tip = ResourceUtils.getString(activity,"r1_sdk_bind_success");
                String js = buildPlatBindInfo(appContext, 1, tip, "");
                LogHelper.e(TAG, "bindPlat jsParams = " + js);

                callback.onFinished(methodName, js);
                // 把绑定的结果回调给游戏
                callbackAccountBindInfo2Game(userType, msg);
            }

            @Override
            public void onError(int code, String msg) {
                // onError and onFailure both pass the manager's code and msg through; any code
                // other than 1 makes buildPlatBindInfo write result "0".
                String js = buildPlatBindInfo(appContext, code, msg, "");
                callback.onFinished(methodName, js);
            }

            @Override
            public void onFailure(int code, String msg) {
                String js = buildPlatBindInfo(appContext, code, msg, "");
                callback.onFinished(methodName, js);
            }
        });
    }

    /**
     * 退出账号
     */
    public void logout2(final Activity activity) {
        LogHelper.d(TAG, "logout activity=" + activity);

        // The SWITCH callback is read before logout starts; when none is registered, logout and
        // cleanup still run but the game is not told.
        final SDKCallback2 callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH);
        // Logs out of whatever login type is currently stored in UserInfoStore.
        GlobalLoginManager.getInstance().logout(activity, UserInfoStore.getInstance().getUserType(), new RequestCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> params) {
                LogHelper.i(TAG, "changeAccount success!");
                // 退出登录，则清楚浮窗的缓存
                FloatViewManagerV2.getInstance().destroy();
                GlobalLoginDao.getInstance().saveFloatViewFunInfo(activity.getApplicationContext(), (FunctionInfo) null);
                LocalStore.getInstance().savePushConfig(activity.getApplicationContext(), "");

                // 关闭退出登录页面
                activity.finish();

                if (callback != null) {
                    // Adds isLogout "1" to the manager's own params map before passing it to the
                    // game callback.
                    params.put("isLogout", "1");
                    callback.onResult(code, params);
                }
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.e(TAG, "changeAccount error! msg=" + msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.e(TAG, "changeAccount fail! msg=" + msg);
            }
        });
    }

    /**
     * 隐藏弹窗天数
     */
    public void hideWindowWithinDays(Activity activity, String jsonParams) {
        LogHelper.d(TAG, "hideWindowWithinDays activity=" + activity + " jsonParams=" + jsonParams);

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "hideWindowWithinDays Exception = " + e);
            return;
        }
        // Only checked == 1 enables hiding; a missing key gives 0 and so passes false, and a
        // missing days gives 0.
        int checked = jsonObject.optInt(KEY_CHECKED);
        int days = jsonObject.optInt("days");

        // popupIds and popupEvent are passed to WebPopupManager as plain strings, with no parsing
        // here.
        String popupIds = jsonObject.optString("popupIds");
        String popupEvent = jsonObject.optString("popupEvent");

        WebPopupManager.getInstance().setHideWithinDays(activity, checked == 1, days, popupIds, popupEvent);
    }

    /**
     * 解绑账号，并将结果告知h5
     */
    public void unbindAccount(Activity activity, String jsonParams, FinishCallback callback) {
        LogHelper.d(TAG, "unbindAccount activity=" + activity + " jsonParams=" + jsonParams + " callback=" + callback);

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "unbindAccount Exception = " + e);
            return;
        }
        // Reads the same callback and type keys as bindAccount; type goes through toUserType.
        String methodName = jsonObject.optString(KEY_CALLBACK);
        String type = jsonObject.optString(KEY_TYPE);
        requestUnbindAccount(activity, type, methodName, callback);
    }

    /**
     * 真正的解绑定的操作
     */
    private void requestUnbindAccount(Activity activity, String type, final String methodName, final FinishCallback callback) {
        // Unlike binding, the success reply carries the manager's msg rather than a localized tip,
        // and no tracking runs before the request.
        LogHelper.d(TAG, "requestUnbindAccount activity=" + activity + " unbindType=" + type + " callbackMethod=" + methodName + " callback=" + callback);

        final UserType userType = toUserType(type);
        final Context appContext = activity.getApplicationContext();
        // logoutThenUnbind performs the logout and the unbind in one call; the page is answered
        // only through the callbacks below.
        GlobalBindManager.getInstance().logoutThenUnbind(activity, toUserType(type), new RequestCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> params) {
                // The same msg goes to both the page reply and the game callback.
                String msg = params.get(KEY_MSG);
                String js = buildPlatBindInfo(appContext, 1, msg, "");
                LogHelper.e(TAG, "bindPlat jsParams = " + js);

                callback.onFinished(methodName, js);
                // 把解绑的结果回调给游戏
                callbackAccountUnbindInfo2Game(userType, msg);
            }

            @Override
            public void onError(int code, String msg) {
                // As in binding, a non-1 code gives result "0" with the manager's code and msg.
                String js = buildPlatBindInfo(appContext, code, msg, "");
                callback.onFinished(methodName, js);
            }

            @Override
            public void onFailure(int code, String msg) {
                String js = buildPlatBindInfo(appContext, code, msg, "");
                callback.onFinished(methodName, js);
            }
        });
    }

    /**
     * 切换账号(绑定/登录)
     *
     * {"type":"","extend":"","pw":"","account":"","code":"","phoneCode":"","checkIsBind":"","callback":""}
     */
    public void switchAccount(Activity activity, String jsonParams, final FinishCallback callback) {
        // The log leaves out jsonParams, which can hold the password under "pw".
        LogHelper.d(TAG, "switchAccount activity=" + activity + " callback=" + callback);

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "reward Exception = " + e);
            return;
        }
        // Every field is read with optString, so missing ones reach requestSwitchAccount as empty
        // strings.
        String methodName = jsonObject.optString(KEY_CALLBACK);
        String type = jsonObject.optString(KEY_TYPE);
        String extend = jsonObject.optString(KEY_EXTEND);
        String pw = jsonObject.optString(KEY_PW);
        String account = jsonObject.optString(KEY_ACCOUNT);
        String code = jsonObject.optString(KEY_CODE);
        String phoneCode = jsonObject.optString(KEY_PHONE_CODE);
        String checkBindStatus = jsonObject.optString(KEY_CHECK_IS_BIND);
        requestSwitchAccount(activity, type, extend, pw, account, code, phoneCode, checkBindStatus, methodName, callback);
    }

    /**
     * 切换账号
     */
    private void requestSwitchAccount(final Activity activity, String type, String extend, String pw, String account, String code,
                            String phoneCode, String checkBindStatus, final String methodName, final FinishCallback callback) {
        // The password is written as *** in the log; the other fields are logged as received.
        LogHelper.d(TAG, "requestSwitchAccount activity=" + activity + " type=" + type + " extend=" + extend
                + " pwd=***" + " account=" + account + " code=" + code + " phoneCode=" + phoneCode
                + " checkBindStatus=" + checkBindStatus + " callbackMethod=" + methodName + " callback=" + callback);

        // userType is used for the tracking label, the USERTYPE entry and the later game callback.
        UserType userType = toUserType(type);
        String switchLoginType = CallLoginType.get(userType);
        RiverDataMonitor.getInstance().trackCallLogin(switchLoginType);
        final String authType = userType.toString();
        final UserType finalUserType = userType;
        // 2 only for a Facebook login when the Facebook SDK already has a current access token,
        // otherwise 1; for example "fb" with a token gives 2, and "fb" without one or "gp" gives
        // 1.
        int fbLoginBehavior = UserType.FACEBOOK_TYPE == userType && AccessToken.getCurrentAccessToken() != null ? 2 : 1;
        // switchPlatAccount reads these DataBundle keys; fields that do not apply to the chosen
        // type are passed as empty strings.
        DataBundle bundle = new DataBundle();
        bundle.putStringData("USERTYPE", authType);
        bundle.putIntData("FB_LOGINBEHAVIOR", fbLoginBehavior);
        bundle.putStringData("MIGRATE_CODE", extend);
        bundle.putStringData("MIGRATE_CODE_PWD", pw);
        bundle.putStringData("LOGIN_PLATFORM_ACCOUNT", account);
        bundle.putStringData("LOGIN_VERIFY_CODE", code);
        bundle.putStringData("LOGIN_AREA_CODE", phoneCode);
        bundle.putStringData("LOGIN_CHECK_IS_BIND", checkBindStatus);
        GlobalLoginManager.getInstance().switchPlatAccount(activity, bundle, new RequestCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> params) {
                String tip = ResourceUtils.getString(activity,"r1_sdk_login_success");
                String js = buildPlatBindInfo(activity, 1, tip, "");
                callback.onFinished(methodName, js);
                // 退出登录，则清楚浮窗的缓存
                FloatViewManagerV2.getInstance().destroy();
                GlobalLoginDao.getInstance().saveFloatViewFunInfo(activity.getApplicationContext(), (FunctionInfo) null);
                LocalStore.getInstance().savePushConfig(activity.getApplicationContext(), "");

                // The play games cache is cleared only on this path; logout2 and
                // syncPlatformIDInfo do not clear it.
                PgsManager.getInstance().clearCache();

                // 切换账号成功
                String tip1 = ResourceUtils.getString(activity, "g1_sdk_switch_account_success");
                switchAccountCallback2Game(activity, finalUserType, 1, tip1, params);
            }

            @Override
            public void onError(int code, String msg) {
                String js = buildPlatBindInfo(activity, code, msg, "");
                callback.onFinished(methodName, js);
            }

            @Override
            public void onFailure(int code, String msg) {
                // msg may be JSON; when it parses and NEED_POPUP is 1, a dialog shows its msg as
                // title with POPUP_BTN_TEXT and POPUP_BTN_URL, and the page reply sets
                // sdk_need_popup "1".
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    int needPopup = jsonObject.optInt("NEED_POPUP");
                    String title = jsonObject.optString("msg");
                    if (needPopup == 1) {
                        String url = jsonObject.optString("POPUP_BTN_URL");
                        String btn = jsonObject.optString("POPUP_BTN_TEXT");
                        GlobalLoginManager.showPopupDialog(activity, title, btn, url);
                        // The page's msg is the whole raw JSON text, not just its msg field.
                        String js = buildPlatBindInfo(activity, code, msg, "1");
                        callback.onFinished(methodName, js);
                    } else {
                        String js = buildPlatBindInfo(activity, code, msg, "");
                        callback.onFinished(methodName, js);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    String js = buildPlatBindInfo(activity, code, msg, "");
                    callback.onFinished(methodName, js);
                }
            }
        });
    }

    /**
     * 打点-绑定回调
     */
    private void callbackAccountBindInfo2Game(UserType userType, String msg) {
        // Does nothing unless the game registered an ACCOUNT_BINDINFO callback; in that case the
        // bind result is also not tracked.
        LogHelper.d(TAG, "callbackAccountBindInfo2Game userType=" + userType + " msg=" + msg);

        if (SDKCallbackInstance.getInstance().hasCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BINDINFO)) {
            SDKCallback2 callback2 = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BINDINFO);
            // Five entries are added; USER_TYPE is the stored login type, not the platform that
            // was bound, which only labels the tracking call.
            Map<String, String> params = new HashMap<String, String>(8);
            params.put("USER_TYPE", UserInfoStore.getInstance().getUserType().toString());
            params.put("msg", msg);
            params.put("UID", UserInfoStore.getInstance().getUid());
            params.put("GAME_TOKEN", UserInfoStore.getInstance().getGameToken());
            params.put("TIMESTAMP", UserInfoStore.getInstance().getTimestamp());
            String switchLoginType = CallLoginType.get(userType);
            RiverDataMonitor.getInstance().trackBindCallback(switchLoginType);
            // Delivered through the same callbackLoginResult route used for login results.
            GlobalLoginManager.getInstance().callbackLoginResult(params, callback2);
        }
    }

    /**
     * 切换账号打点通知
     */
    public void switchAccountCallback2Game(final Activity activity, UserType userType, int code, String errorMsg, Map<String, String> loginParams) {
        // Public so other code can report a switch; with no SWITCH callback registered nothing is
        // tracked, no toast is shown and the activity stays open.
        LogHelper.d(TAG, "switchAccountCallback2Game activity=" + activity + " userType=" + userType + " code=" + code + " errorMsg=" + errorMsg + " loginParams=" + loginParams);

        SDKCallback2 switchCallback2 = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH);
        if (switchCallback2 != null) {
            String switchLoginType = CallLoginType.get(userType);
            RiverDataMonitor.getInstance().trackLoginCallback(switchLoginType);
            // Only code 1 counts as success; any other code gives the game result 0 with errorMsg
            // under msg, and loginParams is not used.
            if (code == 1) {
                GlobalLoginManager.getInstance().callbackLoginResult(loginParams, switchCallback2);
                // The welcome toast comes after the game callback and finishes the activity once
                // it is done.
                showWelcomeDialog(activity);
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("msg", errorMsg);
                switchCallback2.onResult(0, params);
            }
        }
    }

    /**
     * 弹出分享框
     */
    public void showSharePanel(final Activity activity, String jsonParams, final FinishCallback callback) {
        LogHelper.d(TAG, "showSharePanel activity=" + activity + " jsonParams=" + jsonParams + " callback=" + callback);

        final JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "showSharePanel Exception = " + e);
            return;
        }

        // The socialType string is lowercased before mapping; here it is only logged, because the
        // dialog reports the channel the user picked.
        final SocialType socialType = SocialType.toSocialType(jsonObject.optString("socialType").toLowerCase());
        final String text = jsonObject.optString("text");
        final String imageUrl = jsonObject.optString("imageUrl");
        String imageBase64Str = jsonObject.optString("imageBase64Str");
        final String link = jsonObject.optString("link");

        // 获取分享图片的uri
        ShareExt.INSTANCE.constructUri(activity, imageBase64Str, imageUrl, new ShareExt.ConstructCallback() {
            @Override
            public void onFinish(Uri imageUri) {
                LogHelper.d(TAG, "shareToSocialAPP socialType = " + socialType + ", text = " + text + ", imageUrl = " + imageUrl
                        + ", imageUri = " + imageUri + ", link = " + link);

                // The listener is called when the dialog ends a share and turns that outcome into
                // the page reply.
                ShareParams shareParams = new ShareParams(text, link, imageUrl, imageUri, new ShareDialogListener() {

                    @Override
                    public void finish(int result, Map<String, String> params) {
                        // The callback name is read from the captured request when the share ends,
                        // not up front.
                        String methodName = jsonObject.optString(KEY_CALLBACK);
                        JSParams<BindInfo> js = new JSParams();
                        js.setMsg(params.get("msg"));
                        // Result 1 becomes "1"; every other result, such as a cancel or error
                        // code, becomes "0".
                        js.setResult(result == 1 ? RESULT_SUCCESS : "0");
                        BindInfo data = new BindInfo();
                        // social_type is the value the dialog reports in params, which can differ
                        // from the socialType in the request.
                        data.setSocial_type(params.get("socialType"));
                        js.setData(data);
                        callback.onFinished(methodName, GsonUtil.getGson().toJson(js));
                    }
                });

                BottomShareDialog dialog = new BottomShareDialog(activity, shareParams);
                dialog.show();
            }
        });
    }

    /**
     * 分享到社交应用
     */
    public void shareToSocialApp(final Activity activity, String jsonParams, final FinishCallback callback) {
        LogHelper.d(TAG, "shareToSocialAPP activity=" + activity + " jsonParams=" + jsonParams + " callback=" + callback);

        final JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "showSharePanel Exception = " + e);
            return;
        }

        // The lowercased value picks the SocialType used for sharing; ShareResultCallback later
        // replies with the request's original string.
        final SocialType socialType = SocialType.toSocialType(jsonObject.optString("socialType").toLowerCase());
        final String text = jsonObject.optString("text");
        final String imageUrl = jsonObject.optString("imageUrl");
        String imageBase64Str = jsonObject.optString("imageBase64Str");
        final String link = jsonObject.optString("link");
        // Read before the early return below so that the not-supported reply can still reach the
        // page.
        final String callbackMethod = jsonObject.optString(KEY_CALLBACK);

        // An empty string array for this resource name turns third-party sharing off.
        String shareTypeStr = "g1_sdk_third_share_type_array";
        // getArrayId resolves the resource by name at runtime.
        String[] channelSourceArray = activity.getResources().getStringArray(ResourceUtils.getArrayId(activity, shareTypeStr));
        if (channelSourceArray.length <= 0) {
            //屏蔽第三方分享
            Map<String, String> paramsMap = new HashMap<>();
            // This reply is a plain map with only msg, with no result field or JSParams wrapper.
            paramsMap.put("msg", "当前不支持分享");
            callback.onFinished(callbackMethod, GsonUtil.getGson().toJson(paramsMap));
            return;
        }

        // 获取分享图片的uri
        ShareExt.INSTANCE.constructUri(activity, imageBase64Str, imageUrl,
                new ShareConstructCallback(this, socialType, text, imageUrl, link, activity, jsonObject, callback, callbackMethod));
    }

    public  void captchaVerifySuccess(Activity activity, String jsonParams) {
        LogHelper.d(TAG, "captchaVerifySuccess activity=" + activity + " jsonParams=" + jsonParams);
        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            // getString throws when ticket or randstr is missing, so the catch only logs and
            // CaptchaManager is not told.
            String ticket = jsonObject.getString("ticket");
            String randstr = jsonObject.getString("randstr");

            LogHelper.i(TAG, "captchaVerifySuccess,ticket:"+ ticket +"，randstr："+randstr);

            // The status code comes from the SUCCESS constant; ticket and randstr are then
            // attached to the result.
            CaptchaVerifyResult result = new CaptchaVerifyResult(CaptchaVerifyResult.Companion.getSUCCESS().getCode());
            result.setCaptchaTicket(ticket);
            result.setCaptchaRandstr(randstr);
            CaptchaManager.INSTANCE.dealCaptchaVerifyResult(activity,result);

        } catch (Exception e) {
            LogHelper.e(TAG, "captchaVerifySuccess Exception = " + e);
        }
    }

    public void captchaVerifyFailed(Activity activity, String jsonParams) {
        LogHelper.d(TAG, "captchaVerifyFailed activity=" + activity + " jsonParams=" + jsonParams);
        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            // appid, errorCode and errorMessage are all required; any missing one means the
            // failure result is not sent.
            String appId = jsonObject.getString("appid");
            String errorCode = jsonObject.getString("errorCode");
            String errorMessage = jsonObject.getString("errorMessage");

            CaptchaVerifyResult result = new CaptchaVerifyResult(CaptchaVerifyResult.Companion.getFAIL().getCode());
            result.setAppId(appId);
            result.setErrorCode(errorCode);
            result.setErrorMessage(errorMessage);
            CaptchaManager.INSTANCE.dealCaptchaVerifyResult(activity,result);

            LogHelper.i(TAG, "captchaVerifyFailed,appid:"+ appId +"，errorCode："+errorCode+"，errorMessage："+errorMessage);

        } catch (Exception e) {
            LogHelper.e(TAG, "captchaVerifyFailed Exception = " + e);
        }
    }

    public void captchaVerifyCancel(Activity activity, String jsonParams) {
        LogHelper.d(TAG, "captchaVerifyCancel activity=" + activity + " jsonParams=" + jsonParams);
        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            // Only appid is required for a cancel.
            String appId = jsonObject.getString("appid");

            CaptchaVerifyResult result = new CaptchaVerifyResult(CaptchaVerifyResult.Companion.getCANCEL().getCode());
            result.setAppId(appId);
            CaptchaManager.INSTANCE.dealCaptchaVerifyResult(activity,result);

        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "captchaVerifyCancel Exception = " + e);
        }
    }

    /**
     * 跳转至应用设置界面
     */
    public void openAppSystemSetting(Activity activity) {
        LogHelper.d(TAG, "openAppSystemSetting activity=" + activity);
        try {
            // Any exception is logged by its message only and does not reach the page.
            PushDetectManager.getInstance().openAppSystemSetting(activity);
        } catch (Exception e) {
            LogHelper.e(TAG, "openAppSystemSetting = " + e.getMessage());
        }
    }

    /**
     * 推送引导操作
     */
    public void pushGuideOperate(Activity activity, String jsonParams, final FinishCallback callback) {
        LogHelper.d(TAG, "pushGuideOperate activity=" + activity + " jsonParams=" + jsonParams + " callback=" + callback);

        try {
            JSONObject jsonObject  = new JSONObject(jsonParams);
            // The page's type is passed to guideOperate as sent.
            final String callbackMethod = jsonObject.optString(KEY_CALLBACK);
            String type = jsonObject.optString(KEY_TYPE);
            PushDetectManager.getInstance().guideOperate(activity, type, new SDKCallback() {
                @Override
                public void onResult(int code, Map<String, String> params) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The reply holds only result, the status code as a string; for example
                        // code 1 becomes "1".
                        jsonObject.put("result", String.valueOf(code));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onFinished(callbackMethod, jsonObject.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "pushGuideOperate Exception = " + e);
        }
    }

    /**
     * 上报本地日志
     * {"feedbackId":"","uploadId":"","token":""}
     */
    public void uploadLog(Activity activity, String jsonParams) {
        // feedbackId, uploadId and token must all be non-empty; otherwise the request is logged
        // and dropped.
        LogHelper.d(TAG, "uploadLog activity=" + activity + " jsonParams=" + jsonParams);
        try {
            JSONObject jsonObjectParams = new JSONObject(jsonParams);
            String uploadRelatedId = jsonObjectParams.optString(KEY_FEEDBACK_ID);
            String uploadId = jsonObjectParams.optString(KEY_UPLOAD_ID);
            String token = jsonObjectParams.optString(KEY_TOKEN);

            if (StringUtils.isEmpty(uploadRelatedId) || StringUtils.isEmpty(uploadId)
                    || StringUtils.isEmpty(token)) {
                LogHelper.e(TAG, "uploadLog Exception 参数为空" );
                return;
            }

            // Rebuilt with feedbackId stored under uploadRelateId, for example
            // {"feedbackId":"a","uploadId":"b","token":"c"} becomes
            // {"uploadRelateId":"a","uploadId":"b","token":"c"}.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_UPLOAD_RELATE_ID, uploadRelatedId);
            jsonObject.put(KEY_UPLOAD_ID, uploadId);
            jsonObject.put(KEY_TOKEN, token);

            DiagnosisHelperManager.INSTANCE.uploadLogInWorkOrder(activity, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "uploadLog Exception = " + e);
        }
    }

    /**
     * 分享
     * {"type":"", "title":"", "url":""}
     */
    public void share(Activity activity, String jsonParams, final FinishCallback callback) {
        LogHelper.d(TAG, "share activity=" + activity + " jsonParams=" + jsonParams + " callback=" + callback);

        try {
            JSONObject jsonObjectParams = new JSONObject(jsonParams);
            final String callbackMethod = jsonObjectParams.optString(KEY_CALLBACK);
            String type = jsonObjectParams.optString(KEY_TYPE);
            String title = jsonObjectParams.optString(KEY_TITLE);
            String address = jsonObjectParams.optString(KEY_URL);

            // type is mapped without lowercasing, unlike the socialType in the two share panel
            // methods.
            final SocialType socialType = SocialType.toSocialType(type);
            // The attempt is tracked with "0" here, and success with "1" in the callback, so
            // attempts and successes are counted apart.
            RiverDataMonitor.getInstance().trackShare(socialType, "0");
            // The image Uri and image URL are passed as null, so only the title and URL are
            // shared.
            SocialShareManager.getInstance().shareContent(activity, socialType, title, address, null, null, new SDKCallback() {
                @Override
                public void onResult(int statusCode, Map<String, String> params) {
                    String msg = params.get("msg");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // result is the stringified status code, so a code 0 reaches the page as
                        // "0" along with the message.
                        jsonObject.put(KEY_RESULT, String.valueOf(statusCode));
                        jsonObject.put(KEY_MSG, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (statusCode == 1) {
                        RiverDataMonitor.getInstance().trackShare(socialType, "1");
                    }

                    callback.onFinished(callbackMethod, jsonObject.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "share Exception = " + e);
        }
    }

    /**
     * 打开或关闭屏蔽用户二次绑定界面回退键功能
     * android目前不支持，先空实现
     */
    public void hideNavContainerBack(String jsonParams, FinishCallback callback) {
        // Both log lines print jsonParams, the second at error level.
        LogHelper.d(TAG, "hideNavContainerBack jsonParams=" + jsonParams + " callback=" + callback);
        LogHelper.e(TAG, "hideNavContainerBack jsonParams:" + jsonParams);

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "hideNavContainerBack Exception = " + e);
            return;
        }
        String methodName = jsonObject.optString(KEY_CALLBACK);
        // Whenever jsonParams parses, the page gets result "1" with an empty msg and no data.
        JSParams<BindInfo> js = new JSParams<BindInfo>();
        js.setMsg("");
        js.setResult(RESULT_SUCCESS);
        String json = GsonUtil.getGson().toJson(js);
        LogHelper.d(TAG, "hideNavContainerBack callback js params = " + json);
        callback.onFinished(methodName, json);
    }

    /**
     * 查看协议
     */
    public void viewProtocolFinish(Context context, String jsonParams) {
        LogHelper.d(TAG, "viewProtocolFinish context=" + context + " jsonParams=" + jsonParams);

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "viewProtocolFinish Exception = " + e);
            return;
        }
        // The consentMode value is stored as the DMA status, reported under dmaType and passed to
        // Firebase consent mode; buildPlatBindInfo later reads the stored value through
        // appendDMAStatus.
        String dmaParams = jsonObject.optString("consentMode");
        UserInfoStore.getInstance().setDmaStatus(dmaParams);
        // A new GlobalEnvReportTask is created for each report.
        Map<String, Object> map = new HashMap<>(2);
        map.put("dmaType", dmaParams);
        new GlobalEnvReportTask().report(context, map);
        FirebaseWrapper.getInstance().setFirebaseConsentMode(context, dmaParams);
    }

    /**
     * 压缩视频配置条件
     */
    public void compressVideoConfig(String jsonParams) {
        LogHelper.d(TAG, "compressVideoConfig jsonParams=" + jsonParams);
        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            // Defaults when a key is absent: presetLevel 1, bitRateLevel 3, bitRateInMbps 0,
            // maxDuration 2, maxSize 400 and an empty loading colour.
            int presetLevel = jsonObject.optInt(KEY_PRESET_LEVEL, 1);
            int bitRateLevel = jsonObject.optInt(KEY_BIT_RATE_LEVEL, 3);
            int bitRateInMbps = jsonObject.optInt(KEY_BIT_RATE_IN_MBPS, 0);
            int maxDuration = jsonObject.optInt(KEY_MAX_DURATION, 2);
            int maxSize = jsonObject.optInt(KEY_MAX_SIZE, 400);
            String compressLoadingColor = jsonObject.optString(KEY_COMPRESS_LOADING_COLOR, "");
            // The three levels go into the constructor and the limits are set afterwards; the
            // finished config is then handed to VideoCompressConfigManager.
            CompressVideoConfig config = new CompressVideoConfig(presetLevel, bitRateLevel, bitRateInMbps);
            config.setMaxDuration(maxDuration);
            config.setMaxSize(maxSize);
            config.setCompressLoadingColor(compressLoadingColor);
            VideoCompressConfigManager.INSTANCE.setConfig(config);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "compressVideoConfig Exception = " + e);
        }
    }

    /**
     * 检查通知权限
     */
    public void checkNoticePerm(Activity activity, String jsonParams, final FinishCallback callback) {
        LogHelper.d(TAG, "checkNoticePerm activity=" + activity + " jsonParams=" + jsonParams + " callback=" + callback);

        try {
            JSONObject jsonObject  = new JSONObject(jsonParams);
            final String callbackMethod = jsonObject.optString(KEY_CALLBACK);
            PushDetectManager.getInstance().checkNoticePermission(activity, new SDKCallback() {
                @Override
                public void onResult(int code, Map<String, String> params) {
                    // The reply holds only result, the permission check's code as a string.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("result", String.valueOf(code));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onFinished(callbackMethod, jsonObject.toString());
                }
            });
        } catch (Exception e) {
            LogHelper.e(TAG, "checkNoticePerm Exception = " + e);
        }
    }

    /**
     * 开始网络检测
     */
    public void startNetDetect(Activity activity) {
        LogHelper.d(TAG, "startNetDetect activity=" + activity);
        // Unlike most handlers here, this call has no try/catch.
        DiagnosisHelperManager.INSTANCE.start(activity);
    }

    /**
     * 清除视频缓存
     */
    public void clearVideoCache(Activity activity) {
        LogHelper.d(TAG, "clearVideoCache activity=" + activity);
        try {
            // Exceptions are logged by message and do not reach the page.
            VideoManager.INSTANCE.clearCache(activity);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "clearVideoCache Exception = " + e.getMessage());
        }
    }

    /**
     * Matching is exact and case-sensitive, and the literal is compared first, so null is handled;
     * "FB", "gc" or any other value gives NULL_TYPE.
     */
    private UserType toUserType(String type) {
        LogHelper.d(TAG, "toUserType type=" + type);

        UserType userType = UserType.NULL_TYPE;
        if ("fb".equals(type)) {
            userType = UserType.FACEBOOK_TYPE;
        } else if ("tw".equals(type)) {
            userType = UserType.TWITTER_TYPE;
        } else if ("gp".equals(type)) {
            userType = UserType.GOOGLE_TYPE;
        } else if ("mg".equals(type)) {
            userType = UserType.MIGRATE_CODE;
        } else if ("ln".equals(type)) {
            userType = UserType.LINE_TYPE;
        } else if ("nv".equals(type)) {
            userType = UserType.NAVER_TYPE;
        } else if ("hw".equals(type)) {
            userType = UserType.HUAWEI_TYPE;
        } else if ("vk".equals(type)) {
            userType = UserType.VK_TYPE;
        } else if ("em".equals(type)) {
            userType = UserType.EMAIL_TYPE;
        } else if ("ph".equals(type)) {
            userType = UserType.PHONE_TYPE;
        }
        return userType;
    }

    /**
     * 解绑结果打点并通知游戏
     */
    private void callbackAccountUnbindInfo2Game(UserType userType, String msg) {
        // Builds the same five-entry payload as callbackAccountBindInfo2Game and sends it through
        // the same tracker and game route; nothing happens without an ACCOUNT_BINDINFO callback.
        LogHelper.d(TAG, "callbackAccountUnbindInfo2Game userType=" + userType + " msg=" + msg);

        if (SDKCallbackInstance.getInstance().hasCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BINDINFO)) {
            SDKCallback2 callback2 = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BINDINFO);
            Map<String, String> params = new HashMap<String, String>(8);
            params.put("USER_TYPE", UserInfoStore.getInstance().getUserType().toString());
            params.put("msg", msg);
            params.put("UID", UserInfoStore.getInstance().getUid());
            params.put("GAME_TOKEN", UserInfoStore.getInstance().getGameToken());
            params.put("TIMESTAMP", UserInfoStore.getInstance().getTimestamp());
            String switchLoginType = CallLoginType.get(userType);
            RiverDataMonitor.getInstance().trackBindCallback(switchLoginType);
            GlobalLoginManager.getInstance().callbackLoginResult(params, callback2);
        }
    }

    /**
     * Copies only top-level keys, each turned into a string by optString; a nested object becomes
     * its JSON text, so {"type":"email","data":{"a":1}} gives type=email and data={"a":1}.
     */
    private Map<String, String> jsonToMap(JSONObject object) {
        LogHelper.d(TAG, "jsonToMap jsonObject=" + object);
        Map<String, String> map = new HashMap<>();
        Iterator<String> it = object.keys();
        while (it.hasNext()) {
            String key = it.next();
            map.put(key, object.optString(key));
        }
        return map;
    }

    /**
     * 构造返回给H5的绑定信息
     */
    private String buildPlatBindInfo(Context context, int code, String msg, String sdkPopStatus) {
        // The data part is the same for every reply; only msg, result, error_code and
        // sdk_need_popup depend on the arguments.
        LogHelper.d(TAG, "buildPlatBindInfo context=" + context + " result=" + code + " msg=" + msg + " sdkPopStatus=" + sdkPopStatus);

        // The bind list always holds nine entries in this fixed order; "gc" is always sent with
        // empty id and name.
        List<PlatBindInfo> bindInfoList = new ArrayList<>();
        PlatBindInfo gpinfo = new PlatBindInfo("gp", GlobalUserInformation.getInstance().getGoogleBindId(), GlobalUserInformation.getInstance().getGoogleBindName());
        bindInfoList.add(gpinfo);
        PlatBindInfo fbinfo = new PlatBindInfo("fb", GlobalUserInformation.getInstance().getFacebookBindId(), GlobalUserInformation.getInstance().getFacebookBindName());
        bindInfoList.add(fbinfo);
        PlatBindInfo twinfo = new PlatBindInfo("tw", GlobalUserInformation.getInstance().getTwitterBindId(), GlobalUserInformation.getInstance().getTwitterBindName());
        bindInfoList.add(twinfo);
        PlatBindInfo gcinfo = new PlatBindInfo("gc", "", "");
        bindInfoList.add(gcinfo);
        PlatBindInfo lninfo = new PlatBindInfo("ln", GlobalUserInformation.getInstance().getLineBindId(), GlobalUserInformation.getInstance().getLineBindName());
        bindInfoList.add(lninfo);
        PlatBindInfo nvinfo = new PlatBindInfo("nv", GlobalUserInformation.getInstance().getNaverBindId(), GlobalUserInformation.getInstance().getNaverBindName());
        bindInfoList.add(nvinfo);
        PlatBindInfo hwinfo = new PlatBindInfo("hw", GlobalUserInformation.getInstance().getHuaweiBindId(), GlobalUserInformation.getInstance().getHuaweiBindName());
        bindInfoList.add(hwinfo);
        PlatBindInfo vkinfo = new PlatBindInfo("vk", GlobalUserInformation.getInstance().getVkBindId(), GlobalUserInformation.getInstance().getVkBindName());
        bindInfoList.add(vkinfo);
        PlatBindInfo eminfo = new PlatBindInfo("em", GlobalUserInformation.getInstance().getEmailBindId(), GlobalUserInformation.getInstance().getEmailBindName());
        bindInfoList.add(eminfo);

        // add userinfo param
        JsUserInfo userInfo = new JsUserInfo("", UserInfoStore.getInstance().getGameCode(), "", UserInfoStore.getInstance().getLoginAccount(), UserInfoStore.getInstance().getUid(), UserInfoStore.getInstance().getSign());
        // Consent fields are added only when the stored privacy rule equals 6.
        int privacyRule = GlobalLoginDao.getInstance().getShowPrivacyRule(context);
        if (6 == privacyRule) {
            appendDMAStatus(userInfo,UserInfoStore.getInstance().getDmaStatus());
        }
        // get bind info
        BindInfo data = new BindInfo();
        data.setBind_info(bindInfoList);
        data.setUserInfo(userInfo);

        // 获取三方登录配置信息
        List<String> supportLoginTypes = LoginButtonFactory.getThirdLoginCodes(context);
        data.setBind_support(supportLoginTypes);
        String loginPath = WebUrlBuilder.getLoginPath();
        data.setLoginPath(loginPath);

        // Only these two codes are copied into error_code as strings; for example code -901201
        // gives result "0" and error_code "-901201".
        if (code == -901201 || code == -901301) {
            data.setError_code(String.valueOf(code));
        }

        String result = RESULT_SUCCESS;
        // sdk_need_popup is set only when the caller passes "1", which the popup branch of
        // requestSwitchAccount does.
        if ("1".equals(sdkPopStatus)) {
            data.setSdk_need_popup("1");
        }

        JSParams<BindInfo> js = new JSParams();
        js.setData(data);
        js.setMsg(msg);
        // Only code 1 gives result "1"; every other code, including error codes, gives "0".
        js.setResult(code == 1 ? result : "0");

        return GsonUtil.getGson().toJson(js);
    }

    private void appendDMAStatus(JsUserInfo userInfo, String dmaStatus) {
        LogHelper.d(TAG, "appendDMAStatus userInfo=" + userInfo + " status=" + dmaStatus);

        // A status of "0" sets consentType "1" and consentMode "0", and "1" sets both to "1"; any
        // other status leaves the consent fields unset.
        if (userInfo != null) {
            switch (dmaStatus) {
                case "0":
                    userInfo.setConsentType("1");
                    userInfo.setConsentMode("0");
                    break;
                case "1":
                    userInfo.setConsentType("1");
                    userInfo.setConsentMode("1");
                    break;
                default:
                    break;
            }
        }
    }
}
