package com.lanrato.riversdk.core.diagnosis.net.tcp

import android.content.Context
import com.lanrato.riversdk.common.utils.NetworkUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.diagnosis.net.DiagnosisTask
import com.lanrato.riversdk.host2.DiagnosisConfig
import java.net.InetAddress
import java.net.UnknownHostException

object TcpManager : NetSocket.NetSocketListener, DiagnosisTask {

    override val taskTag = "---------- TCPing Task -----------"

    /**
     * Overwritten by each parseDomain call; null when resolution failed.
     */
    private var remoteInet: Array<InetAddress>? = null // 存储解析到的IP地址
    /**
     * Cleared and refilled on each successful resolution; this same list object is given to
     * NetSocket.
     */
    private val remoteIpList = arrayListOf<String>() // 存储解析到的IP地址
    private var netSocket: NetSocket? = null
    private var onTcpListener: OnTcpListener? = null

    /* 根据域名获取dns信息*/
    private fun getDomainIp(domain: String): MutableMap<String, Any?> {
        // Holds remoteInet, which is null after an UnknownHostException, and useTime in
        // milliseconds, which is measured on both success and failure.
        val timeMap = mutableMapOf<String, Any?>()

        var startTime = 0.toLong()
        var  useTime = 0.toLong()
        var addrs: Array<InetAddress>? = null
        try {
            startTime = System.currentTimeMillis()
            addrs = InetAddress.getAllByName(domain)  // 获取DNS信息，getAllByName 会阻塞
            useTime = System.currentTimeMillis() - startTime
        } catch (e: UnknownHostException) {
            useTime = System.currentTimeMillis() - startTime
            e.printStackTrace()
        }

        timeMap["remoteInet"] = addrs
        timeMap["useTime"] = useTime
        return timeMap
    }

    /* 根据域名解析IP地址*/
    private fun parseDomain(context: Context, domain: String): Boolean {
        val resultPair = parseDomainData(domain)
        val passTimeTip = resultPair.first // 解析domain耗时统计
        remoteInet = resultPair.second   // 获取的DNS信息
        // Only a non-null address array leads to parsing and a true result; on failure the lookup
        // time is still logged.
        if (remoteInet != null) {
            remoteIpList.clear()
            parseDomainIp(context, passTimeTip) // 解析DNS，得到DNS信息字符串
            return true
        } else {
            recordStepInfo(ResourceUtils.getString(context, "ri_sdk_diagnosis_dns_parse_result") + ":\t" +
                    ResourceUtils.getString(context,"ri_sdk_diagnosis_dns_parse_fail"))

            recordStepInfo(ResourceUtils.getString(context, "ri_sdk_diagnosis_dns_parse_time") + ":\t" + passTimeTip)
            return false
        }
    }

    /**
     * Turns the lookup time into display text: above 1000 ms it becomes whole seconds by integer
     * division, so 2500 gives "2s", while exactly 1000 stays "1000ms".
     */
    private fun parseDomainData(domain: String): Pair<String, Array<InetAddress>?> {
        val dataMap = getDomainIp(domain)
        val remoteInet = dataMap["remoteInet"] as Array<InetAddress>?
        val useTime = dataMap["useTime"] as Long
        // showTim统计时间显示规则
        val showTim = if (useTime > 1000)
               "${(useTime) / 1000}s"
        else
            "${useTime}ms"
        val resultPair = Pair(showTim,remoteInet)
        return resultPair
    }

    /* 解析DNS信息，保存到sb*/
    private fun parseDomainIp(context: Context, passTimeTip: String) {
        val sb = StringBuilder()
        val len = remoteInet?.size ?: 0
        for (i in 0 until len) {
            // Only non-null host addresses go into the list handed to NetSocket.
            remoteInet?.get(i)?.hostAddress?.let {
                remoteIpList.add(it)
            }
            sb.append(remoteInet?.get(i)?.hostAddress)
            sb.append("\n")
        }
        // Removes the newline after the last address.
        sb.deleteCharAt(sb.length - 1)
        recordStepInfo(ResourceUtils.getString(context, "ri_sdk_diagnosis_dns_parse_result") + ":\n" + sb)
        recordStepInfo(ResourceUtils.getString(context, "ri_sdk_diagnosis_dns_parse_time") + ":" + passTimeTip)
        recordStepInfo("")
    }


    /**
     * When the network is unavailable or no host is configured, nothing is logged, not even the
     * task tag.
     */
    override fun detect(context: Context) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            recordStepInfo(taskTag)
            val serverURL = DiagnosisConfig.getInstance().host
            serverURL?.also {
                val domain = "www." + it
                recordStepInfo(ResourceUtils.getString(context, "ri_sdk_diagnosis_domain_parse_text") + "\n" + domain)
                // 解析域名
                if (parseDomain(context, domain)) {
                    // The fields are set before start so the socket probes these addresses and
                    // reports back to this object.
                    netSocket = NetSocket.getInstance()
                    netSocket?.remoteInet = remoteInet
                    netSocket?.remoteIpList = remoteIpList
                    netSocket?.setListener(this)
                    netSocket?.start()
                }
            }
        }
    }

    override fun OnNetSocketFinished(log: String?) {
        log?.let { onTcpListener?.onTcpLog(it) }
    }

    override fun OnNetSocketUpdated(log: String?) {
        log?.let { onTcpListener?.onTcpLog(it) }
    }

    /**
     * Adds a newline; when no listener is set, the line is dropped.
     */
    private fun recordStepInfo(log: String) {
        onTcpListener?.onTcpLog("$log\n")
    }

    interface OnTcpListener {
        fun onTcpLog(log: String)
    }

    fun setOnTcpListener(l: OnTcpListener?) {
        onTcpListener = l
    }

}
