/*
 * Hosts the Twitter web sign-in page and ends the hosting activity once the page navigates to the
 * game's deep link. The view takes its WebView from the shared pool under its own tag. After the
 * base setup it installs a private client built from the deep link stored in the data bundle. That
 * client catches any navigation whose URL begins with the deep link, puts the full URL into the
 * result intent and finishes the activity with RESULT_OK, where
 * TwitterWebLoginImpl.onActivityResult picks it up.
 */
package com.lanrato.riversdk.global.login.thirdplat.twitter.weblogin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView

import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.global.webview.GlobalWebviewClient
import com.lanrato.riversdk.global.webview.view.GlobalWebContentView

internal class TWWebContentView(activity: Activity, dataBundle:DataBundle) : GlobalWebContentView(activity, dataBundle) {

    override fun createSDKWebView() {
        sdkWebView = WebViewPool.getInstance().fetchWebViewForTag(mActivity,
            "TWWebContentView"
        )
    }

    override fun initWebView() {
        super.initWebView()
        val deepLinkUrl = dataBundle.getStringData(TwitterWebLoginImpl.KEY_GAME_DEEP_LINK)
        val sdkWebViewClient = TWLoginWebViewClient(mActivity,deepLinkUrl)
        // Set after super.initWebView so this client replaces whatever client the base setup
        // installed.
        sdkWebView.setWebViewClient(sdkWebViewClient)
        sdkWebViewClient.setSDKWebView(sdkWebView)
    }

    private class TWLoginWebViewClient(context: Context, private val deepLinkUrl: String) :
        GlobalWebviewClient(
            context, null
        ) {

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            if (url.startsWith(deepLinkUrl)) {
                handleTwitterWebLoginSucceed(url)
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        /**
         * The string overload keeps the same prefix check, so the redirect is also caught on
         * WebView versions that call only this form.
         */
        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(webView: WebView?, url: String): Boolean {
            if (url.startsWith(deepLinkUrl)) {
                handleTwitterWebLoginSucceed(url)
                return true
            }
            return super.shouldOverrideUrlLoading(webView, url)
        }

        private fun handleTwitterWebLoginSucceed(url: String) {
            val intent = Intent()
            intent.putExtra(TwitterWebLoginImpl.KEY_TW_WEB_DEEP_LINK, url)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }

    }
}
