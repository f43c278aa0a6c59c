/*
 * Reports a VK request's outcome: a nullable result, or an error code and message.
 */
package com.lanrato.riversdk.functions.vk.callback

interface VKRequestCallback<T> {
    fun onSuccess(t: T?)
    fun onFailed(errorCode: Int, msg: String?)
}
