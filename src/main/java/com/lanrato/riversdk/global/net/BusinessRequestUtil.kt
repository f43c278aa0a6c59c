package com.lanrato.riversdk.global.net

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.net.NetRequestManager
import com.lanrato.riversdk.core.net.NetRequestMessage
import com.lanrato.riversdk.global.captcha.CaptchaManager
import org.json.JSONObject

/**
 * POST for the login business requests. It works like DoRequestUtil.postWithProgress, except that
 * a reply asking for a captcha (result or error_code -900245) does not reach the callback: it
 * opens the captcha dialog through CaptchaManager, which resends the request with the ticket and
 * hands the callback the reply to that.
 */
object BusinessRequestUtil {
    private const val TAG = "BusinessRequestUtil"

    /** 服务端要求人机验证 */
    private const val CAPTCHA_VERIFY = -900245

    fun doPostRequest(
        activity: Activity?,
        url: String,
        params: Map<String, String>,
        showProgress: Boolean,
        callback: ResultCallback<JSONObject?>?
    ) {
        LogHelper.d(
            TAG, "doPostRequest activity=$activity url=$url params=$params " +
                    "isShowProgress=${if (showProgress) 1 else 0} callback=$callback"
        )
        val requestMessage = NetRequestMessage.obtain()
        requestMessage.setContext(activity)
        requestMessage.setUrl(url)
        requestMessage.setRequestMethod(NetRequestMessage.RequestMethod.POST)
        requestMessage.setRequestParams(params)
        requestMessage.setShowProgress(showProgress)
        requestMessage.setCallback(object : ResultCallback<JSONObject?> {
            override fun callbackSuccess(result: JSONObject?) {
                // A null result goes straight to the callback. Both keys are checked because the
                // reply may carry either; optInt gives 0 for a missing or non-numeric key, so such
                // a reply never matches.
                if (result != null && isCaptchaRequired(result)) {
                    LogHelper.i(TAG, "doPostRequest captcha required url=$url")
                    // Runs before the manager recycles the message, so its url and params are
                    // still there to be copied for the resend.
                    if (callback != null) {
                        CaptchaManager.dealCaptchaVerify(activity, requestMessage, callback)
                    }
                    // Without a callback, a captcha reply opens no dialog and reports nothing.
                    return
                }
                callback?.callbackSuccess(result)
            }

            // Errors pass through unchanged and are never checked for a captcha.
            override fun callbackError(msg: String?) {
                callback?.callbackError(msg)
            }
        })
        // Submitted only after the callback is set, so no reply can arrive without it.
        NetRequestManager.getInstance().submit(requestMessage)
    }

    private fun isCaptchaRequired(result: JSONObject): Boolean {
        return result.optInt("result") == CAPTCHA_VERIFY || result.optInt("error_code") == CAPTCHA_VERIFY
    }
}
