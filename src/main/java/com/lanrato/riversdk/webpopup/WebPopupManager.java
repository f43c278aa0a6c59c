/*
 * Shows a configured popup link as a web page, either in a separate activity or in a pooled
 * WebView. Both paths build the URL the same way, wrapping the plain link in a forward URL. A
 * single instance is reached through getInstance.
 */
package com.lanrato.riversdk.webpopup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.core.popup.PopupConfig;
import com.lanrato.riversdk.core.popup.PopupManager;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewPool;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod;
import com.lanrato.riversdk.webparams.GlobalWebViewUtil;
import com.lanrato.riversdk.webparams.WebUrlBuilder;

/**
 * 浮窗展示页面,Activity包裹WebView
 * 也可直接以WebView方式展示
 */
public class WebPopupManager extends PopupManager{

    @Override
    public void showPopup(Activity activity, PopupConfig popupLink) {
        // The inner call builds the plain link URL, and the outer call wraps it as the forward URL
        // that is actually loaded.
        final String url=WebUrlBuilder.buildForwardUrl(WebUrlBuilder.buildPlainWebUrl(popupLink.getPopupLink()));
        // The view class is named as a string, so renaming that class won't be caught at compile
        // time.
        Intent intent =GlobalWebViewUtil.createIntent(activity,url,"com.lanrato.riversdk.global.webview.view.GlobalWebContentView",null);
        showWebviewWindow(activity,intent,url);
    }

    @Override
    public void showPopupView(Context context, PopupConfig popupLink) {
        final String url=WebUrlBuilder.buildForwardUrl(WebUrlBuilder.buildPlainWebUrl(popupLink.getPopupLink()));
        SDKWebView webView = WebViewPool.getInstance().provideWebView(context,"TAG_POPUP_WBVIEW");
        SDKJSMethod sdkjsMethod = new GlobalJSMethod();
        sdkjsMethod.setWebView(webView);
        // Registered before loadUrl so the page being loaded can reach the bridge as sdkCtrl,
        // since WebView exposes injected objects only from the next load.
        webView.addJavascriptInterface(sdkjsMethod,"sdkCtrl");
        webView.loadUrl(url);
    }

    /**
     * The holder defers creation until the first getInstance call.
     */
    private static class WebPopupManagerHolder{
        public static final WebPopupManager INSTANCE=new WebPopupManager();
    }

    public static WebPopupManager getInstance(){
        return WebPopupManagerHolder.INSTANCE;
    }

    private WebPopupManager(){}
}
