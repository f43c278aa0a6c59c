/*
 * Mutable code-and-message pair for a traceroute result; instance() starts code at -1.
 */
package com.lanrato.riversdk.core.diagnosis.net.traceroute

data class TraceRouteResult(var code: Int, var message: String) {
    companion object {
        fun instance(): TraceRouteResult {
            return TraceRouteResult(-1, "")
        }
    }
}
