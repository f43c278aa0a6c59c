/*
 * Reports a VK share's outcome: a success code, a cancellation, or a failure code and message.
 */
package com.lanrato.riversdk.functions.vk.callback

/**
 * 描述: VK消息分享回调
 */
interface VkComposeCallback {
    fun onSuccess(code: Int)
    fun onCancel()
    fun onFailed(code: Int, msg: String?)
}
