package com.lanrato.riversdk.global.login.thirdplat.facebook.weblogin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.activity.ProxyActivity
import com.lanrato.riversdk.global.login.weblogin.BaseWebLogin

import org.json.JSONException
import org.json.JSONObject

/**
 * Facebook web login and bind: the page opens in the browser from the proxy screen, and the
 * redirect to the "riversdkproxy" deep link comes back to that screen as a new intent.
 */
class FBWebLoginImpl : BaseWebLogin() {
    companion object {
        private const val TAG = "FBWebLoginImpl"
        private const val DEEP_LINK_HOST = "riversdk_facebook"
        internal const val KEY_FORWARD_URL = "KEY_FORWARD_URL"
        internal const val KEY_SCHEME_URL = "KEY_SCHEME_URL"

        /**
         * The flow waiting for its redirect; a new login or bind replaces it. Called with the
         * redirect URL.
         */
        @Volatile
        internal var pendingAction: ((String) -> Unit)? = null
    }

    override fun getSchemeUrl(deepLink: String): String {
        return "$deepLink://$DEEP_LINK_HOST"
    }

    override fun webLogin(activity: Activity, deepLink: String, url: String, urlParams: Bundle,
                          callbackSuccessAction: (json: JSONObject) -> Unit) {
        openWebPage(activity, url, urlParams, deepLink, callbackSuccessAction)
    }

    override fun webBind(activity: Activity, deepLink: String, url: String, urlParams: Bundle,
                         callbackSuccessAction: (json: JSONObject) -> Unit) {
        openWebPage(activity, url, urlParams, deepLink, callbackSuccessAction)
    }

    /**
     * The callback runs only when the redirect carries a JSON result; otherwise the exception is
     * printed and the callback is not called.
     */
    private fun openWebPage(activity: Activity, url: String, urlParams: Bundle, deepLink: String,
                            callbackSuccessAction: (json: JSONObject) -> Unit) {
        pendingAction = { redirectUrl ->
            try {
                callbackSuccessAction(JSONObject(getServerResult(redirectUrl)))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        ProxyActivity.startActivity(activity, FBWebLoginPresenter::class.java.name,
            Bundle().apply {
                putString(KEY_FORWARD_URL, getForwardUrl(url, deepLink, urlParams))
                putString(KEY_SCHEME_URL, getSchemeUrl(deepLink))
            })
    }

    /**
     * Runs the proxy screen: opens the page in the browser, hands the redirect to the waiting flow
     * and closes. Coming back from the browser without a redirect closes the screen too.
     */
    class FBWebLoginPresenter(private val bundle: Bundle) : ProxyActivity.ProxyPresenter(bundle) {

        private var resumeCount = 0

        override fun onCreate(activity: Activity) {
            val forwardUrl = bundle.getString(KEY_FORWARD_URL)
            LogHelper.d(TAG, "open web login $forwardUrl")
            if (forwardUrl.isNullOrEmpty()) {
                activity.finish()
                return
            }
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(forwardUrl)))
            } catch (e: Exception) {
                LogHelper.e(TAG, "no browser for web login: $e")
                activity.finish()
            }
        }

        override fun onNewIntent(activity: Activity, intent: Intent?) {
            val redirectUrl = intent?.dataString ?: ""
            val schemeUrl = bundle.getString(KEY_SCHEME_URL) ?: ""
            if (schemeUrl.isNotEmpty() && redirectUrl.startsWith(schemeUrl)) {
                val action = pendingAction
                pendingAction = null
                action?.invoke(redirectUrl)
                activity.finish()
            }
        }

        override fun onResume(activity: Activity) {
            resumeCount++
            // The first resume follows onCreate; a later one without a redirect means the user
            // came back from the browser.
            if (resumeCount > 1 && !activity.isFinishing) {
                activity.finish()
            }
        }
    }
}
