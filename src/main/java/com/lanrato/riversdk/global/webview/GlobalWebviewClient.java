package com.lanrato.riversdk.global.webview;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient;

/**
 * Web view client of the international pages: as SDKWebViewClient, and every http(s) request the
 * page makes is passed to WebOperationTrackManager, which records the hosts outside the SDK's own
 * domain that the current page operation reaches.
 */
public class GlobalWebviewClient extends SDKWebViewClient {

    public GlobalWebviewClient(Context context) {
        super(context);
    }

    public GlobalWebviewClient(Context context, Dialog progressDialog) {
        super(context, progressDialog);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The request-based overload is the one newer WebView versions call; request and url are
        // null-checked before tracking.
        if (request != null && request.getUrl() != null) {
            trackRequest(request.getUrl().toString());
        }
        // Tracking only observes; the parent's response, usually null for a normal load, is
        // returned unchanged.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Older WebView versions call this String overload, so both are tracked to cover every
        // request.
        trackRequest(url);
        return super.shouldInterceptRequest(view, url);
    }

    private void trackRequest(String url) {
        // Only addresses with a host: the tracker reads the host of the url.
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            WebOperationTrackManager.getInstance().interceptUrl(url);
        }
    }
}
