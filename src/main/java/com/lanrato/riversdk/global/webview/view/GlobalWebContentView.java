/*
 * Builds a full-screen web content view. It inflates a layout holding a toolbar, a content frame
 * and a progress bar, takes a web view from WebViewPool and configures it from the inherited
 * options. It then hands any purchase info in the data bundle to the JS bridge. Constructor order
 * matters: createSDKWebView must set sdkWebView, and initView must find progressBar and
 * flContentView, before initWebView uses them. Load results arrive through PageLoadListener: a
 * failure swaps in a lazily built retry view and hides the web view, and a success removes that
 * view again. Each loadUrl records whether the URL matched game-button handling, and onDestroy
 * uses that to refresh the button list.
 */
package com.lanrato.riversdk.global.webview.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.core.net.chunks.DownloadListener;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.util.WindowUtils;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient;
import com.lanrato.riversdk.core.webveiew.WebViewPool;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.core.webveiew.view.IContentView;
import com.lanrato.riversdk.gamebutton.GameButtonManager;
import com.lanrato.riversdk.global.dialog.CommonDialog;
import com.lanrato.riversdk.global.dialog.DialogParams;
import com.lanrato.riversdk.global.webview.GlobalWebviewClient;
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod;
import com.lanrato.riversdk.host2.DiagnosisConfig;
import com.lanrato.riversdk.upload.DownloadManager;

import java.io.Serializable;
import java.util.Map;

public class GlobalWebContentView extends IContentView implements SDKWebViewClient.PageLoadListener {

    public static final String TAG = "GlobalWebContentView";

    //webview重试的最大次数
    public static final int MAX_RETRY_NUM = 3;

    /**
     * Counts retry clicks. It is reset only when the retry-later dialog is confirmed, so a
     * successful load does not clear it.
     */
    private int retryNum;

    //error重试view的tag
    public static final String ERROR_RETRY_TAG = "errorRetryView";

    private RelativeLayout toolBar;

    private FrameLayout flContentView;

    private ProgressBar progressBar;

    private ImageView ivBack;

    private ImageView ivClose;

    /**
     * Built once by createSDKErrorView and reused for every later failure; tagged ERROR_RETRY_TAG
     * so it can be found inside flContentView.
     */
    private View errorRetryView;

    private boolean uploadFlag = false;

    /**
     * True when the most recent loadUrl matched game-button handling; onDestroy consumes and
     * clears it.
     */
    private boolean matchGameBtnBiz = false;

    public GlobalWebContentView(Activity activity, DataBundle dataBundle) {
        super(activity, dataBundle);
        initView();
        createSDKWebView();
        initWebView();
        initPurchaseInfo();
    }

    private void createSDKErrorView() {
        // Lazy: once errorRetryView exists, later calls leave it untouched, so the click listener
        // is attached only once.
        if (errorRetryView == null) {
            errorRetryView = FrameLayout.inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_webview_error_layout"), null);
            errorRetryView.setTag(ERROR_RETRY_TAG);
            View ivRetry = errorRetryView.findViewById(ResourceUtils.getResourceId(getContext(), "iv_retry"));
            ivRetry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    RiverDataMonitor.getInstance().trackViewClick(this, v);
                    retryNum = retryNum + 1;
                    if (sdkWebView != null)
                        sdkWebView.reload();
                    // Every click reloads, even past the limit. With MAX_RETRY_NUM 3 the dialog
                    // first appears on the fourth click (retryNum 4 > 3), and on each click after
                    // that until it is confirmed.
                    if (retryNum > MAX_RETRY_NUM) {
                        showRetryLaterDialog();
                    }
                }
            });
        }
    }


    private void initPurchaseInfo() {
        if (dataBundle != null) {
            Serializable serializable = dataBundle.getSerializableData("purchase_info");
            // Only a PurchaseInfo stored under "purchase_info" is used. A missing entry or another
            // type leaves the bridge's purchaseInfo null, and nothing is set when sdkJSMethod is
            // not a GlobalJSMethod.
            if (serializable != null && serializable instanceof PurchaseInfo) {
                PurchaseInfo purchaseInfo = (PurchaseInfo) serializable;
                SDKJSMethod jsMethod = sdkJSMethod;
                if (jsMethod instanceof GlobalJSMethod) {
                    GlobalJSMethod gobalJSMethod = (GlobalJSMethod) jsMethod;
                    gobalJSMethod.setPurchaseInfo(purchaseInfo);
                }
            }
        }
    }

    private void initView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        // #80000000 is black with alpha 0x80 (128 of 255), a roughly half-transparent dim behind
        // the content. initWebView clears it again when options ask for transparency.
        setBackgroundColor(Color.parseColor("#80000000"));

        // Inflates with this view as root, so the layout's children attach here and the
        // findViewById calls below resolve against them.
        FrameLayout.inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_webview_content_layout"), this);
        toolBar = (RelativeLayout) findViewById(ResourceUtils.getResourceId(getContext(), "rl_container"));
        ivBack = (ImageView) findViewById(ResourceUtils.getResourceId(getContext(), "iv_back"));
        ivClose = (ImageView) findViewById(ResourceUtils.getResourceId(getContext(), "iv_close"));
        // Both buttons share this view's onClick, which tells them apart by identity.
        ivBack.setOnClickListener(this);
        ivClose.setOnClickListener(this);

        toolBar.setTag("NavigationContainer");
        if (options.isHideToolbar()) {
            toolBar.setVisibility(View.GONE);
        }


        flContentView = (FrameLayout) findViewById(ResourceUtils.getResourceId(getContext(), "fl_content_view"));
        progressBar = (ProgressBar) findViewById(ResourceUtils.getResourceId(getContext(), "pb_progress"));

        setTag("GlobalWebContentView");

    }

    /**
     * Called from onPageLoadFail on every failed load, not only after a retry click.
     */
    private void reportWebRetry(String url, String msg, int errorCode) {
        Map<String, Object> interactData = TrackEventUtil.getSuitableMap();
        interactData.put("url", url);
        interactData.put("msg", msg);
        interactData.put("errorCode", errorCode);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "webview_retry", interactData);
    }

    @Override
    public void addChild(View child) {
        if (child != null && flContentView != null) {
            // A view can have only one parent. A child still attached elsewhere, such as a pooled
            // web view or the error view being re-added, is detached first, since adding it
            // otherwise would throw IllegalStateException.
            ViewGroup parent = (ViewGroup) child.getParent();
            if (parent != null) {
                parent.removeView(child);
            }
            flContentView.addView(child);
        }
    }

    public void removeChild(View child) {
        if (child != null && flContentView != null) {
            flContentView.removeView(child);
        }
    }

    public View findChild(String tag) {
        if (StringUtils.isNotEmpty(tag)) {
            // Searches flContentView and its descendants; an empty or null tag returns null
            // without searching.
            return flContentView.findViewWithTag(tag);
        }
        return null;
    }

    @Override
    public void createSDKWebView() {
        // The bundle's "WEBVIEW_TAG" picks which pooled web view is fetched; without a bundle the
        // empty tag is passed.
        String tag = "";
        if (dataBundle != null)
            tag = dataBundle.getStringData("WEBVIEW_TAG");
        sdkWebView = WebViewPool.getInstance().fetchWebViewForTag(mActivity, tag);
    }

    protected void initWebView() {
        if (!options.isHideProgressBar()) {
            sdkWebView.setProgressBar(progressBar);
        }
        // Transparent mode clears the web view, its container and this view's dim background;
        // otherwise WindowUtils adjusts the window for this view instead.
        if (options.isTransparent()) {
            sdkWebView.setBackgroundColor(Color.TRANSPARENT);
            View webviewContainer = findViewById(ResourceUtils.getResourceId(getContext(), "webview_container"));
            webviewContainer.setBackgroundColor(Color.TRANSPARENT);
            setBackgroundColor(Color.TRANSPARENT);
        } else {

            WindowUtils.adjustWindow(mActivity, this);
        }

        sdkWebView.setWebviewScroolCallback(this);

        initJSData();

        if (flContentView != null)
            addChild(sdkWebView);

        // The client gets an SDKProgressDialog only when options ask for one. Either way this view
        // registers as its load listener, which drives onPageLoadSuc and onPageLoadFail.
        SDKWebViewClient sDKWebViewClient = null;
        if (options.isShowProgressDialog()) {
            sDKWebViewClient = new GlobalWebviewClient(mActivity, new SDKProgressDialog(mActivity));
        } else {
            sDKWebViewClient = new GlobalWebviewClient(mActivity);
        }
        sdkWebView.setWebViewClient(sDKWebViewClient);
        sDKWebViewClient.setOnPageLoadResultListener(this);

        WebOperationTrackManager webOperationTrackManager = WebOperationTrackManager.getInstance();
        // The tracker's base URL comes from DiagnosisConfig's host, the same config GlobalWebView
        // uses to resolve loaded URLs.
        webOperationTrackManager.setSDKBaseUrl(DiagnosisConfig.getInstance().getHost());
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        // Back takes the same path as the system back key; close finishes at once without checking
        // history.
        if (v.equals(ivBack)) {
            onBackPressed();
        } else if (v.equals(ivClose)) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Asynchronous: the web view reports through the callback whether it can hide a dialog,
        // and if so nothing more happens here. Otherwise history goes back one step. Only with no
        // history left is the activity finished, and then only if it is still valid and options
        // enable back-to-finish.
        sdkWebView.canHideDialog(new SDKWebView.ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean canHide) {
                if (!canHide) {
                    if (sdkWebView != null && sdkWebView.canGoBack()) {
                        sdkWebView.goBack();
                    } else {
                        if (CommonUtils.isValidActivity(getActivity()) && options.isBackToFinish()) {
                            getActivity().finish();
                        }
                    }
                }
            }
        });
    }


    private void showRetryLaterDialog() {
        final CommonDialog dialog = new CommonDialog(mActivity);
        // No close button and a confirm-only button leave confirming as the only exit. Confirming
        // resets the counter, removes the error view and finishes the activity.
        dialog.setShowCloseBtn(false)
                .setMessageContent(ResourceUtils.getString(mActivity, "g1_sdk_webview_retry_later_tip"))
                .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
                .setConfirmListener(new DialogParams.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        retryNum = 0;
                        removeChild(findChild(ERROR_RETRY_TAG));
                        getActivity().finish();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onPageLoadSuc(String url) {
        if (flContentView != null) {
            // The error view is removed only if it is currently in the frame, but the web view is
            // made visible in every case, undoing the GONE set on failure.
            View errorFrame = flContentView.findViewWithTag(ERROR_RETRY_TAG);
            if (errorFrame != null)
                removeChild(errorRetryView);
        }
        sdkWebView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageLoadFail(String url, String msg, int errorCode) {
        // createSDKErrorView already returns early when the view exists, so this check only skips
        // the call. addChild then moves the error view to the top of the frame even if it was
        // already shown.
        if (flContentView.findViewWithTag(ERROR_RETRY_TAG) == null) {
            createSDKErrorView();

        }

        addChild(errorRetryView);
        sdkWebView.setVisibility(GONE);
        reportWebRetry(url, msg, errorCode);
    }

    @Override
    public void onDestroy(Activity act) {
        // Refreshes the game-button list with the application context only when the last loaded
        // URL matched, then clears the flag so a repeated onDestroy does not request it again.
        if (matchGameBtnBiz) {
            GameButtonManager.getInstance().requestButtonList(act.getApplicationContext());
            matchGameBtnBiz = false;
        }
        super.onDestroy(act);
        // Operations queued by pushOpStack are reported after the superclass teardown.
        WebOperationTrackManager.getInstance().reportOperations();
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        // Checked after loading starts; each call overwrites the previous match result.
        checkCorrelativeBiz(url);
    }

    public void checkCorrelativeBiz(String url) {
        Context context = mActivity.getApplicationContext();
        // Stored for onDestroy, which decides from it whether to refresh the game-button list.
        matchGameBtnBiz = GameButtonManager.getInstance().handleUrl(context, url);
    }

    private void salavageLog() {
        if (uploadFlag) {
            Log.e(TAG, "please wait a moment!!");
            return;
        }
        uploadFlag = true;
        DownloadManager.upload(new DownloadListener() {
            @Override
            public void onStart(DownloadTask downloadTask) {
                Log.e(TAG, "salvageLog onStart task=" + downloadTask.getTaskInfo());
            }

            @Override
            public void onReady(DownloadTask downloadTask) {
                Log.e(TAG, "salvageLog onReady task=" + downloadTask.getTaskInfo());
            }

            @Override
            public void onProgress(long downloadSize, long totalSize) {
                Log.e(TAG, "salvageLog onProgress completedSize=" + downloadSize + " totalSize=" + totalSize);
            }

            @Override
            public void onError(int errorCode, DownloadTask downloadTask, Exception exception) {
                uploadFlag = false;
                Log.e(TAG, "salvageLog onError code=" + errorCode);
                Log.e(TAG, "salvageLog onError task=" + downloadTask.getTaskInfo());
                Log.e(TAG, "salvageLog onError Exception=" + exception.toString());
            }

            @Override
            public void onStop(DownloadTask downloadTask) {
                uploadFlag = false;
                Log.e(TAG, "salvageLog onStop task=" + downloadTask.getTaskInfo());
            }

            @Override
            public void onFinished(DownloadTask downloadTask) {
                Log.e(TAG, "salvageLog onFinished task=" + downloadTask.getTaskInfo());
                uploadFlag = false;
                DownloadManager.enqueue(downloadTask.getTaskKey());
                downloadTask.getRequest().release();
            }
        });
    }

}
