/*
 * Opens SDK web pages in WebViewActivity, starting either from a ready URL or from a WebType that
 * buildUrl turns into a URL through WebUrlBuilder. Every start path except launch goes through
 * createIntent. It adds the URL and fixed extras naming the JS bridge class, the injected object
 * name, the presenter and the content view, then merges any caller Bundle. An empty URL gives a
 * null intent and a log line, and the start methods then do nothing.
 */
package com.lanrato.riversdk.webparams;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.host2.DiagnosisConfig;

/**
 * webview工具类
 */
public class GlobalWebViewUtil extends WebViewUtil {
    public static final String TAG = "GlobalWebViewUtil";

    /**
     * 打开一个带url结果的Webview
     *
     * @param activity
     * @param webviewType
     *            webview的类型，具体查看 {@link WebType}
     * @param requestCode 请求码
     */
    public static void openForResult(Activity activity,WebType webviewType, Bundle bundle, int requestCode){
        // The bundle only feeds buildUrl here; unlike open, it is not added to the intent, because
        // openUrlForResult passes null.
        openUrlForResult(activity, buildUrl(activity, webviewType, bundle), requestCode);
    }

    /**
     * The same bundle both feeds buildUrl and is copied into the intent as extras.
     */
    public static void open(Activity activity, WebType webviewType, Bundle bundle) {
        openUrlWithConfig(activity, buildUrl(activity, webviewType, bundle), bundle);
    }

    /**
     * 打开一个内购页面的Webview
     * @param activity
     * @param purchaseInfo
     */
    public static void openPurchase(Activity activity, PurchaseInfo purchaseInfo) {
        // The purchase info is stored under purchase_info, so the same bundle is passed to
        // buildUrl for SELECT_RECHARGE and also delivered to the activity as extras.
        Bundle args = new Bundle();
        args.putSerializable("purchase_info", purchaseInfo);
        startWebActivity(activity, buildUrl(activity, WebType.SELECT_RECHARGE, args), "com.lanrato.riversdk.global.webview" +
                ".view.GlobalWebContentView", args);
    }

    public static void openUrl(Activity activity, String url) {
        startWebActivity(activity, url, "com.lanrato.riversdk.global.webview.view.GlobalWebContentView", null);
    }

    /**
     *  WebViewActivity 传递相应的 provider，contentview,presenter
     * @param activity
     * @param url
     * @param contentViewPath
     * @param args
     */
    private static void startWebActivity(Activity activity, String url, String contentViewPath, Bundle args) {
        // A null intent, from an empty URL, means no activity is started.
        Intent intent = createIntent(activity, url, contentViewPath, args);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     *  手动传入 WebViewActivity 的 provider，contentview, presenter page
     * @param activity
     * @param url
     * @param bundle
     */
    public static void openUrlWithConfig(Activity activity, String url, Bundle bundle) {
        startWebActivity(activity, url, "com.lanrato.riversdk.global.webview.view.GlobalWebContentView", bundle);
    }

    /**
     * 打开一个带url结果的Webview
     *
     * @param activity
     * @param url
     * @param requestCode
     *            请求码
     */
    public static void openUrlForResult(Activity activity, String url, int requestCode) {
        startUrlForResult(activity, url, "com.lanrato.riversdk.global.webview.view.GlobalWebContentView", null, requestCode);
    }

    /**
     * 打开一个带url结果的Webview
     *
     * @param activity
     * @param url
     * @param requestCode
     *            请求码
     */
    public static void startUrlForResult(Activity activity, String url, String contentViewPath, Bundle bundle, int requestCode) {
        // As in startWebActivity, an empty URL starts nothing and no result will arrive for
        // requestCode.
        Intent intent = createIntent(activity, url, contentViewPath, bundle);
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
    public static Intent createIntent(Activity activity, String url, String contentViewPath, Bundle bundle) {
        // Returns null for an empty URL, so callers must check the result, as both start methods
        // do.
        if (!StringUtils.isEmpty(url)) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            String className = "com.lanrato.riversdk.global.webview.model.GlobalJSMethod";
            intent.putExtra("JS_METHOD_CLASS_PATH", className);

            String methodObjectName = "sdkCtrl";
            intent.putExtra("INJECT_OBJECT_NAME", methodObjectName);

            String activityPresenterClassPath = "com.lanrato.riversdk.global.webview.presenter.WVActivityPresenter";
            intent.putExtra("ACTIVITY_PRESENTER_CLASS_PATH", activityPresenterClassPath); //Activity 的生命周期处理

            intent.putExtra("CONTENT_VIEW_PATH", contentViewPath);

            intent.putExtra("URL", url);

            if(bundle != null){
                // Caller extras are merged last, so a bundle key such as URL would override the
                // value set above.
                intent.putExtras(bundle);
            }
            return intent;
        } else {
            LogHelper.i("GlobalWebViewUtil", "openWebView the url is empty!");
            return null;
        }
    }

    public static void launch(Activity activity, WebType webviewType, Bundle bundle) {
        String url = buildUrl(activity, webviewType, bundle);
        // Bypasses createIntent and hands the URL to the parent's openWebView, so this class
        // attaches neither the extras above nor the bundle.
        WebViewUtil.openWebView(activity, url);
    }

    public static String buildUrl(Context context, WebType webviewType, Bundle args) {
        StringBuilder sb = new StringBuilder();
        // A WebType with no case here leaves the builder empty and returns an empty string, which
        // createIntent then rejects; a null webviewType throws NullPointerException at the switch.
        switch (webviewType) {
            /**
              * 展示FAQ
             */
            case FAQ:
                sb.append(WebViewUtil.formatUrl(WebUrlBuilder.getFaqUrl()));
                break;
            /**
             * 直接打开充值界面
             */
            case RECHARGE:
                sb.append(WebViewUtil.formatUrl(WebUrlBuilder.getRechargeUrl(context, args)));
                break;
            /**
             * 打开选择充值界面
             */
            case SELECT_RECHARGE:
                sb.append(WebViewUtil.formatUrl(WebUrlBuilder.getSelectRechargeUrl(context, args)));
                break;
            /**
             * 展示用户中心
             */
            case ACCOUNT:
                // The account page base comes from DiagnosisConfig.getUrl with 3 and a fixed page
                // path, then passes through getAccountUrl and formatUrl like the other branches.
                sb.append(WebViewUtil.formatUrl(WebUrlBuilder.getAccountUrl(DiagnosisConfig.getInstance().getUrl(3,
                        "platform/officialPassport.html#/"))));
                break;
            case NOTIFICATION_FUNCTION:
                sb.append(WebViewUtil.formatUrl(WebUrlBuilder.getNotificationUrl(context, args)));
                break;
            case FLOATVIEW_MENU:
                sb.append(WebViewUtil.formatUrl(WebUrlBuilder.getFloatViewMenuUrl(context, args)));
                break;
            case WRITE_USER_INFO:
                sb.append(WebViewUtil.formatUrl(WebUrlBuilder.getWriteUserInfoUrl(context)));
                break;

        }
        return sb.toString();
    }


}
