/*
 * Starts the Twitter web sign-in or account binding in a WebView activity and turns the deep link
 * it returns into a JSON result. webLogin and webBind each store a callback and open the page with
 * their own request code. onActivityResult picks the stored callback by that code, extracts the
 * server result from the returned URL with getServerResult and passes it on. A stored callback
 * stays in place until the next call of the same kind replaces it.
 */
package com.lanrato.riversdk.global.login.thirdplat.twitter.weblogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.lanrato.riversdk.global.login.weblogin.BaseWebLogin
import com.lanrato.riversdk.webparams.GlobalWebViewUtil

import org.json.JSONException
import org.json.JSONObject

internal class TwitterWebLoginImpl:BaseWebLogin() {
    companion object{
        internal const val KEY_GAME_DEEP_LINK = "KEY_GAME_DEEP_LINK"
        private const val DEEP_LINK_HOST = "riversdk_twitter"
        internal const val KEY_TW_WEB_DEEP_LINK = "KEY_TW_WEB_DEEP_LINK"
    }

    /**
     * Set by webLogin and read for request code 14138; while it is null, a login result is
     * dropped.
     */
    private var loginCallbackAction:((String) -> Unit)? = null

    private var bindCallbackAction:((String) -> Unit)? = null

    private fun openWebView(activity: Activity, sdkTwitterApi: String, customParams: Bundle?,
                            deepLinkUrl: String, requestCode:Int) {
        val url = getForwardUrl(sdkTwitterApi, deepLinkUrl, customParams)
        // The extras carry the scheme URL rather than the bare deep link, because TWWebContentView
        // matches navigations against that prefix.
        GlobalWebViewUtil.startUrlForResult(activity, url, TWWebContentView::class.java.name,
            Bundle().apply { putString(KEY_GAME_DEEP_LINK, getSchemeUrl(deepLinkUrl)) }, requestCode)
    }

    override fun getSchemeUrl(deepLink: String): String {
        return "$deepLink://$DEEP_LINK_HOST"
    }

    override fun webLogin(activity: Activity, deepLink: String, url: String, urlParams: Bundle, callbackSuccessAction:(json: JSONObject)->Unit) {
        loginCallbackAction = { serverResult ->
            try {
                callbackSuccessAction(JSONObject(serverResult))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        openWebView(activity, url, urlParams, deepLink, 14138)
    }

    override fun webBind(activity: Activity, deepLink: String, url: String, urlParams: Bundle, callbackSuccessAction: (json: JSONObject) -> Unit) {
        bindCallbackAction = { serverResult ->
            try {
                callbackSuccessAction(JSONObject(serverResult))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        openWebView(activity, url, urlParams, deepLink, 14139)
    }

    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        when(requestCode){
            14138 -> {
                loginCallbackAction?.invoke(
                    getServerResult(data?.getStringExtra(KEY_TW_WEB_DEEP_LINK)?:"")
                )
            }
            14139 -> {
                bindCallbackAction?.invoke(
                    getServerResult(data?.getStringExtra(KEY_TW_WEB_DEEP_LINK)?:"")
                )
            }
            else ->{}
        }
    }
}
