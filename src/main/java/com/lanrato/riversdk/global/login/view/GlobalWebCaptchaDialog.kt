/*
 * Shows a full-screen dialog that loads the bundled captcha page in a pooled WebView. It switches
 * between the page and a retry view depending on whether the main page loads. Construction
 * inflates the layout, fetches and wires the WebView, attaches it and starts loading before the
 * window is made full-screen. SDKWebViewClientCallback turns WebView callbacks into one success or
 * failure per page load, and the listener in initWebView shows or removes the tagged error view in
 * response. Each retry reloads the page; past MAX_RETRY_NUM a confirmation dialog closes the
 * dialog, and dismiss destroys the WebView first.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.model.UserInfoStore
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.global.captcha.CaptchaManager
import com.lanrato.riversdk.global.dialog.CommonDialog
import com.lanrato.riversdk.global.dialog.DialogParams
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod

/**
 * 描述：加载验证码网页的dialog
 */
class GlobalWebCaptchaDialog(private val activity: Activity, style:Int= ResourceUtils.getStyleId(activity,"g1_dialog_style"))
    : BaseDialog(activity, style) {

    companion object {
        const val TAG = "GlobalWebDMADialog"
        /**
         * Number of retry clicks allowed before the give-up dialog; the fourth click, which takes
         * retryNum to 4, still reloads and then shows it.
         */
        const val MAX_RETRY_NUM = 3
        /**
         * Tag set on the inflated error view so findChild and findViewWithTag can tell whether it
         * is currently attached to flContentView.
         */
        const val ERROR_RETRY_TAG = "errorRetryView"
    }

    private var flContentView: FrameLayout? = null
    private var sdkWebView:SDKWebView? = null
    private var progressBar: ProgressBar? = null
    private var errorRetryView: View? = null
    /**
     * Counts retry clicks since the dialog opened or since the give-up dialog was last confirmed.
     */
    private var retryNum:Int = 0

    init {
        initView()
        fullScreen()
        // setCancelable(false) blocks the back key as well as outside touches, so closing depends
        // on a dismiss call such as the one in showRetryLaterDialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    private fun addChild(child: View?) {
        if (child == null || flContentView == null) {
            return
        }
        // A View can have only one parent and adding it to a second one throws, so the view is
        // first detached from any former container.
        if (child.parent != null) {
            (child.parent as ViewGroup).removeView(child)
        }
        flContentView?.addView(child)
    }

    fun removeChild(child: View?) {
        if (child != null) {
            flContentView?.removeView(child)
        }
    }

    /**
     * Inflates the error view at most once per dialog and wires its retry button; later calls do
     * nothing, so every failure reuses the same view and click listener.
     */
    private fun createSDKErrorView(activity: Activity) {
        if (errorRetryView == null) {
            errorRetryView = View.inflate(
                activity,
                ResourceUtils.getLayoutId(activity, "g1_sdk_webview_error_layout"), null
            )
            errorRetryView?.setTag(ERROR_RETRY_TAG)
            if (errorRetryView != null) {
                val iv_retry =
                    errorRetryView?.findViewById<View>(
                        ResourceUtils.getResourceId(
                            context,
                            "iv_retry"
                        )
                    )
                if (iv_retry != null) {
                    iv_retry.setOnClickListener {
                        retryNum++
                        sdkWebView?.reload()
                        if (retryNum > MAX_RETRY_NUM) {
                            showRetryLaterDialog(activity)
                        }
                    }
                }
            }
        }
    }

    private fun showRetryLaterDialog(activity: Activity) {
        val commonDialog = CommonDialog(activity)
        commonDialog.setShowCloseBtn(false)
            .setMessageContent(ResourceUtils.getString(activity, "g1_sdk_webview_retry_later_tip"))
            .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
            .setConfirmListener {
                // Resets the counter and removes the error view, then dismiss destroys this
                // dialog's WebView before the confirmation dialog closes too.
                retryNum = 0
                removeChild(findChild(ERROR_RETRY_TAG))
                dismiss()
                commonDialog.dismiss()
            }
            .show()
    }

    override fun dismiss() {
        sdkWebView?.destroy()
        super.dismiss()
    }

    private fun findChild(tag:String):View?{
        if (StringUtils.isNotEmpty(tag)) {
            return flContentView?.findViewWithTag(tag)
        }
        return null
    }

        private fun initView(){
        val parentView= LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"g1_sdk_webview_captcha_layout"),null)
        window?.setBackgroundDrawableResource(ResourceUtils.getColorId(activity,"r1_transparent"))
        flContentView = parentView.findViewById<View>(ResourceUtils.getResourceId(context,"fl_content_view")) as FrameLayout
        progressBar = parentView.findViewById<View>(ResourceUtils.getResourceId(context,"pb_progress")) as ProgressBar
        initWebView()
        // The WebView is attached before the content view is set, and the URL is loaded last, so
        // load callbacks find flContentView and the progress bar in place.
        flContentView?.addView(sdkWebView)
        setContentView(parentView)
            loadUrl()
    }

    private fun initWebView() {
        sdkWebView = WebViewPool.getInstance().fetchWebView(activity)
        sdkWebView?.setProgressBar(progressBar)
        val sdkWebViewClient =
            SDKWebViewClientCallback(activity, object : OnSinglePageLoadResultListener {
                override fun onPageLoadFail(
                    url: String,
                    description: String,
                    errorCode: Int
                ) {
                    // Skips inflation when the error view is already attached; createSDKErrorView
                    // also returns early once the view exists, so repeated failures reuse one
                    // view.
                    if (flContentView?.findViewWithTag<View>(ERROR_RETRY_TAG) == null) {
                        createSDKErrorView(activity)
                    }
                    addChild(errorRetryView)
                    // Hiding the WebView leaves the error view as the visible child; onPageLoadSuc
                    // reverses both steps after a successful reload.
                    sdkWebView?.visibility = View.GONE
                    RiverDataMonitor.getInstance().trackCaptchaLoadHtmlFailed(url, errorCode, description)
                }

                override fun onPageLoadSuc(url: String) {
                    if (flContentView != null && flContentView?.findViewWithTag<View>(
                            ERROR_RETRY_TAG
                        ) != null
                    ) {
                        removeChild(errorRetryView)
                    }
                    sdkWebView?.visibility = View.VISIBLE
                }
            })
        sdkWebView?.setWebViewClient(sdkWebViewClient)
        sdkWebView?.setBackgroundColor(Color.TRANSPARENT)
        val mSDKJSMethod = GlobalJSMethod()
        mSDKJSMethod.setWebView(sdkWebView)
        // Exposes GlobalJSMethod to the captcha page's scripts under the name sdkCtrl.
        sdkWebView?.addJavascriptInterface(mSDKJSMethod, "sdkCtrl")
    }

    private fun loadUrl(){
        val url= "file:///android_asset/" + "captcha/captcha.html?" + "userLanguage=" + CaptchaManager.getCaptchaLanguage(
            UserInfoStore.getInstance().locale)
        sdkWebView?.loadUrl(url)
    }

    /**
     * Receives one outcome per top-level page load, as decided by SDKWebViewClientCallback.
     */
    interface OnSinglePageLoadResultListener {
        fun onPageLoadFail(url: String, description: String, errorCode: Int)
        fun onPageLoadSuc(url: String)
    }

    class SDKWebViewClientCallback(activity: Activity,private val onSinglePageLoadResultListener: OnSinglePageLoadResultListener?) : SDKWebViewClient(activity) {
        private var isLoadFailed = false    //单个页面加载失败时设置为true，下次加载页面的时候重新设置为false
        /**
         * onPageFinished also fires after a failed load, so success is reported only when no
         * main-frame error has arrived since the matching onPageStarted.
         */
        override fun onPageFinished(view: WebView, url: String) {
            LogHelper.d("SDKWebViewClient", "GlobalWebViewClient:$url")
            super.onPageFinished(view, url)
            if (!isLoadFailed) {
                onSinglePageLoadResultListener?.onPageLoadSuc(url)
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Clears the flag at each new load so a reload after a failure can report success.
            isLoadFailed = false
        }

        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // This legacy callback acts only below API 23, and the request-based overload acts
            // only from API 23 on, so on any device only one of them reports a failure.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                onSinglePageLoadResultListener?.onPageLoadFail(failingUrl, description, errorCode)
                isLoadFailed = true
            }
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)
            // Errors for subresources such as images or scripts are ignored; only a failed
            // main-frame load brings up the error view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame) {
                val url =
                    StringUtils.toSafeString(
                        request.url
                    )
                val description =
                    StringUtils.toSafeString(error.description)
                onSinglePageLoadResultListener?.onPageLoadFail(
                    url, description,
                    error.errorCode
                )
                isLoadFailed = true
            }
        }
    }
}
