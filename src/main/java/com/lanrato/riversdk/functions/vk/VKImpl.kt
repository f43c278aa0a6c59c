/*
 * Wraps VK sign-in and wall sharing for the SDK and keeps the last login in a named preference
 * store through PreferenceUtils. init registers a token-expiry handler that sets a stored expired
 * flag. login either replays the cached LoginToken or starts VKActivity, whose result must be
 * passed back through onActivityResult. That method either stores the new token and clears the
 * flag, or sets the flag and reports the failure, through the callback saved by the last login
 * call.
 */
package com.lanrato.riversdk.functions.vk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.PreferenceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.functions.vk.callback.VKRequestCallback
import com.lanrato.riversdk.functions.vk.ext.VKWallPostCommand
import com.lanrato.riversdk.functions.vk.model.LoginToken
import com.vk.api.sdk.VK
import com.vk.api.sdk.VKApiCallback
import com.vk.api.sdk.VKTokenExpiredHandler
import com.vk.api.sdk.auth.VKAccessToken

object VKImpl {

    private const val TAG = "VKImpl"

    private const val VK_EXPIRED = "VK_EXPIRED"

    private const val RIVERSDK_VP_LOGIN_SP_STORAGE = "RIVERSDK_VP_LOGIN_SP_STORAGE"

    /**
     * Set by each login call and kept afterwards; onActivityResult drops any result while it is
     * null.
     */
    private var authCallback: VKRequestCallback<LoginToken?>? = null

    /**
     * Used by the expiry handler and onActivityResult to write the stored flag and token; while it
     * is null those writes are skipped.
     */
    private var applicationContext: Context? = null

    /**
     * VK Handler
     */
    private val handler = object : VKTokenExpiredHandler {
        override fun onTokenExpired() {
            // Token expired
            applicationContext?.let { context ->
                setExpired(context, true)
            }
        }
    }

    /**
     * VK AccessToken 转换为自己的 LoginToken
     */
    private fun VKAccessToken.convertLoginToken(): LoginToken {
        // Every field but accessToken goes through toString, so a null one is stored as the text
        // "null" rather than an empty string.
        return LoginToken(
            accessToken = accessToken,
            phone = phone.toString(),
            email = email.toString(),
            phoneAccessKey = phoneAccessKey.toString(),
            secret = secret.toString(),
            userId = userId.toString()
        )
    }

    private fun getExpired(context: Context): Boolean {
        return PreferenceUtils.get(
            context,
            RIVERSDK_VP_LOGIN_SP_STORAGE,
            VK_EXPIRED,
            false
        )
    }

    private fun setExpired(context: Context, expired: Boolean) {
        PreferenceUtils.put(context, RIVERSDK_VP_LOGIN_SP_STORAGE, VK_EXPIRED, expired)
    }

    /**
     * Reads each field back under the same keys setLoginToken writes; a field never stored comes
     * back as an empty string.
     */
    private fun getLoginToken(context: Context): LoginToken {
        return LoginToken(
            accessToken = PreferenceUtils.get(
                context,
                RIVERSDK_VP_LOGIN_SP_STORAGE,
                LoginToken.VK_ACCESS_TOKEN,
                ""
            ),
            phoneAccessKey = PreferenceUtils.get(
                context,
                RIVERSDK_VP_LOGIN_SP_STORAGE,
                LoginToken.VK_PHONE_ACCESS_KEY,
                ""
            ),
            phone = PreferenceUtils.get(
                context,
                RIVERSDK_VP_LOGIN_SP_STORAGE,
                LoginToken.VK_PHONE,
                ""
            ),
            email = PreferenceUtils.get(
                context,
                RIVERSDK_VP_LOGIN_SP_STORAGE,
                LoginToken.VK_EMAIL,
                ""
            ),
            secret = PreferenceUtils.get(
                context,
                RIVERSDK_VP_LOGIN_SP_STORAGE,
                LoginToken.VK_SECRET,
                ""
            ),
            userId = PreferenceUtils.get(
                context,
                RIVERSDK_VP_LOGIN_SP_STORAGE,
                LoginToken.VK_USERID,
                ""
            )
        )
    }

    private fun setLoginToken(context: Context, loginToken: LoginToken) {
        PreferenceUtils.put(
            context,
            RIVERSDK_VP_LOGIN_SP_STORAGE,
            LoginToken.VK_ACCESS_TOKEN,
            loginToken.accessToken
        )
        PreferenceUtils.put(
            context,
            RIVERSDK_VP_LOGIN_SP_STORAGE,
            LoginToken.VK_PHONE_ACCESS_KEY,
            loginToken.phoneAccessKey
        )
        PreferenceUtils.put(
            context,
            RIVERSDK_VP_LOGIN_SP_STORAGE,
            LoginToken.VK_PHONE,
            loginToken.phone
        )
        PreferenceUtils.put(
            context,
            RIVERSDK_VP_LOGIN_SP_STORAGE,
            LoginToken.VK_EMAIL,
            loginToken.email
        )
        PreferenceUtils.put(
            context,
            RIVERSDK_VP_LOGIN_SP_STORAGE,
            LoginToken.VK_SECRET,
            loginToken.secret
        )
        PreferenceUtils.put(
            context,
            RIVERSDK_VP_LOGIN_SP_STORAGE,
            LoginToken.VK_USERID,
            loginToken.userId
        )
    }

    /**
     * Joins text and link with a newline, or uses whichever one is non-empty alone: ("hi", null)
     * gives "hi", (null, "u") gives "u", ("hi", "u") gives "hi\nu", and two empty or null inputs
     * give an empty string, never null.
     */
    fun constructMessage(message: String?, link: String?): String? {
        return if (message.isNullOrEmpty() && link.isNullOrEmpty()) {
            ""
        } else if (message.isNullOrEmpty()) {
            link
        } else if (link.isNullOrEmpty()) {
            message
        } else {
            "$message\n$link"
        }
    }

    /**
     * Undoes init's handler registration; after it, token expiry no longer sets the stored flag.
     */
    fun dispose() {
        VK.removeTokenExpiredHandler(handler)
    }

    /**
     * 使用前必须初始化
     */
    fun init(context: Context, appId: String?) {
        applicationContext = context.applicationContext
        VK.addTokenExpiredHandler(handler)
    }

    /**
     * 判断 vk app 是否已安装
     */
    fun isInstallVk(context: Context): Boolean {
        // Looks for any activity that can receive a plain-text share and whose package name starts
        // with the VK app's prefix; no match gives false.
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.setType("text/plain")
        val pm: List<ResolveInfo> = context.packageManager
            .queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)
        for (packageInfo in pm) {
            val packageName = packageInfo.activityInfo.packageName
            if (packageName.startsWith("com.vkontakte.android")) {
                return true
            }
        }
        return false
    }

    fun login(activity: Activity, callback: VKRequestCallback<LoginToken?>) {
        applicationContext = activity.applicationContext
        authCallback = callback
        val expired = getExpired(activity)
        // VKActivity opens only when the SDK reports no session or the expiry handler has flagged
        // the token; otherwise the cached token is handed to the callback at once, before login
        // returns.
        if (!VK.isLoggedIn() || expired) {
            VKActivity.launch(activity)
        } else {
            getLoginToken(activity).also {
                LogHelper.d(TAG, "使用vk缓存的token")
                authCallback?.onSuccess(it)
            }
        }
    }

    fun logout() {
        if (VK.isLoggedIn()) {
            VK.logout()
        }
    }

    /**
     * after open sdk, need call this method in the {@link Activity#onActivityResult}
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogHelper.i(TAG, "onActivityResult requestCode=${requestCode},resultCode=${resultCode}")
        if (authCallback == null) {
            LogHelper.e(TAG, "onActivityResult authCallback is null")
            return
        }

        // VKActivityCallback
        if (resultCode != Activity.RESULT_OK || requestCode != 4097 || resultCode != Activity.RESULT_OK) {
            return
        }

        val token = data?.getBundleExtra("vk_token")
        if (token != null) {
            // restore may yield null, in which case onSuccess gets null and nothing is stored,
            // though the expired flag is still cleared.
            val vkAccessToken = VKAccessToken.restore(token)
            LogHelper.d(TAG, "onActivityResult token=${StringUtils.convertLogString(vkAccessToken)}")
            val loginToken = vkAccessToken?.convertLoginToken()
            applicationContext?.let { context ->
                setExpired(context, false)
                loginToken?.let {
                    setLoginToken(context, it)
                }
            }
            authCallback?.let {
                it.onSuccess(loginToken)
                return
            }
        }

        // Reached when the result has no "vk_token" bundle; setting the flag makes the next login
        // open VKActivity again instead of replaying the cache.
        applicationContext?.let { context ->
            setExpired(context, true)
        }
        val error = data?.getBundleExtra("vk_error")
        val isCanceled = error?.getBoolean("vk_isCancel") ?: false
        val authError = error?.getString("vk_authError")
        val webViewError = error?.getInt("vk_webViewError") ?: -1
        LogHelper.e(TAG, "isCanceled=$isCanceled, authError=$authError, webViewError=$webViewError")
        // A user cancel is reported with RESULT_CANCELED as the code and every other failure with
        // RESULT_OK, together with the auth error text.
        authCallback?.onFailed(if (isCanceled) Activity.RESULT_CANCELED else Activity.RESULT_OK, authError)
    }

    /**
     * Share message
     *
     * @param message 分享的文字
     * @param imageUri 分享的本地图片
     * @param imageUrl 分享的网络图片
     */
    fun share(
        message: String? = null,
        imageUri: Uri? = null,
        imageUrl: String? = null,
        callback: VKApiCallback<in Int>,
    ) {
        // At most one local image goes into the list; imageUrl is passed separately, and
        // VK.execute delivers the command's Int result or its error to callback.
        val uriList = mutableListOf<Uri>()
        imageUri?.let {
            uriList.add(it)
        }
        VK.execute(
            VKWallPostCommand(
                message = message,
                imageUrl = imageUrl,
                uris = uriList,
            ), callback
        )
    }
}
