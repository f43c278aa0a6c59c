package com.lanrato.riversdk.core.diagnosis.net.http

import android.content.Context
import com.lanrato.riversdk.common.utils.NetworkUtil
import com.lanrato.riversdk.core.diagnosis.net.DiagnosisTask
import com.lanrato.riversdk.host2.DiagnosisConfig
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object HttpManager : DiagnosisTask {
    override val taskTag: String
        get() = "---------- Http Task ----------"

    class Result internal constructor(
        private val url: String,
        val code: Int,
        val headers: Map<String?, List<String?>>?,
        val duration: Int,
        private val errorMessage: String,
        private val contentLength: Int

    ) {
        /**
         * Writes one "name, tab, value" line per field and only the first value of each header. A
         * null or empty key, such as the status line that HttpURLConnection reports under null,
         * prints as "-".
         */
        fun encode(): String {
            val info = StringBuilder()
            info.append("method:\thttp\n")
            info.append("url:\t").append(url).append("\n")
            info.append("requestTime:\t").append(duration).append("\n")
            info.append("httpCode:\t").append(code).append("\n")
            info.append("contentLength:\t").append(contentLength).append("\n")
            info.append("errorMessage:\t").append(errorMessage).append("\n")
            info.append("headers:\n")
            if (headers != null) {
                for ((key, value) in headers) {
                    if (key.isNullOrEmpty()) {
                        info.append("\t-:\t").append(value[0]).append("\n")
                    } else {
                        info.append("\t").append(key).append(":\t").
                        append(value[0]).append("\n")
                    }
                }
            }
            return info.toString()
        }
    }

    private var callback: OnHttpListener? = null
    private fun detectHttp(context: Context ,requestUrl: String) {
        val t0 = System.currentTimeMillis()
        try {
            val connection = URL(requestUrl).openConnection() as HttpURLConnection
            // Connecting times out after 10 s and reading after 20 s; either timeout ends in the
            // IOException branch.
            connection.connectTimeout = 10000
            connection.readTimeout = 20000
            connection.requestMethod = "GET"
            val code = connection.responseCode
            val headers: Map<String?, List<String?>>? = connection.headerFields
            val inputStream = connection.inputStream
            // The duration covers connecting, the status and the headers up to opening the body
            // stream; the body is never read.
            val duration = System.currentTimeMillis() - t0

            inputStream.close()
            val result = Result(
                requestUrl, code, headers,
                duration.toInt(), "ok", connection.contentLength
            )
            recordStepInfo(result.encode())
        } catch (ioe: IOException) {
            ioe.printStackTrace()
            // A failure reports code -1, no headers, length 0, and the exception message, or ""
            // when it has none.
            val result = Result(requestUrl, -1, null, (System.currentTimeMillis() - t0).toInt(), ioe.message ?: "", 0)
            recordStepInfo(result.encode())
        }
    }

    private fun recordStepInfo(msg: String) {
        callback?.onHttpLog("$msg\n")
    }


    override fun detect(context: Context) {
        if (!NetworkUtil.isNetworkConnected(context)) {
            return
        }
        recordStepInfo(taskTag)

        val host = DiagnosisConfig.getInstance().host
        host?.let {
            val url = "https://www.$it"
            detectHttp(context, url)
        }
    }

    fun setOnHttpListener(listener: OnHttpListener?) {
        this.callback = listener
    }

    interface OnHttpListener {
        fun onHttpLog(message: String?)
    }
}
