/*
 * Adapts VK login and logout to the SDK's AuthHandler contract by delegating the work to VKImpl.
 * init starts VKImpl with the config's app id, and auth picks login or logout from its type
 * argument. onActivityResult forwards activity results to VKImpl. A successful login becomes a
 * Bundle with accessToken and userId keys for the AuthListener. dispose hands cleanup to VKImpl.
 */
package com.lanrato.riversdk.functions.vk.handler

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.auth.AuthHandler
import com.lanrato.riversdk.functions.vk.VKImpl
import com.lanrato.riversdk.functions.vk.callback.VKRequestCallback
import com.lanrato.riversdk.functions.vk.model.LoginToken
import com.lanrato.riversdk.listener.AuthListener

class VkAuthHandler : AuthHandler() {

    override fun init(context: Context?, config: PlatformInfo.PlatformConfig?, listener: AuthListener<Int?>?) {
        LogHelper.i(TAG, "init config = " + StringUtils.toStr(config))
        // With a null config the listener is never called; a null context skips VKImpl.init but
        // still reports success with 1.
        if (null != config) {
            if (null != context) {
                VKImpl.init(context, config.appId)
            }
            listener?.onSuccess(1)
        }
    }

    override fun init(context: Context?) {
    }

    override fun getName(): String {
        return TAG
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        LogHelper.d(TAG, "onActivityResult requestCode = $requestCode resultCode = $resultCode data = ${StringUtils.toStr(data)}")
        // Results are passed on without filtering by request code.
        VKImpl.onActivityResult(requestCode, resultCode, data)
    }

    override fun auth(activity: Activity, config: PlatformInfo.PlatformConfig?, type: Int, listener: AuthListener<Bundle>?) {
        auth(activity, config, type, Bundle(), listener)
    }

    override fun auth(activity: Activity, config: PlatformInfo.PlatformConfig?, type: Int, extra: Bundle?, listener: AuthListener<Bundle>?) {
        LogHelper.d(TAG, "auth type = $type config = ${StringUtils.toStr(config)}")
        // Without a listener nothing runs, not even a logout.
        listener?: return
        // Type 0 logs in and 1 logs out without notifying the listener; any other value is
        // silently ignored.
        when(type) {
            0 -> {
                vkAuth(activity, listener)
            }
            1 -> {
                VKImpl.logout()
            }
        }
    }

    private fun vkAuth(activity: Activity, listener: AuthListener<Bundle>) {
        VKImpl.login(activity, object : VKRequestCallback<LoginToken?> {
            override fun onSuccess(loginToken: LoginToken?) {
                LogHelper.d(TAG, "vkAuth onSuccess hasToken = ${loginToken != null}")
                val data = Bundle()
                // A null token still counts as success and delivers an empty Bundle.
                if (loginToken != null) {
                    data.putString("accessToken", loginToken.accessToken)
                    data.putString("userId", loginToken.userId)
                }
                listener.onSuccess(data)
            }
            override fun onFailed(errorCode: Int, msg: String?) {
                listener.onFailure(errorCode, msg)
            }
        })
    }

    override fun dispose(context: Context?) {
        VKImpl.dispose()
    }
    companion object {
        const val TAG = "VKAuthHandler"
    }
}
