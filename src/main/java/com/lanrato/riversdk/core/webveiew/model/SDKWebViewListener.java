package com.lanrato.riversdk.core.webveiew.model;

import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * SDKWebView加载网页的回调
 */
public interface SDKWebViewListener {
    /**
     * 加载开始
     * @param web
     */
    void onPageStarted(SDKWebView web);

    /**
     * 加载完成
     * @param web
     */
    void onPageFinished(SDKWebView web);

    /**
     * 网页加載URL資源
     * @param web
     * @param newUrl
     */
    void onUrlChanged(SDKWebView web, String newUrl);
}
