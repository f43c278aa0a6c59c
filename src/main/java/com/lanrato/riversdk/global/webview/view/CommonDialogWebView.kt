/*
 * Shows a web page inside a dialog, under an optional native toolbar with back, close and logo
 * icons. All setup runs in the constructor: it inflates the views, takes a pooled SDKWebView and
 * wires it to a progress bar and a JavaScript bridge, loads the url and sizes the window from
 * DialogWebViewParams. The show and dismiss methods then report to the WEBVIEW callback held by
 * SDKCallbackInstance when that callback is a ShowViewCallback.
 */
package com.lanrato.riversdk.global.webview.view

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.callback.ShowViewCallback
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod

/**
 * 在dialog 上面显示的Native 工具条和网页显示页面
 */
class CommonDialogWebView constructor(val activity: Activity, val url: String, val params: DialogWebViewParams) : BaseDialog(activity, ResourceUtils.getStyleId(activity, "g1_dialog_style")), View.OnClickListener {
    private val TAG: String = "CommonDialogWebView"

    private lateinit var sdkWebView: SDKWebView
    private lateinit var headerToolBar: RelativeLayout
    private lateinit var ivBack: ImageView
    private lateinit var ivClose: ImageView
    /**
     * This view is nullable because it is looked up without !!, so a missing iv_sdk_icon leaves it
     * null instead of throwing.
     */
    private var ivLogo: ImageView? = null
    private lateinit var flContentView: FrameLayout
    private lateinit var progressBar: ProgressBar

    init {
        initView()
    }

    /**
     * Each factor is used only when it is strictly between 0 and 1. zoomSizeForLandscape scales
     * the first screen-size entry into the width, and zoomSizeForPortrait scales the second entry
     * into the height. Example: a factor of 0.8 on an entry of 1920 gives 1536, while a factor of
     * 1, 0 or below gives MATCH_PARENT.
     */
    private fun getLayoutParams() : ViewGroup.LayoutParams{
        val screenSize = DisPlayUtil.getRealScreenSize(activity)
        val width: Int = if (params.zoomSizeForLandscape > 0f && params.zoomSizeForLandscape < 1f) {
            (screenSize[0] * params.zoomSizeForLandscape).toInt()
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }

        val height: Int = if (params.zoomSizeForPortrait > 0f && params.zoomSizeForPortrait < 1f) {
            (screenSize[1] * params.zoomSizeForPortrait).toInt()
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }

        return ViewGroup.LayoutParams(width, height)
    }

    private fun initDialog() {
        val params = getLayoutParams()
        // The local params shadows the constructor's params. fullScreen is used only when both
        // sides are MATCH_PARENT. If only one factor is valid, the other side goes into the window
        // attributes as MATCH_PARENT and the dialog is centered.
        if(params.width == ViewGroup.LayoutParams.MATCH_PARENT && params.height == ViewGroup.LayoutParams.MATCH_PARENT){
            fullScreen()
        }else{
            val dialogWindow = window
            val lp = dialogWindow?.attributes
            window?.setGravity(Gravity.CENTER)
            lp?.gravity = Gravity.CENTER
            lp?.width = params.width
            lp?.height = params.height
            window?.setAttributes(lp)
        }

    }

    /**
     * The order of steps matters: the web view must be fetched before it is added to
     * flContentView, and the window is sized last, after setContentView. An empty url makes
     * loadUrl call dismiss during construction, which also runs dismissCallback.
     */
    private fun initView() {
        setCanceledOnTouchOutside(false)
        setCancelable(false) //禁用返回键

        val contentView = View.inflate(activity, ResourceUtils.getLayoutId(activity, "g1_sdk_webview_content_layout"), null)
        headerToolBar = contentView.findViewById<RelativeLayout>(ResourceUtils.getResourceId(activity, "rl_container"))!!
        ivBack = contentView.findViewById<ImageView>(ResourceUtils.getResourceId(activity, "iv_back"))!!
        ivClose = contentView.findViewById<ImageView>(ResourceUtils.getResourceId(context, "iv_close"))!!
        ivLogo = contentView.findViewById(ResourceUtils.getResourceId(context, "iv_sdk_icon"))

        ivBack.setOnClickListener(this)
        ivClose.setOnClickListener(this)
        headerToolBar.visibility = if (this.params.showToolBar) View.VISIBLE else View.GONE
        // Hidden icons use INVISIBLE, so they keep their space in the toolbar. A hidden toolbar
        // uses GONE, which frees its height.
        ivLogo?.visibility = if (this.params.showLogo) View.VISIBLE else View.INVISIBLE
        ivClose.visibility = if (this.params.showCloseIcon) View.VISIBLE else View.INVISIBLE
        ivBack.visibility = if (this.params.showBackIcon) View.VISIBLE else View.INVISIBLE
        flContentView = contentView.findViewById<FrameLayout>(ResourceUtils.getResourceId(context, "fl_content_view"))!!
        progressBar = contentView.findViewById<ProgressBar>(ResourceUtils.getResourceId(context, "pb_progress"))!!

        setTag(TAG)

        initWebView()
        flContentView.addView(sdkWebView)
        setContentView(contentView)

        loadUrl()
        initDialog()
    }

    /**
     *
    初始化Webview
     */
    private fun initWebView() {
        // progressBar must already be looked up at this point, because it is handed to the pooled
        // web view on the next line.
        sdkWebView = WebViewPool.getInstance().fetchWebView(activity)
        sdkWebView.setProgressBar(progressBar)
        val jsMethod : SDKJSMethod = GlobalJSMethod()
        jsMethod.setWebView(sdkWebView)

        // Pages loaded here can call the exposed methods of GlobalJSMethod under the JavaScript
        // name sdkCtrl. jsMethod keeps a reference back to this web view.
        sdkWebView.addJavascriptInterface(jsMethod, "sdkCtrl")
    }

    private fun loadUrl() {
        if (StringUtils.isEmpty(url)) {
            dismiss()
            return
        }
        sdkWebView.loadUrl(url)
    }

    /**
     * The callback is notified only when the registered WEBVIEW callback is a ShowViewCallback.
     * Any other type, or none at all, is ignored.
     */
    private fun showCallback() {
        val sdkCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW)
        if (sdkCallback is ShowViewCallback) {
            sdkCallback.onViewShow()
        }
    }

    override fun show() {
        super.show()
        showCallback()
    }

    override fun dismiss() {
        super.dismiss()
        dismissCallback()
    }

    private fun dismissCallback() {
        // The callback is taken through unregisterCallback instead of getCallback, so the result
        // of that call decides whether onViewDismiss runs.
        val sdkCallback = SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW)
        if (sdkCallback is ShowViewCallback) {
            sdkCallback.onViewDismiss()
        }
    }

    /**
     * Every click is tracked before it is handled. Back steps through the web history and closes
     * the dialog only when there is no history left. Close always dismisses.
     */
    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        when (v.id) {
            ivBack.id -> {
                if (sdkWebView.canGoBack()) {
                    sdkWebView.goBack()
                } else {
                    dismiss()
                }
            }

            ivClose.id -> {
                dismiss()
            }
        }

    }

}
