/*
 * Turns a WebType and an optional Bundle into a URL through GlobalWebParamsWrapper, then launches
 * WebViewActivity with it or opens it with openBrowser. The Intent carries, as string extras, the
 * class names of the JS method class, presenter and content view, plus the name "sdkCtrl" for the
 * injected object. An empty URL, which getUrl returns for types it does not handle, is only logged
 * and opens nothing.
 */
package com.lanrato.riversdk.global.webview.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.constant.GlobalUrlConstant;

public class GlobalWebViewUtil extends WebViewUtil {

    public static final String TAG = "GlobalWebViewUtil";

    /**
     * Uses the default content view and passes no extras beyond the URL.
     */
    public static void openWebView(Activity activity, WebType webType, Bundle bundle) {

        String url = getUrl(activity, webType, bundle);
        openWebView(activity, url);
    }

    /**
     * The same Bundle is used to build the URL and is then copied into the Intent, so the web
     * activity also receives the PurchaseInfo.
     */
    public static void openSelectPaymentWebView(Activity activity, PurchaseInfo purchaseInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("purchase_info", purchaseInfo);
        String url = getUrl(activity, WebType.SELECT_RECHARGE, bundle);
        openWebView(activity, url, "com.lanrato.riversdk.global.webview.view.GlobalWebContentView", bundle);
    }

    public static void openWebView(Activity activity, String url) {
        openWebView(activity, url, "com.lanrato.riversdk.global.webview.view.GlobalWebContentView", null);
    }

    private static void openWebView(Activity activity, String url, String contentView,
                                   Bundle bundle) {

        // An empty URL stops here after a log line, so callers get no error and no screen.
        if (StringVerifyUtil.isEmpty(url)) {
            LogHelper.i(TAG, "openWebView the url is empty!");
        } else {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("JS_METHOD_CLASS_PATH", "com.lanrato.riversdk.global.webview.model.GlobalJSMethod");
            intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl");
            intent.putExtra("ACTIVITY_PRESENTER_CLASS_PATH", "com.lanrato.riversdk.global.webview.presenter.WVActivityPresenter");
            intent.putExtra("CONTENT_VIEW_PATH", contentView);
            intent.putExtra("URL", url);
            // Extras from the caller's Bundle are merged after the fixed ones, so matching keys in
            // it would replace them.
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            activity.startActivity(intent);
        }
    }

    public static void openBrowser(Activity activity, WebType webType, Bundle bundle) {
        String url = getUrl(activity, webType, bundle);
        // Calls the String overload of openBrowser from WebViewUtil.
        openBrowser(activity, url);
    }


    public static String getUrl(Context context, WebType webType, Bundle bundle) {
        // Only the cases below append anything; any other WebType returns "", which openWebView
        // then ignores.
        StringBuilder url = new StringBuilder();
        String parseUrl;
        switch (webType) {
            case FAQ:
                // The map holds the dirLogin parameters, so the final URL opens dirLogin with the
                // FAQ page nested in "forward".
                parseUrl = WebViewUtil.parseMap2URLString(GlobalWebParamsWrapper.getFAQMap());//GlobalWebParamsWrapper中获取
                url.append(parseUrl);
                break;
            case RECHARGE:
                parseUrl = WebViewUtil.parseMap2URLString(GlobalWebParamsWrapper.getRechargeParams(context, bundle));//GlobalWebParamsWrapper中获取
                url.append(parseUrl);
                break;
            case SELECT_RECHARGE:
                parseUrl = WebViewUtil.parseMap2URLString(GlobalWebParamsWrapper.getSelectRechargeParams(context, bundle));//GlobalWebParamsWrapper中获取
                url.append(parseUrl);
                break;
            case ACCOUNT:
                String host = GlobalUrlConstant.getAbresHost() + "platform/passport.html#/home";
                parseUrl = WebViewUtil.parseMap2URLString(GlobalWebParamsWrapper.getUserCenterMap(host));
                url.append(parseUrl);
                break;
            case NOTIFICATION_FUNCTION://首页通知 功能跳转
                parseUrl = WebViewUtil.parseMap2URLString(GlobalWebParamsWrapper.getNotificationFunctionMap(context, bundle));
                url.append(parseUrl);
                break;
            case FLOATVIEW_MENU://浮标菜单
                parseUrl = WebViewUtil.parseMap2URLString(GlobalWebParamsWrapper.getFloatViewMenuMap(context, bundle));
                url.append(parseUrl);
                break;
            default:
                break;
        }
        return url.toString();
    }
}
