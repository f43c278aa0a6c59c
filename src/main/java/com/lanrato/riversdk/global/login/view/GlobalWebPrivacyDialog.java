package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient;
import com.lanrato.riversdk.core.webveiew.WebViewPool;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.webparams.WebUrlBuilder;

/**
 * Privacy terms shown as a web page in a full-screen dialog. The page answers through the
 * "sdkCtrl" bridge: viewProtocolFinish accepts (onConfirm), viewProtocolRefuse refuses (onCancel).
 * Back, when the page cannot go back, refuses too. The dialog closes on accept only.
 */
public class GlobalWebPrivacyDialog extends BaseDialog {

    public static final String TAG = "GlobalWebPrivacyDialog";

    /**
     * The bridge the privacy pages call; the pages name the methods through
     * callSDKMethodWithParameters.
     */
    public static class PrivacyJSMethod extends SDKJSMethod {

        protected DialogCallback listener;

        public PrivacyJSMethod(DialogCallback listener) {
            this.listener = listener;
        }

        /**
         * The user accepted; params is the page's JSON answer.
         */
        public void viewProtocolFinish(String params) {
            LogHelper.i(TAG, "viewProtocolFinish params = " + params);
            if (listener != null) {
                listener.onConfirm(params);
            }
        }

        /**
         * The user refused.
         */
        public void viewProtocolRefuse(String params) {
            LogHelper.i(TAG, "viewProtocolRefuse params = " + params);
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    protected final Activity activity;

    private final DialogCallback clickListener;

    private SDKWebView sdkWebView;

    private boolean accepted = false;

    public GlobalWebPrivacyDialog(@NonNull Activity activity, DialogCallback listener) {
        super(activity, ResourceUtils.getStyleId(activity, "g1_dialog_style"));
        this.activity = activity;
        this.clickListener = listener;
        initView();
        fullScreen();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * The page shown: the privacy policy.
     */
    protected String buildUrl() {
        return WebUrlBuilder.buildPrivacyPolicyUrl();
    }

    private void initView() {
        RiverDataMonitor.getInstance().trackShowPrivacy();
        View parent = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "g1_sdk_webview_korea_privacy_layout"), null);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        FrameLayout flContentView = parent.findViewById(ResourceUtils.getResourceId(getContext(), "fl_content_view"));
        ProgressBar progressBar = parent.findViewById(ResourceUtils.getResourceId(getContext(), "pb_progress"));

        sdkWebView = WebViewPool.getInstance().fetchWebView(activity);
        sdkWebView.setProgressBar(progressBar);
        sdkWebView.setWebViewClient(new SDKWebViewClient(activity));
        sdkWebView.setBackgroundColor(0);
        SDKJSMethod jsMethod = new PrivacyJSMethod(new DialogCallback() {
            @Override
            public void onConfirm() {
                onConfirm(null);
            }

            @Override
            public void onConfirm(String params) {
                // Delivered once, even if the page answers more than once.
                if (accepted) {
                    return;
                }
                accepted = true;
                dismiss();
                if (clickListener != null) {
                    clickListener.onConfirm();
                }
            }

            @Override
            public void onCancel() {
                if (clickListener != null) {
                    clickListener.onCancel();
                }
            }
        });
        jsMethod.setWebView(sdkWebView);
        sdkWebView.addJavascriptInterface(jsMethod, "sdkCtrl");
        flContentView.addView(sdkWebView);
        setContentView(parent);
        sdkWebView.loadUrl(buildUrl());
    }

    @Override
    public void dismiss() {
        if (sdkWebView != null) {
            sdkWebView.destroy();
        }
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        sdkWebView.canReturn(new SDKWebView.ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean canReturn) {
                if (!canReturn && clickListener != null) {
                    clickListener.onCancel();
                }
            }
        });
    }
}
