package com.lanrato.riversdk.core.diagnosis.net.ping

import android.content.Context
import com.lanrato.riversdk.common.utils.NetworkUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.diagnosis.DiagnosisHelperManager
import com.lanrato.riversdk.core.diagnosis.net.DiagnosisTask
import com.lanrato.riversdk.core.model.SDKInformation

object PingManager : NetPinger.NetPingListener, DiagnosisTask {
    override val taskTag: String
        get() = "---------- Ping Task ----------"

    private const val NETWORK_TYPE_WIFI = "WIFI"
    private const val DEFAULT_LOCAL_HOST_IP = "127.0.0.1"

    private var isNetConnected = true
    private var netType: String = ""

    private var localIp: String = ""

    private var gateWay: String? = null

    private var dns1: String? = null

    private var dns2: String? = null

    /**
     * pingHosts creates this once per domain; the other ping steps reuse the last one created and
     * do nothing while it is null.
     */
    private var netPing: NetPinger? = null

    private var domains: List<String> = arrayListOf()


    /**
     * Logs an empty message, which becomes a blank line when the listener adds a newline to each
     * message.
     */
    private fun appendNewLine() {
        recordStepInfo("")
    }

    private fun pingDefaultLocalHostIP(context: Context) {
        appendNewLine()
        recordStepInfo(
            ResourceUtils.getString(
                context,
                "r1_sdk_diagnosis_ping_tip"
            ) + DEFAULT_LOCAL_HOST_IP
        )
        netPing?.ping(DEFAULT_LOCAL_HOST_IP, false)
    }

    private fun pingGateWay(context: Context) {
        appendNewLine()
        recordStepInfo(
            ResourceUtils.getString(
                context,
                "r1_sdk_diagnosis_ping_content",
                ResourceUtils.getString(context, "r1_sdk_diagnosis_local_gateway_text")
            ) + gateWay
        )
        netPing?.ping(gateWay, false)
    }

    private fun pingHosts(context: Context) {
        for (domain in domains) {
            // Each domain gets a fresh pinger whose listener is this object, so its results arrive
            // in OnNetPingFinished.
            netPing = NetPinger(this, 3)
            appendNewLine()
            recordStepInfo(
                ResourceUtils.getString(
                    context,
                    "r1_sdk_diagnosis_ping_content",
                    ResourceUtils.getString(context, "r1_sdk_diagnosis_local_host_text")
                ) + domain
            )
            netPing?.ping(domain, false)
        }
    }


    private fun pingLocalDns(context: Context) {
        dns1?.let {
            appendNewLine()
            recordStepInfo(
                ResourceUtils.getString(
                    context,
                    "r1_sdk_diagnosis_ping_content",
                    ResourceUtils.getString(context, "r1_sdk_diagnosis_local_dns1_text")
                ) + it
            )
            netPing?.ping(it, false)
        }

        dns2?.let {
            appendNewLine()
            recordStepInfo(
                ResourceUtils.getString(
                    context,
                    "r1_sdk_diagnosis_ping_content",
                    ResourceUtils.getString(context, "r1_sdk_diagnosis_local_dns2_text")
                ) + it
            )
            netPing?.ping(it, false)
        }
    }

    private fun pingLocalIp(context: Context) {
        appendNewLine()
        recordStepInfo(
            ResourceUtils.getString(
                context,
                "r1_sdk_diagnosis_ping_content",
                ResourceUtils.getString(context, "r1_sdk_diagnosis_local_ip_text")
            ) + localIp
        )
        netPing?.ping(localIp, false)
    }


    private fun pingNetInfo(context: Context) {
        recordStepInfo(taskTag)

        // On Wi-Fi the IP and gateway come from the Wi-Fi lookups. Otherwise only the IP is looked
        // up, and the gateway keeps any earlier value.
        isNetConnected = NetworkUtil.isNetworkConnected(context)
        netType = SDKInformation.getInstance().networkType
        if (isNetConnected) {
            isNetConnected = true
            if (NETWORK_TYPE_WIFI == netType) {
                localIp = NetworkUtil.getLocalIpByWifi(context)
                gateWay = NetworkUtil.getGateWay(context)
            } else {
                localIp = NetworkUtil.getLocalIpBy3G()
            }
            recordStepInfo(
                ResourceUtils.getString(context, "r1_sdk_diagnosis_local_ip") + "\t" +
                        localIp
            )
        } else {
            isNetConnected = false
            recordStepInfo(ResourceUtils.getString(context, "r1_sdk_diagnosis_local_ip") + "\t" + DEFAULT_LOCAL_HOST_IP)
        }
        netType = SDKInformation.getInstance().networkType

        gateWay?.let {
            recordStepInfo(
                ResourceUtils.getString(context, "r1_sdk_diagnosis_local_gate_wap") + "\t" + it
            )
        }

        if (isNetConnected) {
            val dns = NetworkUtil.getLocalDns(context)
            if (dns.isNotEmpty()) {
                dns1 = dns[0]
                if (dns.size > 1) {
                    dns2 = dns[1]
                }
            }
            recordStepInfo(
                ResourceUtils.getString(context, "r1_sdk_diagnosis_local_dns") + "\t" +
                        dns1 + "," + dns2
            )
        } else {
            recordStepInfo(
                ResourceUtils.getString(
                    context,
                    "r1_sdk_diagnosis_local_dns"
                ) + "\t" + "0.0.0.0" + "," + "0.0.0.0"
            )
        }

        // Domains are read again on every run, so a changed list takes effect at the next
        // detect().
        domains = DiagnosisHelperManager.diagnoseDomains

        // pingHosts runs first so that netPing exists before the local pings that use it.
        if (isNetConnected) {
            pingHosts(context) // 配置地址ping
            pingDefaultLocalHostIP(context) // 127.0.0.1 ping
            pingLocalIp(context)
            if (NETWORK_TYPE_WIFI == netType) {
                pingGateWay(context)
            }
            pingLocalDns(context)
            appendNewLine()
        } else {
            recordStepInfo(
                "\n\n" + ResourceUtils.getString(
                    context,
                    "r1_sdk_diagnosis_no_network_text"
                )
            )
        }
    }

    private var pingListener: OnPingListener? = null

    private fun recordStepInfo(msg: String) {
        pingListener?.onPingLog(msg)
    }

    /**
     * Each ping result is logged as one message through the same listener as the step headers.
     */
    override fun OnNetPingFinished(pingInfo: String) {
        recordStepInfo(pingInfo)
    }

    override fun detect(context: Context) {
        pingNetInfo(context)
    }

    /**
     * Must be called before detect(); until then every log line is dropped.
     */
    fun setOnPingListener(listener: OnPingListener) {
        this.pingListener = listener
    }

    interface OnPingListener {
        fun onPingLog(log: String)
    }
}
