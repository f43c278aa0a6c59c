package com.lanrato.riversdk.core.diagnosis.net.ping

import com.lanrato.riversdk.common.log.LogHelper
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Pings one host with the system ping command (count echo requests, 1 s wait each) and hands the
 * command's output, or the reason it could not run, to the listener. ping() blocks until done.
 */
class NetPinger(private val listener: NetPingListener?, private val count: Int) {

    interface NetPingListener {
        fun OnNetPingFinished(pingInfo: String)
    }

    /**
     * @param host    host name or IP; null or blank reports a failure without running anything
     * @param useIpv6 true runs ping6 instead of ping
     */
    fun ping(host: String?, useIpv6: Boolean) {
        if (host.isNullOrBlank()) {
            listener?.OnNetPingFinished("ping failed: empty host")
            return
        }
        // Each request waits at most 1 s for its reply (-W 1), so a call takes roughly count
        // seconds or more. The host is one argv element handed to the process directly, with no
        // shell parsing it.
        val command = arrayOf(if (useIpv6) "ping6" else "ping", "-c", count.toString(), "-W", "1", host)
        listener?.OnNetPingFinished(execute(command))
    }

    private fun execute(command: Array<String>): String {
        val output = StringBuilder()
        var process: Process? = null
        try {
            // Merging stderr into stdout sends ping's error text to the listener too, and leaves
            // only one pipe to drain.
            process = ProcessBuilder(*command).redirectErrorStream(true).start()
            BufferedReader(InputStreamReader(process.inputStream)).use { reader ->
                var line = reader.readLine()
                while (line != null) {
                    output.append(line).append("\n")
                    line = reader.readLine()
                }
            }
            // Waited on only after the output is drained, so the process cannot stall on a full
            // pipe. A nonzero exit, such as when no reply came, is appended to the output rather
            // than treated as a failure.
            val exitCode = process.waitFor()
            if (exitCode != 0) {
                output.append("ping exit code: ").append(exitCode).append("\n")
            }
        } catch (e: Exception) {
            LogHelper.w(TAG, "ping " + command.last() + " error:" + e.message)
            output.append("ping failed: ").append(e.message).append("\n")
        } finally {
            // Runs on every path, so the process does not outlive an exception thrown while
            // reading.
            process?.destroy()
        }
        return output.toString()
    }

    companion object {
        private const val TAG = "NetPinger"
    }
}
