/*
 * Measures TCP connect times to a host's addresses. start() reads the address arrays from the one
 * shared instance and calls connectIp for each address. connectIp sends one line per attempt
 * through OnNetSocketUpdated, and start() passes the joined per-address summaries to
 * OnNetSocketFinished, so the listener must be set before start().
 */
package com.lanrato.riversdk.core.diagnosis.net.tcp

import com.lanrato.riversdk.core.net.host.dr.model.HostConstants
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Opens TCP connections to port 80 of each resolved IP, CONNECT_TIMES times per IP with a
 * HostConstants.TIMEOUT_MS timeout, and reports each attempt and a per-IP summary.
 * remoteInet and remoteIpList must be set before start(), which blocks until every IP is done.
 */
class NetSocket private constructor() {

    interface NetSocketListener {
        fun OnNetSocketFinished(log: String?)
        fun OnNetSocketUpdated(log: String?)
    }

    /**
     * Addresses to dial; when this is null or empty, start() reports failure and makes no attempt.
     */
    var remoteInet: Array<InetAddress>? = null
    /**
     * Labels matched to remoteInet by index; for a missing or short list, the address's
     * hostAddress is used instead.
     */
    var remoteIpList: List<String>? = null
    private var listener: NetSocketListener? = null

    fun setListener(listener: NetSocketListener?) {
        this.listener = listener
    }

    fun start() {
        val addresses = remoteInet
        if (addresses == null || addresses.isEmpty()) {
            listener?.OnNetSocketFinished("connect failed: no address\n")
            return
        }
        val ips = remoteIpList
        val result = StringBuilder()
        for (i in addresses.indices) {
            // With three addresses and a two-item list, the third label comes from
            // addresses[2].hostAddress.
            val ip = if (ips != null && i < ips.size) ips[i] else addresses[i].hostAddress
            result.append(connectIp(addresses[i], ip))
        }
        listener?.OnNetSocketFinished(result.toString())
    }

    /**
     * Returns the summary line for one IP, e.g. "1.2.3.4:80 3/3 connected, average 42ms".
     */
    private fun connectIp(address: InetAddress, ip: String?): String {
        var succeeded = 0
        var totalTime = 0L
        // Runs CONNECT_TIMES attempts, each on a new Socket, since a closed socket cannot connect
        // again.
        for (times in 1..CONNECT_TIMES) {
            val socket = Socket()
            val start = System.currentTimeMillis()
            val line = try {
                // A timeout or refusal throws, and the catch turns it into a failed line that
                // leaves succeeded and totalTime unchanged.
                socket.connect(InetSocketAddress(address, HostConstants.PORT), HostConstants.TIMEOUT_MS)
                val cost = System.currentTimeMillis() - start
                succeeded++
                totalTime += cost
                "connect to $ip:${HostConstants.PORT} ($times): ${cost}ms"
            } catch (e: Exception) {
                "connect to $ip:${HostConstants.PORT} ($times): failed, ${e.message}"
            } finally {
                // Closes the socket after every attempt, whether it connected or not; a failing
                // close is ignored.
                try {
                    socket.close()
                } catch (ignored: Exception) {
                }
            }
            listener?.OnNetSocketUpdated(line + "\n")
        }
        // Averages over successes only, with integer division: costs of 40 and 45 with two
        // failures give 85/2 = 42ms; with zero successes there is no division.
        val average = if (succeeded > 0) "average ${totalTime / succeeded}ms" else "no connection"
        return "$ip:${HostConstants.PORT} $succeeded/$CONNECT_TIMES connected, $average\n"
    }

    companion object {
        private const val CONNECT_TIMES = 4

        @Volatile
        private var instance: NetSocket? = null

        @JvmStatic
        fun getInstance(): NetSocket {
            // The volatile read skips the lock once the instance exists; the second check inside
            // the lock stops two racing threads from each creating an instance.
            return instance ?: synchronized(this) {
                instance ?: NetSocket().also { instance = it }
            }
        }
    }
}
