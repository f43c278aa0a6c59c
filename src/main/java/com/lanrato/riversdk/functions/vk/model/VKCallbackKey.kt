/*
 * Constants for VK callbacks: a request code, string keys for results and errors, and integer
 * result states.
 */
package com.lanrato.riversdk.functions.vk.model

object VKCallbackKey {
    const val VK_CODE = 0x1001
    const val VK_TOKEN = "vk_token"

    const val ACCESS_TOKEN = "accessToken"
    const val USERID = "userId"

    /**
     * Only SUCCESS is positive; the other states are zero or negative.
     */
    const val SUCCESS = 1
    const val CANCEL = 0
    const val FAILED = -1
    const val NOT_INSTALL_APP = -2

    const val VK_ERROR = "vk_error"
    const val VK_ERROR_IS_CANCELED = "vk_isCancel"
    const val VK_ERROR_AUTH_MSG = "vk_authError"
    const val VK_ERROR_WEB_VIEW_CODE = "vk_webViewError"
}
