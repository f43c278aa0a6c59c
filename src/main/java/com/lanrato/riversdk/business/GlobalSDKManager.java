/*
 * Coordinates consent and startup flows for the global SDK through a lazily created singleton.
 * Server init data, passed to applySdkInitInfo or fetched by fetchSdkInitInfo, stores the privacy
 * display rule and the custom-dialog rule and installs the listener that opens custom-dialog
 * links. showPrivacyIfNeeded later reads that stored rule to skip consent, show the provider
 * dialog or show the web dialog. The private dialog methods hand off to each other through
 * callbacks, share the dialogShowing flag and save the agreement result through GlobalLoginDao.
 * checkPrivacy runs the handler chain with the age gate first, and the remaining helpers build
 * request parameter maps.
 */
package com.lanrato.riversdk.business;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.account.GlobalLoginDao;
import com.lanrato.riversdk.d1.SdkActions;
import com.lanrato.riversdk.agegate.AgeGateListener;
import com.lanrato.riversdk.agegate.PrivacyListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.customdialog.CustomDialogListener;
import com.lanrato.riversdk.core.customdialog.CustomDialogManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.login.view.GlobalWebPrivacyDialog;
import com.lanrato.riversdk.global.login.view.RefusePrivacyDialog;
import com.lanrato.riversdk.global.resource.PrivayDialogProvider;
import com.lanrato.riversdk.global.view.AgeClassificationDialog;
import com.lanrato.riversdk.privacy.PrivacyCallback;
import com.lanrato.riversdk.privacy.PrivacyEvent;
import com.lanrato.riversdk.privacy.PrivacyHandler;
import com.lanrato.riversdk.privacy2.KoreaAgeProcesser;
import com.lanrato.riversdk.privacy2.PrivacyProcesser;
import com.lanrato.riversdk.upload.Downloads;
import com.lanrato.riversdk.webparams.GlobalWebViewUtil;
import com.lanrato.riversdk.webparams.WebUrlBuilder;
import com.lanrato.riversdk.webpopup.WebPopupManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * WARNING:
 * don't extend this class.
 */
public class GlobalSDKManager {

    public static final String TAG = "GlobalSDKManager";

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile GlobalSDKManager instance;

    /**
     * Set just before a privacy dialog is shown and cleared in the accept and decline callbacks of
     * the provider and web dialogs. While it is true, showPrivacyIfNeeded returns without calling
     * its listener.
     */
    private boolean dialogShowing;

    /**
     * Values of the stored privacy rule: 0 skips consent, 1 selects the provider dialog and 3 the
     * web dialog; any other non-zero value also gets the provider dialog.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_DEFAULT_DIALOG = 1;
    private static final int TYPE_WEB_DIALOG = 3;

    private GlobalSDKManager() {

    }

    /**
     * The unlocked first check keeps later calls lock-free. The second check inside the lock stops
     * two threads that both saw null from each creating an instance.
     */
    public static GlobalSDKManager getInstance() {
        if (null == instance) {
            synchronized (GlobalSDKManager.class) {
                if (null == instance) {
                    instance = new GlobalSDKManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param activity activity
     * @param listener 隐私政策选择监听
     */
    @Deprecated
    public void showPrivacyIfNeeded(Activity activity, final PrivacyListener listener) {
        // With no listener there is no one to report to, so no rule is read and no dialog is
        // opened.
        if (listener == null) {
            return;
        }

        // Reads the rule last stored by applySdkInitInfo or fetchSdkInitInfo.
        int privacyRule = GlobalLoginDao.getInstance().getShowPrivacyRule(activity);
        if (privacyRule == TYPE_NONE) {
            listener.onAcceptPrivacy();
            return;
        }

        // Consent saved earlier by a confirm callback below goes straight to onAcceptPrivacy
        // without showing a dialog.
        if (GlobalLoginDao.getInstance().isAgreementState(activity)) {
            listener.onAcceptPrivacy();
            return;
        }

        // A dialog is already open, so this call returns without ever calling its own listener.
        // Only the listener that opened the dialog hears the outcome.
        if (dialogShowing) {
            return;
        }

        // Tracked only when a dialog is about to be shown and tagged with the rule, e.g.
        // privacyDialogType=3 for the web dialog.
        Map<String, Object> params = new HashMap<>();
        params.put("privacyDialogType", privacyRule);
        RiverDataMonitor.getInstance().trackLoginStatus("show_privacy_dialog", params);
        if (privacyRule == TYPE_DEFAULT_DIALOG) {
            dialogShowing = true;
            showPrivacyDialog(activity, listener);
        } else if (privacyRule == TYPE_WEB_DIALOG) {
            dialogShowing = true;
            showWebPrivacyDialog(activity, listener);
        } else {
            dialogShowing = true;
            showPrivacyDialog(activity, listener);
        }

    }

    /**
     * 获取包含PRODUCTID的Bundle
     *
     * @return 以gameId为键的Bundle
     */
    @Deprecated
    public static Bundle getProductIdBundle() {
        // Copies the PRODUCTID entry of the loaded config map into a Bundle under the key
        // "gameId".
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        Bundle bundle = new Bundle();
        bundle.putString("gameId", productId);
        return bundle;
    }

    /**
     * 获取SDK初始化信息
     *
     * @param context context
     */
    @Deprecated
    public void fetchSdkInitInfo(final Context context) {
        // Runs asynchronously. Rules are stored only when the request succeeds with a non-null
        // body; onError and onFailure just log.
        BusinessCallUtil.requestSDKConfig(context, new RequestCallback<JSONObject>() {
            @Override
            public void onError(int retryTimes, String errorMessage) {
                LogHelper.d(TAG, "getSDKInitInfo onFailure statusCode=" + retryTimes + ",errorMsg"
                        + errorMessage);
            }

            @Override
            public void onFailure(int retryTimes, String errorMessage) {
                LogHelper.d(TAG, "getSDKInitInfo onFailure statusCode=" + retryTimes + ",errorMsg"
                        + errorMessage);
            }

            @Override
            public void onSuccess(int times, JSONObject result) {
                if (result != null) {
                    // optInt returns 0 for a missing or non-numeric key, so an absent RULE_STYLE
                    // is stored as TYPE_NONE and later turns the privacy prompt off.
                    int privacyRule = result.optInt("RULE_STYLE");
                    int customDialogRule = result.optInt("CUSTOM_DIALOG");
                    LogHelper.d(TAG, "getSDKInitInfo privacyRule=" + privacyRule + ", customDialogRule=" + customDialogRule);
                    GlobalLoginDao.getInstance().setShowPrivacyRule(context, privacyRule);
                    CustomDialogManager.setCustomDialogRule(context, customDialogRule);
                    // Installed on the shared CustomDialogManager, so each successful fetch
                    // replaces any listener set before.
                    CustomDialogManager.getInstance().setListener(new CustomDialogListener() {

                        @Override
                        public void openBrowser(Activity activity, String url, boolean isForward,
                                                boolean isNeedFromBuilder) {
                            // Order matters: the plain builder runs first and the forward step is
                            // applied to its result, so with both flags set the forward URL wraps
                            // the built URL.
                            if (isNeedFromBuilder) {
                                url = WebUrlBuilder.buildPlainWebUrl(url);
                            }

                            if (isForward) {
                                url = WebUrlBuilder.buildForwardUrl(url);
                            }

                            // Unlike openWebview below, this path passes no Bundle and opens
                            // through WebViewUtil instead of GlobalWebViewUtil.
                            WebViewUtil.openUrl(activity, url);
                        }

                        @Override
                        public void openWebview(Activity activity, String url, boolean isForward,
                                                boolean isNeedFromBuilder, Bundle bundle) {
                            if (isNeedFromBuilder) {
                                url = WebUrlBuilder.buildPlainWebUrl(url);
                            }

                            if (isForward) {
                                url = WebUrlBuilder.buildForwardUrl(url);
                            }

                            GlobalWebViewUtil.openUrlWithConfig(activity, url, bundle);
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置SDK初始化信息
     *
     * @param context context
     * @param result  result
     */
    public void applySdkInitInfo(Context context, JSONObject result) {
        // Synchronous form of fetchSdkInitInfo for callers that already hold the init JSON. A null
        // result leaves the stored rules and the current listener unchanged.
        LogHelper.d(TAG, "setSDKInitInfo context=" + context + " data=" + result);
        if (result != null) {
            int privacyRule = result.optInt("RULE_STYLE");
            int customDialogRule = result.optInt("CUSTOM_DIALOG");
            LogHelper.d(TAG, "setSDKInitInfo privacyRule=" + privacyRule + ", customDialogRule=" + customDialogRule);
            GlobalLoginDao.getInstance().setShowPrivacyRule(context, privacyRule);
            CustomDialogManager.setCustomDialogRule(context, customDialogRule);
            // Replaces any listener set earlier; URL building follows the same order as in
            // fetchSdkInitInfo, plain builder first and forward wrapper second.
            CustomDialogManager.getInstance().setListener(new CustomDialogListener() {

                @Override
                public void openBrowser(Activity activity, String url, boolean isForward,
                                        boolean isNeedFromBuilder) {
                    if (isNeedFromBuilder) {
                        url = WebUrlBuilder.buildPlainWebUrl(url);
                    }

                    if (isForward) {
                        url = WebUrlBuilder.buildForwardUrl(url);
                    }

                    WebViewUtil.openUrl(activity, url);
                }

                @Override
                public void openWebview(Activity activity, String url, boolean isForward,
                                        boolean isNeedFromBuilder, Bundle bundle) {
                    if (isNeedFromBuilder) {
                        url = WebUrlBuilder.buildPlainWebUrl(url);
                    }

                    if (isForward) {
                        url = WebUrlBuilder.buildForwardUrl(url);
                    }

                    GlobalWebViewUtil.openUrlWithConfig(activity, url, bundle);
                }
            });
        }
    }

    @Deprecated
    private void showWebPrivacyDialog(final Activity activity, final PrivacyListener listener) {
        if (null == listener) {
            return;
        }
        LogHelper.d(TAG, "showWebPrivacyDialog");

        // Cancel clears the flag and moves on to the refuse dialog. Confirm clears it, saves
        // agreement=true against the application context and reports acceptance.
        GlobalWebPrivacyDialog globalPrivacyDialog = new GlobalWebPrivacyDialog(activity, new DialogCallback() {
            @Override
            public void onCancel() {
                dialogShowing = false;

                showRefusePrivacyDialog(activity, listener);
            }

            @Override
            public void onConfirm() {
                dialogShowing = false;

                GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), true);
                listener.onAcceptPrivacy();
            }
        });

        globalPrivacyDialog.show();
    }

    @Deprecated
    private void showRefusePrivacyDialog(final Activity activity, final PrivacyListener listener) {
        if (null == listener) {
            return;
        }
        LogHelper.d(TAG, "showRefusePrivacyDialog");

        // Cancel means going back. For every rule except the web dialog the provider dialog opens
        // again; with rule 3 nothing reopens. Confirm saves agreement=false, reports refusal and
        // schedules the app to exit.
        RefusePrivacyDialog refusePrivacyDialog = new RefusePrivacyDialog(activity, new DialogCallback() {
            @Override
            public void onCancel() {
                int showPrivacyRule = GlobalLoginDao.getInstance().getShowPrivacyRule(activity);
                if (showPrivacyRule != TYPE_WEB_DIALOG) {
                    showPrivacyDialog(activity, listener);
                }
            }

            @Override
            public void onConfirm() {
                GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), false);
                listener.onRefusePrivacy();
                CommonUtils.exitAppDelayed();
            }
        });

        refusePrivacyDialog.show();
    }

    public void checkPrivacy(Activity activity, int triggerPosition, PrivacyCallback callback) {
        // Builds a two-step chain: the KoreaAgeProcesser handles the event first and is
        // constructed with the PrivacyProcesser it can pass to. The trigger position and callback
        // travel inside the PrivacyEvent.
        PrivacyProcesser processer = new PrivacyProcesser(activity, null);
        PrivacyHandler agegate = new KoreaAgeProcesser(activity, processer);
        PrivacyEvent.PrivacyParams params = new PrivacyEvent.PrivacyParams(triggerPosition, callback);
        agegate.handle(new PrivacyEvent(params));
    }

    @Deprecated
    public void checkRequiredAge(final Activity activity, final AgeGateListener listener) {
        if (listener == null) {
            return;
        }

        // The age gate applies only when the app language is exactly "ko-KR" and the g1_age_level
        // integer resource is 15 or more. For example, level 12, or a language of "en-US", reports
        // satisfied at once.
        String appLanguage = UserInfoStore.getInstance().getAppLanguage();
        // 获取配置的年龄参数
        int ageLevel = activity
                .getResources()
                .getInteger(ResourceUtils.getIntegerId(activity, "g1_age_level"));

        if ("ko-KR".equals(appLanguage)
                && (ageLevel >= 15)) {

            // Passing the dialog writes 2 through setShowAgeClassificationDialog, after the
            // caller's listener has run. The under-age path stores nothing.
            if (GlobalLoginDao.getInstance().isShowAgeClassificationDialog(activity)) {
                new AgeClassificationDialog(activity, new AgeGateListener() {
                    @Override
                    public void satifyRequiredAge() {
                        listener.satifyRequiredAge();
                        GlobalLoginDao.getInstance().setShowAgeClassificationDialog(activity, 2);
                    }

                    @Override
                    public void underRequiredAge() {
                        listener.underRequiredAge();
                    }
                }).show4();

            } else {
                listener.satifyRequiredAge();
            }

            return;
        }
        listener.satifyRequiredAge();
    }

    /**
     * 返回包含Common基本参数的键值对
     */
    @Deprecated
    public Map<String, String> buildCommonParams() {
        // The work-order bundle is built with an empty argument. putAll lets the product id bundle
        // overwrite any equal key from it, and RequestEntity then turns the result into a string
        // map.
        Bundle commonBundle = new Bundle();

        commonBundle.putAll(Downloads.UploadWorkOrderFactory.buildWorkOrderBundle(""));
        commonBundle.putAll(getProductIdBundle());

        return RequestEntity.obtain(commonBundle);
    }

    @Deprecated
    private void showPrivacyDialog(final Activity activity, final PrivacyListener listener) {
        if (null == listener) {
            return;
        }
        LogHelper.d(TAG, "showPrivacyDialog");

        // Comes from AdapterProvider, so an implementation registered with the router replaces the
        // default dialog.
        final PrivayDialogProvider provider = AdapterProvider.getPrivacyDialogProvider();
        provider.showDialog(activity, new DialogCallback() {
            @Override
            public void onConfirm() {
                dialogShowing = false;

                GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), true);
                listener.onAcceptPrivacy();
            }

            @Override
            public void onCancel() {
                dialogShowing = false;

                // The refuse dialog follows only when the provider allows refusal; otherwise
                // cancel just closes the dialog and the listener receives no callback.
                if (provider.isRefuseAllowed()) {
                    showRefusePrivacyDialog(activity, listener);
                }
            }
        }).show();
    }

    @Deprecated
    public Map<String, String> buildReviewParams() {
        Bundle commonBundle = new Bundle();
        // putAll lets later bundles win on equal keys: review config overrides popup values, which
        // override the common values.
        commonBundle.putAll(SdkActions.buildCommonBundle());
        commonBundle.putAll(WebPopupManager.getInstance().buildBundle());
        commonBundle.putAll(GameReviewManager.getInstance().getSDKReviewConfigParams());
        return RequestEntity.obtain(commonBundle);
    }

}
