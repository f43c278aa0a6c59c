/*
 * Shows a full-screen, non-cancelable dialog with a consent web page in a pooled SDKWebView. The
 * page talks back through a JavaScript object named sdkCtrl. A confirm call parses consentMode
 * from its JSON, dismisses the dialog and passes that value to the DialogCallback, while cancel
 * and exit calls forward onCancel. Load results arrive through PageLoadListener: a failure swaps
 * the web view for a retry layout, and a success restores it. dismiss destroys the web view.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient;
import com.lanrato.riversdk.core.webveiew.WebViewPool;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.webparams.WebUrlBuilder;

import org.json.JSONObject;

public class GlobalWebDMADialog extends BaseDialog implements SDKWebViewClient.PageLoadListener {
    public static final String TAG = "GlobalWebDMADialog";

    private Activity activity;

    /**
     * 点击后的回调
     */
    private DialogCallback clickListener;
    private FrameLayout flContentView;
    private ProgressBar progressBar;

    private SDKWebView sdkWebView;

    /**
     * Counts taps on the retry icon and is never reset here; a tap that takes it past
     * MAX_RETRY_NUM closes the dialog.
     */
    private int retryNum;
    public static final int MAX_RETRY_NUM = 3;
    /**
     * 错误布局
     */
    public static final String ERROR_RETRY_TAG = "errorRetryView";
    /**
     * Inflated once on the first load failure and reused for later failures.
     */
    private View errorRetryView;

    /**
     * Built in loadUrl only when empty, then reused.
     */
    private String url;

    /**
     * Latches on the first confirm from the page so later confirm calls neither dismiss again nor
     * notify twice.
     */
    private boolean accept = false;

    public GlobalWebDMADialog(@NonNull Activity context,  DialogCallback listener) {
        super(context, ResourceUtils.getStyleId(context, "g1_dialog_style"));
        this.activity = context;
        this.clickListener = listener;
        initView();
        // Runs after initView, once the content view is set.
        fullScreen();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initView() {
        // Reports the consent screen as shown as soon as the dialog is constructed, before show is
        // called.
        RiverDataMonitor.getInstance().trackShowPrivacy();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View parent = inflater.inflate(ResourceUtils.getLayoutId(getContext(), "g1_sdk_webview_korea_privacy_layout"), null);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        flContentView = parent.findViewById(ResourceUtils.getResourceId(getContext(), "fl_content_view"));
        progressBar = parent.findViewById(ResourceUtils.getResourceId(getContext(), "pb_progress"));
        initWebView();
        flContentView.addView(sdkWebView);
        setContentView(parent);
        loadUrl();
    }

    private void initWebView() {
        // Taken from WebViewPool and destroyed in dismiss, so a dismissed instance is not reused.
        sdkWebView = WebViewPool.getInstance().fetchWebView(activity);
        sdkWebView.setProgressBar(progressBar);
        SDKWebViewClient webViewClient = new SDKWebViewClient(activity){

            @Override
            public void onPageFinished(WebView view, String url) {
                LogHelper.d("SDKWebViewClient", "GlobalWebViewClient:" + url);
                super.onPageFinished(view, url);
            }
        };
        webViewClient.setOnPageLoadResultListener(this);
        sdkWebView.setWebViewClient(webViewClient);
        // Zero color is fully transparent, letting the dialog's transparent window show through.
        sdkWebView.setBackgroundColor(0);
        SDKJSMethod jsMethod = new DMAPrivacyJSMethod(new DialogCallback() {

            @Override
            public void onCancel() {
                if (clickListener != null) {
                    clickListener.onCancel();
                }
            }

            @Override
            public void onConfirm() {
                // nothing
            }

            @Override
            public void onConfirm(String contentValue) {
                if (!accept) {
                    accept = true;
                    // Dismisses, which destroys the web view, before the callback hears the
                    // consent value.
                    dismiss();
                    if (clickListener != null) {
                        String consentMode = getConsentModeResult(contentValue);
                        clickListener.onConfirm(consentMode);
                    }
                }
            }
        });
        jsMethod.setWebView(sdkWebView);
        // The page calls the bridge methods through the global name sdkCtrl.
        sdkWebView.addJavascriptInterface(jsMethod, "sdkCtrl");
    }

    private class DMAPrivacyJSMethod extends GlobalWebPrivacyDialog.PrivacyJSMethod {

        public DMAPrivacyJSMethod(DialogCallback listener) {
            super(listener);
        }

        /**
         * A page request to exit reports onCancel only; the dialog itself stays open.
         */
        public void exitApp(String params){
            LogHelper.i(GlobalWebDMADialog.TAG, "exitApp params = " + params);
            if(listener != null){
                listener.onCancel();
            }
        }

        @Override
        public void viewProtocolFinish(String params) {
            super.viewProtocolFinish(params);
        }

    }

    // 创建错误页面
    private void createSDKErrorView(){
        // Built only once; the retry listener closes over this dialog's web view and counter.
        if(errorRetryView == null){
            errorRetryView = View.inflate(activity, ResourceUtils.getLayoutId(activity, "g1_sdk_webview_error_layout"), null);
            errorRetryView.setTag(ERROR_RETRY_TAG);

            View ivRetry = errorRetryView.findViewById(ResourceUtils.getResourceId(getContext(), "iv_retry"));
            ivRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RiverDataMonitor.getInstance().trackViewClick(this, v);
                    // Example: taps 1 to 3 only reload; tap 4 reloads, sees 4 > 3 and dismisses,
                    // which destroys the web view.
                    retryNum++;
                    if(sdkWebView != null){
                        sdkWebView.reload();
                    }
                    if(retryNum > MAX_RETRY_NUM){
                        dismiss();
                    }
                }
            });
        }
    }

    private void loadUrl() {
        if (StringUtils.isEmpty(url)) {
            url = WebUrlBuilder.buildDmaUrl();
        }
        sdkWebView.loadUrl(url);
    }

    public void addChild(View child) {
        if (child == null || flContentView == null) {
            return;
        }
        // A View can have only one parent, so it is detached first; otherwise re-adding
        // errorRetryView would throw.
        if(child.getParent() != null){
            ((ViewGroup)child.getParent()).removeView(child);
        }
        flContentView.addView(child);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // releaseWebView
        if(sdkWebView != null){
            sdkWebView.destroy();
        }
        super.dismiss();
    }

    @Override
    public void onPageLoadSuc(String url) {
        // Removes the error layout only when it is currently attached, then shows the page.
        if(flContentView != null && flContentView.findViewWithTag(ERROR_RETRY_TAG) != null){
            removeChild(errorRetryView);
        }
        sdkWebView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageLoadFail(String url, String description, int errorCode) {
        // The error layout is laid over the hidden web view; addChild re-attaches it safely if it
        // is already shown.
        if(flContentView.findViewWithTag(ERROR_RETRY_TAG) == null){
            createSDKErrorView();
        }
        addChild(errorRetryView);
        sdkWebView.setVisibility(View.GONE);
    }

    /**
     * 移除view
     */
    public void removeChild(View view){
        if(view != null && flContentView != null){
            flContentView.removeView(view);
        }
    }

    /**
     * 获取 consent_mode 参数值
     */
    private String getConsentModeResult(String params) {
        // If the JSON does not parse, "2" is returned; if the key is absent, optString's own
        // default is returned instead.
        String consentMode = "2";
        try{
            JSONObject jsonObject = new JSONObject(params);
            consentMode = jsonObject.optString("consentMode");
        }catch (Exception e){
            e.printStackTrace();
            LogHelper.e(TAG, "openBrowser Exception = " + e);
            consentMode = "2";
        }

        return consentMode;
    }

    /**
     * 用户点击系统 Back 键回调
     */
    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the dialog itself; onCancel fires only when
        // the web view reports it cannot go back.
        sdkWebView.canReturn(new SDKWebView.ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean canReturn) {
                if(!canReturn){
                    // 如果 webView 不能返回则主动触发
                    if (clickListener != null) {
                        clickListener.onCancel();
                    }
                }
            }
        });
    }




}
