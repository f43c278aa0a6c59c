/*
 * Hosts the VK login flow in a transparent activity and returns its outcome to the caller that
 * started it. launch starts it for a result. onCreate registers the login launcher and, on a fresh
 * start, asks for the wall and photo scopes. The login callback packs either the token or the
 * failure details into a Bundle, sets the result and finishes. Both outcomes come back as
 * RESULT_OK and differ only by the extra key, "vk_token" or "vk_error", which
 * VKImpl.onActivityResult reads.
 */
package com.lanrato.riversdk.functions.vk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthenticationResult
import com.vk.api.sdk.auth.VKScope
import com.vk.api.sdk.exceptions.VKAuthException

class VKActivity : ComponentActivity() {

    companion object {

        private val LOGIN_SCOPES = arrayListOf(VKScope.WALL, VKScope.PHOTOS)

        /**
         * The default request code 4097 is the only one VKImpl.onActivityResult accepts, so a
         * result started with any other code is ignored there.
         */
        fun launch(activity: Activity, vkCode: Int = 4097) {
            activity.startActivityForResult(Intent(activity, VKActivity::class.java), vkCode)
        }
    }

    private lateinit var authLauncher: ActivityResultLauncher<Collection<VKScope>>

    private fun initLoginConfig() {
        authLauncher = VK.login(this) { result ->
            when (result) {
                is VKAuthenticationResult.Success -> {
                    // User passed authorization
                    onLoginSuccess(result.token)
                }
                is VKAuthenticationResult.Failed -> {
                    // User didn't pass authorization
                    onLoginFailed(result.exception)
                }
            }
        }
    }

    private fun onLoginFailed(exception: VKAuthException) {
        val error = Bundle().apply {
            // These three keys are the ones VKImpl.onActivityResult reads back, with a default for
            // each that is missing.
            putBoolean("vk_isCancel", exception.isCanceled)
            putString("vk_authError", exception.authError.toString())
            putInt("vk_webViewError", exception.webViewError)
        }
        setResult(RESULT_OK, Intent().putExtra("vk_error", error))
        finish()
    }

    private fun onLoginSuccess(token: VKAccessToken) {
        val bundle = Bundle().apply {
            // VKImpl.onActivityResult rebuilds the token from this bundle with
            // VKAccessToken.restore.
            token.save(this)
        }
        setResult(RESULT_OK, Intent().putExtra("vk_token", bundle))
        finish()
    }

    private fun performLogin() {
        authLauncher.launch(LOGIN_SCOPES)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置成全透明背景
        window.setBackgroundDrawableResource(android.R.color.transparent)
        initLoginConfig()
        // Only a fresh start launches login; after recreation the re-registered launcher still
        // receives the pending result, so launching again would open a second login.
        if (savedInstanceState == null) {
            performLogin()
        }
    }

    override fun onResume() {
        super.onResume()
        // FLAG_BLUR_BEHIND
        window.setFlags(4, 4)
    }
}
