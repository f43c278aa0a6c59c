/*
 * Shares content to VK and logs the user in first when the VK SDK reports no active session. The
 * public share calls the private share either directly or from inside the login success callback,
 * so a successful login is followed by one share attempt. The private share builds the message
 * from the title and content URL, passes the image URI and URL to VKImpl.share, and maps the VK
 * API callback onto RequestCallback. onActivityResult forwards activity results to VKImpl.
 */
package com.lanrato.riversdk.functions.vk.handler

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.lanrato.riversdk.callback.RequestCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.social.SocialHandler
import com.lanrato.riversdk.d0.ShareContent
import com.lanrato.riversdk.functions.vk.VKImpl
import com.lanrato.riversdk.functions.vk.callback.VKRequestCallback
import com.lanrato.riversdk.functions.vk.model.LoginToken
import com.vk.api.sdk.VK
import com.vk.api.sdk.VKApiCallback

class VkSocialHandler : SocialHandler() {
    override fun share(activity: Activity, config: PlatformInfo.PlatformConfig, content: ShareContent, listener: RequestCallback<Bundle>) {
        if (!VK.isLoggedIn()) {
            LogHelper.d("VkSocialHandler", "vk没有登录，需要登录之后再分享")
            VKImpl.login(activity, object : VKRequestCallback<LoginToken?> {
                // The returned token is ignored; only the success signal triggers the share.
                override fun onSuccess(loginToken: LoginToken?) {
                    LogHelper.d("VkSocialHandler", "vk登录成功，开始分享")
                    share(activity, content, listener)
                }

                override fun onFailed(errorCode: Int, msg: String?) {
                    // A null message arrives as the text "null", because toString is called on the
                    // nullable value.
                    listener.onFailure(errorCode, msg.toString())
                }
            })
        } else {
            LogHelper.d("VkSocialHandler", "vk已经登录，执行分享")
            share(activity, content, listener)
        }
    }

    private fun share(activity: Activity, content: ShareContent, listener: RequestCallback<Bundle>?) {
        VKImpl.share(VKImpl.constructMessage(content.title, content.contentUrl),
            content.imageUri, content.imageUrl,
            object : VKApiCallback<Int> {
                override fun fail(error: Exception) {
                    // Every API error maps to code -1, with the exception message as the text.
                    listener?.onFailure(-1, error.message.toString())
                }

                override fun success(result: Int) {
                    // The Int result from VK is dropped, so callers receive an empty Bundle.
                    listener?.onSuccess(Bundle())
                }
            })
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        LogHelper.d("VKAuthHandler", "onActivityResult requestCode = $requestCode resultCode = $resultCode data = ${StringUtils.toStr(data)}")
        // Results are passed on without filtering by request code.
        VKImpl.onActivityResult(requestCode, resultCode, data)
    }

    override fun getName(): String {
        return "vkSocial"
    }

    override fun init(context: Context?) {
    }

    companion object {
        private const val TAG = "VkSocialHandler"
    }
}
