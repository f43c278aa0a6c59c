/*
 * Rewrites a payment callback's status code when MessageParser matches an error code in its "msg"
 * parameter: a stage code of 20000 or more with error 60000 becomes -1, and any other matched case
 * becomes 0.
 */
package com.lanrato.riversdk.core.purchase.callback.processer.statuscode

import android.util.Pair
import com.lanrato.riversdk.core.util.MessageParser
import com.lanrato.riversdk.payment.PaymentEvent

/**
 * 统一华为支付渠道的错误码，例如：
 * 统一 20000 及以上错误下的用户取消的错误为 -1
 */
class HuaweiStoreUnitedHandler : StatusCodeHandler() {

    companion object {
        private const val TAG = "HuaweiStoreUnitedHandler"
        private const val HW_CANCEL_RESPONSE_CODE = 60000
    }

    /**
     * Returns true only when a code was matched and the status rewritten. False leaves the
     * callback untouched.
     */
    override fun onProcess(callbackParams: PaymentEvent.CallbackParams): Boolean {
        val cbStatusCode: Int = callbackParams.statusCode
        val cbParams: MutableMap<String, String?> = callbackParams.params
        val msg = cbParams["msg"]
        val parseObj: Pair<String, String>? = MessageParser.matchErrorCode(msg)

        if (parseObj != null) {

            // Falls back to 100 when the matched text is not an integer. 100 never equals 60000,
            // so such input always ends with status 0.
            var realErrorCode = 100
            try {
                realErrorCode = parseObj.first.toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // 进行统一判断处理
            uniteStatusCode(
                cbStatusCode,
                realErrorCode,
                msg,
                cbParams,
                callbackParams
            )

            return true
        }

        return false
    }

    private fun uniteStatusCode(
        sdkStageCode: Int,
        errorCode: Int,
        msg: String?,
        params: MutableMap<String, String?>,
        callbackParams: PaymentEvent.CallbackParams,
    ) {
        // Wrap error message in params
        wrapMsg(sdkStageCode, msg, params)
        // For example, stage 20005 with error 60000 gives -1, while stage 10005 with the same
        // error gives 0.
        if (sdkStageCode >= 20000
            && errorCode == HW_CANCEL_RESPONSE_CODE){
            finish(-1, params, callbackParams)
        } else {
            finish(0, params, callbackParams)
        }
    }

    private fun finish(
        cbStatusCode: Int,
        cbParams: MutableMap<String, String?>,
        callbackParams: PaymentEvent.CallbackParams
    ) {
        // finish unite the status code
        callbackParams.statusCode = cbStatusCode
        callbackParams.params = cbParams
    }
}
