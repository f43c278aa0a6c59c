package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;

/**
 * The SDK's web view client. It shows the progress dialog (when one is given) while a page loads,
 * tells the PageLoadListener once per page whether the page loaded or failed, serves requests the
 * web cache holds, keeps http(s) links in the web view and hands any other scheme (intent:,
 * market:, mailto:, tel: ...) to the app that handles it.
 */
public class SDKWebViewClient extends WebViewClient {
    public static final String TAG = "SDKWebViewClient";

    protected Context mContext;

    protected Dialog mProgressDialog;

    protected SDKWebView sdkWebView;

    private PageLoadListener pageLoadListener;

    /**
     * Set when the current page fails, cleared when the next page starts, so that the
     * onPageFinished that follows an error is not reported as a success.
     */
    private boolean loadFailed = false;

    public SDKWebViewClient(Context context) {
        this(context, null);
    }

    public SDKWebViewClient(Context context, Dialog progressDialog) {
        this.mContext = context;
        this.mProgressDialog = progressDialog;
    }

    public void setOnPageLoadResultListener(PageLoadListener listener) {
        this.pageLoadListener = listener;
    }

    public void setSDKWebView(SDKWebView webView) {
        this.sdkWebView = webView;
    }

    /**
     * The activity the client works for: the context itself, or the activity a context wrapper
     * (the pooled web views' MutableContextWrapper) currently wraps; null if there is none.
     */
    public Activity getActivity() {
        Context context = mContext;
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base instanceof Activity) {
                return (Activity) base;
            }
        }
        return null;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogHelper.d(TAG, "onPageStarted url=" + url);
        loadFailed = false;
        showProgressDialog();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LogHelper.d(TAG, "onPageFinished url=" + url);
        hideProgressDialog();
        if (!loadFailed && pageLoadListener != null) {
            pageLoadListener.onPageLoadSuc(url);
        }
    }

    /**
     * Reports errors below API 23; from API 23 the request overload does.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onPageLoadError(failingUrl, description, errorCode);
        }
    }

    /**
     * Only errors of the page itself count; a failed image or script leaves the page shown.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request != null && request.isForMainFrame()) {
            String url = request.getUrl() == null ? "" : request.getUrl().toString();
            String description = error == null || error.getDescription() == null ? "" : error.getDescription().toString();
            int code = error == null ? 0 : error.getErrorCode();
            onPageLoadError(url, description, code);
        }
    }

    private void onPageLoadError(String url, String description, int errorCode) {
        LogHelper.w(TAG, "onReceivedError url=" + url + " description=" + description + " errorCode=" + errorCode);
        loadFailed = true;
        hideProgressDialog();
        if (pageLoadListener != null) {
            pageLoadListener.onPageLoadFail(url, description, errorCode);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (request == null || request.getUrl() == null) {
            return false;
        }
        return handleUrl(request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(url);
    }

    /**
     * True when the address was handed to another app and the web view must not load it.
     */
    protected boolean handleUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("file:")
                || lower.startsWith("about:") || lower.startsWith("javascript:") || lower.startsWith("data:")) {
            return false;
        }
        Activity activity = getActivity();
        Context context = activity != null ? activity : mContext;
        if (context == null) {
            return false;
        }
        try {
            Intent intent;
            if (lower.startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            if (activity == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.w(TAG, "no app can open url=" + url);
        } catch (Exception e) {
            LogHelper.w(TAG, "can not open url=" + url + " e=" + e);
        }
        return true;
    }

    /**
     * The web cache's answer, or null to load from the network. The platform's default of this
     * overload calls the url overload; that is not done here, so each request is looked at once.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
    }

    /**
     * Called instead of the request overload only below API 21.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
    }

    protected void showProgressDialog() {
        if (mProgressDialog != null && !mProgressDialog.isShowing() && CommonUtils.isValidActivity(getActivity())) {
            try {
                mProgressDialog.show();
            } catch (Exception e) {
                LogHelper.w(TAG, "showProgressDialog failed e=" + e);
            }
        }
    }

    protected void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            CommonUtils.dismissDialogSafely(mProgressDialog);
        }
    }

    /**
     * Told once per page: loaded, or failed with the web view's description and error code.
     */
    public interface PageLoadListener {
        void onPageLoadSuc(String url);

        void onPageLoadFail(String url, String msg, int errorCode);
    }
}
