package com.lanrato.riversdk.global.login.weblogin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import org.json.JSONObject

/**
 * Base of the web logins (login or bind through the platform's web page): the page is opened with
 * the SDK's signed parameters and the game's deep link, and the server's result comes back in the
 * URL the page redirects to.
 */
abstract class BaseWebLogin {

    companion object {
        /** Query parameter naming the deep link the page redirects to. */
        const val PARAM_DEEP_LINK = "deepLink"

        /** Query parameter of the redirect URL that carries the server's JSON result. */
        const val PARAM_RESULT = "data"
    }

    /**
     * The URL prefix the redirect of this platform starts with, built from the deep link.
     */
    abstract fun getSchemeUrl(deepLink: String): String

    abstract fun webLogin(activity: Activity, deepLink: String, url: String, urlParams: Bundle,
                          callbackSuccessAction: (json: JSONObject) -> Unit)

    abstract fun webBind(activity: Activity, deepLink: String, url: String, urlParams: Bundle,
                         callbackSuccessAction: (json: JSONObject) -> Unit)

    /**
     * Results of the screens the web login opened for a result; nothing by default.
     */
    open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * The page URL: the API URL with each parameter of the bundle and the deep link added to its
     * query.
     */
    protected fun getForwardUrl(api: String, deepLink: String, customParams: Bundle?): String {
        val builder = Uri.parse(api).buildUpon()
        // A null bundle adds nothing. Null values are skipped and other values are added as
        // toString(), e.g. Int 5 becomes "5". Uri.Builder encodes every value.
        customParams?.keySet()?.forEach { key ->
            val value = customParams.get(key)
            if (value != null) {
                builder.appendQueryParameter(key, value.toString())
            }
        }
        // Added after the bundle's parameters, so the deep link is the last query parameter.
        builder.appendQueryParameter(PARAM_DEEP_LINK, deepLink)
        return builder.build().toString()
    }

    /**
     * The server's result carried by the redirect URL; "" when the URL carries none.
     */
    protected fun getServerResult(redirectUrl: String): String {
        if (redirectUrl.isEmpty()) {
            return ""
        }
        return try {
            // getQueryParameter throws for non-hierarchical URIs such as "mailto:x"; that case
            // also yields "".
            Uri.parse(redirectUrl).getQueryParameter(PARAM_RESULT) ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
