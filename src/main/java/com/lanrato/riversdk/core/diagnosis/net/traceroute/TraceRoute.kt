package com.lanrato.riversdk.core.diagnosis.net.traceroute

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.diagnosis.net.DiagnosisTask
import com.lanrato.riversdk.host2.DiagnosisConfig
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Traces the route to www.<API host> with the system ping command: one echo request per TTL from 1
 * to MAX_HOPS, reporting the router that answers each hop, until the host itself replies.
 * detect() blocks until the trace ends.
 */
object TraceRoute : DiagnosisTask {
    private const val TAG = "TraceRoute"
    private const val MAX_HOPS = 30

    /**
     * Codes passed to onFailed. A reached target goes to onSuccess with code 0 instead.
     */
    const val CODE_NO_HOST = 1
    const val CODE_NOT_REACHED = 2
    const val CODE_ERROR = 3

    override val taskTag: String
        get() = "---------- Traceroute Task ----------"

    // "From 10.0.0.1: icmp_seq=1 Time to live exceeded", "From gw.lan (10.0.0.1) icmp_seq=1 ..."
    private val FROM_PATTERN = Pattern.compile("[Ff]rom ([^\\s(]+)(?: \\(([^)]+)\\))?")
    // "64 bytes from 1.2.3.4: icmp_seq=1 ttl=55 time=12.3 ms", "64 bytes from name (1.2.3.4): ..."
    private val REPLY_PATTERN = Pattern.compile("bytes from ([^\\s(]+)(?: \\(([^)]+)\\))?")
    private val TIME_PATTERN = Pattern.compile("time=([0-9.]+) ?ms")

    /**
     * One callback for the whole object. Setting a new one replaces the previous one for every
     * later trace.
     */
    private var callback: TraceRouteCallback? = null

    fun setCallback(callback: TraceRouteCallback?) {
        this.callback = callback
    }

    override fun detect(context: Context) {
        val host = DiagnosisConfig.getInstance().host
        if (host.isNullOrEmpty()) {
            callback?.onFailed(CODE_NO_HOST, "no host")
            return
        }
        trace("www.$host")
    }

    private fun trace(target: String) {
        callback?.onUpdate("\n$taskTag\ntraceroute to $target\n")
        try {
            for (ttl in 1..MAX_HOPS) {
                val start = System.currentTimeMillis()
                // One ping per TTL. A hop that sends nothing back yields neither a reply line nor
                // a "From" line and is shown as "*".
                val output = ping(target, ttl)
                val cost = System.currentTimeMillis() - start
                // Checked before FROM_PATTERN, because "[Ff]rom" also matches inside "bytes from".
                // Swapping the order would report the target's own reply as an intermediate hop
                // and never end the trace early.
                val reply = REPLY_PATTERN.matcher(output)
                if (reply.find()) {
                    val time = TIME_PATTERN.matcher(output)
                    // ping's own time is preferred. The fallback is the wall-clock cost of the
                    // whole command, process start included.
                    val rtt = if (time.find()) time.group(1) + "ms" else cost.toString() + "ms"
                    callback?.onUpdate("$ttl\t${address(reply)}\t$rtt\n")
                    callback?.onSuccess(TraceRouteResult(0, "reached $target in $ttl hops"))
                    return
                }
                val from = FROM_PATTERN.matcher(output)
                if (from.find()) {
                    // For intermediate hops the time is always the wall-clock cost of the ping
                    // command, not an RTT parsed from its output.
                    callback?.onUpdate("$ttl\t${address(from)}\t${cost}ms\n")
                } else {
                    callback?.onUpdate("$ttl\t*\n")
                }
            }
            callback?.onFailed(CODE_NOT_REACHED, "$target not reached in $MAX_HOPS hops")
        } catch (e: Exception) {
            LogHelper.w(TAG, "traceroute error:" + e.message)
            callback?.onFailed(CODE_ERROR, e.message ?: e.toString())
        }
    }

    /**
     * The address a matched line names: the one in parentheses when given, else the token after
     * "from" without a trailing colon.
     */
    private fun address(matcher: Matcher): String {
        return matcher.group(2) ?: matcher.group(1).removeSuffix(":")
    }

    /**
     * One echo request with the given TTL and a 1 s wait; returns the command's output.
     */
    private fun ping(target: String, ttl: Int): String {
        // -t sets the outgoing TTL. -W 1 caps each hop at about a second, so a trace that never
        // arrives runs roughly 30 s.
        val process = ProcessBuilder("ping", "-c", "1", "-W", "1", "-t", ttl.toString(), target)
            .redirectErrorStream(true).start()
        try {
            val output = StringBuilder()
            BufferedReader(InputStreamReader(process.inputStream)).use { reader ->
                var line = reader.readLine()
                while (line != null) {
                    output.append(line).append("\n")
                    line = reader.readLine()
                }
            }
            // The exit code is not read. Hops below the target normally exit nonzero, and only the
            // output decides the hop's line.
            process.waitFor()
            return output.toString()
        } finally {
            process.destroy()
        }
    }
}
