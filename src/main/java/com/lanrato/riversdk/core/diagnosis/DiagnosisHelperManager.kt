/*
 * Runs a one-at-a-time network diagnosis on a background coroutine and can defer a work-order
 * upload until that run finishes. start launches netDiagnosis, which writes a start banner, device
 * and SDK details, the output of a traceroute, TCP and ping handler chain, and an end banner into
 * one shared StringBuilder, then logs and clears it. The running flag links the two entry points:
 * uploadLogInWorkOrder parks its upload in uploadTask while a run is active, and start runs that
 * task after netDiagnosis returns. Every finished or failed run reports a check_network event.
 */
package com.lanrato.riversdk.core.diagnosis

import android.app.Activity
import android.content.Context

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.NetworkUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.diagnosis.net.ping.PingHandler
import com.lanrato.riversdk.core.diagnosis.net.tcp.TcpHandler
import com.lanrato.riversdk.core.diagnosis.net.traceroute.TracerouteHandler
import com.lanrato.riversdk.core.log.beans.InitRequestResult
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.host2.DiagnosisConfig
import com.lanrato.riversdk.upload.DownloadManager
import com.lanrato.riversdk.upload.UploadWorkOrderFactory

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 *
 * 诊断管理类（单例）：包括诊断消息流程和打印接口
 *
 */
object DiagnosisHelperManager {
    const val TAG = "DiagnosisHelperManager"
    /**
     * Time of the last accepted upload; starting at 0, the first call always passes the 10-second
     * check.
     */
    private var lastUploadTime = 0L
    /**
     * Volatile so a reset from the IO coroutine or the exception handler is seen by later start
     * and upload calls on other threads.
     */
    @Volatile
    internal var running = false
    /**
     * Holds at most one deferred upload; a later accepted call during the same run replaces it.
     */
    internal var uploadTask: UploadTask? = null
    internal lateinit var applicationContext: Context
    /**
     * Shared text buffer for a whole run. It is filled step by step and emptied by outputResult.
     */
    private val logInfo: StringBuilder = StringBuilder(256)

    /**
     * 获取网络诊断的域名收集
     */
    val diagnoseDomains: List<String>
        get() = DiagnosisConfig.getInstance().diagnoseDomains

    /**
     * Each line is a resource label, a tab, and a value taken from SDKInformation or
     * android.os.Build.
     */
    private fun recordAppInfo(applicationContext: Context) {
        recordStepInfo(
            ResourceUtils.getString(
                applicationContext,
                "r1_sdk_diagnosis_app_name"
            ) + "\t" + SDKInformation.getInstance().serviceId
        )
        recordStepInfo(
            ResourceUtils.getString(
                applicationContext,
                "r1_sdk_diagnosis_app_version"
            ) + "\t" + SDKInformation.getInstance().sessionId
        )
        recordStepInfo(
            ResourceUtils.getString(
                applicationContext,
                "r1_sdk_diagnosis_brand_model"
            ) + "\t" + android.os.Build.MANUFACTURER + ':' + android.os.Build.BRAND + ':' + android.os.Build.MODEL
        )
        recordStepInfo(
            ResourceUtils.getString(
                applicationContext,
                "r1_sdk_diagnosis_os_version"
            ) + "\t" + SDKInformation.getInstance().country
        )

        if (NetworkUtil.isNetworkAvailable(applicationContext)) {
            recordStepInfo(
                ResourceUtils.getString(
                    applicationContext,
                    "r1_sdk_diagnosis_is_has_net"
                ) + "\t" + ResourceUtils.getString(applicationContext, "r1_sdk_diagnosis_has_net")
            )
        } else {
            recordStepInfo(
                ResourceUtils.getString(
                    applicationContext,
                    "r1_sdk_diagnosis_is_has_net"
                ) + "\t" + ResourceUtils.getString(applicationContext, "r1_sdk_diagnosis_no_net")
            )
        }

        recordStepInfo(
            ResourceUtils.getString(
                applicationContext,
                "r1_sdk_diagnosis_current_net"
            ) + "\t" + SDKInformation.getInstance().appSignature
        )
        // An empty message still appends a newline, leaving a blank line between the device
        // details and the handler output.
        recordStepInfo("")
    }

    private fun recordStepInfo(message: String) {
        logInfo.append(message).append("\n")
    }

    private fun startNetDiagnosis() {
        recordStepInfo("\n============ " + "Diagnosis start" + " ============")
    }

    private fun endNetDiagnosis() {
        recordStepInfo("============ " + "Diagnosis end" + " ============")
    }

    private suspend fun getHandleForChain(applicationContext: Context, scope: CoroutineScope) {
        val handleChain: ArrayList<IHandlerInterface> = arrayListOf()
        handleChain.add(
            TracerouteHandler()
        )
        handleChain.add(TcpHandler())
        handleChain.add(
            PingHandler()
        )
        // The list order sets the handler order passed to RealHandlerChain, starting at position
        // 0. The scope and the shared logInfo builder go in with it.
        val chain: IHandlerInterface.Chain = RealHandlerChain(applicationContext, handleChain, 0, scope, logInfo)
        chain.proceed()
    }

    internal suspend fun netDiagnosis(applicationContext: Context, scope: CoroutineScope) {
        startNetDiagnosis()
        recordAppInfo(applicationContext)
        getHandleForChain(applicationContext, scope)
        endNetDiagnosis()
        // Logs the whole buffer, then clears it so the next run starts empty. The success report
        // follows after running is reset.
        outputResult()
        running = false
        diagnosisStatistic(true)
    }

    private fun outputResult() {
        val logInfo = logInfo
        LogHelper.d(logInfo.toString())
        logInfo.clear()
    }

    fun start(activity: Activity) {
        applicationContext = activity.applicationContext
        // A second start while a run is active only refreshes applicationContext and returns.
        if (running) return
        running = true
        // Catches any uncaught exception from the launched coroutine. It resets running so a later
        // start can run again, and reports a failure using the exception message, or "" if there
        // is none.
        val handler = CoroutineExceptionHandler { _, throwable ->
            LogHelper.e(TAG, "happen error:" + throwable.message)
            throwable.printStackTrace()
            running = false
            diagnosisStatistic(false, throwable.message ?: "")
        }
        // A SupervisorJob scope, separate from GlobalScope, handed to the handler chain.
        val scope = CoroutineScope(SupervisorJob() + CoroutineName(TAG))
        GlobalScope.launch(Dispatchers.IO + handler) {
            val beginTime = System.currentTimeMillis()
            netDiagnosis(applicationContext, scope)
            LogHelper.i(TAG, "DiagnosisHelperManager pass time:${System.currentTimeMillis() - beginTime}ms")
            // Sends any upload parked during this run; UploadTask.run then sets uploadTask back to
            // null.
            uploadTask?.run()
        }
    }

    fun uploadLogInWorkOrder(context: Context, logResult: JSONObject?) {
        applicationContext = context.applicationContext
        //限制上报频率：10秒内只上报一次
        if (logResult == null || System.currentTimeMillis() - lastUploadTime < 10000) {
            LogHelper.e(TAG, "logResult is null or upload too frequently")
            return
        }
        lastUploadTime = System.currentTimeMillis()
        // During a diagnosis the upload is parked so it is sent only after the run finishes;
        // otherwise it is sent at once.
        if (running) {
            uploadTask =
                UploadTask(
                    applicationContext,
                    UploadWorkOrderFactory.handleCreateUploadWorkOrder(logResult)
                )
        } else {
            DownloadManager.uploadWorkOrder(context, UploadWorkOrderFactory.handleCreateUploadWorkOrder(logResult))
        }
    }

    class UploadTask(
        private val applicationContext: Context,
        private val handleCreateUploadWorkOrder: InitRequestResult
    ) : Runnable {
        override fun run() {
            DownloadManager.uploadWorkOrder(applicationContext, handleCreateUploadWorkOrder)
            uploadTask = null
        }
    }

    /**
     * 诊断统计
     */
    internal fun diagnosisStatistic(isSuccess: Boolean = false, failReason: String = "") {
        // For example, a failure with message "timeout" sends {eventValue=fail,
        // event_reason=timeout}, while success sends only eventValue=success.
        val map = HashMap<String, Any>()
        map["eventValue"] = if (isSuccess) "success" else "fail"
        if (!isSuccess) map["event_reason"] = failReason
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "check_network", map)
    }
}
