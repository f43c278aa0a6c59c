/*
 * Pauses a network request that needs a captcha, shows a web captcha dialog, and handles the
 * dialog's outcome. dealCaptchaVerify shows the dialog and saves the request's url, method, a copy
 * of its params, its progress flag and its callback in lastRequestData. dealCaptchaVerifyResult
 * must come after it, because on success it resubmits that saved request with the captcha ticket
 * and random string added as params. On failure or cancel it instead notifies a waiting login
 * callback and reports to RiverDataMonitor. The dialog is held only weakly, and both showing and
 * dismissing it run on the main thread.
 */
package com.lanrato.riversdk.global.captcha

import android.app.Activity
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.TaskExecutor
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.callback.SDKCallbackUtils
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.NetRequestManager
import com.lanrato.riversdk.core.net.NetRequestMessage
import com.lanrato.riversdk.core.util.LocaleUtils
import com.lanrato.riversdk.global.login.view.GlobalWebCaptchaDialog
import com.lanrato.riversdk.global.model.CaptchaVerifyResult
import com.lanrato.riversdk.global.model.RequestData
import org.json.JSONObject
import java.lang.ref.WeakReference

object CaptchaManager {
    /**
     * Weak, so the dialog can be collected; dismiss tolerates get() returning null.
     */
    private var globalWebCaptchaDialogWR: WeakReference<GlobalWebCaptchaDialog>? = null

    /**
     * Holds only the most recent request; each dealCaptchaVerify call overwrites it.
     */
    private var lastRequestData: RequestData? = null

    /**
     * Keyed by locale country; the values are what getCaptchaLanguage returns for that country.
     */
    private val LANGUAGE_MAP: Map<String, String> = mapOf(
        "CN" to "zh-cn",
        "TW" to "zh-tw",
        "SA" to "ar",
        "ID" to "id",
        "NL" to "en"
    )

    fun dealCaptchaVerify(
        activity: Activity?, netRequestMessage: NetRequestMessage<*>,
        realCallback: ResultCallback<JSONObject?>
    ) {
        // 显示的时候使用上下文，隐藏的时候使用弱引用
        showCaptchaDialog(activity)
        // Copied into a new map so the saved request does not share the message's own map.
        val requestParams = HashMap<String, String>().apply {
            putAll(netRequestMessage.requestParams)
        }
        lastRequestData = RequestData(
            url = netRequestMessage.url,
            requestMethod = netRequestMessage.requestMethod,
            params = requestParams,
            isShowProgress = netRequestMessage.resolveShowProgress(),
            callback = realCallback
        )
    }


    // 验证码回调
    fun dealCaptchaVerifyResult(activity: Activity, captchaResult: CaptchaVerifyResult) {
        // 验证成功
        if (captchaResult == CaptchaVerifyResult.SUCCESS) {
            doCaptchaVerifyRequest(
                activity,
                captchaResult.captchaTicket,
                captchaResult.captchaRandstr
            )
        } else if (captchaResult == CaptchaVerifyResult.FAIL) {
            doCaptchaVerifyFail(
                captchaResult.appId,
                captchaResult.errorCode,
                captchaResult.errorMessage
            )
        } else if (captchaResult == CaptchaVerifyResult.CANCEL) {
            doCaptchaVerifyCancel(activity, captchaResult.appId)
        }
    }

    // 验证成功，重新发送上次的请求
    private fun doCaptchaVerifyRequest(context: Activity, captchaTicket: String, captchaRandstr: String) {
        // 带上验证结果重新请求
        val data = lastRequestData
        // With no saved request nothing is resent, but the dialog is still dismissed below.
        if (data != null) {
            // The cast types the message to match the saved ResultCallback<JSONObject?>.
            @Suppress("UNCHECKED_CAST")
            val message = NetRequestMessage.obtain() as NetRequestMessage<JSONObject?>
            message.context = context
            message.url = data.url
            message.requestMethod = data.requestMethod
            // Works on a copy, so repeated successes do not add captcha params to the saved map.
            val params = data.params.toMutableMap()
            params.put("tcCaptchaTicket", captchaTicket)
            params.put("tcCaptchaRandstr", captchaRandstr)
            message.requestParams = params
            message.showProgress = data.isShowProgress
            message.callback = data.callback
            NetRequestManager.getInstance().submit(message)
        }
        dismissCaptchaDialog()
    }

    // 验证失败
    private fun doCaptchaVerifyFail(appId: String, errorCode: String, errorMessage: String) {
        // Notifies only when a login callback is registered, and passes code 0.
        if (SDKCallbackInstance.getInstance().hasCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)) {
            val callback =
                SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
            // For errorCode "E1" and errorMessage "bad", the message is
            // "doCaptchaVerifyFail,errorCode:E1,errorMessage:bad".
            SDKCallbackUtils.invokeCallback(
                0,
                "doCaptchaVerifyFail" + ",errorCode:" + errorCode + ",errorMessage:" + errorMessage,
                callback as? SDKCallback
            )
        }

        // 验证失败监控
        RiverDataMonitor.getInstance()
            .trackCaptchaVerifyFailed(appId, errorCode, errorMessage)
    }

    // 取消验证
    private fun doCaptchaVerifyCancel(activity: Activity, appId: String) {
        if (SDKCallbackInstance.getInstance().hasCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)) {
            val callback =
                SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
            // Cancel uses code -1 and a localized user-cancel string from resources.
            SDKCallbackUtils.invokeCallback(
                -1,
                ResourceUtils.getString(activity, "r1_user_cancel"),
                callback as? SDKCallback
            )
        }

        // Tracked whether or not a login callback was waiting.
        RiverDataMonitor.getInstance().trackCaptchaVerifyCancel(appId)

        dismissCaptchaDialog()
    }

    private fun dismissCaptchaDialog() {
        // Dialog work is posted to the main thread because Android UI must change there.
        dealInMainThread {
            if (globalWebCaptchaDialogWR != null) {
                val dialog = globalWebCaptchaDialogWR!!.get()
                dialog?.dismiss()
            }
            // Cleared so that a second dismiss finds nothing to close.
            globalWebCaptchaDialogWR = null
        }
    }

    private fun showCaptchaDialog(activity: Activity?) {
        // Without an activity no dialog is shown, though dealCaptchaVerify still saves the
        // request.
        if (activity == null) {
            return
        }
        dealInMainThread {
            globalWebCaptchaDialogWR = WeakReference(
                GlobalWebCaptchaDialog(
                    activity
                )
            )
            if (globalWebCaptchaDialogWR != null) {
                val dialog = globalWebCaptchaDialogWR!!.get()
                dialog?.show()
            }
        }
    }

    fun getCaptchaLanguage(appLocale: Int): String {
        val locale = LocaleUtils.getLocale(appLocale)

        // A matching country takes priority over the language: a TW locale gives "zh-tw" and an NL
        // locale gives "en", while a French locale with country FR gives "fr".
        return if (LANGUAGE_MAP.containsKey(locale.country)) {
            LANGUAGE_MAP[locale.country].toString()
        } else {
            locale.language
        }
    }

    private fun dealInMainThread(action: () -> Unit) {
        TaskExecutor.getInstance().runOnMainThread { action() }
    }
}
